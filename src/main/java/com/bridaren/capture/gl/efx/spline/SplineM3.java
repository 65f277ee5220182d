/*
 * Fills the red, green, blue and RGB-composite point lists for the set named "m3" and hands each
 * to its Spline setter in that order. Points come from getColorRatioPoint with integer pairs
 * between 0 and 255, with first values rising strictly in each array.
 */
package com.bridaren.capture.gl.efx.spline;

import android.graphics.PointF;

public class SplineM3 extends Spline {

    public SplineM3() {
        // Red and green each reach 255 on the second value before their last pair, at (233, 255)
        // and (237, 255), and then hold it at (255, 255).
        PointF[] redCurve = {
                getColorRatioPoint(0, 6),
                getColorRatioPoint(129, 144),
                getColorRatioPoint(233, 255),
                getColorRatioPoint(255, 255)
        };
        setRedControlPoints(redCurve);

        PointF[] greenCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(128, 137),
                getColorRatioPoint(237, 255),
                getColorRatioPoint(255, 255)
        };
        setGreenControlPoints(greenCurve);

        // Blue is the two-pair list from (0, 0) to (255, 255).
        PointF[] blueCurve = {
                getColorRatioPoint(0, 0),
                getColorRatioPoint(255, 255)
        };
        setBlueControlPoints(blueCurve);

        // The composite list starts at (0, 12) and ends at (255, 248).
        PointF[] rgbCompositeCurve = {
                getColorRatioPoint(0, 12),
                getColorRatioPoint(69, 61),
                getColorRatioPoint(102, 84),
                getColorRatioPoint(134, 115),
                getColorRatioPoint(169, 172),
                getColorRatioPoint(218, 222),
                getColorRatioPoint(255, 248)
        };
        setRgbCompositeControlPoints(rgbCompositeCurve);
    }

    @Override
    public String getSplineName() {
        return "m3";
    }
}
