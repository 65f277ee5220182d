/*
 * Light-leak filter that builds a moving LAB colour from base values plus time-varying deltas,
 * converts it to RGB and mixes it 40/60 with the frame. draw sets playedTime and the six base and
 * delta uniforms after the base uniforms, caching each location on first use.
 */
package com.bridaren.capture.gl.efx.shade;

import android.opengl.GLES20;

public class ShadesLABLeak extends AnimativeShades {

	private Integer mGLTime = null;

    private Integer mGLL = null;
    private Integer mGLLDelta = null;
    private Integer mGLA = null;
    private Integer mGLADelta = null;
    private Integer mGLB = null;
    private Integer mGLBDelta = null;

	/**
	 * Base L, A and B values and their delta amplitudes. In the shader each delta scales a sum of
	 * two sines or cosines, so a component can move up to twice its delta either side of its base.
	 */
	private float _l = 0;
	private float _a = 0;
	private float _b = 0;
    private float _lDelta = 0;
    private float _aDelta = 0;
    private float _BDelta = 0;

	public ShadesLABLeak() {
		super();

        _l = 0f;;
        _a = 0f;;
        _b = 0f;
        _lDelta = 0f;
        _aDelta = 0f;
        _BDelta = 0f;
	}

    public ShadesLABLeak(float l, float a,float b, float lDelta, float aDelta, float bDelta) {
        super();

        _l = l;
        _a = a;
        _b = b;
        _lDelta = lDelta;
        _aDelta = aDelta;
        _BDelta = bDelta;
    }

	@Override
	protected String getShaderDefCode() {
		return "uniform highp float playedTime;" +
                "uniform highp float leakL, leakA, leakB;" +
                "uniform highp float leakLDelta, leakADelta, leakBDelta;\n" +
				ColorSpace.LAB_RGB_BLOCK + "\n";
	}
	
	@Override
	protected String getShaderBodyCode() {
		// t combines slow linear growth with a cosine wobble of amplitude 2. Each component is its
		// base plus delta times two waves over uv, so with L base 90 and delta 5 the L value stays
		// within 80 to 100.
		return "    vec2 uv = v_TexCoordinate.xy;" +
				"    float t = playedTime / 13. + 2. * cos(playedTime / 2.);\n" +
				"    vec4 animColor = vec4(" +
				"        leakL + leakLDelta * ( sin(uv.x*cos(t)*6.*cos(uv.y*t/232.)) + sin(uv.y*sin(t)*3.*cos(uv.x*t/212.)) ),\n" +
				"        leakA + leakADelta * ( cos(uv.x*sin(t)*5.*cos(uv.y*t/211.)) + sin(uv.y*sin(t)*6.*cos(uv.x*t/234.)) ),\n" +
				"        leakB + leakBDelta * ( cos(uv.x*sin(t)*4.*cos(uv.y*t/241.)) + sin(uv.y*sin(t)*8.*cos(uv.x*t/200.)) ),\n" +
				"        1.);" +
				"    vec4 baseColor = 0.4 * lab_to_rgb(animColor) + 0.6 * color;\n";
	}
	
	@Override
	public SHADER getShader() {
		return SHADER.LEAK_LAB;
	}
	
	@Override
	public String getName() {
		return "Leak LAB";
	}
	
	@Override
	public void draw(int mProgram, long frameNo, Enhancement enhancement,
			boolean hasText) {
		super.draw(mProgram, frameNo, enhancement, hasText);

		if (mGLTime == null) {
			mGLTime = GLES20.glGetUniformLocation(mProgram, "playedTime");
		}
		// playedTime is frameNo divided by 1000, so frame 2000 gives 2.0.
		GLES20.glUniform1f(mGLTime, frameNo / 1000f);

        if (mGLL == null) {
            mGLL = GLES20.glGetUniformLocation(mProgram, "leakL");
        }
        GLES20.glUniform1f(mGLL, _l);

        if (mGLLDelta == null) {
            mGLLDelta = GLES20.glGetUniformLocation(mProgram, "leakLDelta");
        }
        GLES20.glUniform1f(mGLLDelta, _lDelta);

        if (mGLA == null) {
            mGLA = GLES20.glGetUniformLocation(mProgram, "leakA");
        }
        GLES20.glUniform1f(mGLA, _a);

        if (mGLADelta == null) {
            mGLADelta = GLES20.glGetUniformLocation(mProgram, "leakADelta");
        }
        GLES20.glUniform1f(mGLADelta, _aDelta);

        if (mGLB == null) {
            mGLB = GLES20.glGetUniformLocation(mProgram, "leakB");
        }
        GLES20.glUniform1f(mGLB, _b);

        if (mGLBDelta == null) {
            mGLBDelta = GLES20.glGetUniformLocation(mProgram, "leakBDelta");
        }
        GLES20.glUniform1f(mGLBDelta, _BDelta);
	}

    /**
     * Replaces all six values, which reach the shader on the next draw.
     */
    public void setPeanut(double l, double a,double b, double lDelta, double aDelta, double bDelta) {
        _l = (float) l;
        _a = (float) a;;
        _b = (float) b;;
        _lDelta = (float) lDelta;;
        _aDelta = (float) aDelta;
        _BDelta = (float) bDelta;
    }

}
