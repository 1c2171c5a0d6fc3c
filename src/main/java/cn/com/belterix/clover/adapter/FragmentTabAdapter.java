/*
 * Runs a tab bar: each child of the LinearLayout is a FrameLayout whose first child is a Button,
 * and tapping it shows the fragment at the same list position. The constructor clears the fragment
 * manager's list and adds the first fragment. It then fills the icon tables by version and role,
 * titles the buttons, and makes this object every button's click handler. onClick reports a repeat
 * tap on the current tab, forwards the JXT teacher's third slot to the listener alone, or switches
 * fragments with show/hide transactions and recolours the buttons. toPage goes through the same
 * path by clicking a button in code.
 */
package cn.com.belterix.clover.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.CollectionUtils;

import java.util.List;

public class FragmentTabAdapter implements View.OnClickListener {
	
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private LinearLayout linearGroup; // index的按钮
	private int fragmentContentId; // Activity中所要被替换的区域的id
	private int currentTab; // 当前Tab页面索引
	private FragmentManager fm;
	private FragmentActivity fragmentActivity;
	private boolean isTeacher;
	/**
	 * Indexed by tab position, so they cover positions 0 to 4 only.
	 */
	private int[] drawablegreenIcons = new int[5];
	private int[] drawableblackIcons = new int[5];
	
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	
	public interface OnRgsExtraCheckedChangedListener{
		public void OnRgsExtraCheckedChanged(LinearLayout group, int checkedId, int index);
		public void onPreChecked(int preCheck);
	}
	
	// 初始化数据
	public FragmentTabAdapter(FragmentActivity fragmentActivity, 
			List<Fragment> fragments, int fragmentContentId,
			android.widget.LinearLayout group) {
		this.fragments = fragments;
		this.linearGroup = group;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.fm = fragmentActivity.getSupportFragmentManager();
		// 清除缓存
		if(!CollectionUtils.isEmpty(fm.getFragments())){
			fm.getFragments().clear();
		}
		// 默认显示第一页
		FragmentTransaction ft = fm.beginTransaction();
		// The first fragment is added without a show/hide pass, matching currentTab and curIndex,
		// which both start at 0.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commitAllowingStateLoss();
		
		isTeacher = AppContext.getInstance().getHost().isTeacher();
		initResources();
		// In the JXT version the third FrameLayout holds two buttons: teachers drop the second,
		// and parents drop the first, so the second moves to position 0 and is titled by role.
		// Whatever sits at position 0 afterwards gets the click listener.
		for (int i = 0; i < linearGroup.getChildCount(); i++) {
			FrameLayout thisLayout = (FrameLayout) linearGroup.getChildAt(i);
			if(i==2 && Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				if(isTeacher) {
					thisLayout.removeViewAt(1);
				} else {
					thisLayout.removeViewAt(0);
					changeTitleByRole(i, (Button) thisLayout.getChildAt(0));
				}
			} else {
				changeTitleByRole(i, (Button) thisLayout.getChildAt(0));
			}
			thisLayout.getChildAt(0).setOnClickListener(this);
		}
	}

	private void initResources() {
		// In the JXT teacher table the selected icon at position 2 is 0. It is never read, because
		// that slot never takes the switching branch of onClick and changeTitleByRole has no case
		// for it.
		if(Constants.SCHOOL_TYPE != CustomVersion.JXT) {
			drawablegreenIcons[0] = R.drawable.ic_interaction_c;
			drawablegreenIcons[1] = R.drawable.ic_classroom_c;
			drawablegreenIcons[2] = R.drawable.ic_app_c;
			drawablegreenIcons[3] = R.drawable.ic_tab_contact_c;
			drawablegreenIcons[4] = R.drawable.ic_me_c;
			drawableblackIcons[0] = R.drawable.ic_interaction_n;
			drawableblackIcons[1] = R.drawable.ic_classroom_n;
			drawableblackIcons[2] = R.drawable.ic_app_n;
			drawableblackIcons[3] = R.drawable.ic_tab_contact_n;
			drawableblackIcons[4] = R.drawable.ic_me_n;
			
		} else if(isTeacher) {
			drawablegreenIcons[0] = R.drawable.ic_interaction_c;
			drawablegreenIcons[1] = R.drawable.ic_classroom_c;
			drawablegreenIcons[2] = 0;
			drawablegreenIcons[3] = R.drawable.ic_tab_contact_c;
			drawablegreenIcons[4] = R.drawable.ic_me_c;
			drawableblackIcons[0] = R.drawable.ic_interaction_n;
			drawableblackIcons[1] = R.drawable.ic_classroom_n;
			drawableblackIcons[2] = R.drawable.ic_app_n;
			drawableblackIcons[3] = R.drawable.ic_tab_contact_n;
			drawableblackIcons[4] = R.drawable.ic_me_n;
		} else {
			// 家长版
			drawablegreenIcons[0] = R.drawable.ic_classroom_c;
			drawablegreenIcons[1] = R.drawable.ic_interaction_c;
			drawablegreenIcons[2] = R.drawable.ic_app_c;
			drawablegreenIcons[3] = R.drawable.ic_app_c;
			drawablegreenIcons[4] = R.drawable.ic_me_c;
			drawableblackIcons[0] = R.drawable.ic_classroom_n;
			drawableblackIcons[1] = R.drawable.ic_interaction_n;
			drawableblackIcons[2] = R.drawable.ic_app_n;
			drawableblackIcons[3] = R.drawable.ic_app_n;
			drawableblackIcons[4] = R.drawable.ic_me_n;
		}
	}
	
	/**
	 * Outside JXT only position 1 is retitled: role types 4 and 6 get st_classroom, 5 gets
	 * pa_classroom, and any other type keeps the layout's text. In JXT, position 0 is drawn
	 * selected and the rest unselected, matching the first fragment shown.
	 */
	private void changeTitleByRole(int i, Button btn) {
		int role = AppContext.getInstance().getHost().getType();
		if(Constants.SCHOOL_TYPE != CustomVersion.JXT) {
			if(i == 1) {
				switch (role) {
				case 4:
					btn.setText(R.string.st_classroom);
					break;
				case 6:
					btn.setText(R.string.st_classroom);
					break;
				case 5:
					btn.setText(R.string.pa_classroom);
					break;
				}
			}
		} else if(isTeacher) {
			switch (i) {
			case 0:
				btn.setText(R.string.view_conversation_title);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawablegreenIcons[i], 0, 0);
				break;
			case 1:
				btn.setText(R.string.view_title_class_ring);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			case 3:
				btn.setText(R.string.widget_apps);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			case 4:
				btn.setText(R.string.widget_footer_my);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			}
		} else {
			switch (i) {
			case 0:
				btn.setText(R.string.view_title_class_ring);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawablegreenIcons[i], 0, 0);
				break;
			case 1:
				btn.setText(R.string.view_conversation_title);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			case 2:
				btn.setText(R.string.appliction_homework);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			case 3:
				btn.setText(R.string.widget_apps);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			case 4:
				btn.setText(R.string.widget_footer_my);
				btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableblackIcons[i], 0, 0);
				break;
			}
		}
	}

	/**
	 * 跳转至指定Tab
	 * @param index Tab的index <br>
	 * 从0开始，左到右
	 */
	@SuppressLint("NewApi")
	public void toPage(int index) {
		// Index must be a valid child position, since getChildAt returns null outside the range
		// and the result is dereferenced. callOnClick then runs onClick like a user tap.
		Button bt = (Button) ((FrameLayout)linearGroup.getChildAt(index)).getChildAt(0);
		if(bt != null){
			bt.callOnClick();
		}
	}
	
	public interface OnDoubleClickLister {
		void onDoubleClick(View v, int index);
	}
	
	OnDoubleClickLister doubleClick;
	public void setDoubleClickListener(OnDoubleClickLister doubleClick) {
		this.doubleClick = doubleClick;
	}

	int curIndex = 0;
	@Override
	public void onClick(View v) {
		// 再次点击当前tab
		if(currentTab < 5 && curIndex>= 0 && curIndex < linearGroup.getChildCount()) {
			FrameLayout group = (FrameLayout) linearGroup.getChildAt(curIndex);
			if(group.getChildAt(0).getId() == v.getId()) {
				if(doubleClick!=null) {
					doubleClick.onDoubleClick(v, curIndex);
				}
				return;
			}
		}
		for (int i = 0; i < linearGroup.getChildCount(); i++) {
			FrameLayout group = (FrameLayout) linearGroup.getChildAt(i);
			if (group.getChildAt(0).getId() == v.getId()) {
				// This slot opens no fragment: the listener is told and the loop stops, so
				// curIndex and currentTab keep their values.
				if(i==2&&isTeacher&&Constants.SCHOOL_TYPE == CustomVersion.JXT) {
					// 作业
					if (onRgsExtraCheckedChangedListener != null) {
						onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(linearGroup, v.getId(), i);
					}
					break;
				} else {
					curIndex = i;
					Fragment fragment = fragments.get(i);
					FragmentTransaction ft = obtainFragmentTransaction(i);

					// The old fragment's onPause is called directly, then onPreChecked runs, then
					// the target is resumed directly or queued for adding. showTab commits its
					// show/hide transactions before this transaction, which holds only the add.
					getCurrentFragment().onPause(); // 暂停当前tab
					
					if(onRgsExtraCheckedChangedListener != null){
						onRgsExtraCheckedChangedListener.onPreChecked(v.getId());
					}

					if (fragment.isAdded()) {
						fragment.onResume(); // 启动目标tab的onResume()
					} else {
						ft.add(fragmentContentId, fragment);
					}
					showTab(i); // 显示目标tab
					ft.commitAllowingStateLoss();
					
					if(onRgsExtraCheckedChangedListener != null){
						onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(linearGroup, v.getId(), i);
					}
					ChangButtonState((Button) group.getChildAt(0),fragmentActivity.getResources().getColor(R.color.green), drawablegreenIcons[i]);
				}
			} else if(Constants.SCHOOL_TYPE != CustomVersion.JXT || i != 2 || !isTeacher) {
				ChangButtonState((Button) group.getChildAt(0),fragmentActivity.getResources().getColor(R.color.black), drawableblackIcons[i]);
			}
		}
	}
	
	/**
	 * Reuses the bounds of the button's current top drawable so the new icon keeps its size; the
	 * button must already have a top drawable, since getCompoundDrawables()[1] is dereferenced.
	 */
	private void ChangButtonState(Button bt,int colorState,int drawableTop){
		Drawable drawable = fragmentActivity.getResources().getDrawable(drawableTop);
		drawable.setBounds(bt.getCompoundDrawables()[1].copyBounds());
		bt.setCompoundDrawables(null, drawable, null,null);
		bt.setTextColor(colorState);
	}

	private void showTab(int idx) {
		// One transaction per fragment, each committed at once; e.g. idx 1 with three fragments
		// shows 1 and hides 0 and 2. currentTab is updated after all are queued.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}
	
	/**
	 * The index is unused; each call starts a new transaction.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		return ft;
	}
	
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}
	
	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
}
