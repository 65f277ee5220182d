/*
 * Sets only the RGB-composite list: five pairs from (0, 0) to (255, 255). The red, green and blue
 * lists are left to whatever Spline holds by default.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineM4 extends Spline {

    public SplineM4() {
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(82, 36),
                getColorRatioPoint(137, 107),
                getColorRatioPoint(193, 200),
                getColorRatioPoint(255, 255)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        // SplineM1 returns the same "b1" string.
        return "b1";
    }
}
