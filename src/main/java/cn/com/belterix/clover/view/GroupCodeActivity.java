/*
 * Shows a group's name and, as its code, the group's id as text, both from the ForumDTO passed in
 * the intent.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * The code of a group (extra key_forum_dto) that others use to join it.
 */
public class GroupCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_code);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_group_code_title);
		// No null check here; the screen needs this extra to be present.
		ForumDTO forum = getIntent().getParcelableExtra("key_forum_dto");
		((TextView) findViewById(R.id.group_code_name)).setText(forum.getName());
		((TextView) findViewById(R.id.group_code_value)).setText(String.valueOf(forum.getId()));
	}
}
