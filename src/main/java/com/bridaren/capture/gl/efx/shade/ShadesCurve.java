/*
 * Filter that adjusts saturation, then maps each channel through a tone curve held in a 256 by 1
 * RGBA texture. The constructor uploads the curve from a spline into the given texture name. Each
 * draw sets the base uniforms, rebinds that texture to unit 1 and sets the saturation uniform.
 */
package com.bridaren.capture.gl.efx.shade;

import android.opengl.GLES20;

import com.bridaren.capture.gl.efx.spline.Spline;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ShadesCurve extends Shades {
    private Integer mToneCurveTextureUniformLocation = null;
    private Integer mSaturationUniformLocation = null;

    /**
     * Texture name for the curve, bound to unit 1 both when uploading and when drawing.
     */
    private int _textureLoc = 0;
    private float _saturation = 1f;

    public ShadesCurve(int textureID, Spline spline) {
        _textureLoc = textureID;
        _saturation = 1f;

        if (spline != null) {
            setCurve(spline);
        }
    }

    /**
     * Saturation is the mix factor from grey to the original colour: 0 gives greyscale, 1 leaves
     * the colour unchanged, and above 1 pushes it away from grey.
     */
    public ShadesCurve(int textureID, Spline spline, float saturation) {
        _textureLoc = textureID;
        _saturation = saturation;

        if (spline != null) {
            setCurve(spline);
        }
    }

    @Override
    protected String getShaderDefCode() {
        return "uniform sampler2D toneCurveTexture;" +
                "uniform float saturation;\n " +
                "// Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n " +
                "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n";
    }

    /**
     * Grey is the weighted luminance. Each saturated channel then picks its x position in the
     * curve texture and reads its own component there, so the three curves sit side by side in one
     * texture.
     */
    @Override
    protected String getShaderBodyCode() {
        return "     // Saturation\n" +
                "     float luminance = dot(color.rgb, luminanceWeighting);" +
                "     vec3 greyScaleColor = vec3(luminance);" +
                "     vec4 satColor = vec4(mix(greyScaleColor, color.rgb, saturation), color.w);" +

                "     float redCurveValue = texture2D(toneCurveTexture, vec2(satColor.r, 0.0)).r;" +
                "     float greenCurveValue = texture2D(toneCurveTexture, vec2(satColor.g, 0.0)).g;" +
                "     float blueCurveValue = texture2D(toneCurveTexture, vec2(satColor.b, 0.0)).b;" +
                "     vec4 baseColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, satColor.a);\n";
    }

    @Override
    public SHADER getShader() {
        return SHADER.CURVE;
    }

    /**
     * The curve texture is bound on unit 1, and the sampler uniform is set to 1 to match.
     */
    @Override
    public void draw(int mProgram, long frameNo, Enhancement enhancement, boolean hasText) {
        super.draw(mProgram, frameNo, enhancement, hasText);

        if (mToneCurveTextureUniformLocation == null) {
            mToneCurveTextureUniformLocation = GLES20.glGetUniformLocation(mProgram, "toneCurveTexture");
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureLoc);

        GLES20.glUniform1i(mToneCurveTextureUniformLocation, 1);

        if (mSaturationUniformLocation == null) {
            mSaturationUniformLocation = GLES20.glGetUniformLocation(mProgram, "saturation");
        }
        GLES20.glUniform1f(mSaturationUniformLocation, _saturation);
    }

    /**
     * Needs a current GL context, since it binds and uploads at once. Nothing is uploaded unless
     * all four lists hold at least 256 entries, and only the first 256 are read.
     */
    private void setCurve(Spline spline) {
        ArrayList<Float> mRedCurve = spline.getRedCurve();
        ArrayList<Float> mGreenCurve = spline.getGreenCurve();
        ArrayList<Float> mBlueCurve = spline.getBlueCurve();
        ArrayList<Float> mRgbCompositeCurve = spline.getRgbCompositeCurve();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureLoc);


        if (mRedCurve.size() >= 256 && mGreenCurve.size() >= 256 && mBlueCurve.size() >= 256 && mRgbCompositeCurve.size() >= 256) {
            byte [] toneCurveByteArray = new byte[256 * 4];
            // Each entry is the index plus the channel offset plus the composite offset, clamped
            // to 0..255. For example, index 100 with blue offset 10 and composite -20 gives 90.
            // Alpha is always 255.
            for (int currentCurveIndex = 0; currentCurveIndex < 256; ++currentCurveIndex) {
                float BValue = currentCurveIndex + mBlueCurve.get(currentCurveIndex);
                toneCurveByteArray[currentCurveIndex * 4 + 2] = (byte) ((int) Math.min(Math.max(mRgbCompositeCurve.get(currentCurveIndex) + BValue, 0), 255) & 0xff);
                float GValue = currentCurveIndex + mGreenCurve.get(currentCurveIndex);
                toneCurveByteArray[currentCurveIndex * 4 + 1] = (byte) ((int) Math.min(Math.max(mRgbCompositeCurve.get(currentCurveIndex) + GValue, 0), 255) & 0xff);
                float RValue = currentCurveIndex + mRedCurve.get(currentCurveIndex);
                toneCurveByteArray[currentCurveIndex * 4 + 0] = (byte) ((int) Math.min(Math.max(mRgbCompositeCurve.get(currentCurveIndex) + RValue, 0), 255) & 0xff);
                toneCurveByteArray[currentCurveIndex * 4 + 3] = (byte) 255;
            }
            // One row of 256 texels, one per input level, matching the vec2(value, 0.0) lookups in
            // the shader.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256 /* width */, 1 /* height */, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(toneCurveByteArray));
        }
    }
}
