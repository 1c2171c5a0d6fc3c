/*
 * Builds a vertical list of option inputs. init inflates notice_repeat_list, wires the addOption
 * view and, 100 ms later, walks up the parents to find an enclosing ScrollView. Clicking addOption
 * appends an option_stub row with a numbered hint and scrolls to the bottom when a ScrollView was
 * found; any other click this class handles removes the clicked view's parent and renumbers the
 * hints. getOptionList collects non-blank texts from every child after the first.
 */
package com.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布通知重复列表
 */
public class NoticeRepeatList extends LinearLayout implements View.OnClickListener {

	public NoticeRepeatList(Context context) {
		super(context);
		init();
	}
	
	public NoticeRepeatList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NoticeRepeatList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		View.inflate(getContext(), R.layout.notice_repeat_list, this);
		
		findViewById(R.id.addOption).setOnClickListener(this);
		
		// Delayed because the view has no parent yet while being constructed; if none is a
		// ScrollView, scrollView stays null and added rows cause no scrolling.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View view = (View) getParent();
				while(view!=null) {
					if(view instanceof ScrollView) {
						scrollView = (ScrollView) view;
						break;
					}
					view = (View) view.getParent();
				}
			}
		}, 100);
	}
	
	ScrollView scrollView;
	
	public List<String> getOptionList() {
		List<String> optionList = new ArrayList<String>();
		// Starts at 1, so child 0 is never read as an option.
		for(int i=1; i<getChildCount(); i++) {
			EditText child = null;
			View childview = getChildAt(i);
			if(childview!=null&&childview instanceof EditText) {
				child = (EditText) childview;
				if(TextUtils.isEmpty(child.getText())) {
					continue;
				}
			}
			else if(childview!=null&&childview instanceof RelativeLayout) {
				child = (EditText) getChildAt(i).findViewById(R.id.option_edit);
				if(TextUtils.isEmpty(child.getText())) {
					continue;
				}
			}
			if(child!=null)
				optionList.add(child.getText().toString());
		}
		return optionList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addOption:	//添加选项
			addChildOption();
			break;
		default:				//删除
			// Removes the delete image's parent, so the image must be a direct child of the row's
			// root.
			View view = (View) v.getParent();
			removeView(view);
			refreshView();
			break;
		}
	}
	
	private void addChildOption() {
		View view = View.inflate(getContext(), R.layout.option_stub, null);
		EditText editText = (EditText) view.findViewById(R.id.option_edit);
		ImageView delete = (ImageView) view.findViewById(R.id.option_img);
		delete.setOnClickListener(this);
		// lastIndex is incremented first, so the first row added from the start gets hint number
		// 3.
		editText.setHint(getContext().getString(R.string.option,++lastIndex));
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		editText.setMaxLines(2);
		editText.requestFocus();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		addView(view);
		if(scrollView!=null)
			this.postDelayed(scrollTask, 100);
	}
	
	Runnable scrollTask = new Runnable() {
		
		@Override
		public void run() {
			// Scrolls by content height minus viewport height so the new row at the bottom is
			// visible.
			scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight()-scrollView.getHeight());
		}
	};
	
	int lastIndex = 2;
	
	private void refreshView() {
		// Renumbers from child 2 and only changes hints of empty fields; afterwards lastIndex
		// equals the child count, so the next added row's hint is child count plus one.
		lastIndex = 2;
		EditText child;
		for(int i=lastIndex; i<getChildCount(); i++) {
			child = (EditText) getChildAt(i).findViewById(R.id.option_edit);
			if(child!=null&&TextUtils.isEmpty(child.getText()))
				child.setHint(getContext().getString(R.string.option,lastIndex));
			lastIndex++;
		}
		// With exactly three children the count resets to 2, so the next row again gets hint 3.
		if(getChildCount()==3) {
			lastIndex = 2;
		}
		// Moves focus to the last row, looking up option_edit when that row is a LinearLayout.
		View view = getChildAt(getChildCount()-1);
		if(view!=null) {
			if(view instanceof EditText)
				view.requestFocus();
			else if(view instanceof LinearLayout)
				view.findViewById(R.id.option_edit).requestFocus();
		}
	}
	
}
