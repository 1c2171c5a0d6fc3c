/*
 * Lists a group's files through PagedListActivity and uploads new ones. Files chosen in FileExp
 * become upload jobs queued with the remote manager. Their ids are kept in uploads, and this
 * screen, as a registered RemotoObserver, reloads the list when one of them finishes. A tap passes
 * every loaded file to the file gallery starting at the tapped one. A long press lets the uploader
 * or a manager delete a file. readForum and getTitleRes can be overridden to change which group is
 * read and the title.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GroupDelFileTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of a group (extra "key_forum_dto"), page by page. A file opens in the file gallery,
 * which downloads and opens it; a long press lets its uploader or a manager delete it. The header
 * picks files that the transfer queue uploads; the list is loaded again when an upload is done.
 */
public class GroupFileView extends PagedListActivity<GroupAlbumListModel> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RemotoObserver {

	/**
	 * Matched in onActivityResult to tell the FileExp result apart.
	 */
	private static final int REQUEST_FILES = 1;

	protected AppContext app = AppContext.getInstance();
	protected ForumDTO forum;
	/**
	 * Read once in onCreate; upload addresses and file addresses are built from it.
	 */
	protected String host;
	/** the ids of the upload jobs queued here and not yet done */
	private final List<String> uploads = new ArrayList<String>();

	/** The group whose files are shown; null finishes the screen. */
	protected ForumDTO readForum(Intent intent) {
		return intent.getParcelableExtra("key_forum_dto");
	}

	protected int getTitleRes() {
		return R.string.group_file_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forum = readForum(getIntent());
		if (forum == null) {
			finish();
			return;
		}
		// Must be read before any upload or gallery address is built from it.
		host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		setContentView(R.layout.view_album_list, getTitleRes(), R.id.album_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		TextView uploadTv = (TextView) findViewById(R.id.header_operate);
		uploadTv.setText(R.string.album_upload);
		uploadTv.setVisibility(View.VISIBLE);
		uploadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GroupFileView.this, FileExp.class), REQUEST_FILES);
			}
		});
		// Paired with the deregister in onDestroy, so the manager stops calling a closed screen.
		app.getRemoteManager().registerRemoteObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.getRemoteManager().deregisterRemoteObserver(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILES && resultCode == RESULT_OK) {
			// Each chosen path becomes one job. Its id is recorded before the job is queued, so
			// the observer can match it once it completes.
			for (String path : data.getStringArrayListExtra("list_data")) {
				ClassFileDTO dto = newUpload(new File(path));
				uploads.add(dto.getId());
				app.getRemoteManager().remoteLoad(dto);
			}
		}
	}

	/** The transfer job that posts the file to the group's files. */
	protected ClassFileDTO newUpload(File file) {
		ClassFileDTO dto = new ClassFileDTO();
		dto.setId(StringUtils.getUUID());
		dto.setName(file.getName());
		dto.setSuffix(FileUtils.getExt(file.getName()));
		dto.setSize(file.length());
		dto.setFilePath(file.getAbsolutePath());
		dto.setAction(RemoteJob.ACTION_UPLOAD);
		dto.setModelId(RemoteJob.GROUP_FILE_MODE);
		dto.setUrl(Constants.buildUpLoadGroupFileUrl(host, app.getHost().getId(), forum.getId(), forum.getFieldId()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("forumId", forum.getId());
		params.put("uid", app.getHost().getId());
		params.put("fieldId", forum.getFieldId());
		dto.setParamas(params);
		return dto;
	}

	/** An upload queued here is done (the list shows it) or a job failed while one was queued. */
	@Override
	public void onRemoteStatusChanged(final RemoteManager manager, final OperatingStatus status) {
		// Only finished or failed states matter; progress updates are dropped.
		if (status != OperatingStatus.FINISHED && status != OperatingStatus.ERRED) {
			return;
		}
		// Runs on the UI thread because it changes uploads and may reload the list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				for (RemoteJob job : manager.getCompletedRemotes()) {
					// Example: uploads [a, b] with a completed gives done true, leaves [b] and
					// reloads once.
					done |= uploads.remove(job.getClassFile().getId());
				}
				if (done) {
					FoxToast.showToast(getApplicationContext(), R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
					onRefresh();
				} else if (status == OperatingStatus.ERRED && !uploads.isEmpty()) {
					uploads.clear();
					FoxToast.showWarning(getApplicationContext(), R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected BaseTask<?, ?> loadPage(final int page, BaseTask.TaskListener<List<GroupAlbumListModel>> listener) {
		BaseTask<Void, GroupAlbumModel> task = new BaseTask<Void, GroupAlbumModel>() {
			@Override
			protected GroupAlbumModel doInBackground(Void... params) {
				GroupApi service = new GroupApiImpl();
				try {
					// Page and page size go as longs; any exception is published, and null is
					// returned as the result.
					String json = service.getGroupFiles(mContext, forum.getId(), forum.getFieldId(),
							(long) page, (long) PAGE_SIZE);
					return new Gson().fromJson(json, GroupAlbumModel.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		// Shares the album screen's adapter, so a reply without a list becomes an empty page.
		task.setTaskListener(GroupAlbumActivity.listOf(listener));
		task.execute();
		return task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift positions, so the offset is taken off. Taps outside the loaded items
		// do nothing.
		int index = position - listView.getHeaderViewsCount();
		if (index < 0 || index >= items.size()) {
			return;
		}
		// Every loaded file goes into the gallery so it can page through them. Type 3 gives each
		// one the gallery's file page, and the subtitle counts them, for example "3/10".
		GalleryParam[] params = new GalleryParam[items.size()];
		for (int i = 0; i < params.length; i++) {
			GroupAlbumListModel file = items.get(i);
			String resId = String.valueOf(file.getResourceModuleId());
			GalleryParam param = new GalleryParam();
			param.setId(resId);
			param.setType(3);
			param.setName(file.getName());
			param.setSize(file.getSize());
			param.setUrl(Constants.buildFileUrl(host, resId));
			param.setSubTitle((i + 1) + "/" + params.length);
			params[i] = param;
		}
		UIhelper.showPicInGallery(this, GalleryType.fileType.getType(), index, params);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final GroupAlbumListModel file = (GroupAlbumListModel) parent.getAdapter().getItem(position);
		// Only a manager or the file's uploader may delete; others get false, and the press is not
		// consumed.
		if (file == null || !(file.getIsmanager() == 1 || app.getHost().getId().equals(file.getUid()))) {
			return false;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.delete, R.string.group_file_delete_confirm);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				GroupDelFileTask task = new GroupDelFileTask(GroupFileView.this);
				task.setFeedListener(new DefaultFeedListener(listView));
				task.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
					@Override
					public void onSucess(GroupDeleteNoticeModel result) {
						if (result.isSuccess()) {
							items.remove(file);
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
				// Unlike the album delete, this task takes its ids as strings.
				task.execute(String.valueOf(forum.getId()), String.valueOf(forum.getFieldId()),
						String.valueOf(file.getId()));
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
		return true;
	}

	@Override
	protected View getItemView(GroupAlbumListModel file, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_file_exp, parent, false);
			// Hidden only on inflation; a recycled row already has the check box hidden.
			convertView.findViewById(R.id.file_check).setVisibility(View.GONE);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
		// The icon is picked by the extension of the file name.
		icon.setImageBitmap(UIhelper.getFileBm(this, FileUtils.getExt(file.getName())));
		((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());
		((TextView) convertView.findViewById(R.id.file_size)).setText(FileUtils.formatFileSize(file.getSize()));
		return convertView;
	}
}
