// Stand-in for the Google library com.google.android.gms (not served by any registry).
// Written from this project's callers only; it is not a copy of the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A real view; with no ad network, loadAd only shows a plain "Ad" placeholder. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            addView(placeholder);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
