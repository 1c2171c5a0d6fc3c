/*
 * Fills the shared picture grid with one class album. The album comes from the intent, and
 * loading, deleting and uploading each run one album task keyed by the album id. Delete and upload
 * report success to the grid through a Runnable, and show a warning when the server refuses or the
 * request fails.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.DeletePicturesModle;
import cn.com.belterix.clover.album.model.PicturesModle;
import cn.com.belterix.clover.album.model.UploadPicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindDeletePicturesTask;
import cn.com.belterix.clover.album.task.FindPicturesTask;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.widget.FoxToast;

import java.io.File;
import java.util.List;

/**
 * The pictures of a class album (extra "album", an AlbumModel). The uploader of a picture or a
 * manager of the album may delete it.
 */
public class PictureAlbumView extends PictureGridActivity<PicturesModle> {

	private AlbumModel album;

	@Override
	protected boolean readExtras(Intent intent) {
		// A missing album makes readExtras return false, so the grid finishes before any method
		// here needs album.
		album = (AlbumModel) intent.getSerializableExtra("album");
		return album != null;
	}

	@Override
	protected String getAlbumName() {
		return album.getName();
	}

	private String albumId() {
		return String.valueOf(album.getId());
	}

	@Override
	protected void load(int page, BaseTask.TaskListener<List<PicturesModle>> listener) {
		FindPicturesTask task = new FindPicturesTask(this);
		task.setTaskListener(listener);
		// The arguments are strings: the album id, the page counted from 1, and PAGE_SIZE, which
		// is 30.
		task.execute(albumId(), String.valueOf(page), String.valueOf(PAGE_SIZE));
	}

	@Override
	protected String getResourceId(PicturesModle picture) {
		return picture.getResourceModuleId();
	}

	@Override
	protected boolean canDelete(PicturesModle picture) {
		// Managers (ismanager 1) may delete any picture; others may delete only their own, found
		// by matching the host's id against the picture's uid.
		return album.getIsmanager() == 1 || app.getHost().getId().equals(picture.getUid());
	}

	@Override
	protected void delete(PicturesModle picture, final Runnable onDeleted) {
		FindDeletePicturesTask task = new FindDeletePicturesTask(this);
		// The feed listener is given the screen's root view.
		task.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		task.setTaskListener(new BaseTask.TaskListener<DeletePicturesModle>() {
			@Override
			public void onSucess(DeletePicturesModle result) {
				if (result.isSuccess()) {
					// The grid drops the picture only on success; a refusal leaves it in place.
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
		// The task takes the album id and the picture's id.
		task.execute(albumId(), picture.getId());
	}

	@Override
	protected void upload(List<File> files, final Runnable onUploaded) {
		FindUploadPicturesTask task = new FindUploadPicturesTask(this);
		task.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		task.setTaskListener(new BaseTask.TaskListener<UploadPicturesModle>() {
			@Override
			public void onSucess(UploadPicturesModle result) {
				if (result.isSuccess()) {
					// The grid then reloads from page 1.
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
		// The second argument is passed as an empty string.
		task.execute(albumId(), "", files);
	}
}
