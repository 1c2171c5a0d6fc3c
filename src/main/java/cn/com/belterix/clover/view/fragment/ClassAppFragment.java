/*
 * Shows a list whose header holds today's schedule and whose rows are class-life items. onRefresh
 * reloads both the schedule header (loadScheduler) and the first batch of rows. onLoadMore fetches
 * the items older than the last row held, using its id as maxId. The rows and the schedule each
 * come from their own background task. parseSituations turns the server's JSON into TweetItems and
 * accepts dates either as epoch milliseconds or as formatted text.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.PaClassAdapter;
import cn.com.belterix.clover.adapter.SchedulerAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PaCourseHeader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The parents' classroom tab: today's lessons of the child (the list header, PaCourseHeader) over
 * the stream of the child's class life (ClassRoomApi.loadSituations), older items a page at a
 * time.
 */
public class ClassAppFragment extends ListFragment<ArrayList<TweetItem>, TweetItem> {

	private PaClassAdapter adapter;
	private PaCourseHeader courseHeader;
	private SchedulerAdapter schedulerAdapter;
	private BaseTask<Void, List<SchedulerAdapter.Scheduler>> schedulerTask;

	@Override
	protected int getLayoutResId() {
		return R.layout.s6_list_page;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (adapter == null) {
			// Built once and given the base class's datas list, so later loads reach the rows
			// through that shared list.
			adapter = new PaClassAdapter(getActivity(), (HttpUtils) BeanFactoryProxy.getBean("httpUtils"));
			adapter.setList(datas);
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		HeaderView header = new HeaderView(container);
		header.onCreate(null);
		header.setTitle(R.string.pa_classroom);
		header.getRivBack().setVisibility(View.GONE);
		courseHeader = new PaCourseHeader(getActivity());
		schedulerAdapter = new SchedulerAdapter(getActivity());
		courseHeader.setHeaderAdapter(schedulerAdapter);
		// The false flag makes the schedule header unselectable, so tapping it never counts as a
		// row click.
		mListView.addHeaderView(courseHeader, null, false);
	}

	@Override
	public void onRefresh() {
		page = 1;
		// The schedule is requested on every refresh, alongside the rows rather than after them.
		loadScheduler();
		load(LOAD_REFRESH, null);
	}

	@Override
	public void onLoadMore() {
		page++;
		// Paging here works by id rather than by page number: the last row's id asks for the items
		// older than it. On an empty list maxId is null, which loads the newest items, as a
		// refresh does.
		load(LOAD_MORE, datas.isEmpty() ? null : datas.get(datas.size() - 1).getId());
	}

	/** Loads the items older than maxId (all the newest when null). */
	private void load(int type, final String maxId) {
		BaseTask<Void, ArrayList<TweetItem>> task = new BaseTask<Void, ArrayList<TweetItem>>() {
			@Override
			protected ArrayList<TweetItem> doInBackground(Void... params) {
				try {
					// The null argument and pageLimit go straight to the API, and the raw JSON is
					// parsed on the background thread.
					return parseSituations(new ClassRoomApiImpl().loadSituations(mContext, null, maxId, pageLimit));
				} catch (Exception e) {
					// Any error is published to the listener as an AlbumConnectException instead
					// of being thrown, and the task then returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new TaskListenerAdapter(type));
		task.asynExecute();
	}

	/**
	 * {"list":[items]}: each item has the feed fields (id, type, title, words, typeId, extras,
	 * pictures...) and createDate in milliseconds or as "yyyy-MM-dd HH:mm:ss".
	 */
	static ArrayList<TweetItem> parseSituations(String json) throws Exception {
		// optJSONArray returns null when "list" is missing or not an array, and that case gives an
		// empty list rather than an error.
		JSONArray array = new JSONObject(json).optJSONArray("list");
		if (array == null) {
			return new ArrayList<TweetItem>();
		}
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				String value = json.getAsString();
				// Only an all-digit string counts as epoch milliseconds, so "12345" becomes new
				// Date(12345). Any other text, including a leading minus sign, is handed to
				// DateUtils.parse.
				return value.matches("\\d+") ? new Date(Long.parseLong(value)) : DateUtils.parse(value);
			}
		}).create();
		// The array is serialised back to text so that Gson can map every element to a TweetItem,
		// using the date adapter above.
		return gson.fromJson(array.toString(), new TypeToken<ArrayList<TweetItem>>() {
		}.getType());
	}

	/** Today's lessons into the list header; a failure shows the header's load-failed line. */
	private void loadScheduler() {
		// A task that is still running is cancelled so that an older response cannot fill the
		// header after a newer one. A task that is only pending is left alone.
		if (schedulerTask != null && schedulerTask.getStatus() == AsyncTask.Status.RUNNING) {
			schedulerTask.cancel(true);
		}
		schedulerTask = new BaseTask<Void, List<SchedulerAdapter.Scheduler>>() {
			@Override
			protected List<SchedulerAdapter.Scheduler> doInBackground(Void... params) {
				try {
					return SchedulerAdapter.parse(new ClassRoomApiImpl().loadSchedulerInfo(mContext));
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		schedulerTask.setTaskListener(new BaseTask.TaskListener<List<SchedulerAdapter.Scheduler>>() {
			@Override
			public void onSucess(List<SchedulerAdapter.Scheduler> result) {
				courseHeader.hideEmptyView();
				schedulerAdapter.setList(result);
				// The empty-text line is shown only when the day has no lessons, for example a
				// result of size 0.
				courseHeader.getEmptyText().setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				courseHeader.updateStatus(R.string.scheduler_empty);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				courseHeader.showEmptyView();
			}
		});
		// The thread pool executor lets this task run beside the list load instead of waiting
		// behind it on AsyncTask's default serial executor.
		schedulerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
