/*
 * Lets the image loader deliver a downloaded image into a placeholder drawable inside a TextView's
 * HTML text rather than into the view itself. Size and identity come from the weakly held
 * UrlDrawable while it is alive, falling back to the view's. Once an image arrives, it becomes the
 * drawable's base, its bounds are set to the drawable's size and the TextView is redrawn.
 */
package cn.com.belterix.clover.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.lang.ref.WeakReference;

public class HtmlDrawableAware extends ViewAware {
	protected final static int LIMIT_SIZE = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.html_image_default_size);
	
	protected final WeakReference<UrlDrawable> drawableRef;

	public HtmlDrawableAware(UrlDrawable imageDrawable, TextView imageView) {
		// false turns off checking the view's actual size, so the sizes reported below are what
		// the loader uses.
		super(imageView, false);
		drawableRef = new WeakReference<UrlDrawable>(imageDrawable);
	}

	@Override
	public int getWidth() {
		return drawableRef.get() != null ? 
				drawableRef.get().getWidth() : super.getWidth();
	}

	@Override
	public int getHeight() {
		return drawableRef.get() != null ? 
				drawableRef.get().getHeight() : super.getHeight();
	}

	@Override
	public int getId() {
		// Each drawable's hash becomes the id, so several images in one TextView count as separate
		// load targets.
		return drawableRef.get() != null ? 
				drawableRef.get().hashCode() : super.hashCode(); 
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		UrlDrawable htmlDrawable = drawableRef.get();
		if (htmlDrawable != null) {
			htmlDrawable.setBaseDrawable(drawable);
			int width = htmlDrawable.getWidth();
			int height = htmlDrawable.getHeight();
			htmlDrawable.setBounds(0, 0, width, height);
			view.invalidate();
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		UrlDrawable htmlDrawable = drawableRef.get();
		// If the drawable has been collected, the loaded bitmap is simply dropped.
		if (htmlDrawable != null) {
			htmlDrawable.setBaseDrawable(bd);
			int width = htmlDrawable.getWidth();
			int height = htmlDrawable.getHeight();
			htmlDrawable.setBounds(0, 0, width, height);
			view.invalidate();
		}

	}

}
