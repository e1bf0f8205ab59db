/*
 * Each populate method first shows or hides the widget through showWidget, then adds one row per
 * item through addRow. addRow inflates the row, fills its title and subtitle, shows a photo
 * through ImageDownloader or a tinted type icon, and attaches a click listener if one is given.
 * Listeners come from detail, which opens a detail activity with the item's id and a section_type
 * string, or from view, which opens a url. Rows are only ever appended, never cleared, so
 * populating the same widget twice duplicates them.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaItemDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.MapDetailActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;

import java.util.ArrayList;

/**
 * Fills the parts of detail screens. A widget (a vertical ViewGroup such as R.id.widget_agendas)
 * gets one part_detail_list_item_type_1 row per item; it is shown when it has rows or when
 * showEmptyList is set, and hidden otherwise.
 */
public class PartUtil {

    public static void populatePartDetailHeaderType2(View part, String title, String subtitle) {
        ((TextView) part.findViewById(R.id.title)).setText(title);
        TextView subtitleView = (TextView) part.findViewById(R.id.subtitle);
        subtitleView.setText(subtitle);
        // An empty or null subtitle hides its view instead of leaving a blank line.
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static void populatePartDetailLabelAndTextType1(View part, String label, String text) {
        TextView labelView = (TextView) part.findViewById(R.id.label);
        labelView.setText(label);
        // Only a null label hides the view. An empty string still leaves it visible.
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        // The text is set through Tools.populateFromHTML rather than setText.
        Tools.populateFromHTML((TextView) part.findViewById(R.id.text), text);
    }

    public static void populateAgendas(Context context, View widget, ViewGroup container, ArrayList<AgendaItem> agendas, boolean showEmptyList) {
        showWidget(widget, agendas, showEmptyList);
        for (AgendaItem item : agendas) {
            // The subtitle is the start date, formatted by DateHelper with this pattern.
            addRow(context, widget, container, item.title, DateHelper.formatDate(item.dateFrom, "dd/MM/yyyy kk:mm", true),
                    R.drawable.icon_type_agenda, null, detail(context, AgendaItemDetailActivity.class, item.id, "agenda"));
        }
    }

    public static void populateSponsors(Context context, View widget, ViewGroup container, ArrayList<Sponsor> sponsors, boolean showEmptyList) {
        showWidget(widget, sponsors, showEmptyList);
        for (Sponsor item : sponsors) {
            // Sponsors show their list photo instead of the icon, and a tap opens
            // SponsorDetailActivity.
            addRow(context, widget, container, item.name, null, R.drawable.icon_type_sponsors, item.getPhotoObject().list,
                    detail(context, SponsorDetailActivity.class, item.id, "sponsors"));
        }
    }

    public static void populateExhibitors(Context context, View widget, ViewGroup container, ArrayList<Exhibitor> exhibitors, boolean showEmptyList) {
        showWidget(widget, exhibitors, showEmptyList);
        for (Exhibitor item : exhibitors) {
            // Exhibitor rows get no click listener.
            addRow(context, widget, container, item.name, null, R.drawable.icon_type_exhibitors, item.getPhotoObject().list, null);
        }
    }

    public static void populateSpeakers(Context context, View widget, ViewGroup container, ArrayList<Speaker> speakers, boolean showEmptyList) {
        showWidget(widget, speakers, showEmptyList);
        for (Speaker item : speakers) {
            // The speaker's title is shown as the subtitle, and these rows get no click listener.
            addRow(context, widget, container, item.name, item.title, R.drawable.icon_type_attendees, item.getPhotoObject().list, null);
        }
    }

    public static void populateMaps(Context context, View widget, ViewGroup container, ArrayList<Map> maps, boolean showEmptyList) {
        showWidget(widget, maps, showEmptyList);
        for (Map item : maps) {
            addRow(context, widget, container, item.name, item.address, R.drawable.icon_type_maps, null,
                    detail(context, MapDetailActivity.class, item.id, "maps"));
        }
    }

    public static void populateDocuments(Context context, View widget, ViewGroup container, ArrayList<Document> documents, boolean showEmptyList) {
        showWidget(widget, documents, showEmptyList);
        for (Document item : documents) {
            // Documents without an event id open their url directly. Documents with one open
            // DocumentDetailActivity.
            addRow(context, widget, container, item.name, item.filename, R.drawable.icon_type_documents, null,
                    item.appEventId == null ? view(context, item.url) : detail(context, DocumentDetailActivity.class, item.id, "documentation"));
        }
    }

    public static void populateVideos(Context context, View widget, ViewGroup container, ArrayList<Video> videos, boolean showEmptyList) {
        showWidget(widget, videos, showEmptyList);
        for (Video item : videos) {
            // view returns null for a null url, so such a row gets no listener.
            addRow(context, widget, container, item.name, item.url, R.drawable.list_item_video, null, view(context, item.url));
        }
    }

    public static void populateSurveys(Context context, View widget, ViewGroup container, ArrayList<Survey> surveys, boolean showEmptyList) {
        showWidget(widget, surveys, showEmptyList);
        for (Survey item : surveys) {
            addRow(context, widget, container, item.name, null, R.drawable.page_html, null, null);
        }
    }

    public static void populateSocialMedia(Context context, View widget, ViewGroup container, ArrayList<SocialMedia> socialMedias, boolean showEmptyList) {
        showWidget(widget, socialMedias, showEmptyList);
        for (SocialMedia item : socialMedias) {
            addRow(context, widget, container, item.name, item.url, R.drawable.social_media_other, null, view(context, item.url));
        }
    }

    public static void populatePages(Context context, View widget, ViewGroup container, ArrayList<Page> pages, boolean showEmptyList) {
        showWidget(widget, pages, showEmptyList);
        for (Page item : pages) {
            addRow(context, widget, container, item.name, null, R.drawable.page_html, null, null);
        }
    }

    public static void populateGenericItems(Context context, View widget, ViewGroup container, ArrayList<GenericItem> genericItems, boolean showEmptyList) {
        showWidget(widget, genericItems, showEmptyList);
        for (GenericItem item : genericItems) {
            addRow(context, widget, container, item.title, null, R.drawable.icon_type_generic, null,
                    detail(context, GenericItemDetailActivity.class, item.id, "generic_section"));
        }
    }

    /**
     * One row per social net: its name, its url, a click opens the url ("email" nets as mailto:).
     */
    public static void populateSocialNets(Context context, LinearLayout container, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        for (SocialNet net : socialNets) {
            String url = net.url;
            if ("email".equals(net.icon) && url != null && !url.startsWith("mailto:")) {
                url = "mailto:" + url;
            }
            // The title is the icon name and the subtitle is the raw url; only the click uses the
            // mailto: form. container is passed as both the widget and the parent, so rows go
            // straight into it and no visibility is changed.
            addRow(context, container, container, net.icon, net.url, R.drawable.social_media_other, null, view(context, url));
        }
    }

    private static void showWidget(View widget, ArrayList<?> items, boolean showEmptyList) {
        // The widget is visible when there is at least one item, or when showEmptyList asks for it
        // to show even when empty.
        widget.setVisibility(items.size() > 0 || showEmptyList ? View.VISIBLE : View.GONE);
    }

    private static void addRow(Context context, View widget, ViewGroup container, String title, String subtitle, int icon, String photo, View.OnClickListener listener) {
        // Inflated against container only for its layout params and not attached. The row is added
        // to widget at the end of this method.
        View row = LayoutInflater.from(context).inflate(R.layout.part_detail_list_item_type_1, container, false);
        populatePartDetailHeaderType2(row, title, subtitle);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        if (photo != null) {
            ValrerenContext valrerenContext = ValrerenContext.getInstance();
            // Photos load for the current event with the speaker list config, whatever the item
            // type.
            new ImageDownloader().download(photo, image, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig());
        } else {
            image.setImageResource(icon);
            // Only the fallback icon is tinted; photos are shown as ImageDownloader produces them.
            Tools.applyColor(image, context.getResources().getColor(R.color.theme_ui_color));
        }
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        ((ViewGroup) widget).addView(row);
    }

    /**
     * Each tap builds a new intent that puts the item id under "id" and the section name under
     * "section_type".
     */
    private static View.OnClickListener detail(final Context context, final Class<?> activity, final String id, final String sectionType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity);
                intent.putExtra("id", id);
                intent.putExtra("section_type", sectionType);
                context.startActivity(intent);
            }
        };
    }

    private static View.OnClickListener view(final Context context, final String url) {
        // A null url gives no listener, and addRow then leaves the row without one.
        if (url == null) return null;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is parsed at tap time, so its scheme decides what handles it; for
                // example, a mailto: url goes to a mail handler.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        };
    }
}
