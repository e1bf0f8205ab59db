/*
 * The same paged image grid as GalleryFragment, but each page is requested by an
 * ApiCommentsImageTask for the current event and the AGENDA_ID argument, starting with nextUrl
 * null.
 */
package com.valreren.app.fragment;

import com.valreren.app.api.ApiCommentsImageTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.application.ValrerenContext;

/**
 * Gallery of the images posted on one agenda item's comments wall (argument AGENDA_ID, null for
 * the event's wall).
 */
public class GalleryCommentsFragment extends GalleryFragment {

    @Override
    protected ApiTask newTask(String nextUrl) {
        return new ApiCommentsImageTask(this, ValrerenContext.getInstance().getCurrentAppEvent(),
                getArguments().getString("com.valreren.app.fragment.AGENDA_ID"), nextUrl);
    }
}
