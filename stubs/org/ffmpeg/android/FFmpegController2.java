/*
 * Stand-in for the ffmpeg-android library's FFmpegController2 (not served). It hands every job to
 * this machine's ffmpeg (Debian's package) instead of a bundled binary: probing, trimming,
 * concatenation, audio extraction, replacement and mixing, and still images made into video.
 */
package org.ffmpeg.android;

import android.content.Context;

import com.bridaren.capture.model.VC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegController2 {

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");
    private static final Pattern STREAM = Pattern.compile("Stream #\\S+: (Video|Audio): ([^,]+)(?:, ([^,]+))?");
    private static final Pattern FPS = Pattern.compile(" ([0-9.]+) fps");

    private final String _ffmpeg;
    private final File _tempDir;
    private volatile Process _process;

    public FFmpegController2(Context context, File tempDir) throws IOException {
        _ffmpeg = findBinary();
        _tempDir = tempDir;
        if (!_tempDir.exists() && !_tempDir.mkdirs()) {
            throw new IOException("No temp folder " + tempDir);
        }
    }

    private static String findBinary() throws IOException {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File f = new File(dir, "ffmpeg");
            if (f.canExecute()) {
                return f.getAbsolutePath();
            }
        }
        throw new IOException("ffmpeg not found");
    }

    /**
     * Runs ffmpeg with the arguments, hands each output line (split on \r and \n, so progress
     * lines come whole) to the callback and returns the exit value.
     */
    private int execute(List<String> args, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(_ffmpeg);
        cmd.add("-nostdin");
        cmd.addAll(args);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process process = pb.start();
        _process = process;
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (line.length() > 0 && callback != null) {
                    callback.shellOut(line.toString());
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        if (line.length() > 0 && callback != null) {
            callback.shellOut(line.toString());
        }
        int exit = process.waitFor();
        _process = null;
        if (callback != null) {
            callback.processComplete(exit);
        }
        return exit;
    }

    private void run(ShellUtils.ShellCallback callback, String... args) throws IOException, InterruptedException {
        int exit = execute(Arrays.asList(args), callback);
        if (exit != 0) {
            throw new IOException("ffmpeg exited with " + exit);
        }
    }

    /** Stops the command that is running, if any. */
    public void stopProcess() {
        Process process = _process;
        if (process != null) {
            process.destroy();
        }
    }

    /** Fills in duration, codecs, format and frame rate from ffmpeg's report on the file. */
    public Clip getInfo(Clip in) throws IOException, InterruptedException {
        final Clip clip = in;
        execute(Arrays.asList("-hide_banner", "-i", in.path), new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String line) {
                Matcher d = DURATION.matcher(line);
                if (d.find()) {
                    clip.duration = Integer.parseInt(d.group(1)) * 3600 + Integer.parseInt(d.group(2)) * 60 + Double.parseDouble(d.group(3));
                }
                Matcher s = STREAM.matcher(line);
                if (s.find()) {
                    if ("Video".equals(s.group(1)) && clip.videoCodec == null) {
                        clip.videoCodec = s.group(2).trim();
                        clip.format = s.group(3) == null ? null : s.group(3).trim();
                        Matcher f = FPS.matcher(line);
                        if (f.find()) {
                            clip.videoFps = f.group(1);
                        }
                    } else if ("Audio".equals(s.group(1)) && clip.audioCodec == null) {
                        clip.audioCodec = s.group(2).trim();
                    }
                }
            }

            @Override
            public void processComplete(int exitValue) {
            }
        });
        if (clip.duration < 0) {
            throw new IOException("Not a media file: " + in.path);
        }
        return clip;
    }

    private static String seconds(double sec) {
        return String.format(Locale.US, "%.3f", sec);
    }

    /** Cuts each clip to its trimmed part into tempDir/trimmed-k.mp4. */
    public ArrayList<VC> trimFilesMP4Stream(ArrayList<VC> clips, File tempDir, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        ArrayList<VC> out = new ArrayList<>();
        for (int k = 0; k < clips.size(); k++) {
            VC vc = clips.get(k);
            File trimmed = new File(tempDir, "trimmed-" + k + ".mp4");
            trim(vc.getPath(), seconds(vc.getStartTimeSec()), vc.getTrimmedDuration(), trimmed, callback);
            VC result = new VC(vc);
            result.setPath(trimmed.getAbsolutePath());
            out.add(result);
        }
        return out;
    }

    /**
     * Writes the part of the file from start ("HH:MM:SS" or seconds; null for the beginning) for
     * the duration (when positive). The cut is re-encoded so that it starts on the asked second
     * rather than the keyframe before it.
     */
    private void trim(String path, String start, double duration, File out, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList("-y"));
        if (start != null) {
            args.addAll(Arrays.asList("-ss", start));
        }
        args.addAll(Arrays.asList("-i", path));
        if (duration > 0) {
            args.addAll(Arrays.asList("-t", seconds(duration)));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", out.getAbsolutePath()));
        if (execute(args, callback) != 0) {
            throw new IOException("ffmpeg could not trim " + path);
        }
    }

    /** Trims every clip, then joins them into fileOut; returns the trimmed clips. */
    public ArrayList<VC> concatAndTrimFilesMP4Stream(ArrayList<VC> clips, File fileOut, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        ArrayList<VC> trimmed = trimFilesMP4Stream(clips, _tempDir, callback);
        ArrayList<Clip> parts = new ArrayList<>();
        for (VC vc : trimmed) {
            parts.add(new Clip(vc.getPath()));
        }
        concatWithoutEncoding(parts, new Clip(fileOut.getAbsolutePath()), false, callback, null);
        return trimmed;
    }

    /** Joins the clips, each from its start time for its duration where set, into out. */
    public void concatAndTrimFilesMP4Stream(ArrayList<? extends Clip> clips, Clip out, boolean mediaChanged, ShellUtils.ShellCallback callback, OnProgressListener listener) throws IOException, InterruptedException {
        ArrayList<Clip> parts = new ArrayList<>();
        for (int k = 0; k < clips.size(); k++) {
            Clip clip = clips.get(k);
            File part = new File(_tempDir, "part-" + k + ".mp4");
            trim(clip.path, clip.startTime, clip.duration, part, callback);
            parts.add(new Clip(part.getAbsolutePath()));
            if (listener != null) {
                listener.onProgress((k + 1f) / (clips.size() + 1f));
            }
        }
        concatWithoutEncoding(parts, out, mediaChanged, callback, listener);
    }

    /** Joins the clips one after another into out, copying their streams. */
    public void concatWithoutEncoding(ArrayList<? extends Clip> clips, Clip out, boolean mediaChanged, ShellUtils.ShellCallback callback, OnProgressListener listener) throws IOException, InterruptedException {
        File list = new File(_tempDir, "concat-list.txt");
        Writer writer = new FileWriter(list);
        try {
            for (Clip clip : clips) {
                writer.write("file '" + new File(clip.path).getAbsolutePath().replace("'", "'\\''") + "'\n");
            }
        } finally {
            writer.close();
        }
        run(callback, "-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(), "-c", "copy", out.path);
        list.delete();
        if (listener != null) {
            listener.onProgress(1f);
        }
    }

    /** Writes the video's sound to audioOut as AAC. */
    public void extractAudioFromMP4AndEncode_Journey(Clip video, Clip audioOut, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        run(callback, "-y", "-i", video.path, "-vn", "-c:a", "aac", "-b:a", "128k", "-f", "adts", audioOut.path);
    }

    /** The video's picture with the given sound, ending with the shorter of the two. */
    public void replaceAudioInVideo_Journey(Clip video, Clip audio, Clip out, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        run(callback, "-y", "-i", video.path, "-i", audio.path, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-shortest", out.path);
    }

    private boolean hasAudio(File video) throws IOException, InterruptedException {
        return getInfo(new Clip(video.getAbsolutePath())).audioCodec != null;
    }

    /**
     * The music from startSec for the video's length, mixed with the video's own sound when asked
     * and there is one, written as AAC.
     */
    public void encodeMergedAudioVideo(File video, File music, int startSec, boolean mergeOriginalSound, File audioOut, int durationSec, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        String length = seconds(durationSec);
        if (mergeOriginalSound && hasAudio(video)) {
            run(callback, "-y", "-ss", seconds(startSec), "-t", length, "-i", music.getAbsolutePath(),
                    "-i", video.getAbsolutePath(),
                    "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first:dropout_transition=0[a]",
                    "-map", "[a]", "-t", length, "-c:a", "aac", "-f", "adts", audioOut.getAbsolutePath());
        } else {
            run(callback, "-y", "-ss", seconds(startSec), "-t", length, "-i", music.getAbsolutePath(),
                    "-vn", "-c:a", "aac", "-f", "adts", audioOut.getAbsolutePath());
        }
    }

    /** The video's own sound when asked and there is one, else silence of the video's length. */
    public void encodeMergeAudioVideo2(File video, File audioOut, boolean keepOriginalSound, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        if (keepOriginalSound && hasAudio(video)) {
            run(callback, "-y", "-i", video.getAbsolutePath(), "-vn", "-c:a", "aac", "-f", "adts", audioOut.getAbsolutePath());
        } else {
            double length = getInfo(new Clip(video.getAbsolutePath())).duration;
            run(callback, "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", seconds(length),
                    "-c:a", "aac", "-f", "adts", audioOut.getAbsolutePath());
        }
    }

    /** A video of the still image for the length of the given sound. */
    public void encodeImageToSilentVideo(File image, File audio, File out, ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        run(callback, "-y", "-loop", "1", "-i", image.getAbsolutePath(), "-i", audio.getAbsolutePath(),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30", "-c:a", "aac", "-shortest", out.getAbsolutePath());
    }
}
