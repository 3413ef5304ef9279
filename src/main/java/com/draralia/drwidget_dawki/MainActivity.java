/*
 * Launcher activity that sets up the shared NavigateActivity for a single screen without adverts.
 * Before super.onCreate it marks the user as a doctor and puts extras on its own intent that turn
 * adverts and the close confirmation off. DownloadAppFragment is the start fragment, the action
 * bar is hidden on each resume, and the advert and menu hooks hide the advert views and return no
 * view.
 */
package com.draralia.drwidget_dawki;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class MainActivity extends NavigateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //by default make the user a doctor
        AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(MainActivity.this, getIntent());
        AbstractSplashActivity.putAdvertFlag(getIntent());
        // Written after putAdvertFlag, so any value that call put under this key is replaced with
        // false.
        getIntent().putExtra("ADVERT_ON", false);
        getIntent().putExtra("ASK_BEFORE_CLOSE", false);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // getSupportActionBar returns null when the theme has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void setSmallAdvert() {
    }

    @Override
    protected View getSmallAdvert() {
        findViewById(R.id.adMobAdvert).setVisibility(View.GONE);
        findViewById(R.id.llAdvert).setVisibility(View.GONE);
        return null;
    }

    @Override
    protected View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return null;
    }

    @Override
    protected BaseFragment getStartFragment() {
        return DownloadAppFragment.newInstance(new Bundle());
    }
}
