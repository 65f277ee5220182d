package com.bridaren.capture.cheapsound;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * A sound file read only far enough to draw its waveform: for an MP3, the frame headers and each
 * frame's gain from its Layer III side information, without decoding any audio.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private static final int[][] BITRATES_KBPS = {
            // MPEG-1 Layer III
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            // MPEG-2 and 2.5 Layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, // MPEG-2.5
            {0, 0, 0},
            {22050, 24000, 16000}, // MPEG-2
            {44100, 48000, 32000}}; // MPEG-1

    private int _numFrames;
    private int[] _frameGains = new int[0];
    private int _sampleRate;
    private int _samplesPerFrame;

    /** Reads the file, or gives null for a type it can't read. */
    public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("No file " + path);
        }
        if (!path.toLowerCase(Locale.US).endsWith(".mp3")) {
            return null;
        }
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readMp3(file, listener);
        return soundFile.getNumFrames() > 0 ? soundFile : null;
    }

    public int getNumFrames() {
        return _numFrames;
    }

    public int[] getFrameGains() {
        return _frameGains;
    }

    public int getSamplesPerFrame() {
        return _samplesPerFrame;
    }

    public int getSampleRate() {
        return _sampleRate;
    }

    private void readMp3(File file, ProgressListener listener) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int[] gains = new int[Math.max(16, data.length / 100)];
        int count = 0;
        while (pos + 4 <= data.length) {
            int h = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
            int version = (h >>> 19) & 3;
            int layer = (h >>> 17) & 3;
            int bitrateIndex = (h >>> 12) & 15;
            int rateIndex = (h >>> 10) & 3;
            if ((h >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++; // not a Layer III frame header: look further
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = SAMPLE_RATES[version][rateIndex];
            int bitrate = BITRATES_KBPS[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
            int padding = (h >>> 9) & 1;
            int frameLength = (mpeg1 ? 144 : 72) * bitrate / sampleRate + padding;
            if (pos + frameLength > data.length) {
                break;
            }
            boolean crc = ((h >>> 16) & 1) == 0;
            boolean mono = ((h >>> 6) & 3) == 3;
            if (count == gains.length) {
                int[] grown = new int[gains.length * 2];
                System.arraycopy(gains, 0, grown, 0, count);
                gains = grown;
            }
            gains[count++] = frameGain(data, pos + 4 + (crc ? 2 : 0), mpeg1, mono);
            _sampleRate = sampleRate;
            _samplesPerFrame = mpeg1 ? 1152 : 576;
            pos += frameLength;
            if (listener != null && !listener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
        _numFrames = count;
        _frameGains = new int[count];
        System.arraycopy(gains, 0, _frameGains, 0, count);
    }

    /** The largest global_gain of the frame's granules and channels. */
    private static int frameGain(byte[] data, int sideInfo, boolean mpeg1, boolean mono) {
        BitReader bits = new BitReader(data, sideInfo);
        int channels = mono ? 1 : 2;
        int granules = mpeg1 ? 2 : 1;
        if (mpeg1) {
            bits.skip(9 + (mono ? 5 : 3) + 4 * channels); // main_data_begin, private bits, scfsi
        } else {
            bits.skip(8 + (mono ? 1 : 2)); // main_data_begin, private bits
        }
        int gain = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                bits.skip(12 + 9); // part2_3_length, big_values
                gain = Math.max(gain, bits.read(8));
                // the rest of the granule's side information
                bits.skip(mpeg1 ? 4 + 1 + 22 + 1 + 1 + 1 : 9 + 1 + 22 + 1 + 1);
            }
        }
        return gain;
    }

    private static class BitReader {
        private final byte[] _data;
        private int _bit;

        BitReader(byte[] data, int offset) {
            _data = data;
            _bit = offset * 8;
        }

        void skip(int n) {
            _bit += n;
        }

        int read(int n) {
            int value = 0;
            for (int i = 0; i < n; i++, _bit++) {
                int b = _bit / 8 < _data.length ? _data[_bit / 8] & 0xff : 0;
                value = (value << 1) | ((b >> (7 - _bit % 8)) & 1);
            }
            return value;
        }
    }
}
