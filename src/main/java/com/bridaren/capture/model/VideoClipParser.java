/*
 * Receives ffmpeg shell output line by line and fills a VideoClip: duration from the "Duration:"
 * line, codec, format, frame rate and frame count from the video stream line, and codec from the
 * audio stream line. The frame count uses the duration already stored, so it is right only if the
 * Duration line comes first. processComplete records the exit code.
 */
package com.bridaren.capture.model;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ffmpeg.android.ShellUtils;

public class VideoClipParser implements ShellUtils.ShellCallback {

    private VideoClip mMedia;
    Pattern fpsPattern;

    private int retValue;

    public VideoClipParser(VideoClip c)
    {
        mMedia = c;


        // Captures the number before " fps", e.g. "29.97" from ", 29.97 fps,".
        fpsPattern = Pattern.compile(" ([0-9.]+) fps");
    }

    public void shellOut (String shellLine)
    {

        Log.d("","SHELL OUT: " + shellLine);

        if (shellLine.contains("Duration:") && !shellLine.contains("Duration: N/A")) // N/A: unknown
        {
            // For "Duration: 00:01:05.50, start: ..." the text before the first comma splits on
            // colons into label, hours, minutes and seconds: 0*3600 + 1*60 + 5.5 = 65.5 seconds.
            String fullDuration = shellLine.split(",")[0];

            String[] parts = fullDuration.split(":");

            double duration = Double.parseDouble(parts[1].trim()) * 60 * 60;
            duration += Double.parseDouble(parts[2].trim()) * 60;
            duration += Double.parseDouble(parts[3].trim());

            mMedia.duration = duration;
        }
        else if (shellLine.contains(": Video:"))
        {
            String[] parts = shellLine.split(":");

            // Keeps only what follows ": Video:" so the comma split starts at the codec; " h264
            // (High), yuv420p, ..." gives codec "h264 (High)" and format "yuv420p".
            int start = shellLine.indexOf(": Video:") + ": Video:".length();
            if (start>0)
                shellLine = shellLine.substring(start);

            parts = shellLine.split(",");
            mMedia.videoCodec = parts[0].trim();
            mMedia.format = parts[1].trim();

            Log.d("","VIDEO INFO: " + mMedia.videoCodec + " " + mMedia.format);

            Matcher m = fpsPattern.matcher(shellLine);

            if (m.find()) {

                mMedia.videoFps = m.group(1);
                // Frame rate times duration, truncated; 29.97 fps over 65.5 s gives 1963.
                mMedia.totalFrames = (int)(Float.valueOf(mMedia.videoFps) * mMedia.duration);
            }



        }
        else if (shellLine.contains(": Audio:"))
        {
            String[] parts = shellLine.split(":");



            // Takes the fourth colon-separated field and its text before the first comma as the
            // codec, without trimming, so any leading space stays.
            parts = parts[3].split(",");
            mMedia.audioCodec = parts[0];
        }


    }

    public void processComplete (int exitValue)
    {
        this.retValue = exitValue;
    }



}
