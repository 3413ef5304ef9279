package com.weldanor.utils.user_interface.progress_indicator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weldanor.utils.R;

public class ProgressFragment extends Fragment {

	private boolean visible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so onCreate is not called again when
		// the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_indicator, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts hidden; callers show it with setVisibility(true). A recreated view keeps the
		// last state.
		setVisibility(visible);
	}

	/**
	 * Without a view, i.e. before onCreateView or after the view is destroyed, only the state is
	 * kept for the next one.
	 */
	public void setVisibility(boolean visible) {
		this.visible = visible;
		View view = getView();
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
