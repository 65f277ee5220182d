/*
 * Filter with the default pass-through body; its draw only sets the base uniforms.
 */
package com.bridaren.capture.gl.efx.shade;

public class ShadesNoFilter extends Shades {
	
	@Override
	public void draw(int mProgram, long durationMs, Enhancement enhancement,
			boolean hasText) {
		super.draw(mProgram, durationMs, enhancement, hasText);
	}
	
	@Override
	public SHADER getShader() {
		return SHADER.NO_FILTER;
	}
	
}
