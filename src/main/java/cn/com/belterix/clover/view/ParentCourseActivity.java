/*
 * Hosts a single CourseListFragment for the parent side and wires the header's sort button to it.
 * onCreate builds the header first, then puts the fragment into fragment_container. A sort click
 * is forwarded to the fragment's onFilterBtnClick.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.CourseListFragment;

import com.ioc.view.BaseActivity;

/**
 * 家长端课程
 */
public class ParentCourseActivity extends BaseActivity {
	
	private CourseListFragment courseView;
	
	private TextView header_operate;
	private TextView header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_parent_course);
		initHeader();
		
		courseView = new CourseListFragment();
		addFragment(courseView);
	}
	
	public void addFragment(Fragment f){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container,f);
        // Allowing state loss lets the commit go through even after the activity state has been
        // saved, but the change may then be missing when that state is restored.
        ft.commitAllowingStateLoss();
    }
	
	private void initHeader() {
		header_operate = (TextView) findViewById(R.id.header_operate);
		header_operate.setText(R.string.tv_sort);
		header_operate.setVisibility(View.VISIBLE);
		header_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// courseView is assigned only after initHeader returns, hence the null check.
				if (courseView != null) {
					courseView.onFilterBtnClick();
				}
			}
		});
		
		header_title = (TextView) findViewById(R.id.header_title);
		String title = getString(R.string.header_course_student);
		header_title.setText(title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
