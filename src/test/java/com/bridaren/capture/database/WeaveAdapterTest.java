/*
 * Stores a Video and its VC clips through the WeaveAdapter instance for the Robolectric
 * application and reads them back. The first test commits the video and then each clip, checks the
 * filter, text, colour, trim times and white-balance state, updates the video in place, and
 * finally removes it together with its clips. The second test shows that a white-balance array of
 * the wrong length reads back as unavailable and that an untrimmed clip has a start time of -1.
 * Each test uses its own project path.
 */
package com.bridaren.capture.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.VCPersist;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoPersist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WeaveAdapterTest {

    @Test
    public void videoAndClipsAreCommittedReadBackAndRemoved() {
        WeaveAdapter weave = WeaveAdapter.getInstance(RuntimeEnvironment.getApplication());
        Video video = new Video(new File("/tmp/Project-1"));
        VC first = new VC("/tmp/Project-1/camera/clip-0-111.mp4", 5000, 1280, 720);
        VC second = new VC("/tmp/Project-1/camera/clip-1-222.mp4", 4000, 1280, 720);
        first.setStartEndTrimTimeSec(1, 4);
        // Six values, as the white-balance info is a minimum and maximum per channel, so the clip
        // reads back with auto white balance available.
        second.getEnhancement().setAutoWB(new int[]{0, 255, 10, 250, 20, 240});
        video.addVideoFile(first);
        video.addVideoFile(second);
        video.setFilter(Filters.getFilter(Filters.C_2));
        video.setText("Title", Color.RED, "typeface/Roboto-Regular.ttf");

        // The video is committed before its clips, in the same order the test later reads them
        // back.
        weave.commitVideo(video);
        weave.commitVideoClip(video, first);
        weave.commitVideoClip(video, second);

        VideoPersist persist = weave.getVideoPersist(video);
        assertEquals(Filters.C_2, persist.getFilter().getId());
        assertEquals("Title", persist.getText());
        assertEquals(Color.RED, persist.getTextColor());

        VCPersist clip = weave.getVCPersist(first);
        assertEquals(1, clip.getStartTimeSec());
        assertEquals(4, clip.getEndTimeSec());
        assertTrue(weave.getVCPersist(second).getEnhancement().isAutoWBAvailable());
        // Looked up by the video, the result is the list of its committed clips.
        assertEquals(2, weave.getVCPersist(video).size());

        // a second commit updates in place
        video.toggleHasAudio();
        weave.commitVideo(video);
        assertEquals(false, weave.getVideoPersist(video).getHasAudio());

        // Removing the video also deletes its clips, so the clip lookup afterwards is empty rather
        // than null.
        assertTrue(weave.removeVideo(video));
        assertNull(weave.getVideoPersist(video));
        assertEquals(0, weave.getVCPersist(video).size());
    }

    @Test
    public void clipWithUnknownWhiteBalanceReadsBackWithDefaults() {
        WeaveAdapter weave = WeaveAdapter.getInstance(RuntimeEnvironment.getApplication());
        Video video = new Video(new File("/tmp/Project-2"));
        VC vc = new VC("/tmp/Project-2/camera/clip-0-333.mp4", 4000, 1280, 720);
        vc.getEnhancement().setAutoWB(new int[]{1, 2, 3});   // wrong length: all six unknown
        assertEquals(false, vc.getEnhancement().isAutoWBAvailable());
        weave.commitVideoClip(video, vc);

        VCPersist persist = weave.getVCPersist(vc);
        assertEquals(false, persist.getEnhancement().isAutoWBAvailable());
        // A clip that was never trimmed reads back with -1 as its start time.
        assertEquals(-1, persist.getStartTimeSec());
    }
}
