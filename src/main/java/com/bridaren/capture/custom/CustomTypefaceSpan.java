package com.bridaren.capture.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in a given Typeface, such as one loaded from the assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface _typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        _typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(_typeface);
    }
}
