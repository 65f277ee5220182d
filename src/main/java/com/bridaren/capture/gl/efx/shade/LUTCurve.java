/*
 * Applies a color lookup table stored as a texture. The shader body maps a pixel's blue value to
 * two neighboring 64×64 tiles in an 8×8 grid of a 512-texel texture, samples both at the red and
 * green position and blends them by the fractional blue value. The constructor uploads the bitmap
 * into the caller-supplied texture name on unit 4, and each draw rebinds that texture to unit 4
 * and points the lutTexture sampler at it. Both the constructor and draw make GL calls, so they
 * need a current GL context on the calling thread.
 */
package com.bridaren.capture.gl.efx.shade;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class LUTCurve extends Shades {

    /**
     * Looked up on the first draw only; later draws reuse it even when they pass a different
     * hProgram.
     */
    private Integer mTextureUniformLocation = null;
    /**
     * Texture name supplied by the caller. This class binds and fills it but never creates or
     * deletes it.
     */
    private int _textureLoc;

    /**
     * Uploads the bitmap immediately and recycles it afterwards; with a null bitmap, nothing is
     * uploaded.
     */
    public LUTCurve(int loc, Bitmap bitmap) {
        super();
        _textureLoc = loc;
        setLUT(bitmap);
    }

    @Override
    protected String getShaderDefCode() {
        return  "uniform sampler2D lutTexture;\n";
    }

    @Override
    protected  String getShaderBodyCode() {

        // Example: blue 0.5 gives blueColor 31.5, so slice 31 sits at tile (7, 3) and slice 32 at
        // tile (0, 4), and the two samples are mixed half and half. The 0.5/512 offset and the
        // (0.125 − 1/512) scale keep red and green from 0 to 1 on texel centers within the tile.
        return  "   mediump float blueColor = color.b * 63.0;\n" +
                "   mediump vec2 quad1;" +
                "   quad1.y = floor(floor(blueColor) / 8.0);" +
                "   quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
                "   mediump vec2 quad2;" +
                "   quad2.y = floor(ceil(blueColor) / 8.0);" +
                "   quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
                "   highp vec2 texPos1;" +
                "   texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.r);" +
                "   texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.g);\n" +
                "   highp vec2 texPos2;" +
                "   texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.r);" +
                "   texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * color.g);\n" +
                "   lowp vec4 newColor1 = texture2D(lutTexture, texPos1);" +
                "   lowp vec4 newColor2 = texture2D(lutTexture, texPos2);\n" +
                "   lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));" +
                "   vec4 baseColor = vec4(newColor.rgb, 1.);\n";
    }

    @Override
    public Shades.SHADER getShader() {
        return Shades.SHADER.LUT;
    }


    @Override
    public void draw(int hProgram, long deltaTime, Enhancement enhancement, boolean isVideo) {
        // Runs the superclass draw before binding this texture.
        super.draw(hProgram, deltaTime, enhancement, isVideo);

        if (mTextureUniformLocation == null) {
            mTextureUniformLocation = GLES20.glGetUniformLocation(hProgram, "lutTexture");
        }

        // Activate a texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureLoc);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 4.
        GLES20.glUniform1i(mTextureUniformLocation, 4);
    }

    /**
     * Leaves texture unit 4 active with this texture bound. The bitmap is recycled after the
     * upload, so the caller must not use it afterwards.
     */
    private void setLUT( Bitmap bitmap ) {

        if( bitmap != null ) {
            // Activate a texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);

            // Bind the texture to this unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureLoc);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Submits the upload commands to GL before the bitmap's pixels are released.
            GLES20.glFlush();

            bitmap.recycle();
        }
    }
}
