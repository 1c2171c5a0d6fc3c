/*
 * Shows a file or folder item with a download-or-preview button, and hands type 1 to the image
 * display of CommenGalleryHelper. The last bound param, its progress bar and its button are kept
 * in fields, so the helper tracks one item at a time. When the file is missing locally, the item
 * is looked up among the remote manager's queued and completed jobs for module 8, and the download
 * button queues a job through createDownloadTask. onRemoteStatusChanged schedules mUpdateRun to
 * refresh the progress. A finished folder download is unzipped on the executor before the preview
 * button appears.
 */
package cn.com.belterix.clover.common.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;

import com.lidroid.xutils.db.DbManager;
import com.tools.FileUtils;
import com.tools.ZipUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class FilesGalleryHelper extends CommenGalleryHelper implements RemotoObserver {

	private ProgressBar progress;
	private Button btn;
	/**
	 * Created on the thread that constructs the helper. Refreshes and toasts posted from remote
	 * callbacks or from the unzip worker run on that thread's looper.
	 */
	private Handler handler = new Handler();

	private AppContext app = AppContext.getInstance();

	private boolean isFolder;

	/**
	 * Last param passed to showGalleryItem. Callbacks and click listeners read this field, so they
	 * act on the most recently bound item.
	 */
	private GalleryParam curParam;

	@Override
	public void showGalleryItem(View itemView, GalleryParam param) {
		curParam = param;
		// Cancels a refresh queued by an earlier status change; the new item's state is read
		// directly below instead.
		handler.removeCallbacks(mUpdateRun);
		// Type 4 is the folder case. Types 3, 4 and 99 share the file layout, and any type other
		// than these and 1 leaves the view unchanged.
		isFolder = param.getType() == 4;
		if (param.getType() == 1) {
			super.showGalleryItem(itemView, param);
		} else if(param.getType() == 3
			|| isFolder 
			|| param.getType() == 99){
			progress = (ProgressBar) itemView.findViewById(R.id.progress);
			TextView fileNameTv = (TextView) itemView.findViewById(R.id.fileName);
			TextView fileSizeTv = (TextView) itemView.findViewById(R.id.fileSize);
			ImageView fileIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
			View playIcon = itemView.findViewById(R.id.play);
			btn = (Button) itemView.findViewById(R.id.btn);
			fileNameTv.setText(param.getName());
			if (isFolder) {
				fileIcon.setImageResource(R.drawable.icon_file_folder);
			} else {
				// A thumbnail is shown with the play overlay; without one, the icon is chosen from
				// the name's extension.
				if (!TextUtils.isEmpty(param.getThumbUrl())) {
					app.getBitmapManager().displayImage(param.getThumbUrl(), fileIcon);
					playIcon.setVisibility(View.VISIBLE);
				} else {
					fileIcon.setImageBitmap(UIhelper.getFileBm(app, FileUtils.getExt(param.getName())));
				}

			}
			fileSizeTv.setText(FileUtils.formatFileSize(param.getSize()));

			// When the local file is absent, the item's job decides the state. A job at 100
			// percent is finished (a folder is unzipped first), a lower value is running, and no
			// job at all shows the download button.
			if (!FileUtils.isFileExist(param.getFilePath())) {

				boolean isInQ = false;
				List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
				// Completed jobs are appended, so a finished download is found as well as one
				// still queued.
				mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
				for (RemoteJob job : mJobs) {
					// Jobs are matched by the class file id, which createDownloadTask sets from
					// the param id.
					if (!curParam.getId().equals(job.getClassFile().getId())) continue;

					isInQ = true;
					if (job.getProgress() == 100) {
						if (isFolder) {
							unZipFile();
						} else {
							updateView(OperatingStatus.FINISHED);
						}
					} else {
						progress.setProgress(job.getProgress());
						updateView(OperatingStatus.RUNNING);
					}

					break;
				}

				if (!isInQ) {
					updateView(OperatingStatus.PENDING);
				}

			} else {
				updateView(OperatingStatus.FINISHED);
			}
		}
	}

	/**
	 * Sets the button and the progress bar for one state. btn and progress are assigned in
	 * showGalleryItem, so an item must have been bound first.
	 */
	private void updateView(OperatingStatus status) {
		switch (status) {
			case PENDING:
				btn.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				// The click hides the button and shows the progress bar before the download is
				// queued, so the button cannot be tapped again.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btn.setVisibility(View.GONE);
						progress.setVisibility(View.VISIBLE);
						createDownloadTask(curParam);
					}
				});
				break;
			case RUNNING:
				progress.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				btn.setOnClickListener(null);
				break;
			case FINISHED:
				// Stores the local path on the chat message whose uuid is the item id, so that row
				// points at the downloaded file.
				SQLiteDatabase db = DbManager.getChatDbUtils(app).getDatabase();
				db.execSQL("update t_message set localPath = ? where uuid = ?;", new Object[] { curParam.getFilePath(), curParam.getId() });

				progress.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				btn.setText(R.string.preview_title);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// A folder opens in the folder preview and a file opens in an external
						// app. A missing file offers a re-download, and having no app to handle it
						// gives a warning toast.
						if (isFolder) {
							UIhelper.startFolderPreview(v.getContext(), curParam.getFilePath());
						} else {
							try {
								FileUtils.openFile(curParam.getFilePath(), v.getContext());
							} catch (FileNotFoundException e) {
								showDialog(v.getContext(), app.getString(R.string.reload_file_tips));
							} catch (ActivityNotFoundException e) {
								FoxToast.showWarning(app, app.getString(R.string.the_file_not_open, curParam.getName()), 1);
							}
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Confirming queues the download again for the current item; the negative button has no
	 * listener.
	 */
	private void showDialog(Context cxt, String msg) {
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(cxt, cxt
						.getString(R.string.notice_msg), msg);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createDownloadTask(curParam);
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}

	private void createDownloadTask(GalleryParam param) {
		ClassFileDTO classFileDTO = new ClassFileDTO();
		classFileDTO.setId(param.getId());
		classFileDTO.setSuffix(FileUtils.getExt(param.getName()));
		classFileDTO.setUrl(param.getUrl());
		classFileDTO.setSavePath(Constants.buildFilePath());
		// A folder arrives as "<name>.zip" and unZipFile unpacks it into "<name>".
		classFileDTO.setSaveName(param.getType() == 4 ? param.getName() + ".zip" : param.getName());
		// The file path is set right away, so the existence check and preview use this path for
		// the download (for a folder, the unpacked folder).
		param.setFilePath(classFileDTO.getSavePath() + param.getName());
		classFileDTO.setAction("download");
		// Module 8 matches the queue ids read in showGalleryItem and mUpdateRun, so the new job is
		// found there.
		classFileDTO.setModelId(8);
		app.getRemoteManager().remoteLoad(classFileDTO);
	}

	/**
	 * Runs the same job lookup as showGalleryItem, but when no job is found it changes nothing
	 * instead of showing the download button.
	 */
	private Runnable mUpdateRun = new Runnable() {
		@Override
		public void run() {
			List<RemoteJob> mJobs = app.getRemoteManager().getQueuedRemotes(8);
			mJobs.addAll(app.getRemoteManager().getCompletedRemotes(8));
			for (RemoteJob job : mJobs) {
				if (!curParam.getId().equals(job.getClassFile().getId())) continue;

				if (job.getProgress() == 100) {
					if (isFolder) {
						unZipFile();
					} else {
						updateView(OperatingStatus.FINISHED);
					}
				} else {
					progress.setProgress(job.getProgress());
					updateView(OperatingStatus.RUNNING);
				}

				break;
			}
		}
	};

	@Override
	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status) {
		// Image items (type 1) have no download controls to update.
		if (curParam == null || curParam.getType() == 1) return;

		// On failure the item's failed job is removed, so the next bind finds no job and offers
		// the download again. The toast is posted to the handler's thread.
		if (status == OperatingStatus.ERRED) {
			List<RemoteJob> mJobs = manager.getQueuedRemotes(8);
			for (RemoteJob job : mJobs) {
				// the failed job of this item, whose progress the error set back to 0
				if (curParam.getId().equals(job.getClassFile().getId()) && job.getProgress() == 0) {
					manager.deleteRemote(job);
					break;
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					FoxToast.showWarning(app, R.string.ex_audio_is_broken, 0);
				}
			});
		} else {
			// Status changes that arrive within 500 ms collapse into one refresh, since each call
			// cancels the pending one first.
			handler.removeCallbacks(mUpdateRun);
			handler.postDelayed(mUpdateRun, 500l);
		}
	}

	private void unZipFile() {
		// Captured so that a later bind, which changes curParam, does not redirect this unzip or
		// its view update.
		final GalleryParam param = curParam;
		AppContext.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String filePath = Constants.buildFilePath();
				String srcFileFullPath = filePath + param.getName() + ".zip";
				String desFileFullPath = filePath + param.getName();
				// Extracts <path><name>.zip into <path><name>. On failure the zip is kept and the
				// view is not updated.
				boolean flag = ZipUtils.unZip(srcFileFullPath, desFileFullPath);
				if (flag) {
					FileUtils.deleteDir(srcFileFullPath);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Updates only if the same item is still bound; otherwise btn and
							// progress belong to another item.
							if (param == curParam) {
								updateView(OperatingStatus.FINISHED);
							}
						}
					});
				}
			}
		});
	}
}
