/*
 * Robolectric tests of the soundtrack picker and of CheapSoundFile, using real MP3 files made with
 * ffmpeg. SongStore is registered under the media store's authority, so the picker's queries read
 * exactly the rows a test puts in its static array. The first test walks the picker from listing
 * and search through the too-short check and the waveform view to the trimmed result. The second
 * checks the per-frame gains read from a tone that gets louder halfway.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridaren.capture.cheapsound.CheapSoundFile;
import com.bridaren.capture.custom.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPickerTest {

    /** The device's media store: the songs a run puts on it. */
    public static class SongStore extends ContentProvider {
        /**
         * Each row holds title, artist, duration in ms and file path, in the cursor's column
         * order; the array is static so a test can fill it before registering the provider.
         */
        static Object[][] songs = new Object[0][];

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores uri, projection, selection and sort, and always returns every row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
            for (Object[] song : songs) c.addRow(song);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File mp3(String name, double seconds, String source) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // Encodes a lavfi source into a 64 kb/s MP3 of the given length in the app's external
        // files folder.
        Media.ffmpeg("-f", "lavfi", "-i", source, "-t", String.valueOf(seconds), "-c:a", "libmp3lame", "-b:a", "64k", f.getAbsolutePath());
        return f;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of draining the looper and sleeping 50 ms, about 10 s, to give
        // background loading time; fails if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean showsText(View v, String text) {
        // Matches the whole text, unlike a substring check.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void listsSongsSearchesRefusesShortOnesAndTrimsFromTheChosenStart() throws Exception {
        File shortSong = mp3("short.mp3", 3, "sine=frequency=300");
        File song = mp3("song.mp3", 20, "sine=frequency=500");
        SongStore.songs = new Object[][]{{"Short one", "Artist A", 3000L, shortSong.getAbsolutePath()},
                {"Long one", "Artist B", 20000L, song.getAbsolutePath()}};
        Robolectric.setupContentProvider(SongStore.class, MediaStore.AUTHORITY);
        // Gives the player shadow a 20 s duration for the long song, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPickerActivity.class);
        // The video is 5 s long, so a soundtrack shorter than that is refused.
        intent.putExtra(AudioPickerActivity.BUNDLE_KEY_VIDEO_LENGTH_IN_SEC, 5);
        Activity activity = Robolectric.buildActivity(AudioPickerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);   // header and two songs

        AudioPickerFileFragment picker = (AudioPickerFileFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        // Search ignores case: "artist b" leaves the header and the one matching song.
        picker.onQueryTextChange("artist b");
        assertEquals(2, list.getAdapter().getItemCount());
        // Clearing the query restores all rows before layout, so children 1 and 2 are the two
        // songs in store order.
        picker.onQueryTextChange("");
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);

        list.getChildAt(1).performClick();   // the 3 s song under a 5 s video
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.toast_import_soundtrack_too_short)));

        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WaveformView waveform = activity.findViewById(R.id.waveformView);
        assertNotNull(waveform);
        // Waits for the background read of the file, seen when the waveform turns pixels into a
        // positive time.
        idleUntil(() -> waveform.pixelsToSeconds(100) > 0);   // the song's frames are read
        waveform.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        seekBar.setProgress(15);   // 15 % of 20 s

        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(song, result.getSerializableExtra("BUNDLE_KEY_AUDIO_FILE"));
        assertEquals(3, result.getIntExtra("BUNDLE_KEY_AUDIO_START_FRAME", -1));
    }

    @Test
    public void soundFileGivesAGainPerFrameHigherWhereLouder() throws Exception {
        // A 4 s 440 Hz tone at 44.1 kHz whose amplitude is 0.01 for the first 2 s and 0.9
        // afterwards; the escaped commas are part of the filter syntax.
        File f = mp3("steps.mp3", 4, "aevalsrc=if(lt(t\\,2)\\,0.01\\,0.9)*sin(2*PI*440*t):s=44100");
        CheapSoundFile sf = CheapSoundFile.create(f.getAbsolutePath(), null);
        assertEquals(44100, sf.getSampleRate());
        // 1152 samples per frame is the MPEG-1 Layer III frame size.
        assertEquals(1152, sf.getSamplesPerFrame());
        int frames = sf.getNumFrames();
        // 4 × 44100 / 1152 ≈ 153.1 frames, accepted within 3.
        assertEquals(4.0 * 44100 / 1152, frames, 3);
        int[] gains = sf.getFrameGains();
        assertEquals(frames, gains.length);
        // A quarter of the way in is about 1 s, in the quiet part; three quarters is about 3 s, in
        // the loud part.
        assertTrue(gains[frames / 4] < gains[3 * frames / 4]);
        // An .mp4 file made by Media.clip gets null from create.
        assertNull(CheapSoundFile.create(Media.clip(new File(f.getParentFile(), "v.mp4"), 64, 36, 1).getAbsolutePath(), null));
    }
}
