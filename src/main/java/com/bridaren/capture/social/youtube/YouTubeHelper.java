/*
 * Builds, but does not send, a YouTube videos.insert request for a local video file. The Video
 * metadata marks the upload public and carries the title, the description and one tag, and the
 * file goes as the media body with a wildcard video type. The caller executes the returned
 * request, and the listener hears the upload's progress.
 */
package com.bridaren.capture.social.youtube;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Builds the YouTube upload request for an exported video.
 */
public class YouTubeHelper {

    /** The insert request for the video with its title, description and tag, or null when it can't be built. */
    public static YouTube.Videos.Insert prepareUpload(YouTube youtube, File videoFile, String title, String description,
                                                      String tag, MediaHttpUploaderProgressListener listener) {
        Video video = new Video();
        VideoStatus status = new VideoStatus();
        status.setPrivacyStatus("public");
        video.setStatus(status);
        VideoSnippet snippet = new VideoSnippet();
        snippet.setTitle(title);
        snippet.setDescription(description);
        snippet.setTags(Collections.singletonList(tag));
        video.setSnippet(snippet);

        FileContent content = new FileContent("video/*", videoFile);
        try {
            // The part list names the resource parts being sent, so both snippet and status reach
            // the service.
            YouTube.Videos.Insert insert = youtube.videos().insert("snippet,status", video, content);
            MediaHttpUploader uploader = insert.getMediaHttpUploader();
            // With direct upload off, the uploader uses the resumable protocol and sends the file
            // in chunks rather than in one request.
            uploader.setDirectUploadEnabled(false);
            uploader.setProgressListener(listener);
            return insert;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
