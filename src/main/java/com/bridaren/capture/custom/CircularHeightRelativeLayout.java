package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A square layout as wide as it is high, drawn as a filled circle.
 */
public class CircularHeightRelativeLayout extends RelativeLayout {

    public CircularHeightRelativeLayout(Context context) {
        super(context);
    }

    public CircularHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircularColor(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
