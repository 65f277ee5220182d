package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the drawable uniformly so it covers the view. When the image is relatively wider it stays
 * left-aligned and is cropped on the right. Otherwise it is centered vertically.
 */
public class MatrixRoundedImageView extends ImageView {

    public MatrixRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MatrixRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatrixRoundedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {

        if(getDrawable() != null) {

            // Get the ImageView's matrix
            Matrix matrix = getImageMatrix();
            float scaleFactor;
            int intrinsicHeight = getDrawable().getIntrinsicHeight();
            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            // The new frame's size; getWidth and getHeight still give the previous one here.
            int viewHeight = frameBottom - frameTop;
            int viewWidth = frameRight - frameLeft;

            // Translation values; only the vertical one is applied
            float dx = 0, dy = 0;

            // Scale uniformly based on the maximum amount needed for any one dimension to fit
            if (intrinsicWidth * viewHeight > viewWidth * intrinsicHeight) {
                scaleFactor = (float) viewHeight / intrinsicHeight;
                dx = (viewWidth - intrinsicWidth * scaleFactor) * 0.5f;
            }
            else {
                scaleFactor = (float) viewWidth / intrinsicWidth;
                dy = (viewHeight - intrinsicHeight * scaleFactor) * 0.5f;
            }

            // Apply the scale and translation values
            matrix.setScale(scaleFactor, scaleFactor);
            // dy is never positive here. Adding 0.5 then truncating toward zero turns -10.3 into
            // -9.
            matrix.postTranslate(0, (int) (dy + 0.5f));
            setImageMatrix(matrix);
        }
        // Let the superclass process the rest
        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
