/*
 * Shows a screen that points the user to a separate app on Google Play, inside a NavigateActivity
 * host. On create it hides the host's navigation drawer, and on each resume it calls
 * showNavigationAsArrow(false). The inflated layout binds one click listener to both an image
 * button and a text button, which logs a tracking event and starts the store intent for the
 * calcmed package.
 */
package com.draralia.drwidget_dawki;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.navigation.NavigationUtils;

public class DownloadAppFragment extends BaseFragment {

    public static DownloadAppFragment newInstance(Bundle data) {
        DownloadAppFragment fragment = new DownloadAppFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate; a host that is not a NavigateActivity makes this cast throw
        // ClassCastException.
        if(getActivity() != null) ((NavigateActivity) getActivity()).showNavigationDrawer(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigateActivity activity = ((NavigateActivity) getActivity());
        if (activity != null)
            activity.showNavigationAsArrow(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_version_layout, container, false);
        ImageButton imageButton = view.findViewById(R.id.calcmedButton);
        Button button = view.findViewById(R.id.downloadButton);
        // Shared by both buttons, so either tap logs the same event; the store activity starts
        // only while the fragment is still attached.
        View.OnClickListener listener = clickedView -> {
            TrackingApplication.trackerEvent(getActivity(), "MED_CALC_DOWNLOAD", "CLICK");
            Intent intent = NavigationUtils.getGooglePlayIntent("com.draralia.drwidget_calcmed");
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }
        };
        imageButton.setOnClickListener(listener);
        button.setOnClickListener(listener);
        return view;
    }
}
