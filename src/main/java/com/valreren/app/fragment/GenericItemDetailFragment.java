/*
 * Builds the detail screen for one generic item, loaded by the object id the base detail fragment
 * supplies, and picks what to render from the item's type code. The four cases are a downloaded
 * photo with an HTML description, a document list, a video list, or, for a link item, a hand-off
 * to an embedded browser that also finishes the hosting activity. After the type branch, the tags
 * linked to the item are added unless the fragment arguments set SHOW_TAGS to false.
 * getObjectTitle reads the item loaded in onCreateView, so it works only after that method has
 * run.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class GenericItemDetailFragment extends ValrerenDetailFragment {

    GenericItem genericItem;
    View header;
    ViewGroup description;

    /**
     * Argument key read in onCreateView with a default of true; pass false in the arguments to
     * leave the tag list out.
     */
    public static final String SHOW_TAGS = "show_tags";

    /*
     * this field is to know if we need to show the tags in this fragment
     */
    Boolean showTags = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_generic_item, container, false);
        String id = getObjectId();
        // The id must resolve to a stored item, because the result is dereferenced on the next
        // line with no null check.
        genericItem = valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(id);
        getActivity().setTitle(genericItem.title);
        header = v.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(header, genericItem.title, null);
        ImageView photo = (ImageView) v.findViewById(R.id.photo);
        // A type code that matches none of the four cases leaves only the header and, when
        // enabled, the tags.
        switch (genericItem.getTypeInt()) {
            case BaseGenericItem.TYPE_GENERIC_DESCRIPTION_INT:
            new ImageDownloader()
                    .download(genericItem.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(),
                            valrerenContext.getPhotoManager().getGenericItemDetailConfig());
            // A tap opens the full-size image only when a non-empty real URL exists; otherwise the
            // listener is cleared, so tapping does nothing.
            if (genericItem.getPhotoObject().real != null && genericItem.getPhotoObject().real.length() > 0) {
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                        intent.putExtra("url", genericItem.getPhotoObject().real);
                        startActivity(intent);
                    }
                });
            }
            else {
                photo.setOnClickListener(null);
            }
            /*
             * Add section description.
             */
            description = (ViewGroup) v.findViewById(R.id.description);
            description.addView(renderDescriptionSection(inflater, container, genericItem));
            description.setVisibility(View.VISIBLE);
            break;
            case BaseGenericItem.TYPE_GENERIC_DOCUMENT_INT:
            // Document and video items show no photo, so the image view is removed from the
            // layout.
            photo.setVisibility(View.GONE);
            populateDocuments(getActivity(), v.findViewById(R.id.widget_documents), container,
                    genericItem.getDocumentsArray(), true);
            break;
            case BaseGenericItem.TYPE_GENERIC_VIDEO_INT:
            photo.setVisibility(View.GONE);
            populateVideos(getActivity(), v.findViewById(R.id.widget_videos), container, genericItem.getVideosArray(),
                    true);
            break;
            case BaseGenericItem.TYPE_GENERIC_LINK_INT:
            // A link item is never shown here: the URL opens in EmbedBrowserActivity, and the host
            // is finished so that Back skips this screen.
            Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
            String url = genericItem.getUrl();
            intent.putExtra("com.valreren.app.activity", url);
            // Forwards this fragment's drawer flag to the browser, using false when the argument
            // is absent.
            intent.putExtra(
                    "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",
                    getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",
                            false));
            // The host activity must be an ValrerenActionBarActivity; any other host throws
            // ClassCastException here.
            intent.putExtra("section_id", ((ValrerenActionBarActivity) getActivity()).getSection().id);
            startActivity(intent);
            // finish() only schedules the close, so the tag lookup below still runs and the view
            // is still returned.
            getActivity().finish();
            break;
        }
        // Needs non-null arguments, as the link branch does; the value overwrites the field's
        // initial true.
        showTags = getArguments().getBoolean(SHOW_TAGS, true);
        if (showTags) {
            // Tags are looked up by the pair of event id and item id.
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result =
                    valrerenContext.getDatabaseManager().getTag2GenericItemRepository()
                            .getTags(genericItem.appEventId, genericItem.getId());
            populateTags(v, result);
        }
        return v;
    }

    @Override
    protected String getSectionType() {
        // The same "generic_section" string is the object type the notification screen matches for
        // generic items.
        return "generic_section";
    }

    @Override
    protected String getObjectTitle() {
        return genericItem.title;
    }

    /**
     * Inflates a label-and-text part, hides its label, and fills the text from the item's HTML
     * description; the parameter shadows the field of the same name.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, GenericItem genericItem) {
        View v = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        TextView label = (TextView) v.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView text = (TextView) v.findViewById(R.id.text);
        Tools.populateFromHTML(text, genericItem.getDescription());
        return v;
    }
}
