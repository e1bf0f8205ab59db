package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryFragment;

public class GalleryActivity extends ValrerenDrawerActivity {

    GalleryFragment galleryCommentsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSection().name);
        FragmentManager fm = getSupportFragmentManager();

        // After a recreation the fragment is reused, so it is not added a second time.
        galleryCommentsFragment = (GalleryFragment) fm.findFragmentById(R.id.galleryFragment);


        if (galleryCommentsFragment==null){
            galleryCommentsFragment = new GalleryFragment();

            Bundle args = new Bundle();
            args.putString("com.valreren.app.fragment.SECTION_ID", getSection().id);
            galleryCommentsFragment.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.galleryFragment, galleryCommentsFragment)
                    .commit();
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gallery;
    }

    @Override
    public void onBackPressed() {
        // The fragment decides. If backPressed() returns false, back is consumed. If there is no
        // fragment, back does nothing.
        if (galleryCommentsFragment!=null && galleryCommentsFragment.backPressed()){
            super.onBackPressed();
        }
    }


}
