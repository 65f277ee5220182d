/*
 * Supplies red, green, blue and RGB composite control points, each made by getColorRatioPoint from
 * two 0–255 values, under the name "c3".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC3 extends Spline {
    public SplineC3() {
        PointF[] p1 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(66, 53),
                getColorRatioPoint(97, 97), getColorRatioPoint(130, 130),
                getColorRatioPoint(255, 255) };
        setRedControlPoints(p1);

        // Green ends at (255, 225), so its last listed output stays below 255.
        PointF[] p2 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(130, 120),
                getColorRatioPoint(185, 179), getColorRatioPoint(255, 225) };
        setGreenControlPoints(p2);

        // Blue starts at (0, 13) instead of zero.
        PointF[] p3 = new PointF[] {
                getColorRatioPoint(0, 13), getColorRatioPoint(56, 56),
                getColorRatioPoint(130, 130), getColorRatioPoint(185, 193),
                getColorRatioPoint(216, 229), getColorRatioPoint(255, 255) };
        setBlueControlPoints(p3);

        // Composite uses seven points and ends at (255, 242).
        PointF[] p4 = new PointF[] {
                getColorRatioPoint(0, 11), getColorRatioPoint(34, 31),
                getColorRatioPoint(71, 68), getColorRatioPoint(127, 143),
                getColorRatioPoint(157, 170), getColorRatioPoint(191, 199),
                getColorRatioPoint(255, 242) };
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "c3";
    }
}
