/*
 * Robolectric tests that check three things: which filters a list of purchase SKU strings unlocks,
 * that a Video and a Pack come back with their fields intact after a write to and read from an
 * Android Parcel, and when a clip counts as end-trimmed. The helper ids reduces a
 * Filters.getFilters result to a set of filter ids. The helper roundTrip does the Parcel write and
 * read that both parcel tests depend on.
 */
package com.bridaren.capture.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridaren.capture.custom.FilterValuePair;
import com.bridaren.capture.gl.efx.shade.Filters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * With no arguments this yields the ids unlocked by an empty purchase list, which the test
     * uses as the free set.
     */
    private static Set<Integer> ids(String... skus) {
        Set<Integer> ids = new HashSet<>();
        for (Filters.Filter f : Filters.getFilters(new ArrayList<>(Arrays.asList(skus)))) {
            ids.add(f.getId());
        }
        return ids;
    }

    @Test
    public void filtersUnlockedBySku() {
        Set<Integer> free = ids();
        assertTrue(free.contains(Filters.NO_FILTER));
        assertTrue(free.contains(Filters.W_1));
        assertFalse(free.contains(Filters.W_2));

        // One SKU must add its own filters, here W_2, without also unlocking C_1.
        Set<Integer> warm = ids("com.bridaren.capture.preset.warm2015");
        assertTrue(warm.contains(Filters.W_2));
        assertFalse(warm.contains(Filters.C_1));

        Set<Integer> bundle = ids("com.bridaren.capture.preset.bundlea2015");
        assertTrue(bundle.containsAll(Arrays.asList(Filters.W_2, Filters.C_1, Filters.N_2, Filters.BW_2)));
        assertFalse(bundle.contains(Filters.V_1));

        // An SKU that getFilters does not recognise must unlock exactly the free set, nothing more
        // or less.
        assertEquals(free, ids("com.example.unknown"));
        // Order matters as well as content: for no purchases the first filter returned must be
        // NO_FILTER.
        assertEquals(Filters.NO_FILTER, Filters.getFilters(new ArrayList<String>()).get(0).getId());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(value, 0);
        // Writing leaves the position at the end of the data, so without rewinding to 0 the read
        // would find nothing to read.
        p.setDataPosition(0);
        // The value's own class loader lets readParcelable find the app class's CREATOR by name.
        T back = p.readParcelable(value.getClass().getClassLoader());
        p.recycle();
        return back;
    }

    @Test
    public void videoSurvivesParcel() {
        Video video = new Video(new File("/tmp/Project-9"));
        // Per the later assertions, the file id is taken from the name ("clip-0-42.mp4" gives
        // "42") and 4500 is the clip length in ms.
        VC vc = new VC("/tmp/Project-9/camera/clip-0-42.mp4", 4500, 1280, 720);
        // The test expects a 4500 ms clip with a 1 s start trim to report a trimmed duration of 3.
        vc.setStartTrimTimeSec(1);
        vc.getEnhancement().setAutoWB(new int[]{0, 255, 0, 255, 0, 255});
        video.addVideoFile(vc);
        video.setFilter(Filters.getFilter(Filters.LK_1));
        video.setText("Hi", Color.BLUE, "typeface/Roboto-Regular.ttf");
        video.setMusicStartTimeSec(7);

        Video back = roundTrip(video);
        assertEquals("Project-9", back.getProjectName());
        assertEquals(Filters.LK_1, back.getFilter().getId());
        assertEquals("Hi", back.getText());
        assertEquals(Color.BLUE, back.getTextColor());
        assertEquals(7, back.getMusicStartTimeSec());
        assertEquals(1, back.getClipsCount());
        VC clip = back.getClip(0);
        assertEquals("42", clip.getFileId());
        assertEquals(4500, clip.getTimeMs());
        assertEquals(1, clip.getStartTimeSec());
        assertEquals(3, clip.getTrimmedDuration());
        assertTrue(clip.getEnhancement().isAutoWBAvailable());
    }

    @Test
    public void packSurvivesParcel() {
        Pack pack = new Pack("Warm", "text", "com.bridaren.capture.preset.warm2015", 0, false, true,
                new FilterValuePair(Filters.getFilter(Filters.W_2), 5));
        // Setting the field after construction checks that the bought flag itself is written to
        // the parcel, not only the constructor arguments.
        pack._bought = true;
        Pack back = roundTrip(pack);
        assertEquals("com.bridaren.capture.preset.warm2015", back._packSKUId);
        assertTrue(back._bought);
        assertTrue(back._valuePack);
        assertEquals(Filters.W_2, back._sampleImgResIds.get(0).getFilter().getId());
        assertEquals(5, back._sampleImgResIds.get(0).getValue());
    }

    @Test
    public void endTrimIsMeasuredFromTheUntrimmedStart() {
        VC vc = new VC("/tmp/clip-0-1.mp4", 6000, 1280, 720);
        // An end trim at 6 s on a 6000 ms clip is the clip's full length, so nothing is cut; 5 s
        // is before the end and counts as trimmed.
        vc.setEndTrimTimeSec(6);
        assertFalse(vc.hasEndTrimmed());
        vc.setEndTrimTimeSec(5);
        assertTrue(vc.hasEndTrimmed());
    }
}
