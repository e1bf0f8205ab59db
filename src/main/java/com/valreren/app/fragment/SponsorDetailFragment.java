/*
 * Builds a sponsor's detail screen from the sponsor found by the object id. It sets the title and
 * header from the name, downloads the logo with the generic item detail photo settings, and shows
 * the description. It then turns the sponsor's tag ids into Tag objects for populateTags. The
 * sponsor is kept in a field so that getObjectTitle can read it later.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;

import java.util.ArrayList;

/**
 * Detail of a sponsor: name, logo, description and its tags (a tap opens the sponsors list).
 */
public class SponsorDetailFragment extends ValrerenDetailFragment {

    /**
     * Set in onCreateView; getObjectTitle reads it, so that method needs the view to have been
     * created first.
     */
    Sponsor sponsor;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_sponsor, container, false);
        // The object id must name an existing sponsor, because the lines below read its fields
        // directly.
        sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(getObjectId());
        getActivity().setTitle(sponsor.name);
        PartUtil.populatePartDetailHeaderType2(view.findViewById(R.id.headerPart), sponsor.name, null);
        new ImageDownloader().download(sponsor.getPhotoObject().detailMedium, (ImageView) view.findViewById(R.id.photo),
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemDetailConfig());
        PartUtil.populatePartDetailLabelAndTextType1(view.findViewById(R.id.descriptionPart), null, sponsor.description);

        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>();
        // A sponsor with no tag list gets an empty list, so populateTags is always called.
        if (sponsor.getTagsObject() != null) {
            for (String id : sponsor.getTagsObject()) {
                Tag tag = valrerenContext.getDatabaseManager().getTagRepository().findOneById(id);
                // Ids with no matching tag are dropped, so the list holds only the tags found, in
                // their stored order.
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }
        populateTags(view, tags);
        return view;
    }

    @Override
    protected String getSectionType() {
        // Fixed section type for every sponsor detail screen.
        return "sponsors";
    }

    @Override
    protected String getObjectTitle() {
        return sponsor.name;
    }
}
