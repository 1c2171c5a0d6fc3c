package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn over it, placed left, centred or right.
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private int gravity = Gravity.CENTER;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setText(String text, int gravity) {
		this.text = text;
		this.gravity = gravity;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.getTextBounds(text, 0, text.length(), bounds);
		int x;
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			x = getPaddingLeft();
			break;
		case Gravity.RIGHT:
			x = getWidth() - getPaddingRight() - bounds.width();
			break;
		default:
			x = (getWidth() - bounds.width()) / 2;
			break;
		}
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint);
	}
}
