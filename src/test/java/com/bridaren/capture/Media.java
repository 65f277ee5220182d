package com.bridaren.capture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridaren.capture.helper.FFMpegHelper;
import com.bridaren.capture.model.VideoClip;

import org.ffmpeg.android.FFmpegController2;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test media made with this machine's ffmpeg, and waits for screens that work off the UI thread. */
public final class Media {
    private Media() {
    }

    /** What ffmpeg reads of a media file: its duration, codecs and format. */
    public static VideoClip probe(File file) throws Exception {
        return FFMpegHelper.getClip(new FFmpegController2(RuntimeEnvironment.getApplication(), file.getParentFile()), file);
    }

    public static void ffmpeg(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("ffmpeg failed: " + cmd);
    }

    /** A test-pattern clip with a tone, of the given size and length. */
    public static File clip(File file, int width, int height, double seconds) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=30", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** Runs the main looper until the activity finishes, at most the given seconds. */
    public static void waitUntilFinishing(Activity activity, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
