/*
 * Draws a touch ripple on a plain view. init binds one PaperRipple to this view and gives it a
 * fixed color, 64 dp size, alpha cap and duration. ripple forwards whatever MotionEvents the owner
 * passes in, and onDraw lets the ripple paint before the base drawing. Ripples appear only when
 * other code calls ripple with events.
 */
package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.PixelUtil;

public class PaperRippleLayout extends View {

    private PaperRipple paperRipple;

    public PaperRippleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PaperRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paperRipple = new PaperRipple(this);
        paperRipple.setHasRippleEffect(true);
        paperRipple.setMaxAlpha(50);
        // The size is converted from 64 dp to pixels, so it keeps the same physical size at any
        // screen density.
        paperRipple.setRippleSize(PixelUtil.dpToPx(context, 64));
        paperRipple.setEffectColor(getResources().getColor(R.color.contrast));
        paperRipple.setAnimDuration(1500);
        paperRipple.setClipRadius(0);
    }

    public void ripple(MotionEvent ev) {
        paperRipple.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paperRipple.onDraw(canvas);
        super.onDraw(canvas);
    }
}
