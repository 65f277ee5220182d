/*
 * Supplies red, green, blue and RGB composite control points to the Spline setters. Each point is
 * made by getColorRatioPoint from two 0–255 values, and the curve is named "colormevintage".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineColorMeVintage extends Spline {
    public SplineColorMeVintage() {
        // Red, green and blue each have six points that start at (0, 0) and end at (255, 255).
        PointF[] p1 = new PointF[]{
                getColorRatioPoint(0, 0), getColorRatioPoint(45, 59),
                getColorRatioPoint(95, 98), getColorRatioPoint(132, 134),
                getColorRatioPoint(199, 210), getColorRatioPoint(255, 255)
        };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[]{
                getColorRatioPoint(0, 0), getColorRatioPoint(51, 33),
                getColorRatioPoint(83, 65), getColorRatioPoint(131, 129),
                getColorRatioPoint(191, 205), getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(p2);

        PointF[] p3 = new PointF[]{
                getColorRatioPoint(0, 0), getColorRatioPoint(72, 57),
                getColorRatioPoint(128, 128), getColorRatioPoint(181, 188),
                getColorRatioPoint(221, 217), getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(p3);

        // Composite has seven points and starts at (0, 20). From (209, 197) on, its second values
        // fall below the first, until the final (255, 255).
        PointF[] p4 = new PointF[]{
                getColorRatioPoint(0,20),getColorRatioPoint(66,65),getColorRatioPoint(126,133),getColorRatioPoint(170,177),getColorRatioPoint(209,197),getColorRatioPoint(233,220),getColorRatioPoint(255,255)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "colormevintage";
    }
}
