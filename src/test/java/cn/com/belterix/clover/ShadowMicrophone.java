/*
 * Replaces MediaRecorder so that a stopped recording leaves a real file the app can upload and
 * play. It measures recording time with SystemClock, adding up the stretches between start or
 * resume and pause. On stop it writes the AMR header followed by one byte per 20 ms. A recorder
 * given a video source also registers width, height, duration and one frame with the media
 * retriever's shadow under the output path.
 */
package cn.com.belterix.clover;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The device's microphone and camera under Robolectric (a stand-in, registered in
 * robolectric.properties): a recorder that stops writes its output file, a silent AMR clip as long
 * as it recorded (pauses left out); a video recording also gets its size, duration and a middle
 * frame (one colour), which the media retriever gives for the file.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /**
     * Set by setOutputFile; stop writes the clip here.
     */
    private String path;
    /**
     * Time of the last start or resume, or -1 while paused.
     */
    private long startedAt;
    /** milliseconds recorded before a pause */
    private long recorded;
    /**
     * Set once a video source is given; makes stop add the video metadata.
     */
    private boolean video;

    @Override
    @Implementation
    protected void setVideoSource(int source) {
        super.setVideoSource(source);
        video = true;
    }

    @Override
    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void pause() {
        // Adds the stretch since the last start or resume to recorded; -1 then marks that nothing
        // is running.
        recorded += SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
    }

    @Implementation
    protected void resume() {
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Example: 3000 ms, a pause, then 2000 ms more gives 5000 ms, so 250 frame bytes follow
        // the 6-byte header. If stopped while paused, only recorded counts.
        long millis = recorded + (startedAt < 0 ? 0 : SystemClock.elapsedRealtime() - startedAt);
        // the AMR header, then one "no data" frame for every 20 ms recorded
        byte[] frames = new byte[(int) (millis / 20)];
        Arrays.fill(frames, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        } catch (IOException e) {
            // stop declares no IOException, so a write failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        if (video) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            // Duration is in milliseconds, but the frame time below is in microseconds, so millis
            // * 1000 / 2 is the middle: 2,500,000 µs for a 5000 ms clip.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(30, 136, 229));
            ShadowMediaMetadataRetriever.addFrame(path, millis * 1000 / 2, frame);
        }
    }
}
