/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "h1" and hands each
 * to its Spline setter in that order. Every point comes from getColorRatioPoint with an integer
 * pair between 0 and 255. The first values rise strictly within each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineH1 extends Spline {

    public SplineH1() {
        // Red reaches 255 on the second value at (247, 255), before its first value reaches 255.
        // (142, 142) is the one pair where the two values match.
        PointF[] redCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(68, 48),
                getColorRatioPoint(115, 97),
                getColorRatioPoint(142, 142),
                getColorRatioPoint(175, 189),
                getColorRatioPoint(216, 212),
                getColorRatioPoint(247, 255)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 12),
                getColorRatioPoint(74, 58),
                getColorRatioPoint(127, 109),
                getColorRatioPoint(171, 166),
                getColorRatioPoint(218, 206),
                getColorRatioPoint(255, 243)
        };
        setGreenControlPoints(greenCurve);

        // Blue has eight pairs, the most in this constructor, and every second value is at or
        // below its first, e.g. (141, 126).
        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(57, 40),
                getColorRatioPoint(106, 90),
                getColorRatioPoint(141, 126),
                getColorRatioPoint(171, 166),
                getColorRatioPoint(196, 181),
                getColorRatioPoint(226, 214),
                getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list starts raised at (0, 15) and ends lowered at (255, 240).
        PointF[] compositeCurve = {
                getColorRatioPoint(0, 15),
                getColorRatioPoint(65, 93),
                getColorRatioPoint(132, 147),
                getColorRatioPoint(202, 194),
                getColorRatioPoint(255, 240)
        };
        setRgbCompositeControlPoints(compositeCurve);
    }

    @Override
    public String getSplineName() {
        return "h1";
    }
}
