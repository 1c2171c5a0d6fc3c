/*
 * Lists the works or achievements of one activity and lets the user open, like, upload and delete
 * them. onCreate reads the user's role from the intent, decides who may upload, and registers with
 * the remote manager. Loading runs through refresh and load-more, which set page before load
 * fetches it in the background. Uploads from the camera, the picture picker (through onNewIntent)
 * and the file chooser (through onActivityResult) all end in upload, which queues the file; the
 * list reloads in onRemoteStatusChanged when a transfer finishes.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.bean.OpusListBean;
import cn.com.belterix.clover.bean.OpusPraise;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.elrazo.multiselectalbum.Bimp;
import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The works of an activity (extra ativityId), or its achievements (isOpusResult). Everyone can
 * look at them and like works; while the activity is open (opus_status 1) participants upload
 * works, and its creator uploads achievements. The uploader and the creator delete. Uploads go
 * through the app's transfer queue; the list reloads when a transfer ends.
 */
public class OpusActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore, RemotoObserver {

	/**
	 * Rows per page of works; a shorter page marks the end of the list.
	 */
	private static final int PAGE_LIMIT = 15;
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_SELECT_FILE = 8;
	/** Model ids of the transfer queue: works 3, achievements 5 (as ActivityApiImpl.uploadOpus). */
	private static final int MODEL_OPUS = 3;
	private static final int MODEL_RESULT = 5;
	/** File types of an uploaded work. */
	private static final int FILE_TYPE_PICTURE = 1;
	private static final int FILE_TYPE_FILE = 3;

	private long activityId;
	/**
	 * isResult selects achievements over works for every request; isCreator shows delete on every
	 * row; canUpload shows the header's upload button.
	 */
	private boolean isResult, isCreator, canUpload;
	/**
	 * The user's id as a number, compared with each work's uid to decide whether its delete button
	 * shows.
	 */
	private long myUid;
	/**
	 * The server host from which picture, thumbnail and file URLs are built.
	 */
	private String host;
	/**
	 * The page being loaded or last loaded, counted from 1; load reads it and failures step it
	 * back.
	 */
	private int page = 1;

	private IXListView listView;
	private View emptyView;
	private OpusAdapter adapter;
	private BottomPopuWindow window;
	/**
	 * Where the camera saves its picture; it is kept until onActivityResult uploads it.
	 */
	private String cameraPath;
	/**
	 * Rows in list order; each loaded page is appended, and page 1 replaces them all.
	 */
	private List<OpusListBean.Opus> datas = new ArrayList<OpusListBean.Opus>();
	private ActivityApiImpl api = new ActivityApiImpl();
	/**
	 * Posts onto the main thread, because transfer callbacks touch the list.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opus);
		Intent intent = getIntent();
		activityId = intent.getLongExtra("ativityId", 0);
		isResult = intent.getBooleanExtra("isOpusResult", false);
		isCreator = intent.getBooleanExtra("isCreator", false);
		boolean open = intent.getIntExtra("opus_status", 0) == 1;
		// Achievements can be uploaded only by the creator, at any time; works can be uploaded
		// only while the activity is open (opus_status 1), and only by the creator or a
		// participant. Example: an open activity, isAttend true and not the creator gives true;
		// the same user on the achievements screen gets false.
		canUpload = isResult ? isCreator : open && (isCreator || intent.getBooleanExtra("isAttend", false));
		myUid = StringUtils.parseLong(AppContext.getInstance().getHost().getId());
		host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();

		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(isResult ? R.string.activity_results : R.string.activity_opus);
		TextView upload = headerView.getOperateTextView();
		upload.setText(R.string.opus_upload);
		upload.setVisibility(canUpload ? View.VISIBLE : View.GONE);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUploadOps();
			}
		});

		listView = (IXListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.emptyView);
		adapter = new OpusAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(this);
		// Achievements come as one list without pages, so only works get load-more.
		if (!isResult) {
			listView.setPullLoadEnable(this);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the list's header views; subtracting them gives the index
				// into datas, and taps on headers or the footer fall outside 0..size-1 and are
				// ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < datas.size()) {
					openOpus(datas.get(index));
				}
			}
		});
		// Registered before the first load, so a transfer that finishes meanwhile still refreshes
		// the list; onDestroy undoes it.
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(this);
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		load();
	}

	@Override
	public void onLoadMore() {
		page++;
		load();
	}

	private void load() {
		// Captures the page at request time, because page may change before the reply arrives.
		final int requestPage = page;
		BaseTask<Void, OpusListBean> task = new BaseTask<Void, OpusListBean>() {
			@Override
			protected OpusListBean doInBackground(Void... params) {
				try {
					// Achievements ignore the page and arrive whole.
					return isResult ? api.requestOpusResultList(activityId) : api.requestOpusList(activityId, requestPage, PAGE_LIMIT);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<OpusListBean>() {
			@Override
			public void onSucess(OpusListBean result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!result.isSuccess()) {
					// Steps page back only if no newer load has moved it, so the next load-more
					// asks for the refused page again: page 3 refused sets page to 2, and
					// load-more asks for 3. A refused page 1 is not stepped back.
					if (requestPage > 1 && page == requestPage) {
						page--;
					}
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					return;
				}
				// A missing list counts as an empty page.
				List<OpusListBean.Opus> list = result.getList() == null ? new ArrayList<OpusListBean.Opus>() : result.getList();
				if (requestPage == 1) {
					datas.clear();
				}
				datas.addAll(list);
				// Fewer than PAGE_LIMIT rows means the last page: 15 rows keep load-more on, 9 end
				// it. A full page switches load-more back on, since a refresh may come after an
				// earlier end.
				if (isResult || list.size() < PAGE_LIMIT) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(OpusActivity.this);
				}
				// The empty view depends on all rows, not on this page, so an empty page 3 keeps
				// it hidden.
				emptyView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listView.stopRefresh();
				listView.setLoadFailed();
				// Unlike a refusal, a network failure steps page 1 back too, to 0, so the next
				// load-more asks for page 1 again.
				if (page == requestPage) {
					page--;
				}
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showUploadOps() {
		// The popup is built once and reused on later taps.
		if (window == null) {
			window = new BottomPopuWindow(this, listView);
			window.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.homeworkUploadOps)));
			window.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						// The camera writes to cameraPath, which onActivityResult uploads when the
						// result is OK.
						cameraPath = UIhelper.startActionCamera(OpusActivity.this, Constants.OPUS_FILE);
						break;
					case 1:
						// The picker comes back through onNewIntent with its picks in Bimp.drr.
						UIhelper.startTakePicture(OpusActivity.this, Constants.OPUS_FILE);
						break;
					case 2:
						UIhelper.startSelectFile(OpusActivity.this, 0);
						break;
					default:
						break;
					}
					window.dismiss();
				}
			});
		}
		window.show();
	}

	/** The picture picker returns here (single top) with the pictures in Bimp.drr. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each path in Bimp.drr is uploaded as a picture; then the shared picks are cleared and
		// Bimp.max is reset to 0, so the next picker run starts empty.
		for (String path : Bimp.drr) {
			upload(path, FILE_TYPE_PICTURE);
		}
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or chooser uploads nothing; cameraPath is kept until the next camera
		// run.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA && !StringUtils.isEmpty(cameraPath)) {
			upload(cameraPath, FILE_TYPE_PICTURE);
		} else if (requestCode == REQUEST_SELECT_FILE) {
			List<String> paths = data.getStringArrayListExtra("list_data");
			// A null or empty path list uploads nothing.
			if (!CollectionUtils.isEmpty(paths)) {
				for (String path : paths) {
					upload(path, FILE_TYPE_FILE);
				}
			}
		}
	}

	private void upload(String path, int fileType) {
		File file = new File(path);
		// A path that no longer exists is skipped without a message.
		if (!file.exists()) {
			return;
		}
		String name = file.getName();
		ClassFilePathDTO dto = new ClassFilePathDTO();
		dto.setPath(path);
		dto.setSize(file.length());
		// Drops the text after the last dot, so "report.v2.pdf" gives "report.v2"; a name without
		// a dot stays whole.
		dto.setName(name.lastIndexOf(".") > -1 ? name.substring(0, name.lastIndexOf(".")) : name);
		dto.setSuffix(FileUtils.getExt(path));
		// Queues the transfer and returns; the work appears in the list only after
		// onRemoteStatusChanged sees a transfer finish.
		api.uploadOpus(isResult, activityId, fileType, dto);
		if (!isResult) {
			// The activity screen counts one more work.
			MsgObservable.getInstance().sendMessage(64, null);
		}
		FoxToast.showToast(getApplicationContext(), R.string.opus_uploading, Toast.LENGTH_SHORT);
	}

	/** A transfer ended: an upload shows up in the list once it is done. */
	@Override
	public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status) {
		// The status carries no transfer, so any finished transfer reloads the list; other
		// statuses are ignored.
		if (status == OperatingStatus.FINISHED) {
			// Posted to the main looper because the list may only be touched on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.startRefresh();
				}
			});
		}
	}

	private static boolean isPicture(String suffix) {
		// Matches the whole suffix, ignoring case, with an optional leading dot: ".JPG" and "png"
		// match, while "pdf", "jpg.bak" and null do not.
		return suffix != null && suffix.toLowerCase().matches("\\.?(jpg|jpeg|png|gif|bmp|webp)");
	}

	private void openOpus(OpusListBean.Opus opus) {
		if (isPicture(opus.getSuffix())) {
			// Builds the gallery from the picture works alone, in list order, and opens it at the
			// tapped one. Example: rows pdf, A.jpg, doc, B.png with B tapped give [A, B] and index
			// 1.
			List<GalleryParam> params = new ArrayList<GalleryParam>();
			int index = 0;
			for (OpusListBean.Opus item : datas) {
				if (isPicture(item.getSuffix())) {
					// Compared by identity, so the tapped row is found even when two rows hold
					// equal data.
					if (item == opus) {
						index = params.size();
					}
					GalleryParam param = new GalleryParam();
					param.setUrl(Constants.buildPictureUrl(host, item.getResourceId()));
					param.setSubTitle(item.getResName());
					params.add(param);
				}
			}
			UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), index, params.toArray(new GalleryParam[params.size()]));
			return;
		}
		// Makes the suffix start with a dot: "pdf" and ".pdf" both give ".pdf", and an empty
		// suffix gives "".
		String suffix = StringUtils.isEmpty(opus.getSuffix()) ? "" : opus.getSuffix().startsWith(".") ? opus.getSuffix() : "." + opus.getSuffix();
		final String saveName = opus.getResourceId() + suffix;
		final String path = Constants.buildFilePath() + saveName;
		// A file downloaded earlier under the same name opens at once, without downloading again.
		if (new File(path).exists()) {
			openFile(path);
			return;
		}
		ClassFileDTO file = new ClassFileDTO();
		file.setId(opus.getResourceId());
		file.setName(opus.getResName());
		file.setUrl(Constants.buildFileUrl(host, opus.getResourceId()));
		file.setSavePath(Constants.buildFilePath());
		file.setSaveName(saveName);
		file.setFilePath(Constants.buildFilePath());
		file.setAction("download");
		file.setSuffix(opus.getSuffix());
		// The download and its loading window carry the same model id: 5 for achievements, 3 for
		// works.
		int modelId = isResult ? MODEL_RESULT : MODEL_OPUS;
		file.setModelId(modelId);
		OpusFileLoadingWindow loading = new OpusFileLoadingWindow(this, modelId);
		loading.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
			@Override
			public void onFinished(OpusFileLoadingWindow w) {
				// Opens the path computed before the download, where the file is saved under
				// saveName.
				openFile(path);
			}

			@Override
			public void onError() {
				FoxToast.showWarning(getApplicationContext(), R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancled() {
			}
		});
		loading.download(file);
		loading.show(getWindow().getDecorView());
	}

	private void openFile(String path) {
		try {
			// Any exception while opening shows a warning instead.
			FileUtils.openFile(path, this);
		} catch (Exception e) {
			FoxToast.showWarning(getApplicationContext(), R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
	}

	private void praise(final OpusListBean.Opus opus) {
		// The reply carries the new like state and count, which are set on the row in place
		// without a reload.
		BaseTask<Void, OpusPraise> task = new BaseTask<Void, OpusPraise>() {
			@Override
			protected OpusPraise doInBackground(Void... params) {
				try {
					return api.praiseOpus(opus.getId());
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<OpusPraise>() {
			@Override
			public void onSucess(OpusPraise result) {
				if (result.isSuccess()) {
					opus.setLove(result.isLove());
					opus.setPraise(result.getPraise());
					adapter.notifyDataSetChanged();
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void delete(final OpusListBean.Opus opus) {
		BaseTask<Void, CheckSucceedBean> task = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				try {
					// An achievement is deleted by its id parsed as a number; a work is deleted by
					// the activity id and its id as it is.
					return isResult ? api.deleteOpusResult(StringUtils.parseLong(opus.getId()))
							: api.deleteOpus(activityId, opus.getId());
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSucess(CheckSucceedBean result) {
				if (result.isSuccess()) {
					// The row is removed locally instead of reloading, and the empty view is
					// updated to match.
					datas.remove(opus);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
					// Message 128 goes out only for works, just as 64 goes out when one is
					// uploaded.
					if (!isResult) {
						MsgObservable.getInstance().sendMessage(128, null);
					}
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		// Deregistered before the screen goes away, so no finished transfer posts a refresh to a
		// destroyed list.
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(this);
		super.onDestroy();
	}

	private class OpusAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OpusActivity.this).inflate(R.layout.item_opus, parent, false);
			}
			// Rows are recycled, so every view and listener below is set again for this row, and
			// each listener captures this row's opus; the owner line multiplies dateline by 1000,
			// turning seconds into milliseconds.
			final OpusListBean.Opus opus = datas.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_opus_thumb);
			// Pictures show their thumbnail from the server; other files show an icon chosen by
			// their suffix.
			if (isPicture(opus.getSuffix())) {
				AppContext.getInstance().getBitmapManager().displayImage(
						Constants.buildThumbPictureUrl(host, opus.getResourceId()), thumb);
			} else {
				thumb.setImageBitmap(UIhelper.getFileBm(OpusActivity.this, opus.getSuffix()));
			}
			((TextView) convertView.findViewById(R.id.tv_opus_name)).setText(opus.getResName());
			((TextView) convertView.findViewById(R.id.tv_opus_owner)).setText(opus.getName() + "  "
					+ DateUtils.getDateToStr(opus.getDateline() * 1000L));
			TextView like = (TextView) convertView.findViewById(R.id.tv_opus_like);
			// Likes exist only for works.
			like.setVisibility(isResult ? View.GONE : View.VISIBLE);
			like.setText(getString(opus.isLove() ? R.string.opus_liked : R.string.opus_like, opus.getPraise()));
			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					praise(opus);
				}
			});
			View delete = convertView.findViewById(R.id.tv_opus_delete);
			// Delete shows on every row for the activity's creator, and on their own rows for
			// anyone else.
			delete.setVisibility(isCreator || opus.getUid() == myUid ? View.VISIBLE : View.GONE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(opus);
				}
			});
			return convertView;
		}
	}
}
