/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "p9" and passes each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255. The first values rise strictly within each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineP9 extends Spline {

    public SplineP9() {
        // Red reaches 255 on the second value at (238, 255). Green does so at (239, 255). Neither
        // list has a pair with a first value of 255.
        PointF[] redCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(67, 97),
                getColorRatioPoint(104, 114),
                getColorRatioPoint(133, 173),
                getColorRatioPoint(189, 221),
                getColorRatioPoint(238, 255)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(64, 73),
                getColorRatioPoint(129, 137),
                getColorRatioPoint(191, 212),
                getColorRatioPoint(239, 255)
        };
        setGreenControlPoints(greenCurve);

        // Blue ends at (255, 195). Every pair after (29, 41) has a second value below its first.
        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(29, 41),
                getColorRatioPoint(74, 67),
                getColorRatioPoint(127, 90),
                getColorRatioPoint(190, 137),
                getColorRatioPoint(255, 195)
        };
        setBlueControlPoints(blueCurve);

        // The composite list runs from (0, 19) to (255, 240), with second values below first
        // values from 39 through 221.
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 19),
                getColorRatioPoint(39, 33),
                getColorRatioPoint(72, 56),
                getColorRatioPoint(100, 86),
                getColorRatioPoint(129, 119),
                getColorRatioPoint(221, 212),
                getColorRatioPoint(255, 240)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "p9";
    }
}
