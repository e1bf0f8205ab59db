/*
 * Exhibitor, Map and Sponsor implement it, and each one chooses its own texts.
 */
package com.valreren.app.model;

/**
 * Fills the "_search" column from the object's texts through Tools.createSearchField.
 */
public interface SearchableInterface {
    void setSearchField();
}
