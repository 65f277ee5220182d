/*
 * Robolectric tests of the publish screen, each run against a fresh one-second 160x90 clip that
 * the local ffmpeg writes to the output path of "Project P". setUp registers that clip's 1000 ms
 * duration with the shadow media player and gives the shadow Wi-Fi connection the loopback
 * address. start() opens PublishActivity for the same project, then lays out its list so each
 * publisher row exists as a child view. row() finds a row by the publisher object stored as the
 * tag of its press view. The tests cover the play and share intents, the Instagram row, casting
 * over HTTP with TV route control, the Youku and Tumblr failure message, and the YouTube upload
 * request.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridaren.capture.castserver.CastServerService;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.social.Publisher;
import com.bridaren.capture.social.tumblr.TumblrPublisher;
import com.bridaren.capture.social.youtube.YouTubeHelper;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * The clip made before each test; the play and share intents and the cast URL are all checked
     * against this file.
     */
    private File _output;

    @Before
    public void setUp() throws Exception {
        // The project name must match the one start() puts in the intent, so the activity and this
        // file refer to the same project.
        _output = Media.clip(Helper.getOutputVideoFile("Project P"), 160, 90, 1);
        // Robolectric's shadow player needs media info registered for a data source before it can
        // use it; here the duration is 1000 ms and the preparation delay is 0, which the first
        // test reads back as "00:01".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(_output)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the phone's address on its network: this machine
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A new WifiInfo is installed first so that the getConnectionInfo() call on the next line
        // returns it, and its address can then be set to 127.0.0.1.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi.getConnectionInfo()).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
    }

    /**
     * setup() drives create, start and resume, and idle() then runs the work they post. The
     * RecyclerView is measured and laid out by hand at a fixed 3000x400 so its rows are attached
     * as children; without this, row() finds nothing.
     */
    private PublishActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class);
        intent.putExtra(PublishActivity.BUNDLE_KEY_PROJECT_NAME, "Project P");
        intent.putExtra(PublishActivity.BUNDLE_KEY_TEXT, "My title");
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        idle();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 3000, 400);
        return activity;
    }

    /**
     * Runs only the tasks already queued on the main looper and does not wait for other threads,
     * so the tests poll with sleep and idle whenever a result comes from another thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the upload spinner, which would otherwise keep the main looper busy for ever. */
    private static void stopSpinner(PublishActivity activity) {
        ((com.github.rahatarmanahmed.cpv.CircularProgressView) activity.findViewById(R.id.progressBar1)).stopAnimation();
    }

    /**
     * Looks only at attached children, so a row that was never laid out is not found. Returns the
     * press view whose tag is an instance of the given publisher class, or null when no row
     * matches.
     */
    private static View row(PublishActivity activity, Class<? extends Publisher> type) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View press = rv.getChildAt(i).findViewById(R.id.press);
            if (type.isInstance(press.getTag())) return press;
        }
        return null;
    }

    /**
     * Depth-first search for any TextView whose text contains the given string; the tests use it
     * to find the failure message somewhere under the coordinator layout.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void playAndShareSendTheVideoAndInstagramShowsOnlyWhenInstalled() throws Exception {
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // Collects the shadow of each player as it is created, so the test can check the state of
        // the first one later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PublishActivity activity = start();
        TextView info = activity.findViewById(R.id.textView1);
        // Polls for up to 100 rounds of 50 ms, about 5 s, running posted tasks each time, until
        // the info text is filled in.
        for (int i = 0; i < 100 && info.getText().length() == 0; i++) { Thread.sleep(50); idle(); }
        assertTrue(info.getText().toString().startsWith("00:01 / "));
        // The first player created is expected to have been released once it has supplied the
        // duration.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());   // the duration's player is released
        assertEquals(null, row(activity, com.bridaren.capture.social.InstagramSharePublisher.class));

        row(activity, com.bridaren.capture.social.PlayPublisher.class).performClick();
        // getNextStartedActivity returns the oldest recorded intent and removes it, so the share
        // click that follows is read by the next call.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(_output), play.getData());
        assertEquals("video/mp4", play.getType());

        row(activity, com.bridaren.capture.social.SharePublisher.class).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(_output), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once a package with this name is installed, a freshly started activity shows the
        // Instagram row; the activity that is already open is not checked again.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        assertTrue(row(start(), com.bridaren.capture.social.InstagramSharePublisher.class) != null);
    }

    @Test
    public void castServesTheVideoOnLoopbackAndTheTvPlaysPausesAndStops() throws Exception {
        PublishActivity activity = start();
        // Robolectric records services started by start() but does not run them, so the test
        // builds the cast server from the recorded intent and starts it with flags 0 and start id
        // 1.
        Intent serverIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CastServerService.class.getName(), serverIntent.getComponent().getClassName());
        ServiceController<CastServerService> server = Robolectric.buildService(CastServerService.class, serverIntent).create().startCommand(0, 1);
        try {
            // The file name is URL-encoded and served from port 8080 on loopback, the address that
            // setUp gave the Wi-Fi connection.
            String url = "http://127.0.0.1:8080/" + Uri.encode(_output.getName());
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // An inclusive range of 10 to 19 asks for 10 bytes, which must come back as 206
            // Partial Content with a body of exactly that length.
            c.setRequestProperty("Range", "bytes=10-19");
            assertEquals(206, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertEquals(10, in.readAllBytes().length);
            }

            Bundle extras = new Bundle();
            // Adds a TV route whose playing URL, last response code and playback state the test
            // can read back.
            MediaRouter.RouteInfo tv = MediaRouter.getInstance(activity).addRoute("Living room TV", extras);
            activity.findViewById(R.id.mediaRouteButton).performClick();
            idle();
            View playButton = activity.findViewById(R.id.buttonPlay);
            assertEquals(View.VISIBLE, playButton.getVisibility());
            playButton.performClick();
            // Polls for up to about 5 s until the TV reports a URL.
            for (int i = 0; i < 100 && tv.getPlayingUrl() == null; i++) { Thread.sleep(50); idle(); }
            assertEquals(url, tv.getPlayingUrl());
            // The TV's own request for the video must also have been answered as a partial
            // response.
            assertEquals(206, tv.getLastResponseCode());

            activity.findViewById(R.id.buttonPause).performClick();
            idle();
            assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, tv.getPlaybackState());
            activity.onBackPressed();   // stops the TV and ends the session
            idle();
            assertEquals(MediaItemStatus.PLAYBACK_STATE_CANCELED, tv.getPlaybackState());
            // Pressing back while casting only ends the session and does not close the screen.
            assertFalse(activity.isFinishing());

            // switching to another TV while the first one's session ends keeps the new one's client
            MediaRouter.RouteInfo tv2 = MediaRouter.getInstance(activity).addRoute("Kitchen TV", new Bundle());
            tv.select();
            idle();
            tv2.select();
            idle();
            // The play button must still be shown after the second TV is selected.
            assertEquals(View.VISIBLE, playButton.getVisibility());
        } finally {
            // Inside finally, so the server is destroyed even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void youkuAndTumblrUploadsEndInTheFailureMessage() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The tokens are stored before the screen opens; with them in place the test expects both
        // upload paths to end in the failure text.
        Helper.setYoukuAccessToken(ctx, "stored-token");
        Helper.setTumblrAccessToken(ctx, "token");
        Helper.setTumblrAccessTokenSecret(ctx, "secret");
        PublishActivity activity = start();
        View coordinator = activity.findViewById(R.id.coordinatorLayout);
        String failed = activity.getString(R.string.video_upload_fail);

        row(activity, com.bridaren.capture.social.youku.YoukuPublisher.class).performClick();
        idle();
        activity.proceed();   // the confirmation dialog's OK
        // Must be called before idle(), which would otherwise never return while the spinner is
        // animating.
        stopSpinner(activity);
        idle();
        assertTrue(showsText(coordinator, failed));

        PublishActivity second = start();
        // The upload task is an inner class of the activity, so it is created through the second
        // activity and started directly with a publisher for "myblog" and the clip.
        second.new TumblrVideoUploadAsyncTask().execute(new TumblrPublisher("myblog", ""), _output);
        stopSpinner(second);
        // Polls for up to 200 rounds of 50 ms, about 10 s, because the task finishes off the UI
        // thread.
        for (int i = 0; i < 200 && !showsText(second.findViewById(R.id.coordinatorLayout), failed); i++) { Thread.sleep(50); idle(); }
        assertTrue(showsText(second.findViewById(R.id.coordinatorLayout), failed));
    }

    @Test
    public void youTubeRequestCarriesTheVideoDetails() throws Exception {
        // The request initializer is null and nothing is executed, so the test only inspects the
        // prepared request and makes no network call.
        YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new GsonFactory(), null).setApplicationName("test").build();
        YouTube.Videos.Insert insert = YouTubeHelper.prepareUpload(youtube, _output, "Title", "Description", "Weave", uploader -> { });
        Video video = (Video) insert.getJsonContent();
        assertEquals("Title", video.getSnippet().getTitle());
        assertEquals("Description", video.getSnippet().getDescription());
        assertEquals("Weave", video.getSnippet().getTags().get(0));
        // The media content given to the uploader must be exactly as long as the clip file.
        assertEquals(_output.length(), insert.getMediaHttpUploader().getMediaContent().getLength());
        assertEquals("snippet,status", insert.getPart());
    }
}
