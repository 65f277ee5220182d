/*
 * Animates RecyclerView item changes by scale. A removed item shrinks to zero on both axes. An
 * added item is set to zero scale before its animation, then grows back to full size with an
 * overshoot past 1. The remove animation reports through the base animator's default listener, and
 * the add animation sets no listener here.
 */
package com.bridaren.capture.custom;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.OvershootInterpolator;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class ScaleInOvershootAnimator extends BaseItemAnimator {

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .scaleX(0)
                .scaleY(0)
                .setDuration(getRemoveDuration())
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.setScaleX(holder.itemView, 0);
        ViewCompat.setScaleY(holder.itemView, 0);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(getAddDuration())
                .start();
    }

    /**
     * Fixed at 850 ms, so any add duration set on the animator is overridden.
     */
    @Override
    public long getAddDuration() {
        return 850;
    }
}
