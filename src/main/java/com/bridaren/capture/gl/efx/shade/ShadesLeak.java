/*
 * Light-leak filter like the LAB one, but with public peanut colour fields, mixing lab_to_rgb of
 * the wave colour 40/60 with the frame. Unlike the time location, the six colour locations are
 * looked up again on every draw.
 */
package com.bridaren.capture.gl.efx.shade;

import android.opengl.GLES20;

public class ShadesLeak extends AnimativeShades {

	private Integer mGLTime = null;

	/**
	 * Public, so they can be written directly or through setPeanut; draw reads them each frame.
	 */
	public float _peanutRed = 0.95f;
	public float _peanutGreen = 0.20f;
	public float _peanutBlue = 0.65f;
    public float _peanutRedDelta = 0.05f;
    public float _peanutGreenDelta = 0.10f;
    public float _peanutBlueDelta = 0.10f;

	@Override
	protected String getShaderDefCode() {
		return "uniform highp float playedTime;" +
        		"uniform highp float peanutRed, peanutGreen, peanutBlue;" +
        		"uniform highp float peanutRedDelta, peanutGreenDelta, peanutBlueDelta;\n" +
        		ColorSpace.LAB_RGB_BLOCK + "\n";
	}
	
	@Override
	protected String getShaderBodyCode() {
		// Each component is its base plus delta times two waves, so red 0.95 with delta 0.05 stays
		// between 0.85 and 1.05 before conversion. Blue reuses green's wave terms, so the two move
		// together.
		return "    vec2 uv = v_TexCoordinate.xy;" +
        		"    float t = playedTime / 13. + 2. * cos(playedTime / 2.);\n" +
        		"    vec4 leakColor = vec4(" +
        		"        peanutRed + peanutRedDelta * ( sin(uv.x*cos(t)*6.*cos(uv.y*t/232.)) + sin(uv.y*sin(t)*3.*cos(uv.x*t/212.)) ),\n" +
        		"        peanutGreen + peanutGreenDelta * ( cos(uv.x*sin(t)*5.*cos(uv.y*t/211.)) + sin(uv.y*sin(t)*6.*cos(uv.x*t/234.)) ),\n" +
				"        peanutBlue + peanutBlueDelta * ( cos(uv.x*sin(t)*5.*cos(uv.y*t/211.)) + sin(uv.y*sin(t)*6.*cos(uv.x*t/234.)) ),\n" +
        		"        1.);" +
        		"    vec4 baseColor = 0.4 * lab_to_rgb(leakColor) + 0.6 * color;\n";
	}
	
	@Override
	public SHADER getShader() {
		return SHADER.LEAK;
	}
	
	@Override
	public String getName() {
		return "Leak";
	}
	
	@Override
	public void draw(int mProgram, long frameNo, Enhancement enhancement,
			boolean hasText) {
		super.draw(mProgram, frameNo, enhancement, hasText);

		if (mGLTime == null) {
			mGLTime = GLES20.glGetUniformLocation(mProgram, "playedTime");
		}
		// playedTime is frameNo divided by 1000, so frame 500 gives 0.5.
		GLES20.glUniform1f(mGLTime, frameNo / 1000f);

        // Looked up on each call rather than cached like mGLTime.
        int peanutRed = GLES20.glGetUniformLocation(mProgram, "peanutRed");
        GLES20.glUniform1f(peanutRed, _peanutRed);

        int peanutRedDelta = GLES20.glGetUniformLocation(mProgram, "peanutRedDelta");
        GLES20.glUniform1f(peanutRedDelta, _peanutRedDelta);

        int peanutGreen = GLES20.glGetUniformLocation(mProgram, "peanutGreen");
        GLES20.glUniform1f(peanutGreen, _peanutGreen);
        int peanutGreenDelta = GLES20.glGetUniformLocation(mProgram, "peanutGreenDelta");
        GLES20.glUniform1f(peanutGreenDelta, _peanutGreenDelta);

        int peanutBlue = GLES20.glGetUniformLocation(mProgram, "peanutBlue");
        GLES20.glUniform1f(peanutBlue, _peanutBlue);
        int peanutBlueDelta = GLES20.glGetUniformLocation(mProgram, "peanutBlueDelta");
        GLES20.glUniform1f(peanutBlueDelta, _peanutBlueDelta);
	}

	/**
	 * Narrows the doubles to float; the values apply on the next draw.
	 */
	public void setPeanut(double red, double green, double blue, double redDelta, double greenDelta, double blueDelta) {
		_peanutRed = (float) red;
		_peanutGreen = (float) green;
		_peanutBlue = (float) blue;
		_peanutRedDelta = (float) redDelta;
		_peanutGreenDelta = (float) greenDelta;
		_peanutBlueDelta = (float) blueDelta;
	}
}
