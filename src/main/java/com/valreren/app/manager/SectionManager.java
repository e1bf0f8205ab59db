/*
 * Holds the Context and the SectionRepository passed to the constructor; no method uses them.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.repository.SectionRepository;

public class SectionManager {

    protected Context context;
    protected SectionRepository sectionRepository;

    public SectionManager(Context context, SectionRepository sectionRepository) {
        this.context = context;
        this.sectionRepository = sectionRepository;
    }
}
