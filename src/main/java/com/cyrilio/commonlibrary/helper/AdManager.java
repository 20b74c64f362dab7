/*
 * Stand-in for the ad service: the app's ad calls run through here, and it shows no ad.
 */
package com.cyrilio.commonlibrary.helper;

import androidx.appcompat.app.AppCompatActivity;

public class AdManager {

    /**
     * The activity is taken but not used; the call returns at once.
     */
    public static void showInterstitialAd(AppCompatActivity activity) {
        // no ad service here: nothing is shown
    }
}
