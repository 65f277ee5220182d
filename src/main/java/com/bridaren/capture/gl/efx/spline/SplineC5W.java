/*
 * Supplies red, green, blue and RGB composite control points, each made by getColorRatioPoint from
 * two 0–255 values. The red, green and blue arrays equal those in SplineC5, and only the composite
 * differs.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC5W extends Spline {
    public SplineC5W() {
        PointF[] p1 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(39, 58),
                getColorRatioPoint(58, 90), getColorRatioPoint(130, 168),
                getColorRatioPoint(240, 255), getColorRatioPoint(255, 255) };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] {
                getColorRatioPoint(0, 16), getColorRatioPoint(55, 64),
                getColorRatioPoint(128, 145), getColorRatioPoint(189, 201),
                getColorRatioPoint(245, 255), getColorRatioPoint(255,255)};
        setGreenControlPoints(p2);

        PointF[] p3 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(134, 132),
                getColorRatioPoint(181, 190), getColorRatioPoint(242, 255),
                getColorRatioPoint(255, 255) };
        setBlueControlPoints(p3);

        // The composite keeps SplineC5's six inner points. It starts at (0, 20) instead of (0, 4)
        // and ends at (255, 240) instead of (255, 245).
        PointF[] p4 = new PointF[]{
                getColorRatioPoint(0,20), getColorRatioPoint(32,38), getColorRatioPoint(67,64), getColorRatioPoint(97,111), getColorRatioPoint(129,148), getColorRatioPoint(152,171), getColorRatioPoint(191,201), getColorRatioPoint(255,240)
        };
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "c5";
    }
}
