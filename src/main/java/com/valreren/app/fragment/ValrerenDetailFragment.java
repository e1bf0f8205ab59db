/*
 * Base class for detail screens of a single item. It holds the app context singleton, reads the
 * item id and the show-tags flag from the fragment arguments, and logs a detail event to Flurry on
 * resume using the subclass's section type and title. Most populate helpers forward unchanged to
 * PartUtil; populateComments and populateTags build their views here. Tapping a tag makes it
 * active for the section type and reopens that section's list activity, clearing the activity
 * stack above it.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.ui.widget.PredicateLayout;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public abstract class ValrerenDetailFragment extends ValrerenBaseFragment {

    public static final String OBJECT_ID = "id";
    public static final String SHOW_DETAIL_TAGS = "com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS";

    /**
     * Set in the constructor so subclasses can use it in onCreateView and later callbacks without
     * further setup.
     */
    protected ValrerenContext valrerenContext;

    public ValrerenDetailFragment() {
        valrerenContext = ValrerenContext.getInstance();
    }

    abstract protected String getSectionType();

    /**
     * Returns null when the arguments lack the "id" key.
     */
    protected String getObjectId() {
        return getArguments().getString(OBJECT_ID);
    }

    protected abstract String getObjectTitle();

    /**
     * The comments row appears only when the agenda item allows comments and a user is logged in;
     * otherwise the whole container is hidden.
     */
    protected void populateComments(View detailContainer, LayoutInflater inflater, final AgendaItem agenda) {
        ViewGroup commentsContainer = (ViewGroup) detailContainer.findViewById(R.id.comments_container);
        // Inflated without attaching so that it is added only in the visible branch below.
        View commentsView = inflater.inflate(R.layout.part_detail_list_item_type_1, commentsContainer, false);
        //Comments
        if (agenda.allowComments && valrerenContext.getApiManager().isUserLogged()) {
            //onclick
            commentsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The drawer extra is false so the comments screen opens without an active
                    // drawer; the key must match the string the receiving activity reads.
                    Intent i = new Intent(getActivity(), CommentsWallActivity.class);
                    i.putExtra("agenda_id", agenda.id);
                    i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    startActivity(i);
                }
            });
            TextView title = (TextView) commentsView.findViewById(R.id.title);
            title.setText(R.string.comments_wall);
            TextView subtitle = (TextView) commentsView.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);
            ImageView image = (ImageView) commentsView.findViewById(R.id.image);
            image.setImageResource(R.drawable.social_media_other);
            Tools.applyColor(image, getResources().getColor(R.color.theme_ui_color));
            commentsContainer.addView(commentsView);
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }

    protected boolean showDetailTags() {
        // Defaults to true, so tags are shown unless a caller explicitly passes false.
        return getArguments().getBoolean(SHOW_DETAIL_TAGS, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs only when the base-class flag firstTimeFragmentCreated is set. The title comes from
        // the subclass and may depend on data loaded in onCreateView, which runs before onResume.
        if (firstTimeFragmentCreated) {
            FlurryTools.detailLogEvent(getFlurryName(), FlurryTools.getParams(getObjectId(), getSectionType(), getObjectTitle()));
        }
    }

    private String getFlurryName() {
        return getSectionType();
    }

    private boolean isMultiPane() {
        // True when the host layout also contains the list fragment view, meaning list and detail
        // are on screen together; isTabletMode uses the same test.
        return getActivity().findViewById(R.id.list_fragment) != null;
    }

    /**
     * This and the following populate helpers pass their arguments straight to the same-named
     * PartUtil methods, including showEmptyList.
     */
    protected void populateAgendas(Context context, View agendasPart, ViewGroup container, ArrayList<AgendaItem> agendas, boolean showEmptyList) {
        PartUtil.populateAgendas(context, agendasPart, container, agendas, showEmptyList);
    }


    protected void populateSponsors(Context context, View sponsorsPart, ViewGroup container, ArrayList<Sponsor> sponsors, boolean showEmptyList) {

        PartUtil.populateSponsors(context, sponsorsPart, container, sponsors, showEmptyList);

    }

    protected void populateExhibitors(Context context, View exhibitorsPart, ViewGroup container, ArrayList<Exhibitor> exhibitors, boolean showEmptyList) {
        PartUtil.populateExhibitors(context, exhibitorsPart, container, exhibitors, showEmptyList);
    }

    protected void populateSpeakers(Context context, View speakersPart, ViewGroup container, ArrayList<Speaker> speakers, boolean showEmptyList) {
        PartUtil.populateSpeakers(context, speakersPart, container, speakers, showEmptyList);
    }

    protected void populateMaps(Context context, View mapsPart, ViewGroup container, ArrayList<Map> maps, boolean showEmptyList) {
        PartUtil.populateMaps(context, mapsPart, container, maps, showEmptyList);
    }

    protected void populateDocuments(Context context, View documentsPart, ViewGroup container, ArrayList<Document> documents, boolean showEmptyList) {
        PartUtil.populateDocuments(context, documentsPart, container, documents, showEmptyList);
    }


    protected void populateSocialNets(LinearLayout socialNetsContainer, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        // Unlike the other helpers, this one uses the host activity as context instead of a
        // context parameter.
        PartUtil.populateSocialNets( getActivity(), socialNetsContainer, inflater, socialNets);
    }

    protected void populateVideos(Context context, View videosPart, ViewGroup container, ArrayList<Video> videos, boolean showEmptyList) {
        PartUtil.populateVideos(context, videosPart, container, videos, showEmptyList);
    }

    protected void populateSurveys(Context context, View surveysPart, ViewGroup container, ArrayList<Survey> surveys, boolean showEmptyList) {
        PartUtil.populateSurveys(context, surveysPart, container, surveys, showEmptyList);
    }

    protected void populateSocialMedia(Context context, View socialMediaPart, ViewGroup container, ArrayList<SocialMedia> socialMedias, boolean showEmptyList) {
        PartUtil.populateSocialMedia(context, socialMediaPart, container, socialMedias, showEmptyList);
    }


    protected void populatePages(Context context, View pagesPart, ViewGroup container, ArrayList<Page> pages, boolean showEmptyList) {
        PartUtil.populatePages(context, pagesPart, container, pages, showEmptyList);

    }

    protected void populateGenericItems(Context context, View genericItemsPart, ViewGroup container, ArrayList<GenericItem> genericItems, boolean showEmptyList) {
        PartUtil.populateGenericItems(context, genericItemsPart, container, genericItems, showEmptyList);
    }

    protected void populateTags(View view, ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags) {
        // A null or empty list returns before the tags label is made visible.
        if (tags == null || tags.size() == 0) return;
        view.findViewById(R.id.widget_tags_label).setVisibility(View.VISIBLE);

        PredicateLayout tagsLayout = (PredicateLayout) view.findViewById(R.id.tags);
        for (final TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
            // Each tag becomes a TextView styled by the tag attribute, and tapping it calls
            // onTagClick with that tag.
            TextView tagTextView = new TextView(getActivity(), null, R.attr.tag);
            tagTextView.setText(tag.getName());
            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTagClick(tag);
                }
            });

            tagsLayout.addView(tagTextView, new ViewGroup.LayoutParams(Tools.dpToPx(getActivity(), 10), Tools.dpToPx(getActivity(), 10)));
        }
    }

    /**
     * Stores the tag as active for this section type in the tag manager before starting the
     * section activity, which is chosen from the same type.
     */
    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tag) {
        String sectionType = this.getSectionType();
        valrerenContext.getTagManager().setActiveTag(sectionType, tag.getId());
        Intent i = new Intent(getActivity(), Section.getActivityByType(sectionType));
        i.putExtra("section_type", sectionType);
        // Requires the host to be a ValrerenActionBarActivity. With no section, neither the
        // section id nor the drawer extra is added.
        Section section = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (section != null) {
            i.putExtra("section_id", section.id);
            if (section.groupInCategories) {
                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
            }
        }

        // The category id is copied from this fragment's arguments, and is null when they lack it.
        i.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID"));
        //we put this flag in order to avoid duplicate views in stack
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    protected  boolean isTabletMode(){
        return getActivity().findViewById(R.id.list_fragment) != null;
    }

    /**
     * Does nothing by default; subclasses override it to handle API task results.
     */
    public void onTaskFinished(Integer action, Object result, ApiException error) {
    }
}
