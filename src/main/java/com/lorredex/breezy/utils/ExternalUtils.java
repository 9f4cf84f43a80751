package com.lorredex.breezy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ExternalUtils {

    /**
     * Start a browser and handle URI normalization
     * @param context Context
     * @param url string url
     */
    public static void startBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);

        // Scheme-less input such as "example.com" or "//example.com" gets http added so
        // ACTION_VIEW can resolve a handler.
        if (uri.getScheme() == null) {
            String uriString = uri.toString();

            if (uriString.startsWith("//")) {
                uri = Uri.parse("http:" + uriString);
            } else {
                uri = Uri.parse("http://" + uriString);
            }
        }

        try {
            // normalizeScheme lowercases only the scheme; the fallback for platforms lacking it
            // lowercases the whole URI, path and query included.
            uri = uri.normalizeScheme();
        } catch (NoSuchMethodError e) {
            uri = Uri.parse(uri.toString().toLowerCase());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws ActivityNotFoundException if no app handles the URI; it is not caught here.
        context.startActivity(intent);
    }

    /**
     * Start the dialer at the passed in number
     * @param context Context
     * @param number a phone number
     */
    public static void startDialer(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * Start an email intent with the supplied email address
     * @param context Context
     * @param email an email address
     */
    public static void startEmail(Context context, String email) {
        context.startActivity(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        );
    }

    /**
     * Start play store intent with the app link
     * @param context Context
     */
    public static void startPlayStore(final Context context) {
        final String appId = "com.lorredex.breezy";
        Uri uri = Uri.parse("market://details?id=" + appId);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appId);
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, uri)
            );
        }
    }

}
