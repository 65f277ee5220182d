/*
 * Supplies red, green, blue and RGB composite control points, each made by getColorRatioPoint from
 * two 0–255 values, under the name "a4".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineA4 extends Spline {
    public SplineA4() {
        PointF[] p1 = new PointF[] { getColorRatioPoint(0, 10), getColorRatioPoint(66, 74), getColorRatioPoint(129, 133), getColorRatioPoint(193, 200), getColorRatioPoint(255, 248) };
        setRedControlPoints(p1);

        // Green has four points, one fewer than red and blue, the same count as the composite.
        PointF[] p2 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(75, 64), getColorRatioPoint(146, 144), getColorRatioPoint(255, 255) };
        setGreenControlPoints(p2);

        // Blue starts at (10, 0), the only channel here whose first input value is above zero.
        PointF[] p3 = new PointF[] { getColorRatioPoint(10, 0), getColorRatioPoint(69, 48), getColorRatioPoint(135, 119), getColorRatioPoint(195, 195), getColorRatioPoint(255, 255)};
        setBlueControlPoints(p3);

        PointF[] p4 = new PointF[] { getColorRatioPoint(0,10), getColorRatioPoint(65,58), getColorRatioPoint(131,145), getColorRatioPoint(255,249)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "a4";
    }
}
