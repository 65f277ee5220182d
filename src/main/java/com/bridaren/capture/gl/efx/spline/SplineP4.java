/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "p4" and passes each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255. The first values rise strictly within each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineP4 extends Spline {

    public SplineP4() {
        // Red is the only array here whose first pair, (23, 22), does not start at a zero first
        // value. It ends at (255, 236).
        PointF[] redCurve = {
                getColorRatioPoint(23, 22),
                getColorRatioPoint(68, 42),
                getColorRatioPoint(132, 94),
                getColorRatioPoint(180, 139),
                getColorRatioPoint(219, 166),
                getColorRatioPoint(241, 210),
                getColorRatioPoint(255, 236)
        };
        setRedControlPoints(redCurve);

        // Green has nine pairs, the most in this constructor, and ends at (255, 225).
        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(38, 45),
                getColorRatioPoint(75, 69),
                getColorRatioPoint(126, 140),
                getColorRatioPoint(163, 139),
                getColorRatioPoint(192, 156),
                getColorRatioPoint(214, 175),
                getColorRatioPoint(238, 209),
                getColorRatioPoint(255, 225)
        };
        setGreenControlPoints(greenCurve);

        // Blue starts raised at (0, 13) and ends at (255, 237). From 179 up, each second value
        // sits below the first.
        PointF[] blueCurve = {
                getColorRatioPoint(0, 13),
                getColorRatioPoint(35, 63),
                getColorRatioPoint(70, 93),
                getColorRatioPoint(131, 135),
                getColorRatioPoint(179, 166),
                getColorRatioPoint(214, 184),
                getColorRatioPoint(241, 203),
                getColorRatioPoint(255, 237)
        };
        setBlueControlPoints(blueCurve);

        // The composite list runs from (0, 33) to (255, 248). Above 97 each second value sits
        // above the first, e.g. (181, 196).
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 33),
                getColorRatioPoint(64, 52),
                getColorRatioPoint(97, 99),
                getColorRatioPoint(130, 133),
                getColorRatioPoint(181, 196),
                getColorRatioPoint(224, 233),
                getColorRatioPoint(255, 248)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "p4";
    }
}
