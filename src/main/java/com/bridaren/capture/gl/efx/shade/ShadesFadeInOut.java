/*
 * Multiplies the filtered colour by a time uniform set from getPlayedRatioTime for the frame,
 * using a 3000 ms accelerate-decelerate animation.
 */
package com.bridaren.capture.gl.efx.shade;

import android.opengl.GLES20;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ShadesFadeInOut extends AnimativeShades {

	private Integer mGLTime = null;
	
	public ShadesFadeInOut() {
		super();
		
		setAnimationDurationMs(3000);
		
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	@Override
	protected String getShaderDefCode() {
		return "uniform highp float time;\n";
	}
	
	@Override
	protected String getShaderBodyCode() {
		// time scales all four channels, alpha included, so 0 gives transparent black and 1 the
		// unchanged colour.
		return "    vec4 baseColor = color * time;\n";
	}
	
	@Override
	public SHADER getShader() {
		return SHADER.LEAK;
	}
	
	@Override
	public String getName() {
		return "FadeInOut";
	}
	
	@Override
	public void draw(int mProgram, long frameNo, Enhancement enhancement,
			boolean hasText) {
		super.draw(mProgram, frameNo, enhancement, hasText);

		if (mGLTime == null) {
			mGLTime = GLES20.glGetUniformLocation(mProgram, "time");
		}
		
		GLES20.glUniform1f(mGLTime, getPlayedRatioTime(frameNo));
	}

}
