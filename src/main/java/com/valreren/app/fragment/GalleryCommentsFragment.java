package com.valreren.app.fragment;

/**
 * Gallery of the images posted on one agenda item's comments wall (argument AGENDA_ID, null for
 * the event's wall).
 */
public class GalleryCommentsFragment extends GalleryFragment {

    @Override
    protected String getFirstPageUrl() {
        return null;
    }

    @Override
    protected String getAgendaId() {
        return getArguments().getString("com.valreren.app.fragment.AGENDA_ID");
    }
}
