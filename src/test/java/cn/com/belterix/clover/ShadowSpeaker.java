package cn.com.belterix.clover;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The device's speaker under Robolectric (a stand-in, registered in robolectric.properties): it
 * plays a file as long as the AMR clip in it lasts, one 20 ms frame a byte after the header, as
 * ShadowMicrophone records them.
 */
@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        File clip = new File(path);
        if (clip.isFile()) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) Math.max(0, clip.length() - 6) * 20, 0));
        }
        super.setDataSource(path);
    }
}
