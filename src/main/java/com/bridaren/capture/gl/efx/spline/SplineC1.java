/*
 * Supplies control points for the red, green, blue and RGB composite curves, each made by
 * getColorRatioPoint from two values in the 0–255 range, and names the curve "c1".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineC1 extends Spline {
    public SplineC1() {
        // Red has nine points, the most of any channel here, climbing from (0, 12) to (255, 255).
        PointF[] p1 = new PointF[] {
                getColorRatioPoint(0, 12), getColorRatioPoint(46, 21),
                getColorRatioPoint(76, 36), getColorRatioPoint(102, 76),
                getColorRatioPoint(133, 113), getColorRatioPoint(160, 168),
                getColorRatioPoint(185, 209), getColorRatioPoint(211, 239),
                getColorRatioPoint(255, 255) };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] {
                getColorRatioPoint(0, 16), getColorRatioPoint(65, 75),
                getColorRatioPoint(127, 138), getColorRatioPoint(162, 179),
                getColorRatioPoint(211, 230), getColorRatioPoint(255, 255) };
        setGreenControlPoints(p2);

        // Blue passes through (128, 128) between its end points (0, 0) and (255, 255).
        PointF[] p3 = new PointF[] {
                getColorRatioPoint(0, 0), getColorRatioPoint(59, 74),
                getColorRatioPoint(128, 128), getColorRatioPoint(194, 208),
                getColorRatioPoint(255, 255) };
        setBlueControlPoints(p3);

        // Composite ends at (255, 249) instead of at 255.
        PointF[] p4 = new PointF[] {
                getColorRatioPoint(0, 2), getColorRatioPoint(37, 24),
                getColorRatioPoint(73, 59), getColorRatioPoint(127, 143),
                getColorRatioPoint(192, 199), getColorRatioPoint(255, 249) };
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "c1";
    }
}
