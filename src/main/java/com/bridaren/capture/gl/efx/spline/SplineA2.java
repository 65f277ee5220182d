/*
 * Passes red, green, blue and RGB composite control points to the Spline setters. Every point is
 * made by getColorRatioPoint from two 0–255 values, and the curve is named "a2".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineA2 extends Spline {
    public SplineA2() {
        // Red starts at (31, 0) and ends at (255, 231), so its listed outputs stay between 0 and
        // 231.
        PointF[] p1 = new PointF[] { getColorRatioPoint(31, 0), getColorRatioPoint(62, 12), getColorRatioPoint(127, 108), getColorRatioPoint(148, 128), getColorRatioPoint(189, 175), getColorRatioPoint(225, 211), getColorRatioPoint(255, 231) };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(65, 69), getColorRatioPoint(130, 130), getColorRatioPoint(165, 159), getColorRatioPoint(190, 190), getColorRatioPoint(232,216), getColorRatioPoint(255, 237) };
        setGreenControlPoints(p2);

        PointF[] p3 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(62, 80), getColorRatioPoint(130, 130), getColorRatioPoint(157, 161), getColorRatioPoint(197, 197), getColorRatioPoint(255, 255)};
        setBlueControlPoints(p3);

        // Composite has eight points, more than any other channel in this class.
        PointF[] p4 = new PointF[] { getColorRatioPoint(0,0),getColorRatioPoint(76,75),getColorRatioPoint(104,117),getColorRatioPoint(112,127),getColorRatioPoint(129,154),getColorRatioPoint(167,190),getColorRatioPoint(196,211),getColorRatioPoint(255,255)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "a2";
    }
}
