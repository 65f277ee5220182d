/*
 * Supplies red, green, blue and RGB composite control points, each built by getColorRatioPoint
 * from a pair of 0–255 values, under the name "a5".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineA5 extends Spline {
    public SplineA5() {
        PointF[] p1 = new PointF[] { getColorRatioPoint(12, 0), getColorRatioPoint(114, 109), getColorRatioPoint(255, 247) };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] { getColorRatioPoint(5, 0), getColorRatioPoint(126, 127), getColorRatioPoint(255, 234) };
        setGreenControlPoints(p2);

        // Blue has just two points, (0, 25) and (232, 255).
        PointF[] p3 = new PointF[] { getColorRatioPoint(0, 25), getColorRatioPoint(232, 255)};
        setBlueControlPoints(p3);

        PointF[] p4 = new PointF[] {getColorRatioPoint(0,19),getColorRatioPoint(29,28),getColorRatioPoint(126,125),getColorRatioPoint(184,203),getColorRatioPoint(255,255)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "a5";
    }
}
