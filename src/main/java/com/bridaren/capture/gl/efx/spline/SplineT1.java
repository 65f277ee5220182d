/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "t1" and passes each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255, with first values rising strictly in each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineT1 extends Spline {

    public SplineT1() {
        // Red is two pairs, from (8, 0) to (255, 245).
        PointF[] redCurve = {
                getColorRatioPoint(8, 0),
                getColorRatioPoint(255, 245)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 9),
                getColorRatioPoint(33, 33),
                getColorRatioPoint(123, 113),
                getColorRatioPoint(237, 255)
        };
        setGreenControlPoints(greenCurve);

        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(66, 66),
                getColorRatioPoint(202, 186),
                getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list has four pairs, starting raised at (0, 59) and ending at (253, 238),
        // not at a first value of 255.
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 59),
                getColorRatioPoint(60, 78),
                getColorRatioPoint(147, 155),
                getColorRatioPoint(253, 238)};
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "t1";
    }
}
