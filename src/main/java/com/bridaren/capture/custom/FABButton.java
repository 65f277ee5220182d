/*
 * Draws a round floating action button by hand: a filled circle with a drop shadow, plus a
 * PaperRipple touch effect drawn over it. The annotation registers Behavior, so a
 * CoordinatorLayout parent moves the button up while a Snackbar is shown.
 */
package com.bridaren.capture.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bridaren.capture.R;

/**
 *
 * The Floating Action button
 *
 *
 */
@CoordinatorLayout.DefaultBehavior(FABButton.Behavior.class)
public class FABButton extends Button {

    /**
     * Final, so each constructor creates the paint before calling setup, which configures it.
     */
    private final Paint mButtonPaint;
    private PaperRipple touchEffectAnimator;

    public FABButton(Context context) {
        super(context);

        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setup();
    }

    public FABButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setup();
    }

    public FABButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setup();
    }

    @TargetApi(21)
    public FABButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setup();
    }


    private void setup() {

        // Shadow layers on shapes are not drawn by hardware acceleration, so the view uses a
        // software layer. The version check skips setLayerType below API 11, where it does not
        // exist.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mButtonPaint.setStyle(Paint.Style.FILL);
        mButtonPaint.setColor(getContext().getResources().getColor(R.color.contrast));

        // set the shadow
        float radius = 8.0f;
        float dx = 0.0f;
        float dy = 3.5f;
        int color = Color.argb(100, 0, 0, 0);

        // The shadow blurs over 8 px, falls 3.5 px below the circle and is black at alpha 100 of
        // 255.
        mButtonPaint.setShadowLayer(radius, dx, dy, color);

        touchEffectAnimator = new PaperRipple(this);
        touchEffectAnimator.setHasRippleEffect(true);
        touchEffectAnimator.setEffectColor(getContext().getResources().getColor(R.color.contrast_dark));
        touchEffectAnimator.setAnimDuration(1000);

        // The background is transparent so only the drawn circle and its shadow are visible.
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple only gets touches while the button is visible. super is always called so
        // click handling still works.
        if(getVisibility() == VISIBLE){
            touchEffectAnimator.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is width / 2.6, which leaves room inside the view for the shadow. A 104 px
        // wide button gets a 40 px radius and a 12 px margin on each side.
        canvas.drawCircle(getWidth()/2, getHeight()/2, (float)(getWidth()/2.6), mButtonPaint);

        // Order matters: circle first, then the ripple over it, then super draws the button's text
        // on top.
        touchEffectAnimator.onDraw(canvas);

        super.onDraw(canvas);
    }



    /**
     * The Floating Action button behavior.
     * Having this class as the Default Behavior through the object
     */
    public static class Behavior extends CoordinatorLayout.Behavior<FABButton> {
        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, FABButton child, View dependency) {
            // Makes the button react to any Snackbar in the same CoordinatorLayout.
            return dependency instanceof Snackbar.SnackbarLayout || super.layoutDependsOn(parent, child, dependency);
        }
        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, FABButton fab, View dependency) {
            if (dependency instanceof Snackbar.SnackbarLayout) {
                updateFabTranslationForSnackbar(fab, dependency.getHeight(), dependency.getTranslationY());
                // Returning true tells CoordinatorLayout that the button's position changed.
                return true;
            }
            return super.onDependentViewChanged(parent, fab, dependency);
        }

        /**
         * Updates the Y translation of the FAB so that it accounts for the current
         * {@link Snackbar.SnackbarLayout} position.
         */
        private void updateFabTranslationForSnackbar(FABButton fab, int dependencyHeight, float startTranslateY) {
            // The button rises by the part of the Snackbar above its resting offset. With height
            // 48 and translationY 48 (hidden), diff is 0 and the button stays put. With
            // translationY 0 (fully shown), it rises 48 px. Differences under 1 px snap to 0.
            float diff = Math.abs(dependencyHeight - startTranslateY);
            diff = (diff < 1.0f ) ? 0.0f : diff;
            fab.setTranslationY(-1.0f * diff);
        }
    }
}
