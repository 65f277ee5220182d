/*
 * Maps elapsed play time to a value that rises from 0 to 1 over one animation duration, falls back
 * to 0 over the next and then repeats. The value is optionally reshaped by an interpolator and
 * then raised to at least the minimum threshold.
 */
package com.bridaren.capture.gl.efx.shade;

import android.view.animation.Interpolator;

public abstract class AnimativeShades extends Shades {
    protected final float DEFAULT_DURATION = 3000;

    private float _minThreshold = 0;
    private float _timeAnimation = DEFAULT_DURATION;//3 sec
    private float _timeAnimationDub = DEFAULT_DURATION * 2;

    //change value in two direction: from 0 to MAX then back MAX to 0
    private Interpolator _interpolator = null;

    protected void setMinThreshold(float minThreshold) {
        _minThreshold = minThreshold;
    }

    protected void setAnimationDurationMs(float duration) {
        _timeAnimation = duration;
        _timeAnimationDub = 2 * _timeAnimation;
    }

    protected void setInterpolator(Interpolator interpolator) {
        _interpolator = interpolator;
    }

    private float interpolate(float input) {
        if (_interpolator != null)
            return _interpolator.getInterpolation(input);
        else
            return input;
    }

    public float getPlayedRatioTime(long timePlayed) {
        // With the default 3000 ms, 4500 ms gives 4500 % 6000 / 3000 = 1.5, which the fold below
        // turns into 0.5, and 1500 ms gives 0.5 directly. The threshold is applied after
        // interpolation, so it bounds the final output.
        float val = ((float) (timePlayed % _timeAnimationDub)) / _timeAnimation;
        if (val > 1)
            val = 2 - val;
        val = interpolate(val);
        if (val < _minThreshold) val = _minThreshold;
        return val;
    }
}
