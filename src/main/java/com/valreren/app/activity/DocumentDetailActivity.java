/*
 * Detail screen for one document: DetailHostActivity hosts a DocumentDetailFragment, and a
 * finished download task is passed on to it.
 */
package com.valreren.app.activity;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class DocumentDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new DocumentDetailFragment();
    }

    /**
     * Other actions are ignored. The cast relies on getDetailFragment returning a
     * DocumentDetailFragment.
     */
    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Action 2: the download started by the fragment's button has finished.
        if (action == ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT) {
            ((DocumentDetailFragment) fragment).fileDownloaded();
        }
    }
}
