/*
 * A bin-shaped drop target for drag and drop. While a drag hovers over it, the lid and bin images
 * tilt and the text and images switch to the alert colour. A drop whose local state is a
 * DragSortAdapter.DragInfo is passed to the registered OnTrashListener. style must run once the
 * child views exist, because it looks them up by id and stores them for animateBin. reveal and
 * hide animate the whole view in and out and switch its visibility.
 */
package com.bridaren.capture.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridaren.capture.R;

public class TrashView extends RelativeLayout
{
    /**
     * Tint for the resting state; style replaces it. animateBin restores it when a drag leaves.
     */
    private int _color = Color.WHITE;
    /**
     * Tint used while a drag is over the view.
     */
    private int _colorAlert = Color.RED;
    private OnTrashListener _listener;
    /**
     * The lid, bin and label views stay null until style finds them, so animateBin must not run
     * before style.
     */
    private ImageView lid;
    private ImageView bin;
    private TextView tv;

    public TrashView(Context context)
    {
        super(context);
        setup();
    }

    public TrashView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public TrashView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public TrashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * Turning off child and padding clipping lets the rotated lid and bin draw past this layout's
     * edges instead of being cut off.
     */
    public void setup()
    {
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Needs the layout's children already inflated, since the views are found here by id. Each
     * image's drawable is wrapped, tinted with the original colour and set as that view's
     * background.
     */
    public void style(Typeface tf, int colorOriginal, int colorAlert)
    {
        tv = findViewById(R.id.textViewTrash);
        lid = findViewById(R.id.imageViewLid);
        bin = findViewById(R.id.imageViewBin);
        _color = colorOriginal;
        _colorAlert = colorAlert;
        tv.setTypeface(tf);
        tv.setTextColor(_color);
        Drawable lidDrawable = DrawableCompat.wrap(lid.getDrawable());
        DrawableCompat.setTint(lidDrawable, _color);
        lid.setBackground(lidDrawable);

        Drawable binDrawable = DrawableCompat.wrap(bin.getDrawable());
        DrawableCompat.setTint(binDrawable, _color);
        bin.setBackground(binDrawable);
    }

    public void setOnTrashListener(OnTrashListener listener)
    {
        _listener = listener;
    }

    /**
     * Only acts when the view is not already visible. The view is made visible first so the show
     * animation is drawn, and the 400 ms start offset delays it.
     */
    public void reveal()
    {
        if(getVisibility() != View.VISIBLE)
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_show);
            anim.setStartOffset(400L);
            setVisibility(View.VISIBLE);
            startAnimation(anim);
        }
    }

    /**
     * Visibility becomes GONE only when the hide animation ends, so the view stays on screen while
     * it plays. A second call during that time still passes the guard.
     */
    public void hide()
    {
        if(getVisibility() != View.GONE)
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fab_hide);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            startAnimation(anim);
        }
    }

    /**
     * With true, the lid tilts to -10 degrees and the bin to 5 degrees, and the label and image
     * tints change to the alert colour. With false, both views rotate back to 0 and get the
     * original colour again.
     */
    public void animateBin(boolean start)
    {
        if(start)
        {
            // The lid pivots on its bottom-left corner and the bin on its top-left, so the lid
            // swings up like a hinge. For a lid 40 px tall the pivot is (0, 40).
            lid.setPivotX(0f);
            lid.setPivotY(lid.getHeight());
            bin.setPivotX(0f);
            bin.setPivotY(0f);
            lid.animate().rotation(-10f);
            bin.animate().rotation(5f);
            tv.setTextColor(_colorAlert);

            // Only the lid's drawable is checked; the bin is re-tinted in the same block.
            if(lid.getDrawable() != null)
            {
                Drawable lidDrawable = DrawableCompat.wrap(lid.getDrawable());
                DrawableCompat.setTint(lidDrawable, _colorAlert);
                lid.setBackground(lidDrawable);

                Drawable binDrawable = DrawableCompat.wrap(bin.getDrawable());
                DrawableCompat.setTint(binDrawable, _colorAlert);
                bin.setBackground(binDrawable);
            }
        }
        else
        {
            lid.animate().rotation(0f);
            bin.animate().rotation(0f);
            tv.setTextColor(_color);

            if(lid.getDrawable() != null)
            {
                Drawable lidDrawable = DrawableCompat.wrap(lid.getDrawable());
                DrawableCompat.setTint(lidDrawable, _color);
                lid.setBackground(lidDrawable);

                Drawable binDrawable = DrawableCompat.wrap(bin.getDrawable());
                DrawableCompat.setTint(binDrawable, _color);
                bin.setBackground(binDrawable);
            }
        }
    }

    /**
     * Returns true for every action, including drag start, which keeps this view receiving the
     * enter, exit, drop and end events of that drag.
     */
    @Override
    public boolean onDragEvent(DragEvent event)
    {
        switch(event.getAction())
        {
            case DragEvent.ACTION_DRAG_ENTERED:
            {
                animateBin(true);
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED:
            {
                animateBin(false);
                break;
            }
            case DragEvent.ACTION_DROP:
            {
                Object obj = event.getLocalState();

                // Drops carrying any other local state skip the listener and leave the bin tilted
                // until the drag-ended event resets it.
                if(obj != null && obj instanceof DragSortAdapter.DragInfo)
                {
                    DragSortAdapter.DragInfo dragInfo = (DragSortAdapter.DragInfo) event.getLocalState();
                    Log.d("", "TRASH DROP!");
                    if(_listener != null)
                    {
                        _listener.onTrash(dragInfo);
                    }
                    animateBin(false);
                }
                break;
            }
            // Resets the bin at the end of every drag, whether or not the item was dropped here.
            case DragEvent.ACTION_DRAG_ENDED:
            {
                Log.d("", "TRASH END!");
                animateBin(false);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Callback that receives the dragged item's info when it is dropped on the bin.
     */
    public interface OnTrashListener
    {
        void onTrash(DragSortAdapter.DragInfo dragInfo);
    }
}
