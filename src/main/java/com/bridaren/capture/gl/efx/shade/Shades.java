/*
 * Builds GLSL source for a camera-frame filter and sets its shared uniforms each frame. The
 * fragment frame samples the external texture and can stretch each channel between bounds. It then
 * splices in a subclass definition block and body block, and layers anim, bitmap and logo textures
 * on top. Subclasses return their enum constant and call super.draw first in their own draw.
 */
package com.bridaren.capture.gl.efx.shade;

import android.opengl.GLES20;

public abstract class Shades {
    /**
     * Uniform locations stay null until the first draw looks them up from the program passed then,
     * and are reused after that, so an instance should keep drawing with one program.
     */
    private Integer mAutoWBEnabledUniformLocation = null;
    private Integer mRedvMinUniformLocation = null;
    private Integer mRedvMaxUniformLocation = null;
    private Integer mGreenvMinUniformLocation = null;
    private Integer mGreenvMaxUniformLocation = null;
    private Integer mBluevMinUniformLocation = null;
    private Integer mBluevMaxUniformLocation = null;

    private Integer mBitmapEnabledHandle = null;

    /**
     * Fade timing in frames: the value written at the end of draw holds at 1 through frame 50,
     * then falls linearly to 0 over the next 25 frames.
     */
    private final long LOGO_OFFSET_FRAME = 50;
    private final long LOGO_EXIT_FRAME = 25;

    /**
     * Each of the four texture coordinate sets is multiplied by its own matrix and only xy is
     * passed on; the position goes through unchanged.
     */
    public String getVertexCode() {
        return "attribute vec4 vPosition;" +                  // Vertex
                "attribute vec4 vTexCoordinate;" +            // Texture
                "attribute vec4 vLogoTexCoordinate;" +        // Logo Texture
                "attribute vec4 vBitmapTexCoordinate;" +      // Bitmap Texture
                "attribute vec4 vAnimTexCoordinate;" +        // Anim Texture
                "uniform mat4 textureTransform;" +
                "uniform mat4 logoTextureTransform;" +
                "uniform mat4 bitmapTextureTransform;" +
                "uniform mat4 animTextureTransform;" +
                "varying vec2 v_TexCoordinate;" +
                "varying vec2 v_LogoTexCoordinate;" +
                "varying vec2 v_BitmapTexCoordinate;" +
                "varying vec2 v_AnimTexCoordinate;" +
                "void main() {" +
                "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;" +
                "   v_LogoTexCoordinate = (logoTextureTransform * vLogoTexCoordinate).xy;" +
                "   v_BitmapTexCoordinate = (bitmapTextureTransform * vBitmapTexCoordinate).xy;" +
                "   v_AnimTexCoordinate = (animTextureTransform * vAnimTexCoordinate).xy;" +
                "   gl_Position = vPosition;" +
                "}";
    }

    /**
     * The subclass body runs after white balance and the clamp to [0,1], and must declare vec4
     * baseColor, which the later stages read and write. White balance clamps each channel into
     * [vmin, vmax] and rescales it to [0,1], so each pair needs vmax above vmin. For example, red
     * 0.5 with bounds 0.1 and 0.9 gives 0.4 / 0.8 = 0.5, while red 0.05 becomes 0.
     */
    public String getShaderCode() {
        // The anim stage is a screen blend, 1 - (1 - anim)(1 - base), so 0.5 over 0.5 gives 0.75.
        // The bitmap is mixed by its alpha times bitmapEnabled and sets alpha to 1. Where the logo
        // alpha is above 0 and logoEnabled is exactly 1, the logo is composited by its alpha and
        // then mixed 75/25 with the base.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;" +
                "uniform samplerExternalOES texture;" +
                "varying vec2 v_TexCoordinate;" +
                "varying vec2 v_LogoTexCoordinate;" +
                "varying vec2 v_BitmapTexCoordinate;" +
                "varying vec2 v_AnimTexCoordinate;" +
                "uniform sampler2D logoTexture;" +
                "uniform sampler2D bitmapTexture;" +
                "uniform sampler2D animTexture;\n" +

                // Adjustments Shader Code
                "uniform float autoWBEnabled, logoEnabled, bitmapEnabled, animEnabled;" +
                "uniform float red_vmin, red_vmax, green_vmin, green_vmax, blue_vmin, blue_vmax;" +

                "const vec4 whiteColor = vec4(1.0);\n" +

                // Definition code for sub-classes
                getShaderDefCode() +

                "\nvoid main () {" +
                "   vec4 color = texture2D(texture, v_TexCoordinate);" +     // Main Texture
                "   vec4 logoColor = texture2D(logoTexture, v_LogoTexCoordinate);" +   // Logo Texture

                // Adjustments Shader Code
                "   if (autoWBEnabled == 1.) {" +
                "       color.r = min(red_vmax, max(red_vmin, color.r));" +
                "       color.g = min(green_vmax, max(green_vmin, color.g));" +
                "       color.b = min(blue_vmax, max(blue_vmin, color.b));" +
                "       color.r = (color.r - red_vmin) * 1. / (red_vmax - red_vmin);" +
                "       color.g = (color.g - green_vmin) * 1. / (green_vmax - green_vmin);" +
                "       color.b = (color.b - blue_vmin) * 1. / (blue_vmax - blue_vmin);" +
                "   }\n" +

                "   color = clamp(color, 0.0, 1.0);\n" +

                // Shade code for sub-classes
                getShaderBodyCode() +

                // Anim texture
                "\n   if (animEnabled > 0.) {" +
                "       vec4 animColor = texture2D(animTexture, v_AnimTexCoordinate);" +
                "       baseColor = whiteColor - ((whiteColor - animColor) * (whiteColor - baseColor));" +
                "   }\n" +

                // Bitmap Texture
                "   if (bitmapEnabled > 0.) {" +
                "       vec4 bitmapColor = texture2D(bitmapTexture, v_BitmapTexCoordinate);" +  // Bitmap Texture
                "       float bitmapAlpha = bitmapColor.a * bitmapEnabled;" +
                "       baseColor = vec4(bitmapAlpha * bitmapColor.rgb + (1. - bitmapAlpha) * baseColor.rgb, 1.);" +
                "   }\n" +

                // Add Logo Image
                "   if (logoColor.a > 0.0 && logoEnabled == 1.) {" +
                "      vec4 logoTransparentColor = vec4(logoColor.a * logoColor.rgb + (1. - logoColor.a) * baseColor.rgb, 1.);" +
                "      gl_FragColor = 0.75 * logoTransparentColor + 0.25 * baseColor;" +
                "   } else {" +
                "      gl_FragColor = baseColor;" +
                "   }" +
                "}"
                ;
    }

    /*
     *  Override method to define your variables or uniform values, eg bitmap, anim
     */
    protected String getShaderDefCode() {
        // Empty by default, so the frame gets no extra declarations.
        return "";
    }

    /**
     * Passes the white-balanced colour through as baseColor, which the later stages need.
     */
    protected String getShaderBodyCode() {
        return "    vec4 baseColor = color;";
    }

    /**
     * mProgram must already be current through glUseProgram, since glUniform writes to the current
     * program. White balance is enabled only when enhancement is non-null and reports it
     * available. Otherwise only the flag is set to 0 and the bounds keep their last values.
     */
    public void draw(int mProgram, long frameNo, Enhancement enhancement, boolean hasText) {
        if (mAutoWBEnabledUniformLocation == null) {
            mAutoWBEnabledUniformLocation = GLES20.glGetUniformLocation(mProgram, "autoWBEnabled");
        }
        if (mRedvMinUniformLocation == null) {
            mRedvMinUniformLocation = GLES20.glGetUniformLocation(mProgram, "red_vmin");
        }
        if (mRedvMaxUniformLocation == null) {
            mRedvMaxUniformLocation = GLES20.glGetUniformLocation(mProgram, "red_vmax");
        }
        if (mGreenvMinUniformLocation == null) {
            mGreenvMinUniformLocation = GLES20.glGetUniformLocation(mProgram, "green_vmin");
        }
        if (mGreenvMaxUniformLocation == null) {
            mGreenvMaxUniformLocation = GLES20.glGetUniformLocation(mProgram, "green_vmax");
        }
        if (mBluevMinUniformLocation == null) {
            mBluevMinUniformLocation = GLES20.glGetUniformLocation(mProgram, "blue_vmin");
        }
        if (mBluevMaxUniformLocation == null) {
            mBluevMaxUniformLocation = GLES20.glGetUniformLocation(mProgram, "blue_vmax");
        }

        if (enhancement != null && enhancement.isAutoWBAvailable()) {
            GLES20.glUniform1f(mAutoWBEnabledUniformLocation, 1.0f);
            GLES20.glUniform1f(mRedvMinUniformLocation, enhancement.getRedVMin());
            GLES20.glUniform1f(mRedvMaxUniformLocation, enhancement.getRedVMax());
            GLES20.glUniform1f(mGreenvMinUniformLocation, enhancement.getGreenVMin());
            GLES20.glUniform1f(mGreenvMaxUniformLocation, enhancement.getGreenVMax());
            GLES20.glUniform1f(mBluevMinUniformLocation, enhancement.getBlueVMin());
            GLES20.glUniform1f(mBluevMaxUniformLocation, enhancement.getBlueVMax());
        } else {
            GLES20.glUniform1f(mAutoWBEnabledUniformLocation, 0.0f);
        }

        if (mBitmapEnabledHandle == null) {
            mBitmapEnabledHandle = GLES20.glGetUniformLocation(mProgram, "bitmapEnabled");
        }

        // Fade value: 0 without text, else 1 up to frame 50. Frame 60 gives (25 - 10) / 25 = 0.6,
        // and from frame 75 on Math.max holds it at 0. The long difference is divided by a float,
        // so the result is not truncated.
        float logoEnabledFloat = 0;
        if (hasText) {
            logoEnabledFloat = 1.0f;

            if (frameNo > LOGO_OFFSET_FRAME) {
                long reversedFrameNo = frameNo - LOGO_OFFSET_FRAME;
                logoEnabledFloat = Math.max(0, (LOGO_EXIT_FRAME - reversedFrameNo) / (float) LOGO_EXIT_FRAME);
            }
        }
        // The fade value goes to the bitmapEnabled uniform, which scales the bitmap alpha in the
        // fragment shader.
        GLES20.glUniform1f(mBitmapEnabledHandle, logoEnabledFloat);
    }

    /**
     * Identity check against this filter's enum constant.
     */
    public boolean equalsTo(SHADER shader) {
        return shader == getShader();
    }

    /**
     * ordinal and getName both come from getShader, so a subclass only has to return its constant;
     * some override getName with a display label.
     */
    public int ordinal() {
        return getShader().ordinal();
    }

    public String getName() {
        return getShader().name();
    }

    public abstract SHADER getShader();

    public enum SHADER {
        NO_FILTER,
        CURVE,
        SELECTIVE,
        LEAK,
        LEAK_LAB,
        LUT
    }
}
