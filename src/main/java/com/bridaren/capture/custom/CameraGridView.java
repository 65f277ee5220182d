package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds lines over the camera preview.
 */
public class CameraGridView extends View {
    private final Paint _paint = new Paint();

    public CameraGridView(Context context) {
        super(context);
        setup();
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        _paint.setColor(Color.argb(0x80, 255, 255, 255));
        _paint.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, _paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, _paint);
        }
    }
}
