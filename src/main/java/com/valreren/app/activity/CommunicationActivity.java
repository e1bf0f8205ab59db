/*
 * Hosts a drill-down browser of communications inside the drawer activity. A CommunicationFragment
 * for the current section fills R.id.fragment, and each tapped Category pushes a new fragment for
 * that category onto the back stack, while any other tapped item is treated as a Communication and
 * opens CommunicationDetailActivity. Back presses pop those levels until only the root remains,
 * then close the drawer or finish the activity. The action-bar search view posts each text change
 * as a SearchEvent on the application bus and is cleared whenever the level changes. Documents are
 * either shown in ShowDocumentActivity or downloaded through the API task fragment, with the
 * document kept in a field so processTaskFinish can open the saved file.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.fragment.CommunicationFragment;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class CommunicationActivity extends ValrerenDrawerActivity implements CommunicationFragment.CommunicationInterface, SearchView.OnQueryTextListener {
    /**
     * Every level is pushed under this same name, so entries are not told apart by name and
     * popBackStack() simply removes the top level.
     */
    private static final String TAG_BACK_STACK = "com.valreren.app.activity.CommunicationActivity.TAG_BACK_STACK";
    public static final String TAG_COMMUNICATION_FRAGMENT = "com.valreren.app.activity.CommunicationActivity.TAG_COMMUNICATION_FRAGMENT";
    /**
     * Set by downloadDocument and read again in processTaskFinish when the download result
     * arrives, so it must hold the document whose download was started.
     */
    Document document;
    FragmentManager fm;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * False while disableDrawer(true) has swapped the drawer indicator for the up arrow;
     * onOptionsItemSelected then treats the home button as back.
     */
    Boolean activeDrawer = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getFragmentManager();

        // After recreation the fragment manager restores the existing fragment, so a non-null
        // result skips adding a second root level.
        Fragment fragment = fm.findFragmentById(R.id.fragment);

        if (fragment == null) {
            fragment = new CommunicationFragment();

            Section section = getSection();
            Bundle args = new Bundle();
            args.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
            fragment.setArguments(args);

            // The root is also added to the back stack, which is why onBackPressed treats a count
            // of 1 as the root level.
            fm.beginTransaction()
                    .add(R.id.fragment, fragment, TAG_COMMUNICATION_FRAGMENT)
                    .addToBackStack(TAG_BACK_STACK)
                    .commit();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The query listener is attached only when the menu item actually provides a SearchView.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_communications;
    }

    @Override
    public void onClickItem(Object object) {
        if (object instanceof Category) {
            Category category = (Category) object;
            Fragment fragment = new CommunicationFragment();
            Section section = getSection();
            Bundle args = new Bundle();
            args.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
            // The parent category id tells the new fragment whose children to list; the root
            // fragment from onCreate carries only the section.
            args.putString("com.valreren.app.fragment.CommunicationFragment.ARG_PARENT", category.id);
            fragment.setArguments(args);
            fm.beginTransaction()
                    .replace(R.id.fragment, fragment, TAG_COMMUNICATION_FRAGMENT)
                    .addToBackStack(TAG_BACK_STACK)
                    .commit();
            // Clearing and collapsing the search keeps a filter typed on the previous level from
            // carrying over to the new one.
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
        }
        else {
            Intent intent = new Intent(this, CommunicationDetailActivity.class);
            // Anything that is not a Category must be a Communication, otherwise this cast throws
            // ClassCastException.
            intent.putExtra(CommunicationDetailActivity.COMMUNICATION, (Communication) object);
            startActivity(intent);
        }
    }

    /**
     * With true, the up arrow is shown and the drawer indicator turned off; with false, only the
     * drawer indicator is restored and the home-as-up flags are left as they were. Nothing changes
     * when there is no action bar.
     */
    @Override
    public void disableDrawer(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //activar la flecha
            if (enable) {
                actionBar.setDisplayHomeAsUpEnabled(enable);
                actionBar.setDisplayShowHomeEnabled(enable);
            }
            //activar la apertura del navigationdrawer
            getNavigationFragment().setDrawerIndicatorEnabled(!enable);
            activeDrawer = !enable;
        }
    }
    private NavigationDrawerFragment getNavigationFragment() {
        return this.mNavigationDrawerFragment;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled as back only while the drawer is disabled; otherwise the item goes to
        // the base class handling.
        if(!activeDrawer){
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // More than 1 means a category level sits above the root. At 1, popping would empty the
        // container (as the base back handling would), so the activity closes the drawer or leaves.
        if (fm.getBackStackEntryCount() > 1) {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            fm.popBackStack();
        }
        else if (!getNavigationFragment().closeDrawer()) finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default behaviour; filtering is
        // driven entirely by onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change, including an empty string, posts a fresh SearchEvent for bus
        // subscribers to filter on; true marks the change as handled.
        ValrerenApplication.bus.post(new SearchEvent(newText));
        return true;
    }

    public void downloadDocument(Document document){
        this.document = document;
        // When the app does not allow downloads, the remote URL is handed to ShowDocumentActivity;
        // otherwise the download result comes back through processTaskFinish as
        // ACTION_DOWNLOAD_DOCUMENT.
        if (!valrerenContext.getApp().documentsDownloadable){
            Intent intent = new Intent(this, ShowDocumentActivity.class);
            intent.putExtra("url", document.url);
            startActivity(intent);
        } else {
            getApiTaskFragment().downloadDocument(document.url);
        }
    }

    @Override
    protected void processTaskFinish(Integer actionId, Object data) {
        switch (actionId) {
            // document download finished
            case ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT:
                try {
                    // The local path is derived from the document URL; the encoding and
                    // hash-algorithm exceptions this can raise are only printed below, so no
                    // viewer opens in those cases.
                    File outputFile = valrerenContext.getDocumentManager().getFilePath(document.url);
                    Tools.debugMessage(this, "file downloaded " + document.filename);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type taken from the URL lets the system choose an external viewer;
                    // if none accepts it, ActivityNotFoundException falls back to
                    // ShowDocumentActivity with the remote URL.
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

    /**
     * Non-static inner class, so each posted event keeps a reference to this activity.
     */
    public class SearchEvent{
        String text;

        public SearchEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
