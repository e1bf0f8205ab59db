/*
 * Row marker with a title that is fixed at construction.
 */
package com.valreren.app.adapter.header;

public class Header {
    private String title;

    public Header(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
