/*
 * Covers MainActivity's project list: the empty state, newest-first order, the per-row popup menu
 * for publish, zip and delete, centring of the first row, the about dialog across recreation, and
 * finishing an import in the editor. project writes clip files and then stamps the camera folder's
 * modification time, which the ordering test relies on. start and waitFor idle the main looper
 * until the list has loaded. start also lays the RecyclerView out, so rows and popup can find
 * project rows among its child views. popup copies the items of the menu on screen into a
 * standalone Menu that tests pass to onMenuItemClick.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.widget.TextView;

import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    private static void project(String name, int clips, long modified) throws Exception {
        File camera = Helper.getInternalProjectSubFolder(name, Helper.PROJECT.CAMERA);
        // String concatenation joins the hash and i as text: with a hash of 123 and i = 1 the name
        // is file-1-1231.mp4.
        for (int i = 0; i < clips; i++) Media.clip(new File(camera, "file-" + i + "-" + name.hashCode() + i + ".mp4"), 64, 36, 1);
        // The stamp comes after the files are written, because adding files changes a folder's
        // modification time.
        camera.setLastModified(modified);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; it returns when the condition holds or when the
        // rounds run out, without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress bar leaving VISIBLE is taken as the list having loaded.
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 600);
        return main;
    }

    private static List<String> rows(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Children without a title view are skipped, so only project rows are listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static Menu popup(MainActivity main, int row) {
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        int seen = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View press = rv.getChildAt(i).findViewById(R.id.press);
            // seen counts only children that have a press view, so row 1 is the second such row;
            // the loop keeps going after the click.
            if (press != null && seen++ == row) press.performLongClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the support PopupMenu shows its items in a list inside a PopupWindow
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = findList(window.getContentView());
        // Copies each item's id, title and enabled state in list order; the publish checks read
        // the enabled state.
        Menu menu = new android.support.v7.view.menu.MenuBuilder(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            menu.add(0, item.getItemId(), i, item.getTitle()).setEnabled(item.isEnabled());
        }
        // The popup is dismissed before returning; the copied Menu stays usable.
        window.dismiss();
        return menu;
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void withNoProjectsTheEmptyViewShows() throws Exception {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void listsProjectsNewestFirstAndItsMenuZipsPublishesAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        project("Project-Old", 1, now - 100000);
        project("Project-New", 2, now);
        // A stray file named filedamaged-... sits in the new project's camera folder, yet its row
        // must still read 2 clips.
        new File(Helper.getInternalProjectSubFolder("Project-New", Helper.PROJECT.CAMERA), "filedamaged-time-1-2").createNewFile();
        MainActivity main = start();
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        // The newer project comes first with 2 clips, then the older one with 1.
        assertEquals("[2 clips, 1 clip]", rows(main).toString());

        Menu menu = popup(main, 1);   // the old project
        assertFalse(menu.findItem(R.id.action_publish).isEnabled());
        // Publish is disabled until the output video exists, so the popup is opened again to read
        // the new state.
        Helper.getOutputVideoFile("Project-Old").createNewFile();
        menu = popup(main, 1);
        assertTrue(menu.findItem(R.id.action_publish).isEnabled());
        main.onMenuItemClick(menu.findItem(R.id.action_publish));
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals("Project-Old", publish.getStringExtra("BUNDLE_KEY_PROJECT_NAME"));

        main.onMenuItemClick(menu.findItem(R.id.action_zip));
        File zip = new File(Helper.getPublicDownloadFolder(), "capture-Project-Old.zip");
        // The zip is named capture-<project>.zip in the public download folder and is polled for
        // until it appears.
        waitFor(zip::exists);
        assertTrue(zip.length() > 0);

        main.onMenuItemClick(menu.findItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("alert_delete"));
        main.proceedDelete();   // the dialog's OK
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(Helper.getInternalProjectMainFolder(), "Project-Old").exists());
    }

    @Test
    public void theFirstProjectSitsInTheMiddle() throws Exception {
        project("Project-A", 1, System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !rows(main).isEmpty());
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        View first = rv.getChildAt(1);
        // The centre of the child at index 1 must lie within 1 px of half the list width.
        assertEquals(rv.getWidth() / 2, (first.getLeft() + first.getRight()) / 2, 1);
    }

    @Test
    public void aboutOpensAndStaysOpenWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("about"));
        // recreate() builds a new activity instance, so the second lookup goes through its own
        // fragment manager.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("about"));
    }

    @Test
    public void anImportEndsInTheEditorWithItsOneClipProject() throws Exception {
        // the list load on resume runs at once, ahead of the copy thread, as it may on a device
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The import's encoded file lives under the cache folder in Weave-1, as it is before being
        // moved into a project.
        File encoded = Media.clip(new File(Helper.getInternalCacheFolder(RuntimeEnvironment.getApplication()), "Weave-1/file-1.mp4"), 64, 36, 1);
        Bundle saved = new Bundle();   // the import started before the screen was recreated
        // The saved state carries the pending import file under tempImportedVideo, as if the
        // screen had been recreated during the import.
        saved.putSerializable("tempImportedVideo", encoded);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        MainActivity main = controller.get();
        long length = encoded.length();

        controller.pause();
        // The result arrives between pause and resume, in the order the system delivers it,
        // carrying the encoded file as a VC.
        main.onActivityResult(336, Activity.RESULT_OK, new Intent().putExtra(EncodeActivity2.BUNDLE_KEY_OUTPUT_VIDEO_FILE, new VC(encoded.getAbsolutePath(), 0L, 0, 0)));
        controller.resume();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File[] clips = Helper.getInternalProjectSubFolder(editor.getStringExtra(EditorActivity.BUNDLE_KEY_PROJECT_NAME), Helper.PROJECT.CAMERA).listFiles();
        assertEquals(1, clips.length);
        // The project's only clip must match the encoded file's length, and the file in the cache
        // must be gone.
        assertEquals(length, clips[0].length());
        assertFalse(encoded.exists());
    }
}
