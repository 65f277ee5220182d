/*
 * Stand-in for the Youku uploader SDK (not served). The Youku service can't be reached from here,
 * so every upload ends in a failure in the service's JSON error form, reported on the main thread.
 */
package com.youku.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Returns one shared instance and ignores the client id, secret, context and upload config, which
 * the real SDK uses to reach the service; every upload here fails without contacting it.
 */
public class YoukuUploader {
    private static YoukuUploader _instance;
    private final Handler _main = new Handler(Looper.getMainLooper());

    private YoukuUploader() {
    }

    public static synchronized YoukuUploader getInstance(String clientId, String clientSecret, Context context) {
        if (_instance == null) {
            _instance = new YoukuUploader();
        }
        return _instance;
    }

    public void upload(HashMap<String, String> config, final HashMap<String, String> info, final IUploadResponseHandler handler) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                JSONObject error = new JSONObject();
                try {
                    JSONObject detail = new JSONObject();
                    String file = info.get("file_name");
                    boolean exists = file != null && new File(file).exists();
                    detail.put("code", exists ? 1008 : 120010223);
                    detail.put("type", exists ? "ConnectionError" : "UploadError");
                    detail.put("description", exists ? "The upload service can't be reached" : "File not found");
                    error.put("error", detail);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                handler.onFailure(error);
                handler.onFinished();
            }
        });
    }
}
