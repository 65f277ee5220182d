/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "h2" and passes each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255. The first values rise strictly within each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineH2 extends Spline {

    public SplineH2() {
        // Red and green share their first six pairs and differ only in the last one: red ends at
        // (245, 255), green at (255, 255).
        PointF[] redCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(66, 78),
                getColorRatioPoint(98, 111),
                getColorRatioPoint(134, 139),
                getColorRatioPoint(159, 169),
                getColorRatioPoint(192, 204),
                getColorRatioPoint(245, 255)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(66, 78),
                getColorRatioPoint(98, 111),
                getColorRatioPoint(134, 139),
                getColorRatioPoint(159, 169),
                getColorRatioPoint(192, 204),
                getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(greenCurve);

        // Blue begins at (8, 0) rather than at a zero first value, and ends at (255, 243).
        PointF[] blueCurve = {
                getColorRatioPoint(8, 0),
                getColorRatioPoint(70, 61),
                getColorRatioPoint(132, 116),
                getColorRatioPoint(205, 169),
                getColorRatioPoint(237, 209),
                getColorRatioPoint(255, 243)
        };
        setBlueControlPoints(blueCurve);

        // The composite list runs from (0, 26) to (255, 219), the lowest final second value of the
        // four arrays.
        PointF[] compositeCurve = {
                getColorRatioPoint(0, 26),
                getColorRatioPoint(65, 59),
                getColorRatioPoint(102, 105),
                getColorRatioPoint(151, 166),
                getColorRatioPoint(208, 209),
                getColorRatioPoint(255, 219)
        };
        setRgbCompositeControlPoints(compositeCurve);
    }

    @Override
    public String getSplineName() {
        return "h2";
    }
}
