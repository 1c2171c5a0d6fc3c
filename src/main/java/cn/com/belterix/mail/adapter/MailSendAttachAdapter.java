/*
 * Shows mail attachments in a RecyclerView, each row with a name and type icon, plus a delete icon
 * while delete mode is on. A long press on any row's icon toggles delete mode for the whole list
 * and rebinds every row. In delete mode a plain click does nothing, and the delete icon hands its
 * item to the FileDeleteListener, which is left to remove it. Outside delete mode a click opens
 * the file when its path exists locally; otherwise the file is downloaded through an
 * OpusFileLoadingWindow and the saved copy is opened. The context is cast to Activity on the
 * download path.
 */
package cn.com.belterix.mail.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.mail.bean.MailAttachmentFile;

import com.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MailSendAttachAdapter extends RecyclerView.Adapter<MailSendAttachAdapter.ViewHolder> {
	private Context mContext;
	private List<MailAttachmentFile> mList;
	private boolean showDelete = false;
	private FileDeleteListener fileDeleteListener;
	/**
	 * The list is held by reference, so caller changes show up after a notify call; a null list
	 * gives zero items.
	 */
	public MailSendAttachAdapter(Context context, List<MailAttachmentFile> list){
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.item_mail_send_attach,null);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.ivFileIcon = (ImageView) view.findViewById(R.id.iv_file_icon);
		viewHolder.ivFileDelete = (ImageView) view.findViewById(R.id.iv_file_delete);
		viewHolder.tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		if(mList == null) return;
		final MailAttachmentFile item = mList.get(position);
		if(item == null) return;

		holder.tvFileName.setText(item.getFileName());
		holder.ivFileIcon.setImageBitmap(UIhelper.getFileBm(mContext, item.getFileType()));
		if(showDelete) {
			holder.ivFileDelete.setVisibility(View.VISIBLE);
		} else {
			holder.ivFileDelete.setVisibility(View.GONE);
		}
		// Returning true consumes the long press, so no plain click fires after it.
		holder.ivFileIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(isShowDelete()) {
					setShowDelete(false);
				} else {
					setShowDelete(true);
				}
				return true;
			}
		});

		holder.ivFileIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowDelete()) return;
				// The item is read again at click time from the position captured at bind time.
				dealAttachmentFile(mList.get(position));
			}
		});
		holder.ivFileDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fileDeleteListener != null) {
					fileDeleteListener.onFileDeleted(mList.get(position));
				}
			}
		});
	}
	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivFileIcon;
		ImageView ivFileDelete;
		TextView tvFileName;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private void dealAttachmentFile(final MailAttachmentFile item) {
		if(item == null) return;
		// When no local file exists, the same absolute path is passed on as the download URL.
		if(new File(item.getAbsoluteFilePath()).exists()) {
			openFile(item.getAbsoluteFilePath());
		} else {
			// Keeps only the last path element, so the download lands directly in the build file
			// path; for example "a\b\c.pdf" gives "c.pdf".
			final String saveName = baseFileName(item.getFileName());
			ClassFileDTO bean = new ClassFileDTO();
			bean.setId(item.getId());
			bean.setUrl(item.getAbsoluteFilePath());
			bean.setSavePath(Constants.buildFilePath());
			bean.setName(item.getFileName());
			bean.setSaveName(saveName);
			bean.setFilePath(Constants.buildFilePath());
			bean.setAction("download");
			bean.setModelId(13);
			bean.setSuffix(item.getFileType());
			// getFilePath is overridden so the window reports the same target path that openFile
			// later receives.
			OpusFileLoadingWindow window = new OpusFileLoadingWindow((Activity)mContext, 13){
				@Override
				public String getFilePath() {
					return Constants.buildFilePath()+saveName;
				}
			};
			window.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
				@Override
				public void onFinished(OpusFileLoadingWindow dialog) {
					// Opens the saved file on the main thread 500 ms after the finish callback
					// instead of inside it.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							openFile(Constants.buildFilePath()+saveName);
						}
					}, 500);
				}
				@Override
				public void onError() {
					FoxToast.showWarning(mContext, R.string.ex_file_file_not_found,
							android.widget.Toast.LENGTH_SHORT);
				}
				@Override
				public void onCancled() {}
			});
			// Starts the download first, then shows the window anchored to the activity's decor
			// view.
			window.download(bean);
			window.show(((Activity)mContext).getWindow().getDecorView());
		}
	}
	/**
	 * Maps backslashes to slashes and returns the last element, turning "." or ".." into "_"; null
	 * stays null. For example "..\x\.." becomes "../x/..", whose last element ".." gives "_".
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) return null;
		String name = new File(fileName.replace('\\', '/')).getName();
		if (".".equals(name) || "..".equals(name)) {
			name = "_";
		}
		return name;
	}
	/**
	 * Opens through the application context; a missing file and having no app able to open it each
	 * show their own warning toast instead of throwing.
	 */
	private void openFile(String filePath) {
		try {
			FileUtils.openFile(filePath,AppContext.getInstance());
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(AppContext.getInstance(), R.string.ex_file_not_found,
					android.widget.Toast.LENGTH_SHORT);
			e.printStackTrace();
		} catch (ActivityNotFoundException e){
			FoxToast.showWarning(AppContext.getInstance(), R.string.ex_file_not_open,
					android.widget.Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
	public boolean isShowDelete() {
		return showDelete;
	}

	/**
	 * Rebinds every row so all delete icons show or hide together.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	public void setFileDeleteListener(FileDeleteListener fileDeleteListener) {
		this.fileDeleteListener = fileDeleteListener;
	}

	public static interface FileDeleteListener {
		void onFileDeleted(MailAttachmentFile attachmentFile);
	}

}
