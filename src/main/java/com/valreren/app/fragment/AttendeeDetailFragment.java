/*
 * Shows one attendee's profile, loaded from the local database by the fragment's object id. It
 * fills in name, company and title, bio, social networks, tags and a send-message action.
 * onCreateView fills all text at once. onActivityCreated then downloads the photo and, on API 18
 * and above, sets a faint blurred copy of it as the info container's background. Tapping a tag
 * records it as the active tag for the attendees section and opens that section's list activity.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AttendeeDetailFragment extends ValrerenDetailFragment {

    ImageView photo;
    ImageView sendMessageImage;
    TextView sendMessageText;
    TextView name;
    TextView title;
    View bioContainer;
    View part_info_container;
    ViewGroup sendMessageContainer;

    String attendeeId;
    Attendee attendee;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_attendee, container, false);
        attendeeId = getObjectId();
        // The attendee must exist: the result is dereferenced on the next line without a check.
        attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);

        getActivity().setTitle(attendee.name);
        name = (TextView)view.findViewById(R.id.part_info_photo_text1);
        title = (TextView)view.findViewById(R.id.part_info_photo_text2);
        photo = (ImageView)view.findViewById(R.id.part_info_photo_image1);
        part_info_container = view.findViewById(R.id.part_info_container);
        name.setText(attendee.name);
        // Builds "C - T" from company C and title T. With only a company it gives "C - ", with
        // only a title just "T", and with neither an empty string.
        String itemDetail = "";
        if (attendee.company != null) {
            itemDetail = attendee.company + " - ";
        }
        if (attendee.title != null) {
            itemDetail = itemDetail + attendee.title;
        }
        title.setText(itemDetail);

        ViewGroup.LayoutParams photoParams = photo.getLayoutParams();
        // Forces the photo to a 75dp square whatever the layout specifies.
        photoParams.height = Tools.dpToPx(getActivity(), 75);
        photoParams.width =  Tools.dpToPx(getActivity(), 75);
        photo.setLayoutParams(photoParams);

        // Apply send message btn
        sendMessageContainer = (ViewGroup) view.findViewById(R.id.part_action_type_1_container);
        sendMessageImage = (ImageView) view.findViewById(R.id.part_action_type_1_image);
        sendMessageText = (TextView) view.findViewById(R.id.part_action_type_1_text);
        sendMessageImage.setImageResource(R.drawable.ic_send_message);
        sendMessageText.setText(R.string.message_send);
        sendMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message screen receives the attendee id under the "id" extra.
                Intent i = new Intent(getActivity(), MessageCreateActivity.class);
                i.putExtra("id", attendee.id);
                startActivity(i);
            }
        });

        // Hide send message btn if a message can't be sent to this attendee
        if (!valrerenContext.getUserManager().canSendMessage(attendee)) {
            sendMessageContainer.setVisibility(View.GONE);
        }

        bioContainer = view.findViewById(R.id.bioContainer);
        // A null label is passed, so only the bio text is populated.
        PartUtil.populatePartDetailLabelAndTextType1(bioContainer, null, attendee.bio);

        // Render social networks
        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        LinearLayout socialContainer = (LinearLayout) view.findViewById(R.id.social_nets);
        populateSocialNets(socialContainer, inflater, socialNets);

        // Render Tag
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = valrerenContext.getDatabaseManager()
                .getTagAttendeeRepository().getTags(valrerenContext.getCurrentAppEvent(), attendee.getId());
        // Tag clicks from this list arrive in onTagClick.
        populateTags(view, tags);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageDownloader photoDownloader = new ImageDownloader();
        // The Runnable runs after the download and reloads the stored bitmap. It checks
        // getActivity because the fragment may have been detached by then.
        photoDownloader.download(attendee.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
            @Override
            public void run() {
                // Use of "Blur" class only on API >= 18 devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (attendee.getPhotoObject().detailMediumRect != null) {
                        // Load photo from storage to apply blur to background
                        PhotoManager photoManager = valrerenContext.getPhotoManager();
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 is requested for the bitmap that is blurred.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap originalBitmap = photoManager.getBitmap(attendee.getPhotoObject().detailMediumRect,
                                valrerenContext.getCurrentAppEvent(), options);

                        if (originalBitmap != null && getActivity() != null) {
                            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), BitmapTools.blurBitmap(getActivity(), originalBitmap));
                            // An alpha of 100 out of 255 leaves the blurred photo about 39% opaque
                            // behind the text.
                            drawable.setAlpha(100);
                            part_info_container.setBackground(drawable);
                        }
                    }
                }
            }
        });

        // Tints the send-message icon with the default icon colour.
        Tools.applyColor(sendMessageImage, getActivity().getResources().getColor(R.color.default_icon_color));
    }

    @Override
    protected String getSectionType() {
        return "attendees";
    }

    @Override
    protected String getObjectTitle() {
        // Returns the attendee's title field, not the name used for the activity title.
        return attendee.title;
    }

    @Override
    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tag) {
        // Init active tag in tag manager
        String sectionType = getSectionType();
        // The active tag is stored before the activity starts, so the opened list can read it for
        // this section type.
        valrerenContext.getTagManager().setActiveTag(sectionType, tag.getId());

        Intent i = new Intent(getActivity(), Section.getActivityByType(sectionType));
        i.putExtra("section_type", sectionType);
        // Forwards the list's filter type from this fragment's arguments; getInt gives 0 when it
        // is absent.
        i.putExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE",
                getArguments().getInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE"));
        Section clickSection = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (clickSection != null) {
            // section_id is added only when the current activity has a section.
            i.putExtra("section_id", clickSection.id);
        }
        // CLEAR_TOP finishes activities above an existing instance of the target and brings that
        // instance forward, instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
