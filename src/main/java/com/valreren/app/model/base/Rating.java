/*
 * One rating value for an object, keyed by object_id and object_type.
 */
package com.valreren.app.model.base;

import java.io.Serializable;

public class Rating implements Serializable {
    public String object_id;
    public String object_type;
    public Float value;
}
