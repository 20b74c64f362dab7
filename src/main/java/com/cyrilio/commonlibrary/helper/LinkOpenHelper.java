/*
 * Opens a URL with an ACTION_VIEW intent and picks the target from substrings of the URL. For
 * Facebook, YouTube, Instagram and LinkedIn, an installed app found through PackageManager gets a
 * rewritten deep link. Without the app the plain URL is used. Every branch calls startActivity
 * directly on the given Context.
 */
package com.cyrilio.commonlibrary.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LinkOpenHelper {

    public static void openLink(Context context, String url) {
        if (url.contains("facebook.com")) {
            openFacebookLink(context, url);
        } else if (url.contains("youtube.com") || url.contains("youtu.be")) {
            openYouTubeLink(context, url);
        } else if (url.contains("twitter.com")) {
            openTwitterLink(context, url);
        } else if (url.contains("instagram.com")) {
            openInstagramLink(context, url);
        } else if (url.contains("linkedin.com")) {
            openLinkedInLink(context, url);
        } else {
            openInBrowser(context, url);
        }
    }

    private static void openFacebookLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, and the catch
            // then falls back to the plain URL.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setData(Uri.parse("fb://facewebmodal/f?href=" + url));
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    private static void openYouTubeLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            Uri uri = Uri.parse(url);
            String videoId = uri.getQueryParameter("v");
            if (videoId != null) {
                intent.setData(Uri.parse("vnd.youtube:" + videoId));
            } else {
                intent.setData(uri);
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    private static void openTwitterLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The app check leaves the data unchanged, so the link is viewed as given either way.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent.setData(Uri.parse(url));
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    private static void openInstagramLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            Uri uri = Uri.parse(url);
            String path = uri.getLastPathSegment();
            intent.setData(Uri.parse("http://instagram.com/_u/" + path));
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    private static void openLinkedInLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            Uri uri = Uri.parse(url);
            String path = uri.getLastPathSegment();
            intent.setData(Uri.parse("linkedin://profile/" + path));
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
    }

    /**
     * If no installed activity can view the URI, startActivity throws ActivityNotFoundException to
     * the caller.
     */
    private static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
