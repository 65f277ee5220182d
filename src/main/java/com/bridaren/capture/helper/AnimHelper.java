/*
 * Two alpha fades for a view: one waits for an offset, fades from opaque to transparent and sets
 * the view GONE when it ends, the other makes the view VISIBLE at once and fades it in, passing on
 * an optional listener.
 */
package com.bridaren.capture.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades that leave the view's visibility where the fade ends.
 */
public class AnimHelper {
    public static void fadeOutAndGoneAnimation(Context context, final View view, long duration, long offset) {
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(duration);
        fade.setStartOffset(offset);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only at the end keeps the view on screen through the offset and the whole
                // fade, and keeps it from reappearing at full opacity afterwards.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }

    public static void fadeInAndVisibleAnimation(Context context, View view, long duration, Animation.AnimationListener listener) {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        if (listener != null) {
            fade.setAnimationListener(listener);
        }
        // The view is made visible first, since a view that is not visible would not show the
        // fade.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }
}
