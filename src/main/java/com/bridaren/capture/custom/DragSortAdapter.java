package com.bridaren.capture.custom;

import android.content.ClipData;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

/**
 * A RecyclerView adapter whose items are reordered by drag and drop: a holder starts the drag,
 * the dragged item moves as the drag passes over other items, and the drag's local state is a
 * {@link DragInfo} that drop targets outside the list (the trash) can read.
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView _recyclerView;
    private long _draggingId = RecyclerView.NO_ID;

    public DragSortAdapter(RecyclerView recyclerView) {
        _recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDragEvent(event);
            }
        });
    }

    public abstract int getPositionForId(long id);

    public abstract boolean move(int fromPosition, int toPosition);

    public long getDraggingId() {
        return _draggingId;
    }

    /** Called when the item is dropped on the list. */
    public void onDrop() {
    }

    /** Called while dragging, with the position as fractions of the list's size. */
    public void onDragging(float pctX, float pctY) {
    }

    /** Called when the drag ends, wherever it was dropped. */
    public void onEnd() {
        int position = getPositionForId(_draggingId);
        _draggingId = RecyclerView.NO_ID;
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
        _recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }

    private boolean handleDragEvent(DragEvent event) {
        if (!(event.getLocalState() instanceof DragInfo)) {
            return false;
        }
        DragInfo info = (DragInfo) event.getLocalState();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                _draggingId = info.itemId;
                return true;
            case DragEvent.ACTION_DRAG_LOCATION: {
                onDragging(event.getX() / Math.max(1, _recyclerView.getWidth()), event.getY() / Math.max(1, _recyclerView.getHeight()));
                View over = _recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (over != null) {
                    int to = _recyclerView.getChildAdapterPosition(over);
                    int from = getPositionForId(info.itemId);
                    if (to != RecyclerView.NO_POSITION && from >= 0 && to != from && move(from, to)) {
                        notifyItemMoved(from, to);
                    }
                }
                return true;
            }
            case DragEvent.ACTION_DROP:
                onDrop();
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                onEnd();
                return true;
            default:
                return true;
        }
    }

    /** The local state of a drag: the id of the dragged item. */
    public static class DragInfo {
        public final long itemId;
        public final Point touchPoint;

        public DragInfo(long itemId, Point touchPoint) {
            this.itemId = itemId;
            this.touchPoint = touchPoint;
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> _adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            _adapter = adapter;
        }

        public void startDrag() {
            Point touchPoint = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
            DragInfo info = new DragInfo(getItemId(), touchPoint);
            _adapter._draggingId = info.itemId;
            itemView.startDragAndDrop(ClipData.newPlainText("", ""), getShadowBuilder(itemView, touchPoint), info, 0);
            _adapter.notifyItemChanged(getAdapterPosition());
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new View.DragShadowBuilder(itemView);
        }
    }
}
