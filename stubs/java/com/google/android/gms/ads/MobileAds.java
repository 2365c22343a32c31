// Stand-in for Google Mobile Ads' MobileAds: initialize() contacts nothing and reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize: no ads SDK here");
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
