package com.bridaren.capture.castserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Serves the exported video's folder over HTTP on port 8080 so that a TV can fetch it (ranges
 * included). CastActivity names the host in the extra "127.0.0.1" and the folder in ".". A start
 * with the same values keeps the running server; the server stops with the service.
 */
public class CastServerService extends Service {
    public static final int PORT = 8080;
    private static final String TAG = "CastServerService";

    private SimpleWebServer _server;
    private String _host;
    private String _root;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String host = intent == null ? null : intent.getStringExtra("127.0.0.1");
        String root = intent == null ? null : intent.getStringExtra(".");
        if (host == null || root == null) {
            return START_NOT_STICKY;
        }
        if (_server != null && _server.isAlive() && host.equals(_host) && root.equals(_root)) {
            return START_STICKY;
        }
        stopServer();
        try {
            _server = new SimpleWebServer(host, PORT, new File(root), true);
            _server.start();
            _host = host;
            _root = root;
            Log.d(TAG, "Serving " + root + " on " + host + ":" + PORT);
        } catch (IOException e) {
            Log.e(TAG, "Server did not start", e);
            _server = null;
        }
        return START_STICKY;
    }

    private void stopServer() {
        if (_server != null) {
            _server.stop();
            _server = null;
        }
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
