/*
 * Sets control points for the red, green, blue and RGB composite curves. Each point is built by
 * getColorRatioPoint from two values in the 0–255 range, and the class reports "a1" as its name.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineA1 extends Spline {
    public SplineA1() {
        // Red has five points. Its first values run from 10 to 247, while its second values span
        // the full 0 to 255.
        PointF[] p1 = new PointF[]{
            getColorRatioPoint(10, 0), getColorRatioPoint(76, 64),
            getColorRatioPoint(132, 123), getColorRatioPoint(194, 183),
            getColorRatioPoint(247, 255)
        };
        setRedControlPoints(p1);

        PointF[] p2 = new PointF[]{
            getColorRatioPoint(7, 0), getColorRatioPoint(128, 127),
            getColorRatioPoint(195, 179), getColorRatioPoint(231, 216),
            getColorRatioPoint(255, 251)
        };
        setGreenControlPoints(p2);

        PointF[] p3 = new PointF[]{
            getColorRatioPoint(0, 7), getColorRatioPoint(126, 128),
            getColorRatioPoint(198, 180), getColorRatioPoint(255, 249)
        };
        setBlueControlPoints(p3);

        // Composite has seven points, the most of the four arrays here.
        PointF[] p4 = new PointF[]{getColorRatioPoint(0,5),getColorRatioPoint(41,25),getColorRatioPoint(76,65),getColorRatioPoint(128,147),getColorRatioPoint(169,202),getColorRatioPoint(207,238),getColorRatioPoint(255,255)};

        setRgbCompositeControlPoints(p4);
    }

    @Override
    public String getSplineName() {
        // SplineDump uses this string as the CSV file name.
        return "a1";
    }
}
