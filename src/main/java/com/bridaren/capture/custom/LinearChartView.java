/*
 * Draws one horizontal bar made of back-to-back coloured segments, one for each recorded timing,
 * scaled against a maximum total time. Callers add a segment with createNewTiming, keep growing it
 * with updateLastTiming while recording, and can drop it with removeLastTiming; each of these
 * redraws the view. Segment colours come from a palette resource, picked from a seed, and
 * highlightLastTiming can switch the last segment to a contrast colour.
 */
package com.bridaren.capture.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bridaren.capture.R;

import java.util.ArrayList;
import java.util.Random;

public class LinearChartView extends View {
    private ArrayList<Long> _timings;
    private long _maxTimingMs;
    private int _hashcode;
    private Paint _paint;
    private int[] PAINT_COLORS;
    private int HIGHLIGHT_COLOR;
    private boolean _highlightLast = false;
    private int BG_COLOR;

    public LinearChartView(Context context) {
        super(context);
        setup();
    }

    public LinearChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LinearChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        _timings = new ArrayList<Long>();
        // Defaults to one minute until initialize supplies the real limit.
        _maxTimingMs = 1 * 60 * 1000;
        // A random seed gives each new view its own colour order unless initialize sets a fixed
        // one.
        _hashcode = new Random().nextInt();
        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.WHITE);

        PAINT_COLORS = this.getResources().getIntArray(R.array.material_colors);
        HIGHLIGHT_COLOR = this.getResources().getColor(R.color.contrast);
        BG_COLOR = Color.parseColor("#33FFFFFF");
    }

    /**
     * Passing the same hashcode every time keeps segment colours the same across redraws and
     * across views.
     */
    public void initialize(int hashcode, long maxTimingMs) {
        _maxTimingMs = maxTimingMs;
        _hashcode = hashcode;
    }

    public void createNewTiming() {
        createNewTiming(0);
    }

    public void createNewTiming(long startTiming) {
        _timings.add(startTiming);
        invalidate();
    }

    public void updateLastTiming(long durationMs) {
        if(_timings.size() > 0) {
            _timings.set(_timings.size()-1, durationMs);
            invalidate();
        }
    }

    public void removeLastTiming() {
        if(_timings.size() > 0) {
            _timings.remove(_timings.size()-1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float currWidth;
        float currLeft = 0;
        int i = 0;

        // always draw bg
        _paint.setColor(BG_COLOR);
        canvas.drawRect(0, 0, width, height, _paint);

        for(Long timing : _timings) {
            if(_highlightLast && i == _timings.size()-1) {
                _paint.setColor(HIGHLIGHT_COLOR);
            } else {
                _paint.setColor(getLineColor(i));
            }
            // Width is the segment's share of the maximum, so 15000 ms out of 60000 ms on a 600 px
            // view is 150 px. Totals above the maximum run past the right edge.
            currWidth = ((float) timing / _maxTimingMs * width);

            canvas.drawRect(currLeft, 0, currLeft + currWidth, height, _paint);

            currLeft += currWidth;
            i++;
        }
    }

    /*
     * pseudo-randomly pick a color from a set of options
     */
    public int getLineColor(int currentVideoPos) {
        int retval;
        int jump;
        // The product can overflow and go negative, and the modulo can then be negative too.
        // Math.abs after the modulo keeps the index inside the array. Example: seed 7, position 2,
        // five colours: 7*3=21, and 21%5=1.
        jump = _hashcode * (currentVideoPos + 1);
        jump = Math.abs(jump % PAINT_COLORS.length);
        retval = PAINT_COLORS[jump];

        return retval;
    }

    public int getLastLineColor() {
        // Returns white when there are no segments.
        return _timings.size() > 0 ? getLineColor(_timings.size() - 1) : Color.WHITE;
    }

    public void highlightLastTiming(boolean highlight) {
        _highlightLast = highlight;
        invalidate();
    }
}
