/*
 * Shows a paged, pull-to-refresh list of TweetWeiKeDTO groups, with a search box, an upload entry
 * and filter labels added around the base layout. Refresh and load-more both go through
 * loadWeiKeItems, which cancels a running LoadWeikTask and starts a new one with the page, page
 * size, filter ids and search text. app.isNewStructCourse() decides which set of filter ids is
 * sent and which filter screen is opened. onActivityResult copies the returned choices into fields
 * and labels and then starts a refresh, so the next request carries them.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.PinnedSectionLvAdapter;
import cn.com.belterix.clover.album.task.LoadWeikTask;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TweetWeiKeDTO;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.PublishWeike;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.widget.FleafSearchView;

import com.ioc.view.BaseFragment;

import java.util.ArrayList;

/**
 * page, pageLimit, datas and mListView come from ListFragment; the fields below hold the search
 * text and the filter choices for both modes.
 */
public class TaWeikFragment extends ListFragment<ArrayList<TweetWeiKeDTO>, TweetWeiKeDTO> implements OnClickListener{
	
	/**
	 * onActivityResult shows each label with the chosen name, or hides it when nothing was chosen
	 * for that filter.
	 */
	@Bind(R.id.tvLevelSort)
	TextView 	tvLevelSort;
	@Bind(R.id.tvGradeSort)
	TextView 	tvGradeSort;
	@Bind(R.id.tvSubjectSort)
	TextView 	tvSubjectSort;
	@Bind(R.id.tvVersionSort)
	TextView	tvVersionSort;
	
	/**
	 * Header sort button. It stays hidden until afterExec sees a non-empty result.
	 */
	private TextView operate;

	private PinnedSectionLvAdapter mAdapter;

	/**
	 * Search text, sent as the last request parameter; null sends no search.
	 */
	private String searchParam;
	/**
	 * Standard-mode filter ids, filled from the GradeDTO and SubjectDTO returned with result code
	 * 0.
	 */
	private String subjectId;
	private String grade;
	private String levelId;
	private FleafSearchView searcherView;
	private GradeDTO gradeDTO;
	private SubjectDTO subjectDTO;

	/**
	 * 以下形式记录index值以及dto是为了后面点击显示默认选中的item
	 * 不在fragment中调用intent进行传值
	 */
	private String newLevelId;
	private String newSubjectId;
	private String newVersionId;
	private String newGradeId;
	
	/**
	 * New-mode chosen item and index per filter. The temp lists are the option lists that the
	 * filter screen returned, and they are sent back to it so it reopens with the same choices.
	 */
	private SiftDTO curLevel,curSubject,curVersion,curGrade;
	private int          curLevelPos = 0, curSubjectPos = 0,
			curVersionPos = 0, curGradePos = 0;
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<>();
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<>();
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<>();
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<>();
	
	/**
	 * The most recently started load; a newer load cancels it if it is still running.
	 */
	LoadWeikTask task ;
	
	
	@Override
	protected BaseAdapter getAdapter() {
		// Created on first call and reused afterwards, always over the datas list.
		if (mAdapter == null)
			mAdapter = new PinnedSectionLvAdapter(getActivity(),
					app.getBitmapManager(), datas);
		return mAdapter;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.weik_fragment;
	}



	/**
	 * The back button pops the fragment back stack, and the sort button opens the filter screen.
	 */
	private void initHeader(View view) {
		((TextView) view.findViewById(R.id.header_title))
				.setText(R.string.titile_header);
		view.findViewById(R.id.header_back)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		operate = (TextView) view.findViewById(R.id.header_operate);
		operate.setVisibility(View.GONE);
		operate.setText(R.string.tv_sort);
		operate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				filterWeik();
			}
		});
	}
	
	

	@Override
	public void onLoadMore() {
		// The page is pre-incremented before being sent; a failed load-more steps it back.
		if(app.isNewStructCourse()){
			// New mode sends seven values: page, limit, level, subject, version and grade ids,
			// then the search text. LoadWeikTask receives them as one positional array, so the
			// order is what gives them meaning.
			loadWeiKeItems(LOAD_MORE, 
					"" + ++page, "" + pageLimit, 
					newLevelId, newSubjectId, newVersionId, newGradeId, searchParam);
		}else{
			// Standard mode sends six values: page, limit, subjectId, grade, levelId, then the
			// search text.
			loadWeiKeItems(LOAD_MORE, 
					"" +  ++page, "" + pageLimit, subjectId, grade, levelId, searchParam);
		}
				
	}
	
	/**
	 * 加载“我的微课”内容
	 */
	private void loadWeiKeItems(int taskCode, String... requestParam) {
		// Only a task in RUNNING state is cancelled, with interruption, before the new one starts.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){  
			task.cancel(true);
		}
		task = new LoadWeikTask(getActivity());
		// The listener carries taskCode (LOAD_REFRESH or LOAD_MORE), so the callback can tell
		// which kind of load finished.
		task.setTaskListener(new TaskListenerAdapter(taskCode));
		task.execute(requestParam);
	}

	@Override
	public void afterExec(int code, Object result) {
		// Only a successful load is handled here; the search box and sort button only appear once
		// a non-empty result comes back, and they are not hidden again.
		if (code == EXEC_SUCCESS
				&& ((ArrayList<TweetWeiKeDTO>)result).size() > 0) {
			searcherView.setVisibility(View.VISIBLE);
			operate.setVisibility(View.VISIBLE);
			
			// Every WeiKeDTO in each group gets the host's id, and groups with null datas are
			// skipped. For example, groups holding 3 items and null set uid on 3 items.
			String mId = AppContext.getInstance().getHost().getId();
			for (TweetWeiKeDTO wkitem: ((ArrayList<TweetWeiKeDTO>)result)) {
				if (wkitem.datas != null)
				for (WeiKeDTO item : wkitem.datas)
				item.setUid(mId);
			}
		}
	}
	

	@Override
	public void onRefresh() {
		updateEmptyStatus(false);
		// A refresh always restarts at page 1 and scrolls to the top, so a later load-more asks
		// for page 2.
		page = 1;
		mListView.setSelection(0);
		if(app.isNewStructCourse()){
			loadWeiKeItems(LOAD_REFRESH, "" + page,
					"" + pageLimit, newLevelId, newSubjectId, newVersionId, newGradeId, searchParam);
		}else {
			loadWeiKeItems(LOAD_REFRESH, "" + page,
					"" + pageLimit, subjectId, grade, levelId, searchParam);
		}
		
	}

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated base layout is used as a ViewGroup so that the search box and upload entry
		// can be inserted at fixed indexes.
		ViewGroup parent = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		
		//实例化搜索框
		initSearchView(parent);
		//实例化微课发布入口
		initUploadView(inflater, parent);
		//实例化头部
		initHeader(parent);
		
		initSiftTips();
		
		return parent;
	}



	/**
	 * All four labels route to onClick, which opens the same filter screen.
	 */
	private void initSiftTips() {
		tvGradeSort.setOnClickListener(this);
		tvSubjectSort.setOnClickListener(this);
		tvLevelSort.setOnClickListener(this);
		tvVersionSort.setOnClickListener(this);
	}
	
	/**
	 * 实例化 微课发布
	 * @param inflater
	 * @param parent
	 */
	private void initUploadView(BaseFragment.BaseLayoutInflater inflater, ViewGroup parent){
		View uploadView = inflater.inflate(R.layout.upload_weik_layout, null);
		// Index 2 places the upload entry right after the search box, which initSearchView has
		// already inserted at index 1. onCreateView depends on that call order.
		parent.addView(uploadView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		uploadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PublishWeike.class).setAction("upload"));
			}
		});
	}
	
	/**
	 * 实例化搜索框
	 * @param parent
	 */
	private void initSearchView(ViewGroup parent){
		searcherView = new FleafSearchView(getActivity());
		searcherView.setHintText(R.string.et_pubweike_search_hint);
		searcherView.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting stores the query and triggers a refresh, which sends it together with
				// page 1.
				searchParam = query;
				mListView.startRefresh();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the box reloads only when the list is empty, for example after a search
				// with no hits. Otherwise searchParam keeps the old query until the next submit.
				if ("".equals(newText) && datas.size() == 0) {
					searchParam = null;
					mListView.startRefresh();
				}
				return false;
			}
		});
		parent.addView(searcherView, 1, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// It stays hidden until afterExec sees a non-empty result.
		searcherView.setVisibility(View.GONE);
	}
	
	private void filterWeik(){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if(app.isNewStructCourse()){
			// New mode passes the saved indexes and option lists so NewSiftView can preselect the
			// previous choices.
			intent.setAction("action_custum");
			intent.setClass(getActivity(), NewSiftView.class);
			b.putInt("curLevelIndex", curLevelPos);
			b.putInt("curSubjectIndex", curSubjectPos);
			b.putInt("curVersionIndex", curVersionPos);
			b.putInt("curGradeIndex", curGradePos);
			b.putSerializable("tempLevel", tempLevelList);
			b.putSerializable("tempSubject", tempSubjectList);
			b.putSerializable("tempVersion", tempVersionList);
			b.putSerializable("tempGrade", tempGradeList);
			
		}else{
			intent.setClass(getActivity(), SiftView.class);
			b.putInt("ClassFlag", 1001);
			// The current DTOs may be null when no choice has been made yet.
			b.putParcelable("GradeDTO",gradeDTO );
			b.putParcelable("SubjectDTO", subjectDTO);
			b.putBoolean("isMyWeik", true);//用于判断获取的数据源
		}
		
		intent.putExtras(b);
		// onActivityResult tells the two screens' replies apart by resultCode (0 or 10001), not by
		// this request code.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no reply data, every filter stays as it was and no reload happens.
		if(data == null )return;
		Bundle b = data.getExtras();
		switch (resultCode) {
		case 0://标准模式回调
			gradeDTO = (GradeDTO) b.get("GradeDTO");
			subjectDTO = (SubjectDTO) b.get("SubjectDTO");
			// A null DTO clears its ids and hides its label, so that filter drops out of the next
			// request.
			if (gradeDTO != null) {
				tvGradeSort.setVisibility(View.VISIBLE);
				tvGradeSort.setText(gradeDTO.getLevelGradeName());
				grade = gradeDTO.getGrade();
				levelId = gradeDTO.getLevelId();
			} else {
				tvGradeSort.setVisibility(View.GONE);
				grade = null;
				levelId = null;
			}

			if (subjectDTO != null) {
				tvSubjectSort.setVisibility(View.VISIBLE);
				tvSubjectSort.setText(subjectDTO.getSubjectName());
				subjectId = subjectDTO.getSubjectId();
			} else {
				tvSubjectSort.setVisibility(View.GONE);
				subjectId = null;
			}
			
			// The refresh restarts at page 1 with the updated ids.
			mListView.startRefresh();
			break;
			case 10001:
				// getInt returns 0 for a missing key, so the saved index falls back to the first
				// option.
				curLevelPos = b.getInt("curLevelIndex");
				curLevel = (SiftDTO) b.getSerializable("curLevel");
				// The list is cleared before refilling, so a missing list leaves it empty instead
				// of keeping old options.
				tempLevelList.clear();
				if(b.getSerializable("tempLevel") != null)
				tempLevelList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempLevel"));
				if(curLevel != null){
					tvLevelSort.setVisibility(View.VISIBLE);
					tvLevelSort.setText(curLevel.getName());
					newLevelId = curLevel.getId();
				}else{
					tvLevelSort.setVisibility(View.GONE);
					newLevelId = null;
				}
				
				// Subject, version and grade below follow the same steps as level: index, chosen
				// item, option list, then label and id.
				curSubjectPos = b.getInt("curSubjectIndex");
				curSubject = (SiftDTO)b.getSerializable("curSubject");
				tempSubjectList.clear();
				if(b.getSerializable("tempSubject") != null)
				tempSubjectList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempSubject"));
				if(curSubject != null){
					tvSubjectSort.setVisibility(View.VISIBLE);
					tvSubjectSort.setText(curSubject.getName());
					newSubjectId = curSubject.getId();
				}else{
					tvSubjectSort.setVisibility(View.GONE);
					newSubjectId = null;
				}
				
				curVersionPos = b.getInt("curVersionIndex");
				curVersion = (SiftDTO)b.getSerializable("curVersion");
				tempVersionList.clear();
				if(b.getSerializable("tempVersion") != null)
				tempVersionList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempVersion"));
				if(curVersion != null){
					tvVersionSort.setVisibility(View.VISIBLE);
					tvVersionSort.setText(curVersion.getName());
					newVersionId = curVersion.getId();
				}else{
					tvVersionSort.setVisibility(View.GONE);
					newVersionId = null;
				}
				
				curGradePos = b.getInt("curGradeIndex");
				curGrade = (SiftDTO)b.getSerializable("curGrade");
				tempGradeList.clear();
				if(b.getSerializable("tempGrade") != null)
				tempGradeList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempGrade"));
				if(curGrade != null){
					tvGradeSort.setVisibility(View.VISIBLE);
					tvGradeSort.setText(curGrade.getName());
					newGradeId = curGrade.getId();
				}else{
					tvGradeSort.setVisibility(View.GONE);
					newGradeId = null;
				}
				
				// The refresh restarts at page 1 and sends all four new-mode ids.
				mListView.startRefresh();
				break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping any filter label opens the same filter screen as the header sort button.
		switch (v.getId()) {
		case R.id.tvGradeSort:
		case R.id.tvSubjectSort:
		case R.id.tvLevelSort:
		case R.id.tvVersionSort:
			filterWeik();
			break;

		default:
			break;
		}
	}

}
