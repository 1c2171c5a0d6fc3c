/*
 * Loads only the thumbnail URL of an item into its ImageView at the param's size, with a round
 * progress bar. A placeholder drawable is shown while loading, on failure and for an empty URI.
 * Each loaded bitmap goes through TestProcessor, which turns fully transparent pixels white,
 * before it is shown.
 */
package cn.com.belterix.clover.common.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RoundProgressBarWidthNumber;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class TestGalleryHelper implements GalleryHelper {

    @Override
    public void showGalleryItem(View itemView, final GalleryParam param) {
        // Views are looked up on every bind; no holder is stored in the tag.
        ImageView displayImage = (ImageView) itemView.findViewById(R.id.picture_view);
        final RoundProgressBarWidthNumber progressBar = (RoundProgressBarWidthNumber) itemView.findViewById(R.id.loading);
        // Positive param dimensions set the decode target, e.g. 0 x 0 falls back to the
        // ImageView's size.
        ImageViewAware imageAware = new ImageViewAware(displayImage){
            public int getWidth() {
                return param.getWidth() > 0 ? param.getWidth() : super.getWidth();
            }

            public int getHeight() {
                return param.getHeight() > 0 ? param.getHeight() : super.getHeight();
            }
        };

        ImageLoader.getInstance().displayImage(param.getThumbUrl(), imageAware,
                testOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Percentage of bytes read, e.g. 512 of 2048 gives 25.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });
    }

    @Override
    public void attachOrginOperView(View orginOperView) {
    }

    /**
     * Per-instance options, built when the helper is created and reused for every bind.
     */
    DisplayImageOptions testOptions = new DisplayImageOptions
            .Builder()
            .showImageOnLoading(R.drawable.half_rect_bg)
            .showImageOnFail(R.drawable.half_rect_bg)
            .showImageForEmptyUri(R.drawable.half_rect_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .postProcessor(new TestProcessor())
            .build();

    /**
     * Rebuilds the bitmap without an alpha channel, reading every pixel through getPixel.
     */
    public static class TestProcessor implements BitmapProcessor {
        @Override
        public Bitmap process(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Row-major buffer: the pixel at x = j, y = i lands at index i*w + j, which the
            // running count reproduces; a 3 x 2 bitmap fills indexes 0 to 5.
            int colors[] = new int[w*h];

            int count = 0;
            for (int i=0; i<h; i++) {
                for (int j=0; j<w; j++) {
                    int color = bitmap.getPixel(j, i);
                    // 0 is fully transparent black in ARGB. It becomes opaque white so it does not
                    // render as black once RGB_565 drops the alpha.
                    if (color == 0) {
                        color = 0xFFFFFFFF;
                    }
                    colors[count] = color;
                    count ++;
                }
            }
            // Builds a new RGB_565 bitmap from the buffer; the input bitmap is only read.
            return Bitmap.createBitmap(colors, w, h, Bitmap.Config.RGB_565);
        }


    }
}
