// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad server, so load() always reports
// onAdFailedToLoad and no ad is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        LoadAdError loadAdError = new LoadAdError(3, "No ad server here: no ad to show");
        Log.i(TAG, "load " + adUnitId + ": " + loadAdError);
        loadCallback.onAdFailedToLoad(loadAdError);
    }

    public void show(Activity activity) {
        Log.i(TAG, "show: nothing to show");
    }
}
