/*
 * Exercises EditorActivity on a project seeded with three 2-second camera clips. The tests cover
 * reordering the timeline by drag, dropping a clip on the trash, trimming again after a reorder,
 * and storing a filter, a title and music that a second editor reads back and hands to export and
 * publish. setUp writes the clips and registers each one with ShadowMediaPlayer, because the
 * shadow player only knows the durations of data sources added that way; files renamed on disk
 * must be registered again before a fresh editor opens them. open waits for the timeline to fill,
 * then forces a layout so child views exist for drag events and filter lookups. Stored state is
 * checked through WeaveAdapter and the project's folders.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.custom.DragSortAdapter;
import com.bridaren.capture.custom.TimelineListArrayAdapter;
import com.bridaren.capture.database.WeaveAdapter;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.BillingHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoPersist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private static final String PROJECT = "Project-Ed";
    /**
     * Camera subfolder of the project, set in setUp before each test and used to check files by
     * name.
     */
    private File _camera;

    @Before
    public void setUp() throws Exception {
        _camera = Helper.getInternalProjectSubFolder(PROJECT, Helper.PROJECT.CAMERA);
        for (int i = 0; i < 3; i++) {
            // Names follow file-<i>-<100+i>.mp4, e.g. i = 0 gives file-0-100.mp4; order() reports
            // the trailing 100, 101, 102 as file ids, and after a reorder the leading number
            // tracks the clip's slot.
            File clip = Media.clip(new File(_camera, "file-" + i + "-" + (100 + i) + ".mp4"), 160, 90, 2);
            register(clip);
        }
    }

    private static void register(File clip) {
        // MediaInfo(2000, 0) gives the shadow player a 2000 ms duration and no preparation delay
        // for this file's URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static EditorActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra(EditorActivity.BUNDLE_KEY_PROJECT_NAME, PROJECT);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        RecyclerView timeline = editor.findViewById(R.id.recyclerView);
        // Polls up to 200 times at 25 ms each, about 5 s in all, idling the main looper each
        // round, and stops early once the adapter has items; if it is still empty, the test goes
        // on regardless.
        for (int i = 0; i < 200 && timeline.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fixed 6000 x 100 px measure and layout give the lists real child views at real
        // positions, which getChildAt in the drag helper and the filter lookups need.
        layout(timeline);
        layout(editor.findViewById(R.id.filterRecyclerView));
        return editor;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 6000, 100);
    }

    /**
     * Collects each timeline item's file id in adapter order, so assertions compare strings such
     * as "[100, 101, 102]".
     */
    private static List<String> order(EditorActivity editor) {
        TimelineListArrayAdapter adapter = (TimelineListArrayAdapter) ((RecyclerView) editor.findViewById(R.id.recyclerView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).getFileId());
        return ids;
    }

    private static DragEvent event(int action, float x, Object state) {
        // y is fixed at 10 and the DragInfo travels as the local state; the trailing flag is true
        // only for ACTION_DROP.
        return DragEvent.obtain(action, x, 10, 0, 0, 0, state, null, null, null, null, action == DragEvent.ACTION_DROP);
    }

    private static void moveFirstToTheEnd(EditorActivity editor) {
        RecyclerView timeline = editor.findViewById(R.id.recyclerView);
        TimelineListArrayAdapter adapter = (TimelineListArrayAdapter) timeline.getAdapter();
        // The DragInfo carries the first item's temp id, which identifies the dragged clip.
        DragSortAdapter.DragInfo first = new DragSortAdapter.DragInfo(adapter.getItem(0).getTempId(), null);
        timeline.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, first));
        // No drop is sent: only a start and one location 2 px past the third child's left edge.
        // The next assertion requires that the order has already changed by then.
        timeline.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, timeline.getChildAt(2).getLeft() + 2, first));
    }

    @Test
    public void timelineReordersOnDiskAndTrashRemovesAClip() throws Exception {
        EditorActivity editor = open();
        assertEquals("[100, 101, 102]", order(editor).toString());

        moveFirstToTheEnd(editor);
        TimelineListArrayAdapter adapter = (TimelineListArrayAdapter) ((RecyclerView) editor.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals("[101, 102, 100]", order(editor).toString());
        // Clip 100 now sits in slot 2, so its file on disk must be named file-2-100.mp4.
        assertTrue(new File(_camera, "file-2-100.mp4").exists());
        // The renamed files are new URIs to the shadow player, so each one is registered again
        // before the second editor opens.
        for (File f : _camera.listFiles()) register(f);
        assertEquals("[101, 102, 100]", order(open()).toString());   // read back from disk

        // After the move, item 0 is clip 101.
        VC removed = adapter.getItem(0);
        com.bridaren.capture.custom.TrashView trash = editor.findViewById(R.id.trash);
        DragSortAdapter.DragInfo info = new DragSortAdapter.DragInfo(removed.getTempId(), null);
        trash.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, info));
        // A drop on the trash must delete the file and its stored VC record and remove it from the
        // timeline, leaving [102, 100].
        trash.dispatchDragEvent(event(DragEvent.ACTION_DROP, 5, info));
        assertFalse(removed.getFile().exists());
        assertNull(WeaveAdapter.getInstance(editor).getVCPersist(removed));
        assertEquals("[102, 100]", order(editor).toString());
    }

    /**
     * Clicks export, builds the EncodeActivity from the intent started for a result, waits for it
     * to finish, then probes trimmed-<index>.mp4 in the project's trimmed folder.
     */
    private static double exportedTrim(EditorActivity editor, int index) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_export);
        Activity export = Robolectric.buildActivity(EncodeActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        Media.waitUntilFinishing(export, 120);   // trims with ffmpeg; the host's fake encoder then fails
        File trimmed = new File(Helper.getInternalProjectSubFolder(PROJECT, Helper.PROJECT.TRIMMED), "trimmed-" + index + ".mp4");
        return Media.probe(trimmed).duration;
    }

    @Test
    public void aReorderAfterAnExportIsTrimmedAgainInTheNewOrder() throws Exception {
        // Replaces clip 100 with a 4 s file registered at 4000 ms. Before the move, slot 0 trims
        // to about 4 s; after it, clip 101 leads and slot 0 must give about 2 s.
        File longClip = Media.clip(new File(_camera, "file-0-100.mp4"), 160, 90, 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(longClip)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        EditorActivity editor = open();
        assertEquals(4, exportedTrim(editor, 0), 0.5);
        moveFirstToTheEnd(editor);
        assertEquals(2, exportedTrim(editor, 0), 0.5);
    }

    /**
     * Only filter views that have been laid out are seen, which is why open lays out the filter
     * list; a view counts when its tag is a Filters.Filter with the given id.
     */
    private static boolean offers(EditorActivity editor, int filterId) {
        RecyclerView filters = editor.findViewById(R.id.filterRecyclerView);
        for (int i = 0; i < filters.getChildCount(); i++) {
            Object tag = filters.getChildAt(i).getTag();
            if (tag instanceof Filters.Filter && ((Filters.Filter) tag).getId() == filterId) return true;
        }
        return false;
    }

    /**
     * Clicks every laid-out view whose filter id matches; with no match, nothing is clicked and no
     * filter is chosen.
     */
    private static void choose(EditorActivity editor, int filterId) {
        RecyclerView filters = editor.findViewById(R.id.filterRecyclerView);
        for (int i = 0; i < filters.getChildCount(); i++) {
            Object tag = filters.getChildAt(i).getTag();
            if (tag instanceof Filters.Filter && ((Filters.Filter) tag).getId() == filterId) filters.getChildAt(i).performClick();
        }
    }

    @Test
    public void filterTitleAndMusicAreStoredAndExportLeadsToPublish() throws Exception {
        EditorActivity editor = open();
        assertFalse(offers(editor, Filters.W_2));   // locked until its pack is bought
        choose(editor, Filters.W_1);

        ShadowActivity shadow = shadowOf(editor);
        shadow.clickMenuItem(R.id.action_text);
        Intent text = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PROJECT, text.getStringExtra(TextActivity.BUNDLE_KEY_PROJECT_NAME));
        TextActivity title = Robolectric.buildActivity(TextActivity.class, text).setup().get();
        ((android.widget.EditText) title.findViewById(R.id.editText1)).setText("Summer");
        // Fourth swatch in the colors row; its tag is later compared with the stored text colour.
        View yellow = ((android.view.ViewGroup) title.findViewById(R.id.colors)).getChildAt(3);
        yellow.performClick();
        assertTrue(yellow.getWidth() >= 24);   // a disc, not just its padding
        assertTrue(((android.widget.EditText) title.findViewById(R.id.editText1)).getTextSize() >= 12);
        title.findViewById(R.id.textViewRight).performClick();   // the second font
        shadowOf(title).clickMenuItem(R.id.action_ok);
        assertTrue(title.isFinishing());
        // Hands the title screen's result code and intent to the editor's onActivityResult, since
        // Robolectric does not route results between the two activities.
        shadow.receiveResult(text, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());

        shadow.clickMenuItem(R.id.action_music);
        Intent music = shadow.getNextStartedActivityForResult().intent;
        // Three clips of 2 s each give the 6 s passed to the picker.
        assertEquals(6, music.getIntExtra(AudioPickerActivity.BUNDLE_KEY_VIDEO_LENGTH_IN_SEC, 0));
        // An 8 s clip file is returned as the picked audio with start frame 3; the project must
        // then store 3 as the music start and save the file under the name song.mp4.
        File song = Media.clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp4"), 64, 36, 8);
        shadow.receiveResult(music, Activity.RESULT_OK, new Intent()
                .putExtra("BUNDLE_KEY_AUDIO_FILE", song).putExtra("BUNDLE_KEY_AUDIO_START_FRAME", 3));

        // The stored record is looked up with a Video built on the same project folder.
        VideoPersist stored = WeaveAdapter.getInstance(editor).getVideoPersist(new Video(Helper.getInternalProjectFolder(PROJECT)));
        assertEquals(Filters.W_1, stored.getFilter().getId());
        assertEquals("Summer", stored.getText());
        assertEquals(yellow.getTag(), stored.getTextColor());
        assertEquals(com.bridaren.capture.helper.FontFactory.ROBOTO_CONDENSED_REG, stored.getFontPath());
        assertEquals(3, stored.getMusicStartTimeSec());
        assertEquals("song.mp4", Helper.getInternalProjectSavedMusic(PROJECT).getName());

        EditorActivity again = open();   // a new editor reads it all back
        ShadowActivity shadow2 = shadowOf(again);
        // The export intent from the fresh editor must carry the three clips, the filter, the
        // title, the saved music file and the start position, all read back from storage.
        shadow2.clickMenuItem(R.id.action_export);
        Intent export = shadow2.getNextStartedActivityForResult().intent;
        assertEquals(EncodeActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(PROJECT, export.getStringExtra("project_name"));
        Video video = export.getParcelableExtra("video");
        assertEquals(3, video.getClipsCount());
        assertEquals(Filters.W_1, video.getFilter().getId());
        assertEquals("Summer", video.getText());
        assertEquals(Helper.getInternalProjectSavedMusic(PROJECT), export.getSerializableExtra("audio"));
        assertEquals(3, export.getIntExtra("audio_start_pos", 0));

        // A RESULT_OK from export must start PublishActivity with the project name and the title
        // text.
        shadow2.receiveResult(export, Activity.RESULT_OK, null);
        Intent publish = shadow2.getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(PROJECT, publish.getStringExtra(PublishActivity.BUNDLE_KEY_PROJECT_NAME));
        assertEquals("Summer", publish.getStringExtra(PublishActivity.BUNDLE_KEY_TEXT));

        // Activates a purchase for the pack's product id; an editor opened afterwards must list
        // W_2.
        BillingHelper.activate(again, new Purchase("inapp", "{\"productId\":\"com.bridaren.capture.preset.warm2015\",\"purchaseState\":0}", ""));
        assertTrue(offers(open(), Filters.W_2));
    }
}
