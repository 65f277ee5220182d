/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "p6" and hands each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255, with first values rising strictly in each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineP6 extends Spline {

    public SplineP6() {
        // Red starts raised at (0, 35), passes (128, 128) and ends at (255, 240).
        PointF[] redCurve = {
                getColorRatioPoint(0, 35),
                getColorRatioPoint(57, 106),
                getColorRatioPoint(128, 128),
                getColorRatioPoint(186, 172),
                getColorRatioPoint(233, 217),
                getColorRatioPoint(255, 240)
        };
        setRedControlPoints(redCurve);

        // Green and blue each have four pairs and reach 255 on the second value early, at first
        // values 245 and 236.
        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(59, 81),
                getColorRatioPoint(133, 166),
                getColorRatioPoint(245, 255)
        };
        setGreenControlPoints(greenCurve);

        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(63, 77),
                getColorRatioPoint(127, 162),
                getColorRatioPoint(236, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list has four pairs, from (0, 19) to (255, 239), crossing near (130, 127).
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 19),
                getColorRatioPoint(77, 57),
                getColorRatioPoint(130, 127),
                getColorRatioPoint(255, 239)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "p6";
    }
}
