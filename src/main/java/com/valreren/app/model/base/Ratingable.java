/*
 * Speaker answers with its own id and the fixed type "speaker".
 */
package com.valreren.app.model.base;

/**
 * An object that can be rated; its id and type are sent as object_id and object_type.
 */
public interface Ratingable {
    String getRatinableId();

    String getRatingableObjectType();
}
