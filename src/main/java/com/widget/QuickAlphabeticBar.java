/*
 * Splits its height into 27 equal cells, one per letter, and maps the touch's vertical position to
 * a cell. choose holds the highlighted cell from a press until its release, and onDraw paints that
 * cell in its own colour. Touches scroll only when both setListView and setAlphaIndexer have been
 * called. Without them the bar still highlights and calls the listener.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Side bar of letters A to Z and #. Touching a letter scrolls the list to the first row filed
 * under it (from the alpha index) and tells the listener; lifting the finger tells it again.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private ListView listView;
	/**
	 * Maps a letter to a row position in the adapter's data, not counting header views. Letters
	 * missing from it do not scroll the list.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private OnLetterListener listener;
	/**
	 * Index of the pressed cell, or -1 when no finger is down.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setOnLetterListener(OnLetterListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: on a bar 540 pixels high, y = 100 gives 100 / 540 * 27 = 5, the letter F. The
		// clamp keeps a drag above or below the bar on A or #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		String letter = LETTERS[index];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of cell scrolls and notifies, so a finger resting on one letter fires
			// once.
			if (index != choose) {
				choose = index;
				if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(letter)) {
					// Header views come before the data rows, so their count is added to reach the
					// right row.
					listView.setSelection(alphaIndexer.get(letter) + listView.getHeaderViewsCount());
				}
				if (listener != null) {
					listener.onLetterPressed(letter);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (listener != null) {
				// Reports the letter under the finger when it lifts.
				listener.onLetterReleased(letter);
			}
			invalidate();
			break;
		default:
			break;
		}
		// Returning true claims the whole gesture, so the MOVE and UP events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x4C, 0xAF, 0x50) : Color.DKGRAY);
			// Ascent is negative, so subtracting half of descent plus ascent centres the text
			// vertically in its cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	public interface OnLetterListener {
		void onLetterPressed(String s);

		void onLetterReleased(String s);
	}
}
