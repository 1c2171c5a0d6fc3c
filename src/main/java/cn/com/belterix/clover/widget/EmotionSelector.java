/*
 * Binds to a panel already in the activity's layout, so onCreate must run after the content view
 * is set and before show, hide or any tap. It loads two resource arrays indexed alike, names and
 * icons, and builds a seven-column grid of emoticons, then blanks, then one delete cell. Taps go
 * to the single listener and are dropped while none is set.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

/**
 * Emoticon panel of a compose page (layout widget_emotion_selector, included in the page). A
 * picked emoticon comes as its "[name]" text with the picture laid over it; the last cell
 * deletes; the cells between are blank.
 */
public class EmotionSelector {

	private static final int COLUMNS = 7;

	private Activity activity;
	private View panel;
	/**
	 * Parallel to icons, so tags[i] names the picture in icons[i]. getView reads icons at every
	 * index below tags.length, so icons must be at least that long.
	 */
	private String[] tags;
	private int[] icons;
	private EmotionActionListener listener;

	public EmotionSelector(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		panel = activity.findViewById(R.id.widget_emotion_selector);
		tags = activity.getResources().getStringArray(R.array.widget_emotion_tags);
		TypedArray array = activity.getResources().obtainTypedArray(R.array.widget_emotion_icons);
		icons = new int[array.length()];
		for (int i = 0; i < icons.length; i++) {
			// A missing resource gives 0.
			icons[i] = array.getResourceId(i, 0);
		}
		// The ids are copied into icons first, because the TypedArray must not be used after
		// recycle.
		array.recycle();
		// emoticons, then blanks up to the end of a row, the last cell being delete
		final int cells = (tags.length / COLUMNS + 1) * COLUMNS;
		// With 20 tags, cells = (2 + 1) * 7 = 21: cells 0 to 19 are emoticons and cell 20 is
		// delete. With 21 tags a whole extra row is added, so cells = 28, cells 21 to 26 are blank
		// and 27 is delete.
		GridView grid = (GridView) panel.findViewById(R.id.widget_emotion_grid);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return cells;
			}

			@Override
			public Object getItem(int position) {
				return position < tags.length ? tags[position] : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = (ImageView) LayoutInflater.from(activity).inflate(R.layout.widget_emotion_item, parent, false);
				if (position < tags.length) {
					cell.setImageResource(icons[position]);
				} else if (position == cells - 1) {
					cell.setImageResource(R.drawable.widget_emotion_delete);
				}
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				if (position < tags.length) {
					listener.onEmotionSelect(toSpan(position));
				} else if (position == cells - 1) {
					listener.onEmotionDelete();
				} else {
					listener.onBlankEmotionSelect();
				}
			}
		});
	}

	private SpannableString toSpan(int index) {
		String text = "[" + tags[index] + "]";
		Drawable drawable = activity.getResources().getDrawable(icons[index]);
		// 20 dp in pixels; at density 2.0 the picture is 40 px square.
		int size = (int) (20 * activity.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		SpannableString span = new SpannableString(text);
		// The span covers the whole "[name]" text, so it shows as the picture while the name stays
		// in the string.
		span.setSpan(new ImageSpan(drawable), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public void setEmotionActionListener(EmotionActionListener l) {
		listener = l;
	}

	public void show() {
		panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		panel.setVisibility(View.GONE);
	}

	public interface EmotionActionListener {
		void onEmotionSelect(SpannableString emotion);

		void onBlankEmotionSelect();

		void onEmotionDelete();
	}
}
