/*
 * Replaces MediaPlayer's data sources so that each clip gets a playing time from its size. Every
 * byte after the 6-byte header counts as 20 ms, matching the layout ShadowMicrophone writes. Local
 * files are measured directly, and http or https addresses are downloaded once to count their
 * bytes. Robolectric's player then plays for that long.
 */
package cn.com.belterix.clover;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The device's speaker under Robolectric (a stand-in, registered in robolectric.properties): it
 * plays a file, or what it streams from a web address, as long as the AMR clip in it lasts, one
 * 20 ms frame a byte after the header, as ShadowMicrophone records them.
 */
@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        File clip = new File(path);
        if (clip.isFile()) {
            // A 256-byte file lasts (256 - 6) * 20 = 5000 ms, and max keeps a file shorter than
            // the header at 0. Paths that are not files get no media info.
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) Math.max(0, clip.length() - 6) * 20, 0));
        }
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) throws IOException {
        if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            long length = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new URL(uri.toString()).openStream()) {
                // Reads to the end only to count bytes; the content itself is discarded.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    length += n;
                }
            }
            // Same rule as for files; other schemes reach super without any media info.
            addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo((int) Math.max(0, length - 6) * 20, 0));
        }
        super.setDataSource(context, uri);
    }
}
