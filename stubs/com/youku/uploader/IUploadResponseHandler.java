/*
 * Stand-in for the Youku uploader SDK (not served): the handler an upload reports to, on the main
 * thread.
 */
package com.youku.uploader;

import org.json.JSONObject;

public interface IUploadResponseHandler {
    void onStart();

    void onSuccess(JSONObject response);

    void onProgressUpdate(int progress);

    void onFailure(JSONObject errorResponse);

    void onFinished();
}
