/*
 * Lets the user pick the classes that receive a homework and returns the chosen ones to the
 * caller. onCreate fills `datas` in one of two ways. If the intent carries a class list, it uses
 * that list and marks the entries whose id matches a previously chosen receiver. Otherwise it runs
 * FindClassesTask, whose listener turns each ClassModel into an unselected HWClassesDTO. Row taps
 * and the choose-all row flip selection flags on the shared DTOs and keep selectedClassCount and
 * the all-checkbox in step, and refreshChooseCount shows the count in the header's confirm text.
 * Confirming puts the selected DTOs and the full class list into the result under the same keys
 * onCreate reads.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.manager.homeworkdto.HWClassesDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkReceiverActivity extends BaseActivity{
	/**
	 * Message codes for MyHandler; any code other than REQUEST_SUSSECC and NETWORK_ERROR falls to
	 * the default branch and does nothing.
	 */
	private static final int NETWORK_ERROR 		= 1003;
	private static final int REQUEST_SUSSECC 	= 1000;
	private static final int REQUEST_ERROR 		= 1002;
	
	@Bind(R.id.classes_list)ListView classesList;
	@Bind(R.id.all_receiver_checkbox)CheckBox allReceiverCkb;
	@Bind(R.id.ll_choose_all)LinearLayout chooseAllLL;
	
	private HWReceiverAdapter adapter;
	
	private LayoutInflater inflater;
	private AppContext appContext;
	private Resources res;
	
	/**
	 * Rows shown by HWReceiverAdapter, which reads this list directly.
	 */
	private ArrayList<HWClassesDTO> datas = new ArrayList<HWClassesDTO>();
	/**
	 * Full class list, handed back on confirm so the caller can pass it in again and skip the
	 * network load.
	 */
	private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<HWClassesDTO>();
	/**
	 * Receivers chosen on an earlier visit, read from the "Receivers" extra.
	 */
	private ArrayList<HWClassesDTO> cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();;
	
	/**
	 * Kept in step by hand on every toggle rather than recounted from the DTO flags, so each
	 * change to a flag must also adjust this count.
	 */
	private int selectedClassCount = 0;
	
	private RotateImageView headerBack;
    private TextView headerRightTextView;
	private HeaderView headerView;
	
	/**
	 * Holds the activity through a WeakReference so a queued message does not keep it alive.
	 * REQUEST_SUSSECC replaces `datas` with msg.obj and redraws the list, and NETWORK_ERROR shows
	 * a warning toast.
	 */
	@Deprecated
	static class MyHandler extends Handler{
		WeakReference<HomeWorkReceiverActivity> reference;
		public MyHandler(HomeWorkReceiverActivity activity){
			reference = new WeakReference<HomeWorkReceiverActivity>(activity);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HomeWorkReceiverActivity activity = reference.get();
			switch (msg.what) {
			case REQUEST_SUSSECC:
				List<HWClassesDTO> myClassList = (ArrayList<HWClassesDTO>)msg.obj;
				activity.datas.clear();
				activity.datas.addAll(myClassList);
				activity.adapter.notifyDataSetChanged();
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
	
	@Deprecated
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * On a non-empty result, builds one unselected DTO per class, with the numeric id turned into
	 * a String. The same DTO objects go into both cacheClassDatas and datas, so selection flags
	 * set later are also carried by the cache returned on confirm. An empty result leaves both
	 * lists as they were.
	 */
	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		@Override
		public void onSucess(List<ClassModel> result) {
			if(result.size() > 0){
				cacheClassDatas.clear();
				List<HWClassesDTO> list = new ArrayList<HWClassesDTO>();
				for(ClassModel clazz : result){
					HWClassesDTO t = new HWClassesDTO();
					t.setSelected(false);
					t.setId(String.valueOf(clazz.getId()));
					t.setName(clazz.getName());
					list.add(t);
				}
				cacheClassDatas.addAll(list);
				
				datas.clear();
				datas.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onFailed(AlbumConnectException exception) {
			// The toast text comes from the exception's cause, not from the exception itself.
			FoxToast.showException(HomeWorkReceiverActivity.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_receivers_layout);
		appContext = (AppContext)getApplication();
		res = appContext.getResources();
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		initHeader(savedInstanceState);
		
		adapter = new HWReceiverAdapter();
		classesList.setAdapter(adapter);
		classesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles one row's flag. Example: with 3 classes and 2 selected, selecting the
				// third raises the count to 3, and 3 >= 3 checks the all-checkbox. Any deselection
				// unchecks it.
				HWClassesDTO classDTO = adapter.getItem(position);
				boolean preStatus = classDTO.isSelected();
				boolean checked = !preStatus;
				classDTO.setSelected(checked);
				if(checked){
					selectedClassCount++;
					if(selectedClassCount >= datas.size()){
						allReceiverCkb.setChecked(true);
					}
				}else{
					selectedClassCount--;
					if(allReceiverCkb.isChecked()){
						allReceiverCkb.setChecked(false);
					}
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});
		
		chooseAllLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects all when fewer than all are selected, otherwise clears all. Example:
				// with 2 of 3 selected, a tap sets the count to 3 and checks every row; a second
				// tap sets it to 0.
				boolean checked = selectedClassCount < datas.size() ;
				if(checked){
					selectedClassCount = datas.size();
				}else{
					selectedClassCount = 0;
				}
				allReceiverCkb.setChecked(checked);
				for(HWClassesDTO dto : datas){
					dto.setSelected(checked);
				}
				adapter.notifyDataSetChanged();
				refreshChooseCount();
			}
		});
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			// getParcelableArrayList gives null when the key is absent, so each list falls back to
			// an empty one.
			cacheSelectedClassDatas = b.getParcelableArrayList("Receivers");
			if(cacheSelectedClassDatas == null){
				cacheSelectedClassDatas = new ArrayList<HWClassesDTO>();
			}
			
			cacheClassDatas = b.getParcelableArrayList("CacheClassDatas");
			if(cacheClassDatas == null){
				cacheClassDatas = new ArrayList<HWClassesDTO>();
			}
			
			// Matching is by id string, so restored flags apply to the cached DTOs even though the
			// selected list holds different objects. The count is taken from the size of the
			// passed-in receiver list.
			if(cacheSelectedClassDatas.size() > 0 && cacheClassDatas.size() > 0){
				for(HWClassesDTO item : cacheClassDatas){
					item.setSelected(false);
					for(HWClassesDTO selectedItem : cacheSelectedClassDatas){
						if(item.getId().equals(selectedItem.getId())){
							item.setSelected(true);
							break;
						}
					}
				}
				selectedClassCount = cacheSelectedClassDatas.size();
			}
		}
		
		// With a cached list, nothing is fetched and the header is refreshed at once; with none,
		// the classes are loaded, and the header stays hidden until the first selection.
		if(cacheClassDatas.size() > 0){
			datas.clear();
			datas.addAll(cacheClassDatas);
			adapter.notifyDataSetChanged();
			refreshChooseCount();
		}else{
			loadClasses();
		}
	}
	
	/**
	 * The confirm text starts hidden and is revealed by refreshChooseCount. Back closes the screen
	 * without setting a result.
	 */
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_add_receiver_title);
		headerBack = headerView.getRivBack();
        headerRightTextView = headerView.getOperateTextView();
        headerRightTextView.setVisibility(View.GONE);
        headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        headerRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the flagged DTOs from datas in list order and returns them together
				// with the whole cache. These are the keys onCreate reads, so the result can be
				// passed straight back in on the next visit.
				Intent intent = new Intent();
				Bundle b = new Bundle();
				ArrayList<HWClassesDTO> selectedClassDatas = new ArrayList<HWClassesDTO>();
				for(HWClassesDTO dto : datas){
					if(dto.isSelected()){
						selectedClassDatas.add(dto);
					}
				}
				b.putParcelableArrayList("Receivers", selectedClassDatas);
				b.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
				intent.putExtras(b);
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * With a count of 0, a visible confirm text keeps showing, now with the plain confirm label,
	 * and it is never hidden again. A positive count reveals the text and formats the count into
	 * it. The last check ticks the all-checkbox once the count reaches the list size.
	 */
	private void refreshChooseCount(){
		if(selectedClassCount == 0){
			if(headerRightTextView.getVisibility() == View.VISIBLE){
				headerRightTextView.setText(getString(R.string.confirm));
			}
		}else{
			if(headerRightTextView.getVisibility() == View.GONE){
				headerRightTextView.setVisibility(View.VISIBLE);
			}
			headerRightTextView.setText(getString(R.string.hw_homework_add_receiver_comfirm,selectedClassCount));
		}
		
		if(selectedClassCount >= datas.size() && !allReceiverCkb.isChecked() ){
			allReceiverCkb.setChecked(true);
		}
	}
	
	/**
	 * Requests the current host's classes with the "homework" argument; results reach
	 * classTaskListener.
	 */
	private void loadClasses() {
		FindClassesTask findClassesTask = new FindClassesTask(this);
		findClassesTask.setTaskListener(classTaskListener);
		findClassesTask.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		findClassesTask.execute(appContext.getHost().getId(), "homework");
	}
	
	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		private TextView tv_class_name;
		private CheckBox cb_class_selected;
	}
	/**
	 * getItemId is the row position, since the DTOs' ids are Strings.
	 */
	class HWReceiverAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public HWClassesDTO getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Sets every flag and the count together, returning early on an empty list so the count
		 * stays unchanged.
		 */
		public void changeAllCheckedStatus(boolean checked){
			if(datas == null || datas.size() == 0){
				return ;
			}
			
			if(checked){
				selectedClassCount = datas.size();
			}else{
				selectedClassCount = 0;
			}
			
			for(HWClassesDTO dto : datas){
				dto.setSelected(checked);
			}
			
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Inflated with a null parent, so the row layout's root layout parameters are not
				// applied.
				convertView = inflater.inflate(R.layout.item_hw_receiver_layout, null);
				holder = new ViewHolder();
				holder.tv_class_name = (TextView)convertView.findViewById(R.id.tv_class_name);
				holder.cb_class_selected = (CheckBox)convertView.findViewById(R.id.cb_class_selected);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			HWClassesDTO classDTO = datas.get(position);
			holder.tv_class_name.setText(classDTO.getName());
			// Both branches are needed because a recycled row keeps the checkbox state of the row
			// it last showed.
			if(classDTO.isSelected()){
				holder.cb_class_selected.setChecked(true);
			}else{
				holder.cb_class_selected.setChecked(false);
			}
			
			return convertView;
		}
		
	}
}
