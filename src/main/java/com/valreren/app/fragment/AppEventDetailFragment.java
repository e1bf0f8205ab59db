/*
 * Shows one event's details, fetched through the activity's ApiTaskFragment either by redeeming a
 * code from the arguments or by the fragment's object id. onStart sends the request only while no
 * event is held. onTaskFinished builds the AppEvent from the EventInfoEvent reply and renders the
 * header, download button and description into the empty layout. The fragment is retained, so the
 * loaded event survives activity recreation and onResume redraws it into the new view. The
 * download button sends the event for syncing, tagged with the redeem code, when a connection
 * exists.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class AppEventDetailFragment extends ValrerenDetailFragment {

    /**
     * Argument key for the redeem code; when it is present, the event is loaded by redeeming it
     * rather than by id.
     */
    public final static String REDEEM_CODE =
            "com.valreren.app.fragment.REDEEM_CODE";

    AppEvent appEvent;

    ViewGroup header;
    ViewGroup actions;
    ViewGroup description;
    TextView title;
    TextView downloadLink;
    ImageView photo;
    TextView subTitle;
    LayoutInflater inflater;
    ViewGroup container;
    String redeemCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Retaining the instance keeps appEvent across recreation, so onStart does not request it
        // again.
        setRetainInstance(true);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Before the reply arrives there is nothing to draw; onTaskFinished renders then.
        if (appEvent != null) {
            updateEventDataViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when the argument is absent, which selects the load-by-id path.
        redeemCode = getArguments().getString(REDEEM_CODE);
        if (appEvent == null) {
            if (redeemCode != null) {
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.redeemEvent(redeemCode);
            } else {
                String eventId = getObjectId();
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.eventInfo(eventId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_app_event, container, false);
        // Rendering happens later, from the API callback or onResume, so the inflater and
        // container are kept for it.
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    private View renderTextSection(LayoutInflater inflater, ViewGroup container, final AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
        ((TextView)view.findViewById(R.id.label)).setVisibility(View.GONE);
        TextView text = (TextView)view.findViewById(R.id.text);
        Tools.populateFromHTML(text, appEvent.description);

        return view;
    }

    private View renderActions(LayoutInflater inflater, ViewGroup container, final AppEvent appEvent) {
        ButtonType1View view = new ButtonType1View(getActivity());
        view.setText(getString(R.string.download_event));
        view.setCustomIconDrawable(getResources().getDrawable(R.drawable.ic_document_download));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing.
                if (Tools.existConnection(getActivity().getApplicationContext())) {
                    // previewCode is null when the event was loaded by id rather than by code.
                    appEvent.previewCode = redeemCode;
                    ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.sync(appEvent);
                }
            }
        });

        return view;
    }

    private View renderHeader(LayoutInflater inflater, ViewGroup container, final AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_header_type_1, container, false);
        photo = (ImageView)view.findViewById(R.id.image);
        title = (TextView)view.findViewById(R.id.title);
        subTitle = (TextView)view.findViewById(R.id.subtitle);
        title.setText(appEvent.name);
        // The subtitle reads as the start and end dates, each dd/MM/yyyy, joined by " - ".
        subTitle.setText(DateHelper.formatDate(appEvent.dateFrom, "dd/MM/yyyy", true)
                + " - " + DateHelper.formatDate(appEvent.dateTo, "dd/MM/yyyy", true));
        ImageDownloader downloader = new ImageDownloader();
        downloader.download(appEvent.getPhotoObject().detailMediumRect, photo, null, valrerenContext.getPhotoManager().getAppEventDetailConfig());
        return view;
    }

    @Override
    protected String getSectionType() {
        return "all_events";
    }

    @Override
    protected String getObjectTitle() {
        // The title is empty until the event has loaded.
        String title = "";
        if (appEvent != null) {
            title = appEvent.name;
        }
        return title;
    }

    @Override
    public void onTaskFinished(Integer action, Object data, ApiException exception) {
        super.onTaskFinished(action, data, exception);
        // Errors get no handling here beyond what the superclass does.
        if (exception == null) {   // No errors
            switch (action) {
                case ApiTaskFragment.ACTION_EVENT_REDEEM_CODE:
                    appEvent = new AppEvent();
                    appEvent.previewCode = redeemCode;
                break;
                case ApiTaskFragment.ACTION_EVENT_INFO:
                    appEvent = new AppEvent();
                break;
                default:
                    // Other actions return before the cast below, so their data is never treated
                    // as EventInfoEvent.
                    return;
            }
            // Both handled actions are expected to deliver an EventInfoEvent.
            appEvent.parse(((EventInfoEvent) data).getEvent());
            updateEventDataViews();
        }
    }

    private void updateEventDataViews() {
        View view = getView();
        getActivity().setTitle(appEvent.name);
        header =  (ViewGroup) view.findViewById(R.id.header);
        // Both onTaskFinished and onResume call this, so sections are added only while the header
        // is still empty. Only the header is checked; actions and description are filled in the
        // same pass.
        if (header.getChildCount() == 0) {
            header.addView(renderHeader(inflater, container, appEvent));
            actions = (ViewGroup) view.findViewById(R.id.actions);
            actions.addView(renderActions(inflater, container, appEvent));
            description =  (ViewGroup) view.findViewById(R.id.description);
            description.addView(renderTextSection(inflater, container, appEvent));
        }
    }
}
