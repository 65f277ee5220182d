/*
 * Supplies red, green, blue and RGB composite control points, each built by getColorRatioPoint
 * from a pair of 0–255 values, under the name "c9".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC9 extends Spline {
    public SplineC9() {
        // Red has eight points, from (0, 0) to (255, 255).
        PointF[] p1 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(52, 35), getColorRatioPoint(88, 71), getColorRatioPoint(128, 114), getColorRatioPoint(174, 166), getColorRatioPoint(196, 191), getColorRatioPoint(226, 235), getColorRatioPoint(255, 255)};
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(65, 70), getColorRatioPoint(100, 113), getColorRatioPoint(141, 142), getColorRatioPoint(168, 185), getColorRatioPoint(203, 230), getColorRatioPoint(255, 255)};
        setGreenControlPoints(p2);

        // Blue also has eight points but starts at (0, 12).
        PointF[] p3 = new PointF[] { getColorRatioPoint(0, 12), getColorRatioPoint(33, 40), getColorRatioPoint(66, 90), getColorRatioPoint(98, 120), getColorRatioPoint(129, 157), getColorRatioPoint(163, 192), getColorRatioPoint(189, 215), getColorRatioPoint(255, 255)};
        setBlueControlPoints(p3);

        // Composite has only five points and ends at (255, 234).
        PointF[] p4 = new PointF[] { getColorRatioPoint(0, 21), getColorRatioPoint(78, 71), getColorRatioPoint(133, 145), getColorRatioPoint(203, 206), getColorRatioPoint(255, 234)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "c9";
    }
}
