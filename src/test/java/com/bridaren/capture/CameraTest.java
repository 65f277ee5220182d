/*
 * Drives CameraActivity under Robolectric by touching the camera fragment's preview. It checks the
 * clips written to the project's camera folder, the trash button, the hand-off to EditorActivity,
 * the clip limit and how the ringer volume is restored. All helpers share one project name, so
 * every test reads and writes the same folders. start must run before hold, because hold looks up
 * the fragment tagged "camera", which exists only after the delay that start waits through. pass
 * moves the main looper's clock forward together with the wall clock, so both timed looper tasks
 * and real-time work make progress.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Project folder name shared by all tests here; intent() and clips() both resolve their
     * folders from it.
     */
    private static final String PROJECT = "Project-Cam";

    /** Lets real time pass while the main looper's clock keeps up with it. */
    private static void pass(long ms) throws InterruptedException {
        // Works in 50 ms slices: each sleep lets real time pass, then idleFor runs the looper
        // tasks due in that slice; for ms = 1200 that is about 24 rounds, and the total can
        // overrun ms by up to one slice.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static ActivityController<CameraActivity> start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume before the wait for the
        // fragment.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        pass(1200);   // the camera fragment comes 800 ms after the screen
        return controller;
    }

    private static Intent intent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        Video video = new Video(Helper.getInternalProjectFolder(PROJECT));
        intent.putExtra(CameraActivity.BUNDLE_PROJECT_VIDEO, video);
        return intent;
    }

    /**
     * Presses the preview for ms of real time, then waits long enough for the clip to be finished
     * before the next press or assertion.
     */
    private static void hold(CameraActivity activity, long ms) throws InterruptedException {
        MyCameraFragment fragment = (MyCameraFragment) activity.getFragmentManager().findFragmentByTag("camera");
        View preview = fragment.getCameraView();
        preview.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        pass(ms);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // For ms = 2000 this waits 4000 - 2000 + 800 = 2800 ms; for ms = 5000 the min caps the
        // subtraction at 4000, leaving only the 800 ms margin.
        pass(4000 - Math.min(ms, 4000) + 800);   // a short clip records on to 4 s
    }

    private static File[] clips() {
        File[] files = Helper.getInternalProjectSubFolder(PROJECT, Helper.PROJECT.CAMERA).listFiles();
        // listFiles gives no fixed order, so the names are sorted here and the assertions can
        // index clips[0] and clips[1].
        Arrays.sort(files, new com.bridaren.capture.custom.NaturalOrderComparator());
        return files;
    }

    @Test
    public void holdingRecordsClipsOfAtLeastFourSecondsAndTheTrashDeletesTheLast() throws Exception {
        CameraActivity activity = start(intent()).get();
        hold(activity, 1000);   // under 1.2 s: dropped
        assertEquals(0, activity.getClipPaths().size());
        hold(activity, 2000);   // stretched to 4 s
        hold(activity, 5000);
        File[] clips = clips();
        assertEquals(2, clips.length);
        // Each duration is checked to within 0.8 s: the 2 s press must give about 4 s and the 5 s
        // press about 5 s.
        assertEquals(4, Media.probe(clips[0]).duration, 0.8);
        assertEquals(5, Media.probe(clips[1]).duration, 0.8);
        assertEquals(2, activity.getClipPaths().size());

        View trash = activity.findViewById(R.id.delete);
        // The assertions require that the two clicks together leave exactly one file on disk and
        // one path in the activity.
        trash.performClick();
        trash.performClick();
        assertEquals(1, clips().length);
        assertEquals(1, activity.getClipPaths().size());

        // Confirming must start EditorActivity with the project name as an extra and finish the
        // camera screen.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PROJECT, editor.getStringExtra("BUNDLE_KEY_PROJECT_NAME"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNewClipStartsWhenTheLimitIsAlmostUsed() throws Exception {
        Video video = new Video(Helper.getInternalProjectFolder(PROJECT));
        // The file is written into the camera folder, so clips() already counts it as one before
        // any press.
        File existing = Media.clip(new File(Helper.getInternalProjectSubFolder(PROJECT, Helper.PROJECT.CAMERA), "file-0-1.mp4"), 64, 36, 1);
        // The limit in seconds less 3, times 1000L, gives the seeded length in milliseconds as a
        // long; the project thus has 3 s left under the limit.
        video.addVideoFile(new VC(existing.getAbsolutePath(), (Helper.getVideoLimitSec(false) - 3) * 1000L, 64, 36));
        Intent intent = intent();
        // Replaces the extra that intent() put, so the activity starts with the seeded video.
        intent.putExtra(CameraActivity.BUNDLE_PROJECT_VIDEO, video);
        CameraActivity activity = start(intent).get();
        // With 3 s left, the assertions require that the 2 s press adds neither a file nor a path.
        hold(activity, 2000);
        assertEquals(1, clips().length);
        assertEquals(1, activity.getClipPaths().size());
    }

    @Test
    public void leavingWhileRecordingRestoresTheMutedVolumes() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The ring stream starts at 5, so the 0 read after ACTION_DOWN shows that the press muted
        // it.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ActivityController<CameraActivity> controller = start(intent());
        MyCameraFragment fragment = (MyCameraFragment) controller.get().getFragmentManager().findFragmentByTag("camera");
        fragment.getCameraView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        controller.pause().stop().destroy();   // back within the second the streams stay muted
        // The 1500 ms wait covers the delay noted above; after it, the ring volume must be back at
        // 5.
        pass(1500);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
