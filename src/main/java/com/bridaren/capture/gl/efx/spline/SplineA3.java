/*
 * Supplies control points for the red, green, blue and RGB composite curves, each built by
 * getColorRatioPoint from a pair of 0–255 values, under the name "a3".
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineA3 extends Spline {
    public SplineA3() {
        PointF[] p1 = new PointF[] { getColorRatioPoint(0, 7), getColorRatioPoint(65, 46), getColorRatioPoint(133, 129), getColorRatioPoint(196, 221), getColorRatioPoint(255, 255) };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(65, 44), getColorRatioPoint(130, 130), getColorRatioPoint(194, 201), getColorRatioPoint(255, 247) };
        setGreenControlPoints(p2);

        // Blue ends at (255, 204), the lowest final output of the four channels here.
        PointF[] p3 = new PointF[] { getColorRatioPoint(0, 0), getColorRatioPoint(67, 56), getColorRatioPoint(130, 130), getColorRatioPoint(189, 173), getColorRatioPoint(255, 204)};
        setBlueControlPoints(p3);

        // Composite starts at (0, 12) rather than at zero output.
        PointF[] p4 = new PointF[] { getColorRatioPoint(0,12), getColorRatioPoint(58,69), getColorRatioPoint(153,170), getColorRatioPoint(195,218), getColorRatioPoint(255,241)};
        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        return "a3";
    }
}
