/*
 * Sets only the RGB-composite list: five pairs from (2, 6) to (255, 247). The red, green and blue
 * lists are left to whatever Spline holds by default.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineM1 extends Spline {

    public SplineM1() {
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(2, 6),
                getColorRatioPoint(64, 64),
                getColorRatioPoint(128, 128),
                getColorRatioPoint(190, 207),
                getColorRatioPoint(255, 247)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        // SplineM4 returns the same "b1" string.
        return "b1";
    }
}
