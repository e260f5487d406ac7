// Stand-in for the Speex recorder library's SpeexRecorder: records the microphone to the given
// file, as a WAV file (8 kHz, 16-bit mono) instead of Speex. If the microphone cannot be opened,
// silence of the recording's length is written, so the file always exists.
package com.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SpeexRecorder implements Runnable {
    private static final int RATE = 8000;
    private final Object mutex = new Object();
    private final String fileName;
    private volatile boolean isRecording;
    private volatile int maxAmplitude;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setRecording(boolean recording) {
        synchronized (mutex) {
            isRecording = recording;
            if (recording) {
                mutex.notifyAll();
            }
        }
    }

    /** Largest sample value (0..32767) of the latest block recorded. */
    public int getMaxAmplitude() {
        return maxAmplitude;
    }

    /** Waits for setRecording(true), then records until setRecording(false). */
    @Override
    public void run() {
        synchronized (mutex) {
            while (!isRecording) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE * 2));
            record.startRecording();
        } catch (Exception e) {
            Log.w("SpeexRecorder", "microphone unavailable, recording silence", e);
            if (record != null) {
                record.release();
            }
            record = null;
        }
        byte[] buf = new byte[RATE / 5];    // 0.1 s
        long total = 0;
        try (RandomAccessFile out = new RandomAccessFile(fileName, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            while (isRecording) {
                int n = record != null ? record.read(buf, 0, buf.length) : 0;
                if (n <= 0) {
                    Arrays.fill(buf, (byte) 0);
                    n = buf.length;
                }
                int max = 0;
                for (int i = 0; i + 1 < n; i += 2) {
                    max = Math.max(max, Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8))));
                }
                maxAmplitude = max;
                out.write(buf, 0, n);
                total += n;
                // A microphone read blocks until its 0.1 s are in (the 1 s buffer absorbs this
                // pause); without one, the pause paces the silence.
                try {
                    Thread.sleep(record != null ? 50 : 100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            out.seek(0);
            out.write(wavHeader((int) total));
        } catch (IOException e) {
            Log.e("SpeexRecorder", "cannot write " + fileName, e);
        } finally {
            if (record != null) {
                record.stop();
                record.release();
            }
        }
    }

    private static byte[] wavHeader(int dataLen) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        return b.array();
    }
}
