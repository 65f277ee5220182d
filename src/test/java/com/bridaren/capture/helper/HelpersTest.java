/*
 * Tests helpers that work on project files and bitmaps: thumbnail generation from a project's
 * camera clips, zipping clips with progress reports, blur and center crop, natural ordering of
 * clip names, and the native white-balance levels of a bitmap. writeClip fills a file of the given
 * size in a project's camera folder with a fixed byte pattern, so later contents can be compared
 * exactly. Shadow frames registered for each clip path stand in for video decoding.
 */
package com.bridaren.capture.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bridaren.capture.custom.NaturalOrderComparator;
import com.bridaren.capture.natives.JniBitmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /**
     * Byte i is (i * 31 + name length) cut to 8 bits, so the contents depend only on the name's
     * length and the size.
     */
    private static File writeClip(String project, String name, int bytes) throws IOException {
        File f = new File(Helper.getInternalProjectSubFolder(project, Helper.PROJECT.CAMERA), name);
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++) data[i] = (byte) (i * 31 + name.length());
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void thumbnailIsWrittenFromTheFirstClipOnce() throws Exception {
        // "clip-10-2" is written before "clip-2-1" and also sorts first as a plain string, yet the
        // thumbnail must come from "clip-2-1", the first clip in natural order.
        File second = writeClip("Project-T", "clip-10-2.mp4", 100);
        File first = writeClip("Project-T", "clip-2-1.mp4", 100);
        // Both frames are at 3,000,000 µs, that is 3 s; the first clip's frame is 640x360 (16:9)
        // and the second's is a 100x100 square.
        ShadowMediaMetadataRetriever.addFrame(first.getAbsolutePath(), 3000000L, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(second.getAbsolutePath(), 3000000L, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        CameraHelper.generateThumbnail("Project-T");

        File thumb = Helper.getThumbnailFile(Helper.getInternalProjectSubFolder("Project-T", Helper.PROJECT.THUMBNAIL));
        Bitmap written = BitmapFactory.decodeFile(thumb.getAbsolutePath());
        // Scaling 640x360 to a height of 200 gives a width of 640 * 200 / 360 = 355.5, which comes
        // out as 355.
        assertEquals(355, written.getWidth());   // from the 16:9 first clip, not the square one
        assertEquals(200, written.getHeight());
        long modified = thumb.lastModified();
        // After the modified time is set back by 10 s, a second call must leave it unchanged,
        // which shows an existing thumbnail is not written again.
        thumb.setLastModified(modified - 10000);
        CameraHelper.generateThumbnail("Project-T");
        assertEquals(modified - 10000, thumb.lastModified());
    }

    @Test
    public void zipOfClipsUnzipsToTheSameFiles() throws Exception {
        List<File> clips = Arrays.asList(writeClip("Project-Z", "clip-0-1.mp4", 5000), writeClip("Project-Z", "clip-1-2.mp4", 3000));
        File zip = new File(Helper.getPublicDownloadFolder(), "capture-Project-Z.zip");
        final List<Float> progress = new ArrayList<>();
        // Every progress value is collected, and the last one must be 1, meaning the whole job.
        assertTrue(new Compressor(clips, zip.getAbsolutePath(), progress::add).zip());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) entries.put(e.getName(), readAll(in));
        }
        // Entries are keyed by plain file name, and each must match its clip byte for byte.
        assertEquals(2, entries.size());
        for (File clip : clips) {
            assertArrayEquals(Files.readAllBytes(clip.toPath()), entries.get(clip.getName()));
        }

        // A missing input makes zip() return false and leave no output file behind.
        File missing = new File(clips.get(0).getParentFile(), "gone.mp4");
        File failed = new File(Helper.getPublicDownloadFolder(), "failed.zip");
        assertFalse(new Compressor(Collections.singletonList(missing), failed.getAbsolutePath(), null).zip());
        assertFalse(failed.exists());
    }

    /**
     * Reads only the current zip entry, because ZipInputStream's read returns -1 at the end of
     * each entry.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void blurKeepsSizeAndCenterCropGivesANewBitmapOfTheAskedSize() {
        // The left half is black and the right half white, so column 20 sits on the edge and must
        // take a mixed red value strictly between 0 and 255 after the blur.
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) for (int y = 0; y < 30; y++) src.setPixel(x, y, Color.WHITE);
        Bitmap blurred = BitmapHelper.blur(null, src);
        assertEquals(40, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        int spread = Color.red(blurred.getPixel(20, 15));
        assertTrue(spread > 0 && spread < 255);

        // Even when the source already has the asked size, centerCrop must return a different
        // bitmap object.
        Bitmap exact = Bitmap.createBitmap(CameraHelper.WIDTH, CameraHelper.HEIGHT, Bitmap.Config.RGB_565);
        Bitmap cropped = BitmapHelper.centerCrop(exact, CameraHelper.WIDTH, CameraHelper.HEIGHT);
        assertNotSame(exact, cropped);
        Bitmap tall = BitmapHelper.centerCrop(Bitmap.createBitmap(300, 800, Bitmap.Config.ARGB_8888), CameraHelper.WIDTH, CameraHelper.HEIGHT);
        assertEquals(CameraHelper.WIDTH, tall.getWidth());
        assertEquals(CameraHelper.HEIGHT, tall.getHeight());
    }

    @Test
    public void clipNamesSortInNaturalOrder() {
        List<File> files = new ArrayList<>();
        // The expected order is 1, 02, 2, 10, comparing the number after "clip-" by value and
        // placing "02" before "2".
        for (String n : new String[]{"clip-10-5.mp4", "clip-2-9.mp4", "clip-1-7.mp4", "clip-02-1.mp4"}) files.add(new File(n));
        Collections.sort(files, new NaturalOrderComparator());
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        assertEquals(Arrays.asList("clip-1-7.mp4", "clip-02-1.mp4", "clip-2-9.mp4", "clip-10-5.mp4"), names);
    }

    @Test
    public void whiteBalanceLevelsOfAKnownBitmap() {
        // A 4x2 bitmap of grey 100 with two pixels changed. Per channel, red ranges 10 to 250,
        // green 20 to 200 and blue 50 to 180, which gives the expected minimum and maximum pairs.
        Bitmap bmp = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(100, 100, 100));
        bmp.setPixel(0, 0, Color.rgb(10, 200, 50));
        bmp.setPixel(3, 1, Color.rgb(250, 20, 180));
        assertArrayEquals(new int[]{10, 250, 20, 200, 50, 180}, JniBitmapHelper.getWBInfo(bmp, 1, 1));
    }
}
