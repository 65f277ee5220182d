/*
 * Shows or hides a view with the fab_show or fab_hide animation, and does nothing on null or when
 * the view is already in the wanted state.
 */
package com.bridaren.capture.helper;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bridaren.capture.R;

/**
 * Shows and hides a floating button with a scale animation.
 */
public class FABUtil {
    public static void showFAB(Activity activity, View fab) {
        if (fab == null || fab.getVisibility() == View.VISIBLE) {
            return;
        }
        fab.setVisibility(View.VISIBLE);
        fab.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fab_show));
    }

    public static void hideFAB(Activity activity, final View fab) {
        if (fab == null || fab.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fab_hide);
        // Visibility changes before the animation starts; a parent still draws an invisible child
        // while a view animation runs on it.
        fab.setVisibility(View.INVISIBLE);
        fab.startAnimation(anim);
    }
}
