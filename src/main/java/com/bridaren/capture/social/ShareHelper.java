/*
 * Static helpers for handing a video to other apps: installation checks that match a package name,
 * and share intents that send an mp4 URI with a fixed hashtag caption. The Instagram intent is
 * only built and returned, and starting it is left to the caller. The Google+ method starts its
 * own activity and lets ActivityNotFoundException propagate when nothing handles the intent.
 */
package com.bridaren.capture.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareHelper {
    /**
     * Scans the whole installed-application list for an exact package-name match and returns false
     * when nothing matches. The other two checks below repeat this scan with different package
     * names.
     */
    public static boolean isGooglePlusActivitySafe(Context ctx) {
        boolean isGooglePlusInstalled = false;
        final PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.google.android.apps.plus")) {
                isGooglePlusInstalled = true;
                break;
            }
        }
        return isGooglePlusInstalled;
    }

    public static boolean isInstagramActivitySafe(Context ctx) {
        boolean isInstagramInstalled = false;
        final PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.instagram.android")) {
                isInstagramInstalled = true;
                break;
            }
        }
        return isInstagramInstalled;
    }

    public static Intent createInstagramIntent(Uri videoUri) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType("video/mp4");

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        // The caption is a newline followed by a fixed hashtag and goes next to the video stream.
        share.putExtra(Intent.EXTRA_TEXT, "\n#Weave");

        // Pinning the package means that starting this intent raises ActivityNotFoundException
        // when the app is missing, instead of showing a chooser.
        share.setPackage("com.instagram.android");
        return share;
    }

    /**
     * If the WeakReference has already been cleared, no intent is built or started.
     */
    public static void createGooglePlusIntent(WeakReference<Activity> act, Uri videoUri) throws ActivityNotFoundException {
        if (act.get() != null) {
            // ShareCompat.IntentBuilder builds an ACTION_SEND intent with the caption, the mp4
            // type and the stream URI. setPackage then limits it to the Google+ app.
            Intent shareIntent = ShareCompat.IntentBuilder.from(act.get())
                    .setText("\n#Weave")
                    .setType("video/mp4")
                    .setStream(videoUri)
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            act.get().startActivity(shareIntent);
        }
    }

    /**
     * Same scan as above, this time for the com.bridaren.app package.
     */
    public static boolean isJourneyInstalled(Context ctx) {
        boolean isJourneyInstalled = false;
        final PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.bridaren.app")) {
                isJourneyInstalled = true;
                break;
            }
        }
        return isJourneyInstalled;
    }

}
