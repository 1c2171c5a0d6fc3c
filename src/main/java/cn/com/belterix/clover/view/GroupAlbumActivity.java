/*
 * Shows a group's albums through PagedListActivity, which calls loadPage for each page and
 * getItemView for each row. A tap opens the album's pictures with the group. A long press by a
 * manager asks for confirmation, deletes the album on the server and removes it from the loaded
 * items. listOf turns a group reply into the plain list the paging code expects and is shared with
 * GroupFileView.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupDelAlbumTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of a group (extra "key_forum_dto"), page by page, each with its picture count. An
 * album opens its pictures; a long press lets a manager of the album delete it.
 */
public class GroupAlbumActivity extends PagedListActivity<GroupAlbumListModel> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ForumDTO forum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forum = getIntent().getParcelableExtra("key_forum_dto");
		// Finishes before any layout is set when the group is missing, since every later call uses
		// it.
		if (forum == null) {
			finish();
			return;
		}
		setContentView(R.layout.view_album_list, R.string.group_album_title, R.id.album_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected BaseTask<?, ?> loadPage(int page, BaseTask.TaskListener<List<GroupAlbumListModel>> listener) {
		GetGroupAlbumTask task = new GetGroupAlbumTask(this);
		task.setTaskListener(listOf(listener));
		// Arguments go as longs in the order group id, field id, page, page size.
		task.execute(forum.getId(), forum.getFieldId(), (long) page, (long) PAGE_SIZE);
		return task;
	}

	/** Hands the list of a group reply (none: an empty one) on to the listener. */
	static BaseTask.TaskListener<GroupAlbumModel> listOf(final BaseTask.TaskListener<List<GroupAlbumListModel>> listener) {
		return new BaseTask.TaskListener<GroupAlbumModel>() {
			@Override
			public void onSucess(GroupAlbumModel result) {
				List<GroupAlbumListModel> list = result.getList();
				// A reply with no list passes on an empty list, so the listener never sees null
				// from here.
				listener.onSucess(list != null ? list : new ArrayList<GroupAlbumListModel>());
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listener.onFailed(e);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list's own adapter; a null item, such as one for a header or
		// footer, is ignored.
		GroupAlbumListModel album = (GroupAlbumListModel) parent.getAdapter().getItem(position);
		if (album != null) {
			Intent intent = new Intent(this, GroupPicActivity.class);
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forum);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final GroupAlbumListModel album = (GroupAlbumListModel) parent.getAdapter().getItem(position);
		// Returns false for non-managers, leaving the long press unconsumed.
		if (album == null || album.getIsmanager() != 1) {
			return false;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.delete, R.string.album_delete_confirm);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				GroupDelAlbumTask task = new GroupDelAlbumTask(GroupAlbumActivity.this);
				task.setFeedListener(new DefaultFeedListener(listView));
				task.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
					@Override
					public void onSucess(GroupDeleteNoticeModel result) {
						if (result.isSuccess()) {
							// Removes the album locally instead of reloading, so paging state is
							// kept.
							items.remove(album);
							adapter.notifyDataSetChanged();
						} else {
							FoxToast.showWarning(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed(AlbumConnectException e) {
						FoxToast.showException(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
					}
				});
				// This delete task takes the ids as longs.
				task.execute(forum.getId(), forum.getFieldId(), album.getId());
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
		return true;
	}

	@Override
	protected View getItemView(GroupAlbumListModel album, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_title_subtitle, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(album.getName());
		TextView count = (TextView) convertView.findViewById(R.id.item_subtitle);
		count.setVisibility(View.VISIBLE);
		// The subtitle is set visible on every bind, so it always shows the picture count.
		count.setText(getString(R.string.album_picture_count, album.getCount()));
		return convertView;
	}
}
