/*
 * Shows one notification: a header with its title and send time, the description, and, when its
 * custom data names a linked object by type and id, a one-entry widget for that object. The type
 * string is compared with a fixed set of literals. Each match looks the object up in its
 * repository and hands a one-element list to the matching populate method of the base class. A
 * voting track is resolved through its section first and then through an agenda item, and is drawn
 * inline as a clickable row that opens VotingTrackActivity. Once the view is built, the
 * notification is marked read.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class NotificationDetailFragment extends ValrerenDetailFragment {

    /**
     * Null only on the early-finish path; getObjectTitle dereferences it, so that method depends
     * on a successful lookup.
     */
    Notification notification;

    View headerPart;

    View descriptionContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_notification, container, false);
        String id = getObjectId();
        notification = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(id);
      // With an unknown id, the host is finished and the inflated but unfilled layout is returned,
      // so the notification is never marked read.
      if(notification==null)
      {
        getActivity().finish();
        return v;
      }
        getActivity().setTitle(notification.title);
        // Header part
        headerPart = v.findViewById(R.id.headerPart);
        // The pattern gives the full month name, a two-digit day, the year, and a 1–24 hour (kk)
        // with minutes.
        PartUtil.populatePartDetailHeaderType2(headerPart, notification.title,
                DateHelper.formatDate(notification.dateSend, "MMMM dd, y kk:mm", false));
        // description view
        descriptionContainer = v.findViewById(R.id.descriptionContainer);
        // Passes a null label, so only the description text is filled.
        PartUtil.populatePartDetailLabelAndTextType1(descriptionContainer, null, notification.description);
        // custom data
        Notification.CustomData customData = notification.getCustomDataObject();
        // Without custom data, the screen keeps just the header and the description.
        if (customData != null) {
            String objectType = customData.object_type;
            final String objectId = customData.object_id;

            // Both the type and the id must be non-empty strings before any lookup is attempted.
            if (objectType != null && !objectType.equals("") && objectId != null && !objectId.equals("")) {
                // The checks are separate ifs, but a string can equal only one literal, so at most
                // one branch fires. The match is exact and case-sensitive, and an unknown type
                // fills no widget.
                if (objectType.equals("speakers")) {
                    final Speaker speaker =
                            valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(objectId);
                    // When the lookup misses, the speakers widget is left untouched; every branch
                    // below applies the same rule.
                    if (speaker != null) {
                        View widget = v.findViewById(R.id.widget_speakers);
                        // Double-brace initialisation builds an anonymous ArrayList subclass that
                        // holds the single found object.
                        populateSpeakers(getActivity(), widget, container, new ArrayList<Speaker>() {
                            {
                                add(speaker);
                            }
                        }, false);
                    }
                }
                // The "agenda" type fills the agendas widget with one agenda item.
                if (objectType.equals("agenda")) {
                    final AgendaItem agendaItem =
                            valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(objectId);
                    if (agendaItem != null) {
                        View widget = v.findViewById(R.id.widget_agendas);
                        populateAgendas(getActivity(), widget, container, new ArrayList<AgendaItem>() {
                            {
                                add(agendaItem);
                            }
                        }, false);
                    }
                }
                // The "sponsors" type fills the sponsors widget.
                if (objectType.equals("sponsors")) {
                    final Sponsor sponsor =
                            valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(objectId);
                    if (sponsor != null) {
                        View widget = v.findViewById(R.id.widget_sponsors);
                        populateSponsors(getActivity(), widget, container, new ArrayList<Sponsor>() {
                            {
                                add(sponsor);
                            }
                        }, false);

                    }
                }
                // This type is matched in the singular, "exhibitor", unlike the plural literals
                // around it.
                if (objectType.equals("exhibitor")) {
                    final Exhibitor exhibitor =
                            valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(objectId);
                    if (exhibitor != null) {
                        View widget = v.findViewById(R.id.widget_exhibitors);
                        populateExhibitors(getActivity(), widget, container, new ArrayList<Exhibitor>() {
                            {
                                add(exhibitor);
                            }
                        }, false);
                    }
                }
                // The "documentation" type resolves through the document repository.
                if (objectType.equals("documentation")) {
                    final Document document = valrerenContext.getDatabaseManager().getDocumentRepository()
                            .findOneById(objectId);
                    if (document != null) {
                        View widget = v.findViewById(R.id.widget_documents);
                        populateDocuments(getActivity(), widget, container, new ArrayList<Document>() {
                            {
                                add(document);
                            }
                        }, false);
                    }
                }
                if (objectType.equals("videos")) {
                    final Video video =
                            valrerenContext.getDatabaseManager().getVideoRepository().findOneById(objectId);
                    if (video != null) {
                        View widget = v.findViewById(R.id.widget_videos);
                        populateVideos(getActivity(), widget, container, new ArrayList<Video>() {
                            {
                                add(video);
                            }
                        }, false);
                    }
                }
                // The literal contains a space: "social media".
                if (objectType.equals("social media")) {
                    final SocialMedia socialMedia =
                            valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(objectId);
                    if (socialMedia != null) {
                        View widget = v.findViewById(R.id.widget_social_media);
                        populateSocialMedia(getActivity(), widget, container, new ArrayList<SocialMedia>() {
                            {
                                add(socialMedia);
                            }
                        }, false);
                    }
                }
                // The "maps" type matches the section type that MapDetailFragment reports.
                if (objectType.equals("maps")) {
                    final Map map =
                            valrerenContext.getDatabaseManager().getMapRepository().findOneById(objectId);
                    if (map != null) {
                        View widget = v.findViewById(R.id.widget_maps);
                        populateMaps(getActivity(), widget, container, new ArrayList<Map>() {
                            {
                                add(map);
                            }
                        }, false);
                    }
                }
                // The "info" type resolves to a Page and fills the pages widget.
                if (objectType.equals("info")) {
                    final Page page =
                            valrerenContext.getDatabaseManager().getPageRepository().findOneById(objectId);
                    if (page != null) {
                        View widget = v.findViewById(R.id.widget_pages);
                        populatePages(getActivity(), widget, container, new ArrayList<Page>() {
                            {
                                add(page);
                            }
                        }, false);
                    }
                }
                // The "surveys" type fills the surveys widget with one survey.
                if (objectType.equals("surveys")) {
                    final Survey survey =
                            valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(objectId);
                    if (survey != null) {
                        View widget = v.findViewById(R.id.widget_surveys);
                        populateSurveys(getActivity(), widget, container, new ArrayList<Survey>() {
                            {
                                add(survey);
                            }
                        }, false);
                    }
                }
                // The "generic_section" type matches the section type that
                // GenericItemDetailFragment reports.
                if (objectType.equals("generic_section")) {
                    final GenericItem genericItem = valrerenContext.getDatabaseManager()
                            .getGenericItemRepository().findOneById(objectId);
                    if (genericItem != null) {
                        View widget = v.findViewById(R.id.widget_generic_item);
                        populateGenericItems(getActivity(), widget, container, new ArrayList<GenericItem>() {
                            {
                                add(genericItem);
                            }
                        }, false);
                    }
                }
                // A current event is required, because both voting-track lookups are scoped by its
                // id.
                if (objectType.equals("voting_track") && valrerenContext.getCurrentAppEvent() != null) {
                    String votingTrackUrl = null;
                    String votingTrackName = null;
                    // The first source is the section that carries this voting track, whose
                    // voting-track data supplies both the URL and the name.
                    String sectionId = valrerenContext.getDatabaseManager().getSectionRepository()
                            .findSectionIdByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
                    if (sectionId != null) {
                        Section s =
                                valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
                        if (s != null && s.getVotingTrackData() != null) {
                            votingTrackUrl = s.getVotingTrackData().url;
                            votingTrackName = s.getVotingTrackData().name;
                        }
                    }
                    // Falls back to an agenda item with this voting track only when the section
                    // path produced no URL.
                    if (votingTrackUrl == null) {
                        AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository()
                                .findAgendaItemByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
                        if (agendaItem != null && agendaItem.getVotingTrack() != null) {
                            votingTrackUrl = agendaItem.getVotingTrack().getUrl();
                            votingTrackName = agendaItem.getVotingTrack().getName();
                        }
                    }
                    // When neither source yields a URL, no voting-track row is shown.
                    if (votingTrackUrl != null) {
                        View widgetVotingTrack = v.findViewById(R.id.widget_voting_track);
                        LinearLayout votingTracksItemView =
                                (LinearLayout) widgetVotingTrack.findViewById(R.id.voting_track_items);
                        // The row is built directly: the track name as its title, the subtitle
                        // hidden, and the default voting-track icon tinted with the theme UI
                        // colour.
                        View votingTrackItemView =
                                inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
                        TextView nameTextView = (TextView) votingTrackItemView.findViewById(R.id.title);
                        nameTextView.setText(votingTrackName);
                        TextView subtitle = (TextView) votingTrackItemView.findViewById(R.id.subtitle);
                        subtitle.setVisibility(View.GONE);
                        ImageView image = (ImageView) votingTrackItemView.findViewById(R.id.image);
                        image.setImageResource(R.drawable.voting_track_type_default);
                        Tools.applyColor(image, getResources().getColor(R.color.theme_ui_color));
                        // votingTrackUrl is reassigned above, so it is not effectively final; the
                        // anonymous listener needs this final copy.
                        final String finalUrl = votingTrackUrl;
                        votingTrackItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), VotingTrackActivity.class);
                                // Passes the URL under the activity's URL key and opens the
                                // activity with the drawer flag set to false.
                                intent.putExtra("com.valreren.app.activity.VotingTrackActivity.URL", finalUrl);
                                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER",
                                        false);
                                startActivity(intent);
                            }
                        });
                        // The row is appended, so any children already in the voting-track
                        // container stay.
                        votingTracksItemView.addView(votingTrackItemView);

                    }
                }
            }
        }
        // Marking happens only on this success path and only for a notification not yet marked
        // read.
        if (!valrerenContext.getNotificationManager().isRead(notification)) {
            valrerenContext.getNotificationManager().markAsRead(notification);
        }
        return v;
    }

    @Override
    protected String getSectionType() {
        // The same "notifications" string identifies this screen's section type to the base
        // fragment.
        return "notifications";
    }

    @Override
    protected String getObjectTitle() {
        return notification.title;
    }
}
