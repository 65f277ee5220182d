/*
 * Stand-in for the ffmpeg-android library's ShellUtils (not served): the callback that receives
 * each line a command prints and its exit value.
 */
package org.ffmpeg.android;

public class ShellUtils {
    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
