/*
 * Fills in PictureGridActivity's hooks for one group album. readExtras requires both the album and
 * the group. load pages pictures with GetGroupPicTask, delete uses GroupDelPicTask, and upload
 * uses GroupAlbumTask. Delete and upload run the base class's Runnable only when the server
 * reports success, so the grid changes only after a confirmed result; otherwise a toast is shown.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.model.GroupNoticePubModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetGroupPicTask;
import cn.com.belterix.clover.album.task.GroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupDelPicTask;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.FoxToast;

import java.io.File;
import java.util.List;

/**
 * The pictures of a group album (extras "album", a GroupAlbumListModel, and "key_forum_dto", the
 * group). The uploader of a picture or a manager of the album may delete it.
 */
public class GroupPicActivity extends PictureGridActivity<GroupAlbumListModel> {

	private GroupAlbumListModel album;
	private ForumDTO forum;

	@Override
	protected boolean readExtras(Intent intent) {
		album = (GroupAlbumListModel) intent.getSerializableExtra("album");
		forum = intent.getParcelableExtra("key_forum_dto");
		// Both extras are required; a missing one makes this return false.
		return album != null && forum != null;
	}

	@Override
	protected String getAlbumName() {
		return album.getName();
	}

	@Override
	protected void load(int page, BaseTask.TaskListener<List<GroupAlbumListModel>> listener) {
		GetGroupPicTask task = new GetGroupPicTask(this);
		task.setTaskListener(GroupAlbumActivity.listOf(listener));
		// The casts turn the int page and page size into longs, so every argument boxes to the
		// same type as the group, field and album ids.
		task.execute(forum.getId(), forum.getFieldId(), album.getId(), (long) page, (long) PAGE_SIZE);
	}

	@Override
	protected String getResourceId(GroupAlbumListModel picture) {
		return String.valueOf(picture.getResourceModuleId());
	}

	@Override
	protected boolean canDelete(GroupAlbumListModel picture) {
		// A picture can be deleted when the album's manager flag is 1 or the picture's uid matches
		// the signed-in user.
		return album.getIsmanager() == 1 || app.getHost().getId().equals(picture.getUid());
	}

	@Override
	protected void delete(GroupAlbumListModel picture, final Runnable onDeleted) {
		GroupDelPicTask task = new GroupDelPicTask(this);
		// The feed listener is attached to the window's decor view.
		task.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		task.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
			@Override
			public void onSucess(GroupDeleteNoticeModel result) {
				if (result.isSuccess()) {
					onDeleted.run();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
			}
		});
		// The task takes strings: group id, field id, album id and picture id, in that order.
		task.execute(String.valueOf(forum.getId()), String.valueOf(forum.getFieldId()),
				String.valueOf(album.getId()), String.valueOf(picture.getId()));
	}

	@Override
	protected void upload(List<File> files, final Runnable onUploaded) {
		GroupAlbumTask task = new GroupAlbumTask();
		task.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		task.setTaskListener(new BaseTask.TaskListener<GroupNoticePubModel>() {
			@Override
			public void onSucess(GroupNoticePubModel result) {
				if (result.isSuccess()) {
					onUploaded.run();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
			}
		});
		// The album's id and name are sent with the files so they go into this album.
		task.execute(String.valueOf(forum.getId()), String.valueOf(forum.getFieldId()),
				String.valueOf(album.getId()), album.getName(), "", files);
	}
}
