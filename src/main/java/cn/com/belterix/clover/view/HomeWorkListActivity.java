/*
 * Shows a paged list of homework items loaded in the background from the homework service,
 * optionally filtered by teachers chosen on a separate sift screen. Pull-to-refresh resets page to
 * 1 and load-more increments it. Both go through loadHomework, which starts a fresh task whose
 * listener either replaces or appends to the shared datas list that the adapter renders. The sift
 * screen's result updates teachers and the comma-joined teacherId used by later loads, then
 * triggers a refresh and redraws the teacher chips. Tapping an item marks it read and opens its
 * detail screen, whose result may trigger another refresh.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.HomeWorkListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeWorkListActivity extends BaseActivity implements
		IXListViewRefreshListener, IXListViewLoadMore {
	@Bind(R.id.listview)
	IXListView mListView;
	@Bind(R.id.sift_scroll)
	HorizontalScrollView sift_scroll;
	@Bind(R.id.sift_layout)
	LinearLayout sift_layout;
	@Bind(R.id.emptyView)
	View emptyView;

	/**
	 * Page size: a response shorter than this means there are no further pages, so load-more is
	 * disabled.
	 */
	private static final int limit = 15;

	private HomeWorkService homeWorkService;
	/**
	 * One-based page number, read by the background task when it runs. onLoadMore increments it
	 * first, and a failed load-more rolls it back.
	 */
	private int page = 1;
	/**
	 * Comma-separated teacher uids sent as the filter; null means no filter.
	 */
	private String teacherId = null;

	private HeaderView headerView;
	private RotateImageView headerBack, headerRivPlus;
	private TextView headerSift;

	private HomeWorkListAdapter adapter;
	private ArrayList<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
	private ArrayList<HWTeacherSiftDTO> teachers = new ArrayList<HWTeacherSiftDTO>();

	private BaseTask<Integer, ArrayList<HomeWorkDTO>> loadHomeworkTask;

	private String selectId;
	/**
	 * Only set here, so it stays 0; it is passed to the detail screen as SubmitFlag.
	 */
	private int homeworkType = 0;

	/**
	 * Tells the listener whether to replace the list (refresh) or append to it (more).
	 */
	public static final int LOAD_MORE = 272;
	public static final int LOAD_REFREASH = 273;

	private AppContext app;
	private MyHandler mHandler = new MyHandler(this);
	private Resources res;
	/**
	 * Result codes checked in onActivityResult.
	 */
	private static final int RESULT_HW_SIFT_VIEW = 1005;
	private static final int RESULT_HW_HAD_DELETE = 1008;

	/**
	 * Swaps the list and the placeholder so that exactly one of them is visible afterwards.
	 */
	private void updateEmptyStatus(boolean isEmpty) {
		if (isEmpty) {
			mListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_list_layout);
		this.app = (AppContext) getApplication();
		homeWorkService = (HomeWorkService) BeanFactoryProxy
				.getBean("homeWorkService");
		res = app.getResources();
		initHeader(savedInstanceState);
		adapter = new HomeWorkListAdapter(app, datas);

		mListView.setAdapter(adapter);
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(mListView, view, position, id);
			}
		});
		mListView.startRefresh();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1. The posted message scrolls the list to the top, and the
		// placeholder stays hidden until a result shows the list is empty.
		this.page = 1;
		mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		updateEmptyStatus(false);
		loadHomework(LOAD_REFREASH);
	}

	@Override
	public void onLoadMore() {
		// Must change before loadHomework, because the task reads page when it runs; onFailed
		// undoes this if the load fails.
		this.page++;
		loadHomework(LOAD_MORE);
	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_title);
		headerBack = headerView.getRivBack();
		headerRivPlus = headerView.getRivPlus();
		headerRivPlus.setVisibility(View.GONE);
		headerSift = headerView.getOperateTextView();
		headerSift.setText(R.string.tv_sort);
		headerSift.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		headerSift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoHomeWorkSift();
			}
		});
	}

	private void loadHomework(int type) {
		// Only a RUNNING task is cancelled; a pending or finished one is simply replaced by the
		// new task.
		if (loadHomeworkTask != null
				&& loadHomeworkTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadHomeworkTask.cancel(true);
		}
		loadHomeworkTask = new BaseTask<Integer, ArrayList<HomeWorkDTO>>() {

			@Override
			protected ArrayList<HomeWorkDTO> doInBackground(
					Integer... params) {
				try {
					// page and teacherId are read on the worker thread, so their values at run
					// time are used. A null response or an exception ends with a null return; an
					// exception is also published as an AlbumConnectException carrying the same
					// message.
					ArrayList<HomeWorkDTO> datas = homeWorkService
							.loadHomeWorks(app.getHost().getId(),
									teacherId, 0, page, limit, app);
					if (datas != null) {
						return datas;
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadHomeworkTask.setTaskListener(new TaskListenerAdapter(type));
		// Runs on the shared thread pool rather than the serial default executor.
		loadHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Handles the outcome of one load and keeps the load type it was created with.
	 */
	public class TaskListenerAdapter implements BaseTask.TaskListener<ArrayList<HomeWorkDTO>> {
		int type;

		public TaskListenerAdapter(int type) {
			this.type = type;
		}

		@Override
		public void onSucess(ArrayList<HomeWorkDTO> result) {
			// An empty refresh shows the placeholder, while an empty load-more leaves the current
			// rows visible.
			if (result.size() == 0 && type == LOAD_REFREASH) {
				updateEmptyStatus(true);
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();

			// With limit 15, a page of 15 keeps load-more enabled, but a page of 9 disables it
			// because no further page is expected.
			if (result.size() < limit) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(HomeWorkListActivity.this);
			}

			// Clearing first means page 1 replaces the list, while later pages extend it.
			if (type == LOAD_REFREASH) {
				datas.clear();
			}
			datas.addAll(result);
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// The placeholder appears only when nothing has been loaded yet; rows already shown
			// stay on screen after a failure.
			if (datas.size() == 0) {
				updateEmptyStatus(true);
			}
			// Undoes the increment from onLoadMore so a retry asks for the same page: if page 3
			// fails, page returns to 2 and the next load-more requests 3 again.
			if (type == LOAD_MORE) {
				page--;
			}
			mListView.setLoadFailed();
			mListView.stopRefresh();
			FoxToast.showWarning(getApplicationContext(), exception.getMessage(),
					Toast.LENGTH_SHORT);
		}
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// List positions count header rows, so subtracting them gives the index into datas. A
		// position equal to datas.size() is the row after the last item and is ignored.
		position = position - mListView.getHeaderViewsCount();
		if (position != datas.size()) {
			HomeWorkDTO sf = datas.get(position);
			// Marks the item read locally and redraws before leaving, so the change is visible on
			// return.
			sf.setReaded(1);
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setClass(app, HomeWorkContentActivity.class);
			Bundle bundle = new Bundle();
			this.selectId = sf.getId();
			bundle.putString("HomeWorkId", selectId);
			bundle.putInt("Star", sf.getStar());
			bundle.putString("StdCount", sf.getStdCount());
			bundle.putInt("submitCount", sf.getSubmitCount());
			bundle.putInt("SubmitFlag", homeworkType);
			bundle.putInt("HasCorrected", sf.getHasCorrected());
			intent.putExtras(bundle);
			// Request code 0 is also used for the sift screen; onActivityResult distinguishes the
			// two only by result code.
			startActivityForResult(intent, 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no intent is ignored, so returning without data changes nothing.
		if (data != null) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			// Refreshes only when NeedToRefreshPage is set; a missing flag reads as false.
			case 1004:
				boolean NeedToRefreshPage = bundle
						.getBoolean("NeedToRefreshPage");
				if (NeedToRefreshPage) {
					mListView.startRefresh();
				}
				break;
			case RESULT_HW_HAD_DELETE:
				mListView.startRefresh();
				break;
			case RESULT_HW_SIFT_VIEW:
				// An empty or missing teacher list clears the filter. The refresh then loads all
				// items, and showSiftView hides the chip row.
				if (bundle != null) {
					teachers.clear();
					ArrayList<HWTeacherSiftDTO> tempTeachers = bundle
							.getParcelableArrayList("HWTeachers");
					if (tempTeachers != null && tempTeachers.size() > 0) {
						teachers.addAll(tempTeachers);
						teacherId = listToString(teachers);
					} else {
						teacherId = null;
					}
					mListView.startRefresh();
					showSiftView();
				}
				break;
			default:
				break;
			}
		}
	}

	private void showSiftView() {
		// The size is already in pixels and is applied with COMPLEX_UNIT_PX, so it is not scaled a
		// second time.
		float textSize = res.getDimensionPixelSize(R.dimen.font_h4);
		int paddingBig = res.getDimensionPixelSize(R.dimen.padding_medium);
		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		if (teachers != null && teachers.size() > 0) {
			// Old chips are removed first so that repeated sifts do not pile up.
			sift_layout.removeAllViews();
			sift_scroll.setVisibility(View.VISIBLE);
			for (HWTeacherSiftDTO ts : teachers) {
				TextView tvTeacher = new TextView(app);
				LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				tv_params.setMargins(paddingSmall, paddingSmall, paddingSmall,
						paddingSmall);
				tvTeacher.setPadding(paddingBig, paddingSmall, paddingBig,
						paddingSmall);
				tvTeacher.setBackgroundResource(R.drawable.tv_sift_bg);
				// Concatenating with an empty string turns a null name into the text "null"
				// instead of failing.
				tvTeacher.setText(ts.getName() + "");
				tvTeacher.setTextColor(res.getColor(R.color.main_text));
				tvTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tvTeacher.setLayoutParams(tv_params);
				sift_layout.addView(tvTeacher);
			}
			// Tapping anywhere on the chip row reopens the sift screen with the current selection.
			sift_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gotoHomeWorkSift();
				}
			});
		} else {
			sift_scroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the uids with commas and cuts the trailing comma: uids a, b, c give "a,b,c". Null or
	 * empty input yields null.
	 */
	private String listToString(ArrayList<HWTeacherSiftDTO> list) {
		String arrayIds = null;
		if (list == null || (list != null && list.size() == 0)) {
			return arrayIds;
		}
		int listSize = list.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < listSize; i++) {
			sb.append(list.get(i).getUid()).append(",");
		}
		String noticeStr = sb.toString();
		arrayIds = noticeStr.substring(0, sb.length() - 1);
		return arrayIds;
	}

	private void gotoHomeWorkSift() {
		Intent intent = new Intent();
		intent.setClass(app, HomeWorkSiftActivity.class);
		// Passes the current selection so the sift screen can start from it; with no selection the
		// intent carries no extras.
		if (teachers != null && teachers.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("TempTeachers", teachers);
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * A static class holding only a weak reference, so queued messages do not keep the activity
	 * alive. Messages that arrive after the activity has been collected are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference<HomeWorkListActivity> reference;

		public MyHandler(HomeWorkListActivity context) {
			this.reference = new WeakReference<HomeWorkListActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeWorkListActivity context = reference.get();
			if (context != null) {
				switch (msg.what) {
				// Sent by onRefresh to scroll back to the first row.
				case R.id.VIEW_TWEETS_REFRESH_TOP:
					context.mListView.setSelection(0);
					break;

				default:
					break;
				}
			}
		}
	}
}
