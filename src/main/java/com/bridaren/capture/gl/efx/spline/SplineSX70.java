/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "sx70" and passes
 * each to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255. The pairs are identical to those in SplinePolaChrome.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineSX70 extends Spline {

    public SplineSX70() {
        // Red starts at (3, 2) rather than (0, 0) and ends at (255, 241).
        PointF[] redCurve = {
                getColorRatioPoint(3, 2),
                getColorRatioPoint(137, 124),
                getColorRatioPoint(197, 169),
                getColorRatioPoint(255, 241)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(128, 125),
                getColorRatioPoint(192, 182),
                getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(greenCurve);

        // Blue begins at (18, 0). Its second value rises above the first only at (195, 206).
        PointF[] blueCurve = {
                getColorRatioPoint(18, 0),
                getColorRatioPoint(72, 53),
                getColorRatioPoint(132, 114),
                getColorRatioPoint(195, 206),
                getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list starts raised at (0, 44), passes (129, 129) and ends at (255, 244).
        PointF[] compositeCurve = {
                getColorRatioPoint(0, 44),
                getColorRatioPoint(85, 77),
                getColorRatioPoint(129, 129),
                getColorRatioPoint(184, 193),
                getColorRatioPoint(212, 229),
                getColorRatioPoint(255, 244)
        };
        setRgbCompositeControlPoints(compositeCurve);
    }

    @Override
    public String getSplineName() {
        return "sx70";
    }
}
