/*
 * Builds a Graph API POST to me/videos that uploads a local file. The file is opened read-only as
 * a ParcelFileDescriptor and attached under its file name, alongside any caller extras and an
 * optional title.
 */
package com.bridaren.capture.social.facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.io.File;
import java.io.FileNotFoundException;

public class FacebookHelper {
    public static String VIDEO_GRAPH_PATH = "me/videos";

    public static GraphRequest newUploadVideoRequest( AccessToken accessToken, File file, String title, Bundle params, GraphRequest.Callback callback) throws FileNotFoundException {
        // A missing file throws FileNotFoundException here, before any request exists.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        Bundle parameters = new Bundle();
        if (params != null) {
            parameters.putAll(params);
        }
        parameters.putParcelable(file.getName(), descriptor);
        // The title is put after the extras are copied, so a non-empty title replaces any title in
        // params. Null or empty titles are left out.
        if (title != null && !title.isEmpty()) {
            parameters.putString("title", title);
        }

        return new GraphRequest(accessToken, VIDEO_GRAPH_PATH, parameters, HttpMethod.POST, callback);
    }
}
