/*
 * Tree of categories, each holding subcategories and communications, searched depth-first by find.
 */
package com.valreren.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A level of a communications section, read by Gson from Section.communications.
 */
public class Category implements Serializable {
    public String id;
    public String name;
    public ArrayList<Category> categories;
    public ArrayList<Communication> communications;

    /**
     * This category or the descendant with that id; null when none has it.
     */
    public Category find(String categoryId) {
        // categoryId must not be null, since this node's id is compared with it first.
        if (categoryId.equals(id)) {
            return this;
        }
        if (categories != null) {
            // Depth-first in list order, so the first match wins; a duplicate id in an earlier
            // branch hides one in a later branch.
            for (Category category : categories) {
                Category found = category.find(categoryId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
