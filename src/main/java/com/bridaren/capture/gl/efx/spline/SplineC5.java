/*
 * Supplies red, green, blue and RGB composite control points to the Spline setters. Each point is
 * built by getColorRatioPoint from a pair of 0–255 values, and the curve is named "c5".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC5 extends Spline {
    public SplineC5() {
        // Red already reaches output 255 at input 240 and repeats it at 255, so its last two
        // points form a flat top.
        PointF[] p1 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(39, 58),
                getColorRatioPoint(58, 90), getColorRatioPoint(130, 168),
                getColorRatioPoint(240, 255), getColorRatioPoint(255, 255) };
        setRedControlPoints(p1);

        // Green likewise reaches output 255 at input 245, one point before its end.
        PointF[] p2 = new PointF[] {
                getColorRatioPoint(0, 16), getColorRatioPoint(55, 64),
                getColorRatioPoint(128, 145), getColorRatioPoint(189, 201),
                getColorRatioPoint(245, 255), getColorRatioPoint(255,255)};
        setGreenControlPoints(p2);

        // Blue does the same from input 242.
        PointF[] p3 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(134, 132),
                getColorRatioPoint(181, 190), getColorRatioPoint(242, 255),
                getColorRatioPoint(255, 255) };
        setBlueControlPoints(p3);

        PointF[] p4 = new PointF[]{
                getColorRatioPoint(0,4), getColorRatioPoint(32,38), getColorRatioPoint(67,64), getColorRatioPoint(97,111), getColorRatioPoint(129,148), getColorRatioPoint(152,171), getColorRatioPoint(191,201), getColorRatioPoint(255,245)
        };
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "c5";
    }
}
