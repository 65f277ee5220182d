package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * The task of this view is to show the camera frame and so create a visual square camera.
 *
 * It draws 2 translucent rectangles on the sides, leaving a square in the middle.
 *
 */
public class CameraBoxView extends View {

    private Paint _paint;

    public CameraBoxView(Context context) {
        super(context);

        setup();
    }

    public CameraBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public CameraBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public void setup() {
        _paint = new Paint();
        // The same colour as the lighter state in darken(false).
        _paint.setColor(Color.parseColor("#25000000"));
        _paint.setStyle(Paint.Style.FILL);
    }

    /**
     * true uses a stronger translucent black and false restores the default. The view redraws
     * right away.
     */
    public void darken(boolean darken){
        _paint.setColor(Color.parseColor( darken ? "#66000000" : "#25000000"));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();
        int fakeWidth = height;
        int width = getMeasuredWidth();
        // Example: width 1080 and height 720 give padWidth 180. The bars cover 0 to 180 and 900 to
        // 1080, which leaves a 720 square in the middle.
        int padWidth = (width - fakeWidth) / 2;

        canvas.drawRect(0,0, padWidth,height, _paint);
        canvas.drawRect(padWidth + fakeWidth,0, width,height, _paint);

    }
}
