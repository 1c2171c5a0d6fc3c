/*
 * Hosts a three-page ViewPager and keeps the tab labels in step with the selected page. Tab clicks
 * move the pager, and the pager reports back through onPageSelected, which records currentItem and
 * recolours the tabs. Before the view exists, setCurrentItem only stores the index, and
 * onCreateView applies it. EntryFragment routes taps on fixed entries to other screens.
 * WeikeListFragment pages micro-lessons from the classroom API on a background task and opens the
 * player together with the whole loaded list.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.CourseWeikeListAdapter;
import cn.com.belterix.clover.adapter.TextRowAdapter;
import cn.com.belterix.clover.adapter.VpagerFragmentAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.view.ExamView;
import cn.com.belterix.clover.view.HomeWorkListActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.view.WeikeContainFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The study tab of teachers and pupils: three pages, the study entries (homework first, where a
 * homework message leads), the course resources and the micro-lessons viewed in the courses.
 */
public class StudyFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Index i of this array is the tab for page i, so its order must match the order in which
	 * pages are added in onCreateView.
	 */
	private static final int[] TAB_IDS = { R.id.study_tab_entries, R.id.study_tab_resources, R.id.study_tab_weike };

	private ViewPager viewPager;
	/**
	 * Filled in onCreateView, so onPageSelected must not run before the view has been built.
	 */
	private TextView[] tabs = new TextView[TAB_IDS.length];
	/**
	 * Outlives a rebuild of this fragment's view, so the page last shown is selected again when
	 * the view is built anew.
	 */
	private int currentItem;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.st_classroom);
		header.getRivBack().setVisibility(View.GONE);
		for (int i = 0; i < TAB_IDS.length; i++) {
			// A final copy, so that each anonymous listener captures its own page index and not
			// the loop variable.
			final int page = i;
			tabs[i] = (TextView) view.findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		// Page order is entries, course resources, then micro-lessons, matching TAB_IDS.
		List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(new EntryFragment());
		pages.add(new CourseListFragment.MaterialListFragment());
		pages.add(new WeikeListFragment());
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Uses the child fragment manager because these pages live inside this fragment.
		viewPager.setAdapter(new VpagerFragmentAdapter(getChildFragmentManager(), pages));
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(currentItem);
		// Colours the tabs directly instead of relying on the listener to fire for the starting
		// page.
		onPageSelected(currentItem);
		return view;
	}

	/** Shows a page; asked before the view exists, the page is shown when it is built. */
	public void setCurrentItem(int item) {
		currentItem = item;
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Storing the index here keeps currentItem in step with swipes as well as with tab taps.
		currentItem = position;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.s6_tab_text_selected : R.color.s6_tab_text_normal));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** The study entries: homework, exams, score reports, the timetable and micro-lessons. */
	public static class EntryFragment extends Fragment {

		/**
		 * The string ids serve both as row labels and as the keys that open switches on. A new
		 * entry therefore needs an id here and a case there; without the case it falls into the
		 * default micro-lesson branch.
		 */
		private static final List<Integer> ENTRIES = Arrays.asList(R.string.study_homework, R.string.study_exam,
				R.string.study_score, R.string.time_table, R.string.view_weike_title);

		@Override
		public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ListView list = (ListView) inflater.inflate(R.layout.s6_list_entries, container, false);
			TextRowAdapter<Integer> adapter = new TextRowAdapter<Integer>(getActivity()) {
				@Override
				protected void bind(Integer item, TextView name, TextView date, TextView content) {
					// setText(int) treats item as a string resource id; the date and content views
					// are left untouched.
					name.setText(item);
				}
			};
			adapter.setList(ENTRIES);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// No header views are added, so position indexes ENTRIES directly.
					open(ENTRIES.get(position));
				}
			});
			return list;
		}

		private void open(int entry) {
			switch (entry) {
			case R.string.study_homework:
				Intent intent = new Intent(getActivity(), HomeWorkListActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
				startActivity(intent);
				break;
			case R.string.study_exam:
				startActivity(new Intent(getActivity(), ExamView.class));
				break;
			case R.string.study_score:
				UIhelper.addFragmentToStack(getActivity(), new ExamResultsFragment());
				break;
			case R.string.time_table:
				UIhelper.jumpToTableView(getActivity());
				break;
			// Catches every id not matched above; in ENTRIES that is only view_weike_title.
			default:
				startActivity(new Intent(getActivity(), TweetWeiKeFragmentActivity.class)
						.putExtra("key_view_type", ViewType.TWEET_WEIKE));
				break;
			}
		}
	}

	/**
	 * The micro-lessons of the host's courses (ClassRoomApi.loadHomeWeiKeItems); a lesson plays in
	 * the micro-lesson player, a paid one asks to be bought first.
	 */
	public static class WeikeListFragment extends ListFragment<ArrayList<WeiKeDTO>, WeiKeDTO> {

		/**
		 * Created lazily in getAdapter. filter uses the field without a null check, so it relies
		 * on getAdapter having run first.
		 */
		private CourseWeikeListAdapter adapter;

		@Override
		protected int getLayoutResId() {
			return R.layout.s6_list_plain;
		}

		@Override
		protected BaseAdapter getAdapter() {
			if (adapter == null) {
				adapter = new CourseWeikeListAdapter(getActivity());
			}
			return adapter;
		}

		/** The adapter copies its rows: it gets the page (refresh) or the rows so far plus it. */
		@Override
		protected ArrayList<WeiKeDTO> filter(ArrayList<WeiKeDTO> result) {
			// Page 1 drops the earlier rows. On page 3, with 20 rows in datas and 10 new ones, the
			// adapter gets 30 rows. datas itself is only copied here, and the page is returned
			// unchanged.
			List<WeiKeDTO> rows = new ArrayList<WeiKeDTO>(page == 1 ? new ArrayList<WeiKeDTO>() : datas);
			rows.addAll(result);
			adapter.setList(rows);
			return result;
		}

		@Override
		public void onRefresh() {
			// Resetting page first makes the request fetch page 1 and makes filter start a fresh
			// row list.
			page = 1;
			load(LOAD_REFRESH);
		}

		@Override
		public void onLoadMore() {
			// Advanced before loading, because doInBackground reads page when it runs.
			page++;
			load(LOAD_MORE);
		}

		private void load(int type) {
			BaseTask<Void, ArrayList<WeiKeDTO>> task = new BaseTask<Void, ArrayList<WeiKeDTO>>() {
				@Override
				protected ArrayList<WeiKeDTO> doInBackground(Void... params) {
					try {
						// page and pageLimit are read on the background thread when the task runs,
						// not when it is created.
						String json = new ClassRoomApiImpl().loadHomeWeiKeItems(mContext, page, pageLimit);
						// A response without a "list" array gives an empty page, not an error.
						JSONArray array = new JSONObject(json).optJSONArray("list");
						if (array == null) {
							return new ArrayList<WeiKeDTO>();
						}
						return new Gson().fromJson(array.toString(), new TypeToken<ArrayList<WeiKeDTO>>() {
						}.getType());
					} catch (Exception e) {
						// Any failure, including malformed JSON, is passed on as an
						// AlbumConnectException through publishProgress, and the result is null.
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return null;
				}
			};
			task.setTaskListener(new TaskListenerAdapter(type));
			task.asynExecute();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// ListView positions count header views first; subtracting them maps the position to
			// datas. Taps outside datas, such as on a header or footer, are ignored.
			int index = position - l.getHeaderViewsCount();
			if (index < 0 || index >= datas.size()) {
				return;
			}
			WeiKeDTO weike = datas.get(index);
			// A paid lesson stops here with the purchase prompt, and nothing is started.
			if (weike.isNeedPay()) {
				UIhelper.showNeedPayDialog(getActivity());
				return;
			}
			Bundle b = new Bundle();
			// Besides the tapped lesson, the extras carry the whole loaded list and the tapped
			// index within it.
			b.putInt("PubWeiKe", 0);
			b.putString("MicroId", weike.getId());
			b.putParcelable("WeiKeDTO", weike);
			b.putParcelableArrayList("WeiKeDTODatas", datas);
			b.putInt("Position", index);
			b.putString("moduleType", "course_video");
			startActivity(new Intent(getActivity(), WeikeContainFragment.class).putExtras(b));
		}
	}
}
