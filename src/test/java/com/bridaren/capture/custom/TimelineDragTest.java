/*
 * A plain activity holds a vertical layout with a horizontal RecyclerView of 1000x100 above a
 * TrashView of 100x100. The TrashView is given child views with the ids textViewTrash,
 * imageViewLid and imageViewBin. A TimelineListArrayAdapter shows three clips, and its listener
 * records each reorder as "fileId->index". The tests send DragEvents to the list and the trash,
 * rebind a row to another clip, and move the selection.
 */
package com.bridaren.capture.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridaren.capture.R;
import com.bridaren.capture.model.VC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineDragTest {
    private RecyclerView _list;
    private TrashView _trash;
    private TimelineListArrayAdapter _adapter;
    /**
     * Each reorder the adapter reports, in order, written as file id, arrow, new index.
     */
    private final List<String> _reorders = new ArrayList<>();
    /**
     * The same list is passed to setData, and one test later changes its first clip; a rebind then
     * reads that change.
     */
    private final ArrayList<VC> _clips = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        _list = new RecyclerView(activity);
        _list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        root.addView(_list, new LinearLayout.LayoutParams(1000, 100));
        _trash = new TrashView(activity);
        addChild(new TextView(activity), R.id.textViewTrash);
        addChild(new ImageView(activity), R.id.imageViewLid);
        addChild(new ImageView(activity), R.id.imageViewBin);
        root.addView(_trash, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        _trash.style(Typeface.DEFAULT, Color.WHITE, Color.RED);

        _adapter = new TimelineListArrayAdapter(_list, new TimelineListArrayAdapter.OnTimelineChangedListener() {
            public void onTimelineChanged(VC vc, int index) { _reorders.add(vc.getFileId() + "->" + index); }
            public void onStartDrag(int timelineCount) { }
            public void onDragging(float x, float y) { }
            public void onDragEnd() { }
            public void onClick(VC vc) { }
            public void onDrop() { }
        });
        _list.setAdapter(_adapter);
        // Clip i gets the path /tmp/clip-i-(100+i).mp4. The assertions show that the file id is
        // the last number, so the clips are "100", "101" and "102".
        for (int i = 0; i < 3; i++) _clips.add(new VC("/tmp/clip-" + i + "-" + (100 + i) + ".mp4", 1000, 1280, 720));
        _adapter.setData(_clips);
        // Laying out at 1000x200 gives the list its 1000x100 area, which attaches all three rows;
        // the tests read these children by index.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 200);
    }

    private void addChild(View v, int id) {
        v.setId(id);
        if (v instanceof ImageView) ((ImageView) v).setImageDrawable(new ColorDrawable(Color.GRAY));
        _trash.addView(v);
    }

    /**
     * Builds a drag event that carries the given local state, with a result of true only for
     * ACTION_DROP.
     */
    private static DragEvent event(int action, float x, float y, Object state) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, state, null, null, null, null, action == DragEvent.ACTION_DROP);
    }

    /**
     * Lists the file ids in the adapter's current order, so reorders can be compared as strings.
     */
    private List<String> order() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < _adapter.getItemCount(); i++) ids.add(_adapter.getItem(i).getFileId());
        return ids;
    }

    @Test
    public void dragOverAnotherClipReordersAndDropOnTrashRemoves() {
        assertEquals(3, _list.getChildCount());
        // The drag carries the temp id of clip "100", which is at index 0.
        DragSortAdapter.DragInfo info = new DragSortAdapter.DragInfo(_clips.get(0).getTempId(), null);
        View third = _list.getChildAt(2);
        _list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, 0, info));
        // A location 2 px inside the third row's left edge moves clip "100" from index 0 to 2,
        // giving [101, 102, 100], and this is reported once as "100->2".
        _list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, third.getLeft() + 2, 10, info));
        assertEquals("[101, 102, 100]", order().toString());
        assertEquals("[100->2]", _reorders.toString());

        final List<DragSortAdapter.DragInfo> trashed = new ArrayList<>();
        _trash.setOnTrashListener(trashed::add);
        _trash.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, 0, info));
        // The drop at (50, 50) lands inside the 100x100 trash, and the listener must receive the
        // DragInfo exactly once.
        _trash.dispatchDragEvent(event(DragEvent.ACTION_DROP, 50, 50, info));
        assertEquals(1, trashed.size());
        // remove() returns the clip it took out, so the caller can tell which clip was deleted.
        assertEquals("100", _adapter.remove(trashed.get(0)).getFileId());
        assertEquals("[101, 102]", order().toString());
        // a drag whose item is already gone removes nothing
        assertNull(_adapter.remove(info));
        assertEquals(2, _adapter.getItemCount());
    }

    @Test
    public void aRowReboundToAClipWithoutThumbnailShowsNoImage() throws Exception {
        java.io.File thumb = java.io.File.createTempFile("thumb", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumb)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        _clips.get(0).setThumbnail(thumb);
        // The holder exists only because setUp laid the list out.
        TimelineListArrayAdapter.MainViewHolder holder = (TimelineListArrayAdapter.MainViewHolder) _list.findViewHolderForAdapterPosition(0);
        _adapter.onBindViewHolder(holder, 0);
        assertNotNull(holder.image.getDrawable());
        _adapter.onBindViewHolder(holder, 1);
        assertNull(holder.image.getDrawable());
    }

    @Test
    public void selectMovesTheSelectionOnlyToExistingClips() {
        // With three clips the valid positions are 0 to 2, so select(7) leaves the selection at 2.
        _adapter.select(2);
        assertEquals(2, _adapter.getSelected());
        _adapter.select(7);
        assertEquals(2, _adapter.getSelected());
    }
}
