/*
 * Turns contact mentions in an EditText into colored tokens drawn as images. An input filter opens
 * a contact picker whenever a single @ or full-width ＠ is inserted. goAt sends the picker the ids
 * of mentions still present in the text. doCallback reads the picked ids and names, inserts "@name
 * " at the cursor, and rebuilds the text so every accumulated name is drawn by a TextDrawable
 * span. idNameMap, nameStr and the spans in the text are the state that links these steps.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.GroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtHelper {
	private final static int AT_COLOR = Color.parseColor("#2087F8");
	/**
	 * Two density-independent pixels, used both to make the token text smaller than the EditText's
	 * text and as the padding above and below each token bitmap.
	 */
	private final static int OFFSET = UIhelper.dpToPx(2);

	private String selectedIds;
	private String nameStr;
	private EditText mEditText;
	private String lastName;
	private Activity context;
	private Rect tempRect;
	private Paint paint;
	/**
	 * Maps each picked contact id to the name token it was inserted as; goAt matches these tokens
	 * against the live span texts to find which ids are still mentioned.
	 */
	private Map<String, String> idNameMap = new HashMap<String, String>();

	/**
	 * 为EditText添加@功能
	 * @param edit
	 */
	public AtHelper(Activity context, EditText edit) {
		this.mEditText = edit;
		this.context = context;
		// setFilters replaces any filters already on the EditText, so only this mention filter is
		// active. The filter fires only when the inserted text is exactly one @ character. It
		// returns the source unchanged, so the @ still appears before the picker opens.
		this.mEditText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
					goAt();
				}
				return source;
			}
		} });
	}
	
	public AtHelper(Activity context, EditText edit, final InputFilter filter) {
		this.mEditText = edit;
		this.context = context;
		// Same mention filter, followed by the caller's filter; the mention check sees the
		// inserted text before the caller's filter runs.
		this.mEditText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
					goAt();
				}
				return source;
			}
		}, filter});
	}
	
	public void goAt() {
		StringBuilder tmp = new StringBuilder();
		CharSequence content = mEditText.getText();
		List<String> nameList = new ArrayList<String>();
		// Names come from the TextDrawable spans still in the text, so a mention the user has
		// deleted no longer counts.
		if(!TextUtils.isEmpty(content)){
			Spannable s = (Spannable) content;
			TextDrawable[] spans = s.getSpans(0, content.length(), TextDrawable.class);
	        if(spans != null){
	        	for(TextDrawable span : spans){
	                nameList.add(span.text);
        		}
	        }
		}
		// Builds a space-separated id list; for example, ids 7 and 9 with both tokens present give
		// "7 9 ", in the map's iteration order.
		for(Map.Entry<String, String> entry : idNameMap.entrySet()){
			if(nameList.contains(entry.getValue())){
				tmp.append(entry.getKey()).append(" ");
			}
		}
		Intent intent = new Intent(context, GroupView.class);
		intent.putExtra("selected", tmp.toString());
		// Request code 2 identifies this picker result; doCallback reads the returned Intent's
		// extras.
		context.startActivityForResult(intent, 2);
	}
	
	/**
	 * 处理选择联系人后返回的数据，插入@名称
	 * @param data { key_contact_id | key_contact_name}
	 */
	public void doCallback(Intent data) {
		String tmpCidStr = data.getStringExtra("key_contact_id");
		
		// Without picked ids nothing is inserted and no state changes.
		if(TextUtils.isEmpty(tmpCidStr)) {
			return;
		}
		// A single contact with id "7" and name "Ann" gives "@Ann "; splitting on spaces drops the
		// trailing empty part, so the map gets 7 → "@Ann". Ids and names are paired by position,
		// and any id beyond the number of name parts is skipped.
		String tmpNameStr = "@" + data.getStringExtra("key_contact_name") + " ";
		String[] tmpCids = tmpCidStr.split(" ");
		String[] tmpNames = tmpNameStr.split(" ");
		if(tmpCids.length > 0){
			for(int i = 0; i < tmpCids.length; i ++){
				if(tmpNames.length > i){
					idNameMap.put(tmpCids[i], tmpNames[i]);
				}
			}
		}
		
		// selectedIds and nameStr accumulate across calls; nameStr keeps one space after each
		// token, which setAtImageSpan splits on.
		if(null == selectedIds) {
			selectedIds = tmpCidStr;
		} else {
			selectedIds += tmpCidStr;
		}
		if(null == nameStr) {
			nameStr = tmpNameStr;
		} else {
			nameStr += tmpNameStr;
		}
		lastName = tmpNameStr;
		
		// Inserts at the start of the selection, so any selected text stays and the token goes
		// before it.
		int curIndex = mEditText.getSelectionStart();
		mEditText.getText().insert(curIndex, lastName);
		
		// The extra defaults to false, and in that case the character before the cursor is
		// removed.
		boolean isAtAction = data.getBooleanExtra("isAtAction", false);
		// remove the character just before the inserted name (the typed '@')
		if(curIndex >= 1 && !isAtAction) {
			mEditText.getText().replace(curIndex - 1, curIndex, "");
		}
		setAtImageSpan(nameStr);
	}
	
    private void setAtImageSpan(String nameStr) {
    	// Converting to String drops every existing span, so all tokens are spanned again from
    	// nameStr on each call.
    	String content = String.valueOf(mEditText.getText());
    	// if endsWith @ we should remove it 
		if (content.endsWith("@")||content.endsWith("＠")) {
			content = content.substring(0, content.length() - 1);
		}
		String tmp = content;
    	SpannableString ss = new SpannableString(tmp);
		if (nameStr != null) {
			String[] names = nameStr.split(" ");
			if (names.length > 0) {
				for (String name : names) {
					if (name != null && name.trim().length() > 0) {
						Bitmap bmp = getNameBitmap(name);
						// indexOf finds only the first occurrence, so each token marks only its
						// first place in the text.
						if (tmp.contains(name)
								&& tmp.indexOf(name) + name.length() <= tmp
										.length()) {
							ss.setSpan(new TextDrawable(bmp,name), tmp.indexOf(name),
									tmp.indexOf(name) + name.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			
		}
		// setTextKeepState replaces the text but keeps the cursor and selection state.
		mEditText.setTextKeepState(ss);
	}

    /**
     * Draws its token as a bitmap in place of the characters, and keeps the token text so goAt can
     * read the mentions back out of the EditText.
     */
    private class TextDrawable extends DynamicDrawableSpan{
    	Bitmap bitmap;
    	String text;
		public TextDrawable(Bitmap bitmap,String text) {
			super(ALIGN_BASELINE);
			this.bitmap = bitmap;
			this.text = text;
		}

		@Override
		public Drawable getDrawable() {
			// Creates a new drawable on each call, sized to the bitmap's own pixels.
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return drawable;
		}

    }
    
	private Bitmap getNameBitmap(String name) {
		String s = "" + name;
		// The Paint is created only once, so its text size is fixed from the EditText's size when
		// the first token is drawn.
		if (paint == null) {
			paint = new Paint();
			paint.setColor(AT_COLOR);
			paint.setAntiAlias(true);
			paint.setTextSize(mEditText.getTextSize() - OFFSET);
			tempRect = new Rect();
		}
		paint.getTextBounds(s, 0, s.length(), tempRect);
		// The width is the text's advance width; the height is the tight glyph bounds plus OFFSET
		// above and below.
		int width = (int) paint.measureText(s);
		Bitmap bmp = Bitmap.createBitmap(width, tempRect.height() + OFFSET * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Centers the text vertically: for height 40, ascent −30 and descent 8, the baseline is 20
		// + (30 − 8) / 2 = 31.
		int baseY = (int) (canvas.getHeight() / 2 + (Math.abs(paint.ascent())
				- Math.abs(paint.descent())) / 2);
		canvas.drawText(s, tempRect.left, baseY, paint);
		return bmp;
	}
}
