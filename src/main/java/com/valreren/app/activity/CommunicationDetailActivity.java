/*
 * Shows one Communication passed in the launching intent under COMMUNICATION: title and subtitle
 * in the header, the HTML description in the description part and, when the communication
 * references a file, a button for the matching Document. The button follows the same flow as
 * CommunicationActivity: if the app does not allow downloads, ShowDocumentActivity gets the URL,
 * otherwise the API task fragment downloads the file and processTaskFinish opens it with an
 * external viewer, falling back to ShowDocumentActivity when no viewer accepts it.
 */
package com.valreren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class CommunicationDetailActivity extends ValrerenActionBarActivity {
    public static final String COMMUNICATION = "com.valreren.app.activity.CommunicationDetailActivity.COMMUNICATION";
    Communication communication;
    Document document;
    View downloadButton;
    DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communcation_detail);
        // The activity must be launched with the COMMUNICATION extra; without extras getExtras()
        // returns null and this line throws.
        communication = (Communication) getIntent().getExtras().getSerializable(COMMUNICATION);
        setTitle(communication.title);

        View headerPart = findViewById(R.id.headerPart);
        TextView title = (TextView) headerPart.findViewById(R.id.title);
        title.setText(communication.title);
        TextView subtitle = (TextView) headerPart.findViewById(R.id.subtitle);
        subtitle.setText(communication.subtitle);

        View detail = findViewById(R.id.descriptionPart);
        TextView label = (TextView) detail.findViewById(R.id.label);
        // The label is hidden so the description part shows only the HTML text.
        label.setVisibility(View.GONE);
        TextView text = (TextView) detail.findViewById(R.id.text);


        Tools.populateFromHTML(text, communication.description);
        // The file field holds the id of a Document; only when it is set is the button made
        // visible and wired up.
        if (communication.file!=null){
            downloadButton = findViewById(R.id.button);
            downloadButton.setVisibility(View.VISIBLE);
            // Looked up once here; both the click handler and processTaskFinish read this field,
            // and a download can only start after it is assigned.
            document = ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!valrerenContext.getApp().documentsDownloadable){
                        Intent intent = new Intent(CommunicationDetailActivity.this, ShowDocumentActivity.class);
                        intent.putExtra("url", document.url);
                        startActivity(intent);
                    } else {
                        getApiTaskFragment().downloadDocument(document.url);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer actionId, Object data) {
        switch (actionId) {
            // document download finished
            case ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT:
                try {
                    // Resolves the local file for the document looked up in onCreate; encoding and
                    // hash-algorithm failures are only printed, leaving the user on this screen.
                    File outputFile = valrerenContext.getDocumentManager().getFilePath(document.url);
                    Tools.debugMessage(this, "file downloaded " + document.filename);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String content_type = Tools.getMimeType(document.url);
                    newIntent.setDataAndType(Uri.fromFile(outputFile), content_type);
                    startActivity(newIntent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(this, ShowDocumentActivity.class);
                    intent.putExtra("url", document.url);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
