/*
 * Stand-in for makeramen's drag-sort-adapter NoForegroundShadowBuilder (not served at the version
 * the code uses): a drag shadow of the item view drawn without its foreground, held at the touch
 * point.
 */
package com.makeramen.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class NoForegroundShadowBuilder extends View.DragShadowBuilder {
    private final Point _touchPoint;

    public NoForegroundShadowBuilder(View view, Point touchPoint) {
        super(view);
        _touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        outShadowSize.set(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        outShadowTouchPoint.set(_touchPoint.x, _touchPoint.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        Drawable foreground = view.getForeground();
        view.setForeground(null);
        view.draw(canvas);
        view.setForeground(foreground);
    }
}
