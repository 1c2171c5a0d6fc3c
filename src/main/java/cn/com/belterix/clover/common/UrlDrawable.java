/*
 * A drawable whose reported size comes from its own width and height fields, so a text layout can
 * reserve the picture's room before anything is loaded. Drawing, alpha and colour filter go to the
 * base drawable once there is one; until then nothing is drawn.
 */
package cn.com.belterix.clover.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The placeholder of an HTML picture being loaded from its url: it has the picture's size from
 * the start and draws the loaded picture once it is set as the base drawable.
 */
public class UrlDrawable extends Drawable {

	private String url;
	private int width;
	private int height;
	private Drawable baseDrawable;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBaseDrawable(Drawable baseDrawable) {
		this.baseDrawable = baseDrawable;
		// Bounds are fixed from the current width and height, so set those first. A later setWidth
		// does not resize the base, and a null base throws here.
		baseDrawable.setBounds(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		if (baseDrawable != null) {
			baseDrawable.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha or a colour filter set before the base arrives is dropped, not remembered.
		if (baseDrawable != null) {
			baseDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if (baseDrawable != null) {
			baseDrawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
