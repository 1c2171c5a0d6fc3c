package cn.com.belterix.clover.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Reads and writes pictures in the image loader's disk cache by key.
 */
public class DiskCacheProxy {

    public static final Singleton<DiskCacheProxy> sInstance = new Singleton<DiskCacheProxy>() {
        @Override
        protected DiskCacheProxy create() {
            return new DiskCacheProxy();
        }
    };

    private DiskCacheProxy() {
    }

    /**
     * The cached file of the key, or null when there is none.
     */
    public File get(String key) {
        File file = ImageLoader.getInstance().getDiskCache().get(key);
        return file != null && file.exists() ? file : null;
    }

    public boolean save(String key, Bitmap bitmap) throws IOException {
        return ImageLoader.getInstance().getDiskCache().save(key, bitmap);
    }
}
