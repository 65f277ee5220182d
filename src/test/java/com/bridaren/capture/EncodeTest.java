/*
 * Runs the import screen EncodeActivity2, the FFMpegHelper export stages and the export screen
 * EncodeActivity, and checks the results by probing the files they produce. runImport and
 * exportIntent build the extras each screen reads and wait for the activity to finish before its
 * result is read. The stage test feeds each step's output into the next: trim, concatenate, mix in
 * music, then replace the audio of the concatenated video. Native graphics mode lets Bitmap encode
 * real PNG data for the still-image import.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bridaren.capture.helper.FFMpegHelper;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoClip;

import org.ffmpeg.android.FFmpegController2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncodeTest {

    private static ShadowActivity runImport(File input, File output) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeActivity2.class);
        // A null input leaves out the video_file extra; the error test relies on this.
        if (input != null) intent.putExtra("video_file", input);
        intent.putExtra("output_video_file", output);
        ActivityController<EncodeActivity2> controller = Robolectric.buildActivity(EncodeActivity2.class, intent).setup();
        Media.waitUntilFinishing(controller.get(), 120);
        return shadowOf(controller.get());
    }

    @Test
    public void importOfAnMp4_mediaPlayerDurationRegisteredWithTheHost() throws Exception {
        File input = Media.clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.mp4"), 320, 180, 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(input)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imported.mp4");

        ShadowActivity result = runImport(input, output);

        // -1 is the value of Activity.RESULT_OK.
        assertEquals(-1, result.getResultCode());
        VC vc = result.getResultIntent().getParcelableExtra(EncodeActivity2.BUNDLE_KEY_OUTPUT_VIDEO_FILE);
        assertEquals(output.getAbsolutePath(), vc.getPath());
        VideoClip clip = Media.probe(output);
        assertNotNull(clip.videoCodec);
        assertNotNull(clip.audioCodec);
        // A 4 s input must import as about 4 s, within 0.3, with both a video and an audio stream.
        assertEquals(4, clip.duration, 0.3);
    }

    @Test
    public void importOfAPngMakesAVideoOverSilence() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "still.png");
        Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Fills the 400 x 400 bitmap with one opaque colour before it is written as PNG at quality
        // 100.
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "still.mp4");

        ShadowActivity result = runImport(png, output);

        assertEquals(-1, result.getResultCode());
        VideoClip clip = Media.probe(output);
        // The probed format string must name yuv420p, and an audio stream must exist even though a
        // still image has no sound.
        assertTrue(clip.format.contains("yuv420p"));
        assertNotNull(clip.audioCodec);
        assertTrue(clip.duration > 3.5);
    }

    @Test
    public void importWithoutItsInputEndsInError() throws Exception {
        ShadowActivity result = runImport(null, new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp4"));
        // A missing input must end with result code -100 and an error status of -1000 in the
        // result intent.
        assertEquals(-100, result.getResultCode());
        assertEquals(-1000, result.getResultIntent().getIntExtra(EncodeActivity2.BUNDLE_KEY_STATUS_ERROR, 0));
    }

    private static Video project(String name, int clips) throws Exception {
        File folder = Helper.getInternalProjectFolder(name);
        Video video = new Video(folder);
        for (int i = 0; i < clips; i++) {
            // Each clip is named clip-<i>-<10+i>.mp4 and lasts 3 s at 320 x 180; its VC records
            // 3000 ms at the same size.
            File f = Media.clip(new File(Helper.getInternalProjectSubFolder(name, Helper.PROJECT.CAMERA), "clip-" + i + "-" + (10 + i) + ".mp4"), 320, 180, 3);
            video.addVideoFile(new VC(f.getAbsolutePath(), 3000, 320, 180));
        }
        return video;
    }

    @Test
    public void exportStagesTrimConcatAndMixMusic() throws Exception {
        Video video = project("Project-E", 2);
        // Clip 0 is cut from 1 s to 3 s, so 2 s remain, while clip 1 keeps its full 3 s.
        video.getClip(0).setStartEndTrimTimeSec(1, 3);
        File trimmedFolder = Helper.getInternalProjectSubFolder("Project-E", Helper.PROJECT.TRIMMED);
        FFmpegController2 fc = new FFmpegController2(RuntimeEnvironment.getApplication(), trimmedFolder);

        ArrayList<VC> trimmed = FFMpegHelper.trimVideos(fc, video, trimmedFolder, null);
        assertEquals(new File(trimmedFolder, "trimmed-0.mp4").getAbsolutePath(), trimmed.get(0).getPath());
        assertEquals(2, Media.probe(trimmed.get(0).getFile()).duration, 0.3);

        ArrayList<File> parts = new ArrayList<>();
        for (VC vc : trimmed) parts.add(vc.getFile());
        File concatenated = new File(Helper.getInternalProjectSubFolder("Project-E", Helper.PROJECT.INTERMEDIATE), "concatenated.mp4");
        FFMpegHelper.concatVideosOnly(fc, parts, concatenated, null, null);
        // The trimmed parts add up to 2 + 3 = 5 s, checked to within 0.4.
        assertEquals(5, Media.probe(concatenated).duration, 0.4);

        File music = Media.clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp4"), 64, 36, 12);
        File mixed = new File(concatenated.getParentFile(), "audio-output.aac");
        // Mixes a 12 s music track starting at 4 s; the result must follow the 5 s video, not the
        // music's length.
        FFMpegHelper.encodeMergeAudioVideo(fc, concatenated, music, 4, true, mixed, null);
        assertEquals(5, Media.probe(mixed).duration, 0.5);

        File silent = new File(concatenated.getParentFile(), "silent.aac");
        FFMpegHelper.encodeMergeAudioVideo2(fc, concatenated, silent, false, null);
        // Only a non-empty file is required from this variant.
        assertTrue(silent.length() > 0);

        File output = Helper.getOutputVideoFile("Project-E");
        // Swaps the mixed track into the concatenated video; the final file must keep both a video
        // and an audio stream.
        FFMpegHelper.replaceAudioInVideo(fc, concatenated, output, mixed, null);
        VideoClip out = Media.probe(output);
        assertNotNull(out.videoCodec);
        assertNotNull(out.audioCodec);
    }

    private static Intent exportIntent(Video video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeActivity.class);
        intent.putExtra("project_name", video.getProjectName());
        intent.putExtra("video", video);
        return intent;
    }

    @Test
    public void exportOfAnExportedProjectSucceedsAtOnceAndBackCancels() throws Exception {
        Video video = project("Project-X", 1);
        File output = Helper.getOutputVideoFile("Project-X");
        // An existing, even empty, output file is enough for the export to report RESULT_OK within
        // the short wait.
        output.createNewFile();
        Activity done = Robolectric.buildActivity(EncodeActivity.class, exportIntent(video)).setup().get();
        Media.waitUntilFinishing(done, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());

        // With the output gone, the export has real work to do, so pressing back must cancel it
        // with result code -100 and status -10.
        output.delete();
        ActivityController<EncodeActivity> controller = Robolectric.buildActivity(EncodeActivity.class, exportIntent(video)).setup();
        controller.get().onBackPressed();
        Media.waitUntilFinishing(controller.get(), 10);
        assertEquals(-100, shadowOf(controller.get()).getResultCode());
        assertEquals(-10, shadowOf(controller.get()).getResultIntent().getIntExtra(EncodeActivity.BUNDLE_KEY_STATUS_ERROR, 0));
    }
}
