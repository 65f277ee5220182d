/*
 * Backs a drag-sortable timeline of VC clips held in one list. Each row gets a width scaled by
 * clip length and a horizontally tiled thumbnail, and the row view is tagged with its clip so a
 * click can find it again. Item ids are each clip's temp id, which getPositionForId, remove and
 * the drag-hiding check all match against. Clicks, long-press drags, moves and drag events go to
 * an optional listener before the base adapter's own handling. One selected index drives the
 * highlight.
 */
package com.bridaren.capture.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.ShadowLayout;
import com.bridaren.capture.R;
import com.bridaren.capture.model.VC;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;

public class TimelineListArrayAdapter extends DragSortAdapter<TimelineListArrayAdapter.MainViewHolder> {

    /**
     * Callbacks for the owner. onTimelineChanged gets the moved clip and its target index before
     * the list is reordered, and onStartDrag gets the clip count at the start of the drag.
     */
    public interface OnTimelineChangedListener {
        void onTimelineChanged(VC vc, int index);
        void onStartDrag(int timelineCount);
        void onDragging(float x, float y);
        void onDragEnd();
        void onClick(VC vc);
        void onDrop();
    }

    private OnTimelineChangedListener _listener;
    private boolean _enabled = true;
    private int _selectedPos = 0;
    /**
     * Pixel size of one timeline unit, read from a dimension resource in the constructor and
     * truncated to an int; every row width is a multiple of it.
     */
    private int WIDTH_UNIT = 1;

    /** holds timeline data */
    private List<VC> _data = new ArrayList<>();

    /** bitmap options for thumbnail loading */
    private BitmapFactory.Options _options;

    public TimelineListArrayAdapter(RecyclerView recyclerView, OnTimelineChangedListener listener) {
        super(recyclerView);
        _listener = listener;
        _options = new BitmapFactory.Options();

        WIDTH_UNIT = (int)recyclerView.getContext().getResources().getDimension(R.dimen.timeline_unit);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.timeline_item, parent, false);
        MainViewHolder holder = new MainViewHolder(this, view);
        view.setOnClickListener(holder);
        view.setOnLongClickListener(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        final VC clip = _data.get(position);

        // resize
        final int width = Math.max(WIDTH_UNIT * 24, Math.min(WIDTH_UNIT * 128, clip.getTimeSec() * 24 * WIDTH_UNIT));
        // The width computed above is clip seconds times 24 units, clamped to 24..128 units. With
        // a 10 px unit, a 3 s clip gets 720 px, a 0 s clip 240 px, and a 10 s clip 2400 px cut
        // down to 1280 px. Image and shadow get the same width.
        FrameLayout.LayoutParams flpImage = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        flpImage.width = width;
        RelativeLayout.LayoutParams flpShadow = (RelativeLayout.LayoutParams) holder.shadow.getLayoutParams();
        flpShadow.width = width;

         if (clip.hasThumbnail()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, which halves the thumbnail's
            // memory and drops its alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bm = BitmapFactory.decodeFile(clip.getThumbnail().getAbsolutePath(), options); // this may be very large
            BitmapDrawable bmd = new BitmapDrawable(holder.image.getResources(), bm);
            // Repeat mode on X tiles the bitmap horizontally across the drawable's bounds instead
            // of stretching a single copy.
            bmd.setTileModeX(Shader.TileMode.REPEAT);
            holder.image.setImageDrawable(bmd);
        } else {
            holder.image.setImageDrawable(null); // a recycled row keeps no other clip's image
        }

        // Only the row at _selectedPos shows the selected state; select() refreshes both the old
        // and the new row so this check runs again.
        holder.selected.setSelected(position == _selectedPos);

        // temporarily hide item that is about to be dragged
        // note: the item is only hidden when the drag shadow is not actually displayed
        holder.parent.setVisibility(getDraggingId() == clip.getTempId() ? View.INVISIBLE : View.VISIBLE);
        holder.parent.postInvalidate();
        // MainViewHolder.onClick reads this tag to learn which clip was tapped, so it is reset on
        // every bind as rows are recycled.
        holder.parent.setTag(clip);
        holder.parent.setEnabled(_enabled);
    }

    public VC getItem(int position) {
        return _data.get(position);
    }

    /**
     * Left empty, so the adapter takes no action on this request.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the clip's temp id rather than its position, so an item keeps its id while
        // it is dragged and moved.
        return _data.get(position).getTempId();
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    @Override
    public int getPositionForId(long id) {
        // Linear scan by temp id. It returns -1 when no clip matches, and select() ignores that
        // value.
        int i = 0;
        for (VC vc : _data) {
            if (vc.getTempId() == id) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // The listener sees the clip and its target before the reorder. Example: with [A, B, C],
        // move(0, 2) reports (A, 2); removing A leaves [B, C], and inserting at 2 gives [B, C, A].
        if (_listener != null) {
            _listener.onTimelineChanged(_data.get(fromPosition), toPosition);
        }
        VC fromClip = _data.remove(fromPosition);
        _data.add(toPosition, fromClip);
        return true;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        // A full refresh re-binds every row, so each one picks up the new enabled flag.
        notifyDataSetChanged();
    }

    public void setData(ArrayList<VC> entries) {
        // The elements are copied into the adapter's own list, so later changes to the passed list
        // are not seen here.
        _data.clear();
        for (VC e : entries) {
            _data.add(e);
        }

        notifyDataSetChanged();
    }

    public void add(VC vc) {
        _data.add(vc);
        notifyItemInserted(_data.size() - 1);
    }

    /**
     * Finds the clip by the drag's item id, then removes it and notifies at that index. Returns
     * null, removing nothing, when no clip has that id.
     */
    public VC remove(DragInfo dragInfo) {
        VC vc = null;
        int i = 0;
        for (VC v : _data) {
            if (v.getTempId() == dragInfo.itemId) {
                vc = v;
                break;
            }
            i++;
        }

        if (vc != null) {
            _data.remove(i);
            notifyItemRemoved(i);
        }

        return vc;
    }

    public void select(int pos) {
        // prev is saved before the update so the old highlight can be cleared. An out-of-range
        // pos, including -1 from a failed lookup, changes nothing. If pos equals prev, the same
        // row is simply refreshed twice.
        int prev = _selectedPos;
        if (pos >= 0 && pos < getItemCount()) {
            _selectedPos = pos;
            notifyItemChanged(pos);
            notifyItemChanged(prev);
        }
    }

    public int getSelected() {
        // Falls back to 0 when the stored index lies outside the current list, such as after rows
        // were removed.
        return (_selectedPos >= 0 && _selectedPos < getItemCount()) ? _selectedPos : 0;
    }

    public VC getSelectedItem() {
        return getItem(getSelected());
    }

    @Override
    public void onDrop() {
        // Each drag callback informs the listener first and then lets the base adapter run its own
        // handling.
        if (_listener != null) {
            _listener.onDrop();
        }
        super.onDrop();
    }

    @Override
    public void onDragging(float pctX, float pctY) {
        if (_listener != null) {
            _listener.onDragging(pctX, pctY);
        }
        super.onDragging(pctX, pctY);
    }

    @Override
    public void onEnd() {
        if (_listener != null) {
            _listener.onDragEnd();
        }
        super.onEnd();
    }

    protected class MainViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * parent is the row's root view itself; it carries the clip tag and both click listeners.
         */
        public RelativeLayout parent;
        public ImageView image;
        public View overlay, selected;
        public ShadowLayout shadow;

        public MainViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);
            image = (ImageView) view.findViewById(R.id.timelineImage);
            overlay = view.findViewById(R.id.overlay);
            selected = view.findViewById(R.id.selected);
            shadow = (ShadowLayout) view.findViewById(R.id.shadowbox);
            parent = (RelativeLayout) view;
        }

        @Override
        public void onClick(@NonNull View v) {
            // Taps are ignored while the adapter is disabled or when the row has no clip tag.
            if (v.getTag() != null && v.getTag() instanceof VC && _enabled) {
                VC vc = (VC) v.getTag();
                if (_listener != null) {
                    _listener.onClick(vc);
                }

                // notify change so we can highlight the new button
                int pos = getPositionForId(vc.getTempId());
                select(pos);
            }
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            // Returns true even when disabled, so the long press is consumed and no click follows
            // it.
            if (_enabled) {
                startDrag();
            }
            return true;
        }

        @Override
        public void startDrag() {
            if (_listener != null) {
                // Tells the listener the current clip count before the base class begins the drag.
                _listener.onStartDrag(_data.size());
            }
            super.startDrag();
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
