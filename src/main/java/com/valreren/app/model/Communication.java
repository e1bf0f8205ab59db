/*
 * Plain serializable record of one communication, filled by Gson along with its Category.
 */
package com.valreren.app.model;

import java.io.Serializable;

/**
 * One communication of a communications section; file is the id of its Document, if any.
 */
public class Communication implements Serializable {
    public String id;
    public String title;
    public String subtitle;
    public String description;
    public String file;
}
