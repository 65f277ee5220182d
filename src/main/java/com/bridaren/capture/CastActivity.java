/*
 * Base activity that plays the output video on a remote media route: it serves the video's folder
 * over HTTP through CastServerService and asks the selected route to fetch the video by URL.
 * Selecting a route with the route button runs connect, which builds a RemotePlaybackClient and
 * starts a session. play, pause, resume and stop then go through that client, and their callbacks
 * update _isPlaying, _isPaused and the two buttons. While started, the activity posts itself every
 * second to poll the current item's status. Subclasses supply a layout with the three cast views,
 * set _outputVideo before onStart and implement the snackbar methods.
 */
package com.bridaren.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.cast.CastDevice;
import com.bridaren.capture.castserver.CastServerService;
import com.bridaren.capture.helper.Helper;

import java.io.File;

public abstract class CastActivity extends AppCompatActivity implements Runnable {

    /**
     * Must be set by the subclass before onStart, because startServer builds the served folder and
     * the URL from it.
     */
    protected File _outputVideo;

    private MediaRouteSelector _selector = null;
    private MediaRouter _router = null;
    private RemotePlaybackClient _client = null;

    /**
     * _isPlaying turns true when play succeeds and false on stop, a finished status or disconnect;
     * _isPaused marks a paused item. Together with _client, these flags decide which button
     * updateMenu shows.
     */
    private boolean _isPlaying = false;
    private boolean _isPaused = false;

    private Button _buttonPause;
    private Button _buttonPlay;

    private Handler _handler;

    /**
     * Id of the item on the remote player, set by play's result; while it is null, run skips the
     * status poll.
     */
    private String _itemId;

    /**
     * Set true only when a session start succeeds, and false on error, route unselect, back,
     * onStop and onDestroy; it controls the toolbar's play item.
     */
    private boolean _isCasting = false;

    private CastDevice _selectedDevice;

    /**
     * Empty until startServer runs in onStart; play does nothing while it is empty.
     */
    private String _videoUrl = "";

    private final String TAG = "CastActivity";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        _selector = new MediaRouteSelector.Builder()
                    .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();

        _router = MediaRouter.getInstance(this);
        _handler = new Handler();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        MediaRouteButton routeButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);

        _buttonPlay = (Button) findViewById(R.id.buttonPlay);
        _buttonPause = (Button) findViewById(R.id.buttonPause);

        // The subclass must have set its layout by now; a missing view fails here instead of
        // later, when updateMenu dereferences the buttons.
        if (_buttonPlay == null || _buttonPause == null || routeButton == null){
            throw new RuntimeException("Cast buttons not in view");
        }

        routeButton.setRouteSelector(_selector);

        _buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single play button resumes a paused item and otherwise starts the video from
                // the beginning.
                if (_isPlaying && _isPaused){
                    resume();
                }else{
                    play();
                }
            }
        });

        _buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });

        updateMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Route discovery is requested only while the activity is started, and onStop removes the
        // callback; the first status poll runs one second after start.
        _router.addCallback(_selector, _routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        startServer();

        _handler.postDelayed(this, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        _router.removeCallback(_routerCallback);
        // Leaving the screen hides the toolbar's play item but keeps the client and session, which
        // are ended by onDestroy, back or a route unselect.
        setIsCasting(false);

        _handler.removeCallbacks(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnect();
        stopCastServer();
        setIsCasting(false);
    }

    @Override
    public void onBackPressed() {
        // back returns true when it stopped casting; that press is then consumed, and a later
        // press leaves the activity.
        if (!back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing before inflating keeps the items from doubling each time invalidateOptionsMenu
        // runs.
        menu.clear(); getMenuInflater().inflate(R.menu.menu_cast, menu);

        MenuItem play = menu.findItem(R.id.action_play);

        Helper.tintIcon(play, Color.BLACK);

        play.setVisible(_isCasting);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // Up behaves like back: while casting it only stops casting, otherwise it finishes
                // the activity.
                if (!back()) finish();
                break;
            case R.id.action_play:
                play();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private MediaRouter.Callback _routerCallback = new MediaRouter.Callback(){

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, "Route Selected " + route.getName());

            // Route selection is the only path into connect, so a client exists only after the
            // user picks a route.
            _selectedDevice = CastDevice.getFromBundle(route.getExtras());
            connect(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, "Route Unselected " + route.getName());
            setIsCasting(false);
            disconnect();
            _selectedDevice = null;
        }

    };

    /**
     * Callback for the periodic playback status requests
     */
    private RemotePlaybackClient.ItemActionCallback STATUS_CALLBACK = new RemotePlaybackClient.ItemActionCallback(){

        @Override
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {

            int state = itemStatus.getPlaybackState();

            // A finished item clears _isPlaying, so the play button returns; _isPaused is left
            // unchanged.
            if (state == MediaItemStatus.PLAYBACK_STATE_FINISHED){
                Log.d(TAG, "Remote player finished");
                _isPlaying = false;
                updateMenu();
            }

            Log.d(TAG, "Playing status " + itemStatus.getPlaybackState());

            super.onResult(data, sessionId, sessionStatus, itemId, itemStatus);
        }

        @Override
        public void onError(String error, int code, Bundle data) {
            super.onError(error, code, data);
            Log.d(TAG, "Unable to get playing status: " + error + " " + code);
        }
    };

    @Override
    public void run() {
        // Polls only after play has returned an item id and while a client exists; an exception
        // from getStatus is printed so the loop keeps going.
        if (_itemId != null && _client != null){
            Log.d(TAG, "Getting status...");
            try{
                _client.getStatus(_itemId, null, STATUS_CALLBACK);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Because _handler is set in onCreate, this repost makes a one-second loop that only
        // onStop's removeCallbacks ends, until onStart posts it again.
        if (_handler != null){
            _handler.postDelayed(this, 1000);
        }
    }

    private void setIsCasting(boolean casting){
        _isCasting = casting;
        // Makes onPrepareOptionsMenu run again so that the play item's visibility follows
        // _isCasting.
        invalidateOptionsMenu();
    }

    private void connect(MediaRouter.RouteInfo route){
        _client = new RemotePlaybackClient(getApplication(), route);

        _client.setStatusCallback(new RemotePlaybackClient.StatusCallback(){

            @Override
            public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
                super.onItemStatusChanged(data, sessionId, sessionStatus, itemId, itemStatus);
                Log.d(TAG, "CLIENT STATUS CALLBACK: ITEM STATUS CHANGED");
            }

            @Override
            public void onSessionStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
               super.onSessionStatusChanged(data, sessionId, sessionStatus);
                Log.d(TAG, "CLIENT STATUS CALLBACK: SESSION STATUS CHANGED");
            }

            @Override
            public void onSessionChanged(String sessionId) {
                super.onSessionChanged(sessionId);
                Log.d(TAG, "CLIENT STATUS CALLBACK: SESSION CHANGED");
            }
        });

        // A route without remote playback leaves _client null, so updateMenu hides both buttons; a
        // route without session management keeps the client but never sets casting to true.
        if (_client.isRemotePlaybackSupported()){
            if (_client.isSessionManagementSupported()){
                //Starting session
                _client.startSession(null, new RemotePlaybackClient.SessionActionCallback() {
                    @Override
                    public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
                        Log.d(TAG, "Session Id: " + sessionId);

                        setIsCasting(true);

                        updateMenu();
                    }

                    @Override
                    public void onError(String error, int code, Bundle data) {
                        setIsCasting(false);
                        updateMenu();

                        // The error code is put into the localized failure message.
                        String msg = String.format(getResources().getString(R.string.toast_cast_fail), code);
                        showSnackbar(msg, Snackbar.LENGTH_SHORT);
                        Log.d(TAG, "Cast: " + error);
                    }

                });
            }
        } else {
            _client = null;
        }
    }

    /**
     * The two overloads let this class report cast failures with either a ready string or a
     * resource id, leaving the display to the subclass.
     */
    abstract public void showSnackbar(String msg, int duration);

    abstract public void showSnackbar(int msgId, int duration);

    private void disconnect(){
        _isPlaying = false;
        _isPaused = false;
        if (_client != null){
            EndSessionCallback endCB = new EndSessionCallback();
            // The session is ended only when session management is supported, and the client is
            // then released in EndSessionCallback; otherwise it is released here.
            if (_client.isSessionManagementSupported()){
                _client.endSession(null, endCB);
            } else {
                _client.release();
                _client = null;
            }
        }
    }

    private class EndSessionCallback extends RunnableSessionActionCallback{
        // The client whose session ends; a route selected meanwhile has its own client.
        private final RemotePlaybackClient client = _client;

        @Override
        protected void doWork() {
            Log.d(TAG, "SESSION ENDED");
            client.release();
            // _client is cleared and the route unselected only when no newer client has replaced
            // the one captured here; otherwise the newer connection is left alone.
            if (_client == client) {
                _client = null;
                _router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            }
            updateMenu();
        }
    }

    private void startServer(){
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi connection's IPv4 address, formatted as dotted text, becomes the host in the
        // URL the remote device fetches.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        startCastServer(ip, _outputVideo.getParent());
        // Only the file name is encoded and appended to the folder served on port 8080; for
        // example, my clip.mp4 becomes my%20clip.mp4.
        _videoUrl = "http://" + ip + ":8080/" + Uri.encode(_outputVideo.getName());
        Log.d(TAG, "Server started, URL OF VIDEO: " + _videoUrl);
    }

    private void startCastServer(String host, String path){
        Intent serviceIntent = new Intent(this, CastServerService.class);
        // Hands the host and the folder to serve to CastServerService as intent extras.
        serviceIntent.putExtra("127.0.0.1", host);
        serviceIntent.putExtra(".", path);

        startService(serviceIntent);
    }

    private void stopCastServer(){
        Intent serviceIntent = new Intent(this, CastServerService.class);
        stopService(serviceIntent);
    }

    private void updateMenu(){
        // With a client, exactly one button shows: pause while playing and not paused, play
        // otherwise. Without a client, both are hidden. For example, playing and paused shows
        // play, which then resumes.
        if (_client != null && _isPlaying && !_isPaused){
            _buttonPause.setVisibility(View.VISIBLE);
        }else{
            _buttonPause.setVisibility(View.GONE);
        }

        if (_client != null && (!_isPlaying || _isPaused)){
            _buttonPlay.setVisibility(View.VISIBLE);
        } else {
            _buttonPlay.setVisibility(View.GONE);
        }
    }

    private boolean back(){
        boolean closeActivity = false;

        if (_isCasting) {
            setIsCasting(false);
            closeActivity = true;
            // stop and disconnect are guarded separately, so a failure in stop does not skip the
            // session end.
            try {
                stop();
            } catch (Exception e){
                e.printStackTrace();
            }
            try{
                disconnect();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return closeActivity;
    }

    private void play(){
        // Clearing the id stops polling the previous item until the new item's id arrives.
        _itemId = null;
        RemotePlaybackClient.ItemActionCallback playCB = new RemotePlaybackClient.ItemActionCallback(){
            @Override
            public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId, MediaItemStatus itemStatus) {
                _isPlaying = true;
                _itemId = itemId;
                updateMenu();
            }

            @Override
            public void onError(String error, int code, Bundle data) {
                _itemId = null;

                String msg = String.format(getResources().getString(R.string.toast_cast_fail), code);
                showSnackbar(msg, Snackbar.LENGTH_SHORT);
                Log.d(TAG, "Cast: " + error);
            }
        };

        if (_videoUrl != null && !_videoUrl.isEmpty()) {
            // Plays from position 0 as video/mp4; _client must be non-null at this point.
            _client.play(Uri.parse(_videoUrl), "video/mp4", null, 0, null, playCB);
        }
    }

    private void pause(){
        PauseCallback pauseCB = new PauseCallback();
        _client.pause(null, pauseCB);
    }

    private void resume(){
        ResumeCallback resumeCB = new ResumeCallback();
        _client.resume(null, resumeCB);
    }

    private void stop(){
        // Polling stops at once, before the remote player confirms the stop.
        _itemId = null;

        StopCallback stopCB = new StopCallback();
        _client.stop(null, stopCB);
    }

    private class PauseCallback extends RunnableSessionActionCallback{
        @Override
        protected void doWork() {
            Log.d(TAG, "PLAYER PAUSED");

            _isPaused = true;
            updateMenu();
        }
    }

    private class ResumeCallback extends RunnableSessionActionCallback{
        @Override
        protected void doWork() {
            Log.d(TAG, "PLAYER RESUMED");

            _isPaused = false;
            updateMenu();
        }
    }

    private class StopCallback extends RunnableSessionActionCallback{
        @Override
        protected void doWork() {
            Log.d(TAG, "PLAYER STOPPED");

            _isPlaying = false;
            _isPaused = false;
            updateMenu();
        }
    }

    abstract class RunnableSessionActionCallback extends RemotePlaybackClient.SessionActionCallback implements Runnable {
        /**
         * Guards doWork so it runs at most once per callback object, whether it is reached through
         * onResult or a direct call to run.
         */
        private boolean hasRun = false;

        @Override
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
            // onError is not overridden, so a failed action never reaches doWork and the flags
            // stay as they were.
            run();
        }

        @Override
        public void run() {
            if (!hasRun) {
                hasRun = true;
                doWork();
            }
        }

        protected abstract void doWork();
    }
}
