/*
 * Computes the SHA-1 digest of a text's UTF-8 bytes and returns it as 40 lower-case hex
 * characters.
 */
package com.valreren.app.utils.algorithm;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text, e.g. "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The 0xff mask stops sign extension, so each of the 20 digest bytes becomes exactly
            // two hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
