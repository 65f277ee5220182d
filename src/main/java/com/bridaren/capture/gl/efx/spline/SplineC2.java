/*
 * Passes red, green, blue and RGB composite control points to the Spline setters. Each point is
 * made by getColorRatioPoint from a pair of 0–255 values, and the curve is named "c2".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC2 extends Spline {
    public SplineC2() {
        PointF[] p1 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(33, 28), getColorRatioPoint(72, 59), getColorRatioPoint(128, 120), getColorRatioPoint(190, 199), getColorRatioPoint(220, 237), getColorRatioPoint(255, 255)};
        setRedControlPoints(p1);

        // Green has four points: (0, 0), (130, 124), (192, 199) and (255, 255).
        PointF[] p2 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(130, 124), getColorRatioPoint(192, 199), getColorRatioPoint(255, 255)};
        setGreenControlPoints(p2);

        PointF[] p3 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(65, 71), getColorRatioPoint(130, 130),getColorRatioPoint(190, 180), getColorRatioPoint(217, 211), getColorRatioPoint(255, 255)};
        setBlueControlPoints(p3);

        // Composite runs from (0, 11) to (255, 249) over seven points.
        PointF[] p4 = new PointF[] { getColorRatioPoint(0, 11), getColorRatioPoint(29, 29), getColorRatioPoint(71, 68), getColorRatioPoint(126, 156), getColorRatioPoint(153, 188), getColorRatioPoint(191, 215), getColorRatioPoint(255, 249)};
        setRgbCompositeControlPoints(p4);

    }

    @Override
    public String getSplineName() {
        return "c2";
    }
}
