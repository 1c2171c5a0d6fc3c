package cn.com.belterix.clover;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The device's microphone under Robolectric (a stand-in, registered in robolectric.properties): a
 * recorder that stops writes its output file, a silent AMR clip as long as it recorded (pauses left out).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private String path;
    private long startedAt;
    /** milliseconds recorded before a pause */
    private long recorded;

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
        long millis = recorded + (startedAt < 0 ? 0 : SystemClock.elapsedRealtime() - startedAt);
        // the AMR header, then one "no data" frame for every 20 ms recorded
        byte[] frames = new byte[(int) (millis / 20)];
        Arrays.fill(frames, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(frames);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
