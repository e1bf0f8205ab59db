/*
 * Hosts a GalleryFragment for the current section inside the drawer activity, titled with the
 * section name and given the section id as its argument. Back presses go to the fragment first,
 * and the activity runs the default back handling only when the fragment's backPressed() returns
 * true.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryFragment;

public class GalleryActivity extends ValrerenDrawerActivity {

    GalleryFragment galleryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSection().name);
        FragmentManager fm = getSupportFragmentManager();

        // A fragment restored after recreation is reused, so its original arguments stay in place.
        galleryFragment = (GalleryFragment) fm.findFragmentById(R.id.galleryFragment);


        if (galleryFragment==null){
            galleryFragment = new GalleryFragment();

            Bundle args = new Bundle();
            args.putString("com.valreren.app.fragment.SECTION_ID", getSection().id);
            galleryFragment.setArguments(args);
            fm.beginTransaction()
                    .add(R.id.galleryFragment, galleryFragment)
                    .commit();
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_gallery;
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns false, or there is no fragment, the press is consumed and
        // nothing else happens.
        if (galleryFragment!=null && galleryFragment.backPressed()){
            super.onBackPressed();
        }
    }


}
