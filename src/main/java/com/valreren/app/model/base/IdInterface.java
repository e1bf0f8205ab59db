/*
 * Gives callers a common way to read a model's string id.
 */
package com.valreren.app.model.base;

public interface IdInterface {
    String getId();
}
