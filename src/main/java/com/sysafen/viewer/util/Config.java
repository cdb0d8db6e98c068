/*
 * Two static helpers: one checks for a connected active network, and the other requests an
 * interstitial ad and shows it on the given activity when the ad service hands one back.
 */
package com.sysafen.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ads.InterstitialAd;

/**
 * App-wide helpers used by the screens: the network check and the interstitial ad.
 */
public class Config {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, and that reads as offline.
        return info != null && info.isConnected();
    }

    /**
     * Asks the ad service for an interstitial and shows it once it is loaded.
     */
    public static void loadInterstitial(final Activity activity) {
        InterstitialAd.load(activity, new InterstitialAd.Callback() {
            @Override
            public void onResult(InterstitialAd ad) {
                // Null means no ad was available, so nothing is shown.
                if (ad != null) {
                    ad.show(activity);
                }
            }
        });
    }
}
