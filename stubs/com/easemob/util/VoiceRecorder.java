// Stand-in for the IM SDK's com.easemob.util.VoiceRecorder: records AMR through MediaRecorder into
// the app's files dir and posts the volume level (0..6) to the handler as msg.what.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * A polling thread sends amplitude times 7 over 32768 every 100 ms, so 32767 gives 6, until stop
 * or discard clears the recorder. stopRecoding deletes the file and returns 0 when under one
 * second, or -1011 when stop fails after that.
 */
public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String appKey, String toUser, Context context) {
        if (recorder != null) {
            discardRecording();
        }
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, toUser + System.currentTimeMillis() + ".amr");
        final MediaRecorder r = new MediaRecorder();
        r.setAudioSource(MediaRecorder.AudioSource.MIC);
        r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        r.setOutputFile(file.getAbsolutePath());
        try {
            r.prepare();
        } catch (IOException e) {
            r.release();
            throw new RuntimeException(e);
        }
        r.start();
        recorder = r;
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recorder == r) {
                        handler.sendEmptyMessage(r.getMaxAmplitude() * 7 / 0x8000);
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // recorder released: stop polling
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    /** Length in whole seconds; 0 when too short, -1011 when nothing could be recorded. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        MediaRecorder r = recorder;
        recorder = null;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            r.stop();
        } catch (RuntimeException e) {
            if (seconds > 0) {
                seconds = -1011;
            }
        }
        r.release();
        if (seconds <= 0) {
            file.delete();
        }
        return seconds;
    }

    public void discardRecording() {
        if (recorder != null) {
            MediaRecorder r = recorder;
            recorder = null;
            try {
                r.stop();
            } catch (RuntimeException e) {
                // nothing recorded yet
            }
            r.release();
        }
        if (file != null) {
            file.delete();
        }
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
