/*
 * Drives the inherited texture rendering directly on the caller's thread. surfaceCreated sets up
 * the GL components, and drawFrame runs the pre-transform step and then draws the textures. Filter
 * and text changes are applied at once rather than queued.
 */
package com.bridaren.capture.gl;

import android.content.Context;
import android.graphics.Typeface;

import com.bridaren.capture.gl.efx.shade.Filters;

public class EncodeTextureRenderer extends AbstractTextureRenderer {

    public EncodeTextureRenderer(Context context) {
        super(context);
    }

    public void surfaceCreated() {
        initGLComponents();
    }

    public void drawFrame() {

        drawPreTransform();

        drawTextures();
    }

    @Override
    public void changeFilter(Filters.Filter filter) {
        _currentFilter = filter;
        changeFilterInternal(_currentFilter);
    }

    @Override
    public void changeTextGenerator(String text, int color, Typeface tf) {
        _textGenerator.setText(text, color, tf);
        // The text texture is regenerated only when the generator reports that it holds text.
        if (_textGenerator.hasText())
            generateTextTexture();
    }
}
