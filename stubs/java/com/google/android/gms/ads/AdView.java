// Stand-in for Google Mobile Ads' AdView: an empty banner frame that can be inflated from a layout;
// loadAd only logs, no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "loadAd: no ad server here, the banner stays empty");
    }
}
