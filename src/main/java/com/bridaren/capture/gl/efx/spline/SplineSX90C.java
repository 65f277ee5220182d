/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "sx90c" and hands
 * each to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineSX90C extends Spline {

    public SplineSX90C() {
        // Red, green and blue are two-pair lists. Red runs from (3, 2) to (255, 245). Green ends
        // at (227, 255) and blue at (230, 255).
        PointF[] redCurve = {
                getColorRatioPoint(3, 2),
                getColorRatioPoint(255, 245)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(227, 255)
        };
        setGreenControlPoints(greenCurve);

        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(230, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list starts raised at (0, 37) and ends at (255, 255).
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 37),
                getColorRatioPoint(87, 77),
                getColorRatioPoint(130, 137),
                getColorRatioPoint(193, 204),
                getColorRatioPoint(255, 255)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "sx90c";
    }
}
