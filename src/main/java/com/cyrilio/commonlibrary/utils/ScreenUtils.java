package com.cyrilio.commonlibrary.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrilio.commonlibrary.R;

/**
 * The home, index and tests screens are three WebViews of one layout; one is visible at a time.
 */
public class ScreenUtils {

    public static void showHomeScreen(AppCompatActivity activity) {
        show(activity, R.id.homeWebView);
    }

    public static void showIndexScreen(AppCompatActivity activity) {
        show(activity, R.id.indexWebView);
    }

    public static void showTestScreen(AppCompatActivity activity) {
        show(activity, R.id.testsWebView);
    }

    private static void show(AppCompatActivity activity, int shown) {
        // GONE, not INVISIBLE, so hidden views take no layout space. Every call sets all three
        // views.
        for (int id : new int[]{R.id.homeWebView, R.id.indexWebView, R.id.testsWebView}) {
            activity.findViewById(id).setVisibility(id == shown ? View.VISIBLE : View.GONE);
        }
    }
}
