/*
 * Shows one document, loaded by the id in the fragment arguments, with a header, its description,
 * a download button and optionally its tags. The button is shown only when the document has a URL
 * and needs a connection; it either opens the URL in ShowDocumentActivity or hands the download to
 * the host activity's task fragment. fileDownloaded opens the local copy in any app that handles
 * its MIME type, falling back to ShowDocumentActivity.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.activity.ShowDocumentActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.Document;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DocumentDetailFragment extends ValrerenDetailFragment {


    Document document;
    View headerPart;
    View descriptionPart;

    ButtonType1View downloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_document, container, false);
        String id = getObjectId();
        // The loaded document is kept in a field because the title, the click handler,
        // getObjectTitle and fileDownloaded all read it after this method returns.
        document = valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(id);
        getActivity().setTitle(document.name);
        headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, document.name, null);

        downloadButton = (ButtonType1View) view.findViewById(R.id.downloadDocument);
        // Without a URL there is nothing to open or download, so the button is hidden instead.
        if (document.url != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Tools.existConnection(getActivity())) {
                        // If documents are not downloadable, the URL is opened in
                        // ShowDocumentActivity. Otherwise the download is handed to the host
                        // activity's task fragment, so the host must be an
                        // ValrerenActionBarActivity.
                        if (!valrerenContext.getApp().documentsDownloadable) {
                            Intent i = new Intent(getActivity(), ShowDocumentActivity.class);
                            i.putExtra("url", document.url);
                            startActivity(i);
                        } else {
                            ValrerenActionBarActivity activity = (ValrerenActionBarActivity) getActivity();
                            activity.getApiTaskFragment().downloadDocument(document.url);
                        }
                    } else {
                        // With no connection the user only gets an alert; nothing is opened or
                        // queued.
                        UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                    }
                }
            });
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        descriptionPart = view.findViewById(R.id.descriptionPart);
        PartUtil.populatePartDetailLabelAndTextType1(descriptionPart, null, document.description);


        // Tags are shown unless the arguments turn them off; the lookup is scoped to the
        // document's event and id.
        if (showDetailTags()) {
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTag2DocumentRepository().getTags(document.appEventId, document.getId());
            populateTags(view, result);
        }
        return view;
    }

    @Override
    protected String getSectionType() {
        // This value also picks the analytics event name and, in onTagClick, the section activity
        // opened when a tag is tapped.
        return "documentation";
    }

    @Override
    protected String getObjectTitle() {
        return document.name;
    }

    /**
     * Needs document, so it must run after onCreateView has loaded it.
     */
    public void fileDownloaded() {
        File file = null;
        try {
            // The local file is found from the document URL, and the MIME type below is also
            // derived from the URL rather than from the filename.
            file = valrerenContext.getDocumentManager().getFilePath(document.url);
            Tools.debugMessage(getActivity(), "file downloaded " + document.filename);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), Tools.getMimeType(document.url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(getActivity(), ShowDocumentActivity.class);
            i.putExtra("url", document.url);
            startActivity(i);
        } catch (UnsupportedEncodingException e) {
            // The encoding and algorithm exceptions are only printed, and no viewer is started in
            // that case.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


    }
}
