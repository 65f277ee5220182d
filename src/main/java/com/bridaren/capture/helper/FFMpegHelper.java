/*
 * Wraps FFmpegController2 calls for the capture flow: most methods turn the app's File, Video and
 * VC objects into VideoClip paths, hand them to the controller and pass the caller's ShellCallback
 * or progress listener through unchanged. No state is kept between calls, so the methods can be
 * called in any order. The controller does the media work; this class adds clip probing,
 * start-time formatting and checks on how many clips the trim and concat calls return.
 */
package com.bridaren.capture.helper;

import android.util.Log;

import com.bridaren.capture.model.VC;
import com.bridaren.capture.model.Video;
import com.bridaren.capture.model.VideoClip;

import java.io.File;
import java.util.ArrayList;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FFmpegController2;
import org.ffmpeg.android.ShellUtils;

public class FFMpegHelper {

    /**
     * Returns a status code: 0 when probing threw (getClip never returns null, so null here means
     * an exception was caught), -100 when there is no video codec name, -101 when there is no
     * audio codec name, and 1 otherwise. Video is checked first, so a file with neither stream
     * gives -100.
     */
    public static int checkExternalVideoIsValid(FFmpegController2 fc, VC videoClip) {
        VideoClip clip = null;
        try {
            clip = FFMpegHelper.getClip(fc, videoClip.getFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clip == null) {
            return 0;
        }

        if (clip.videoCodec == null || clip.videoCodec.trim().isEmpty() ) {
            return -100;
        }

        if (clip.audioCodec == null || clip.audioCodec.trim().isEmpty() ) {
            return -101;
        }

        return 1;
    }

    /**
     * Builds one VideoClip per VC in the Video's order, giving each its start offset and, only
     * when the end was trimmed, the trimmed duration. The whole list then goes to the controller
     * in a single concat-and-trim call that writes fileOut.
     */
    public static void concatVideos(FFmpegController2 fc, Video video, File fileOut, ShellUtils.ShellCallback callback, FFmpegController2.OnProgressListener listener) throws Exception {
        ArrayList<VideoClip>  videoClips = new ArrayList<VideoClip>();

        for(int k = 0; k < video.getClipsCount(); ++k) {
            VC vc = video.getClip(k);

            VideoClip clip = new VideoClip(vc.getPath());
            // Start time is sent as an "HH:MM:SS" string, e.g. 7 sec becomes "00:00:07" and 75 sec
            // "00:01:15".
            int start = vc.getStartTimeSec();
            // Hours are not wrapped, so a start of 90000 sec gives "25:00:00".
            clip.startTime = String.format("%02d:%02d:%02d", start / 3600, start / 60 % 60, start % 60);

            if (vc.hasEndTrimmed()) {
                clip.duration = vc.getTrimmedDuration();
            }

            Log.d("", "Preparing VC: " + vc.getTimeSec() + "sec, "
                        + vc.getStartTimeSec() + "sec, "+ vc.getTrimmedDuration() + "sec (trimmed?) " + vc.hasEndTrimmed());
            videoClips.add(clip);
        }

        VideoClip outClip = new VideoClip(fileOut.getAbsolutePath());
        fc.concatAndTrimFilesMP4Stream(videoClips, outClip, true, callback, listener);
    }

    /**
     * Concatenates the files in list order without re-encoding. Unlike concatVideos, no start or
     * duration is set on any clip, so each file is used whole.
     */
    public static void concatVideosOnly(FFmpegController2 fc, ArrayList<File> files, File fileOut, ShellUtils.ShellCallback callback, FFmpegController2.OnProgressListener listener) throws Exception {
        ArrayList<VideoClip>  videoClips = new ArrayList<VideoClip>();

        for(int k = 0; k < files.size(); ++k) {
            File file = files.get(k);

            VideoClip clip = new VideoClip(file.getAbsolutePath());
            videoClips.add(clip);
        }

        VideoClip outClip = new VideoClip(fileOut.getAbsolutePath());
        fc.concatWithoutEncoding(videoClips, outClip, false, callback, listener);
    }

    public static void extractAudioAndEncode(FFmpegController2 fc, VideoClip concatedVideoClip,
                                             File audioOut, ShellUtils.ShellCallback callback) throws Exception {
        // Extract and encode audio
        VideoClip audioOutClip = new VideoClip(audioOut.getAbsolutePath());
        fc.extractAudioFromMP4AndEncode_Journey(concatedVideoClip, audioOutClip, callback);
    }

    /**
     * If building either input clip throws, the error is only printed and the method returns
     * normally without calling the controller. The output clip is built outside the try, so a
     * failure there does reach the caller.
     */
    public static void replaceAudioInVideo(FFmpegController2 fc, File videoIn, File videoOut, File audio, ShellUtils.ShellCallback callback) throws Exception{
        VideoClip videoInClip = null;
        VideoClip audioInClip = null;
        try {
            videoInClip = new VideoClip(videoIn.getAbsolutePath());
            audioInClip = new VideoClip(audio.getAbsolutePath());
        } catch(Exception e) {
            e.printStackTrace();
        }
        VideoClip outClip = new VideoClip(videoOut.getAbsolutePath());
        if (videoInClip != null && audioInClip!=null ) {
            fc.replaceAudioInVideo_Journey(videoInClip, audioInClip, outClip, callback);
        }
    }

    /**
     * Returns the same object it passed to getInfo and ignores getInfo's return value, so callers
     * read the codec fields that getInfo set on that object.
     */
    public static VideoClip getClip (FFmpegController2 fc, File videoFile) throws Exception {
        VideoClip clip = new VideoClip(videoFile.getAbsolutePath());
        fc.getInfo(clip);
        return clip;
    }



    /**
     * Returns the controller's output list only when it has exactly one entry per input clip. A
     * null result or a count mismatch, such as 2 back for 3 clips, yields null, so callers must
     * null-check rather than expect a shorter list.
     */
    public static ArrayList<VC> concatAndTrimVideos(FFmpegController2 fc, Video video, File fileOut, File tempDir, ShellUtils.ShellCallback callback) throws Exception {
        ArrayList<VC> rc = null;
        ArrayList<VC> inVCs = new ArrayList<VC>();
        for (int k=0; k<video.getClipsCount(); k++) {
            inVCs.add(video.getClip(k));
        }
        ArrayList<VC> outVCs = fc.concatAndTrimFilesMP4Stream(inVCs, fileOut, callback);
        if (outVCs != null) {
            if (outVCs.size() == video.getClipsCount()) {
                rc = outVCs;
            }
        }

        return rc;
    }

    /**
     * Applies the same count check as concatAndTrimVideos, but the controller writes separate
     * trimmed files into tempDir.
     */
    public static ArrayList<VC> trimVideos(FFmpegController2 fc, Video video, File tempDir, ShellUtils.ShellCallback callback) throws Exception {
        ArrayList<VC> rc = null;
        ArrayList<VC> inVCs = new ArrayList<VC>();
        for (int k=0; k<video.getClipsCount(); k++) {
            inVCs.add(video.getClip(k));
        }
        ArrayList<VC> outVCs = fc.trimFilesMP4Stream(inVCs, tempDir, callback);
        if (outVCs != null) {
            if (outVCs.size() == video.getClipsCount()) {
                rc = outVCs;
            }
        }

        return rc;
    }

    public static void encodeMergeAudioVideo(FFmpegController2 fc,
                                             File inputVideo,
                                             File musicFile,
                                             int startTimeAudioSec,
                                             boolean mergeOriginalVideoSound,
                                             File outputAudio,
                                             ShellUtils.ShellCallback callback) throws Exception {
        // get duration info from input video
        Clip videoClip = fc.getInfo(new VideoClip(inputVideo.getCanonicalPath()));
        // If the duration has a fractional part, the (int) cast drops it, so 12.9 seconds is
        // passed on as 12.
        int timeOfVideo = (int) videoClip.duration;

        fc.encodeMergedAudioVideo(inputVideo, musicFile, startTimeAudioSec, mergeOriginalVideoSound, outputAudio, timeOfVideo, callback);

    }

    /**
     * Like encodeImageToSilentVideo below, this passes the Files straight to the controller
     * without wrapping or probing them, and any exception reaches the caller.
     */
    public static void encodeMergeAudioVideo2(FFmpegController2 fc,
                                             File inputVideo,
                                             File outputAudio,
                                             boolean mergeOriginalVideoSound,
                                             ShellUtils.ShellCallback callback) throws Exception {

        fc.encodeMergeAudioVideo2(inputVideo, outputAudio, mergeOriginalVideoSound, callback);

    }

    public static void encodeImageToSilentVideo(FFmpegController2 fc,
                                              File image,
                                              File inputAudio,
                                              File out,
                                              ShellUtils.ShellCallback callback) throws Exception {

        fc.encodeImageToSilentVideo(image, inputAudio, out, callback);

    }
}
