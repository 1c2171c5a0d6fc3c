/*
 * Shows a list of related micro-lesson items beside the one being played, with the current item
 * pinned at the top and marked as playing. The host creates the fragment through newInstance with
 * an optional preloaded list, the current item and a flag. Flags 1 and 3 fetch the list from the
 * server on a background task, and any other flag shows the preloaded list directly. Both paths
 * end in init, which builds the display list and the click handler. Tapping another free item
 * passes its play URL to the host's transUrl callback after a network check, and a pay-success
 * broadcast closes the host activity.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiKeAboutFragment extends Fragment {

	/**
	 * Display list that backs both the adapter and click lookups: the current item at index 0
	 * followed by the other items.
	 */
	private ArrayList<WeiKeDTO> tempWeiKeDTOList = new ArrayList<WeiKeDTO>();
	private ArrayList<WeiKeDTO> weiKeDTOList;
	private WeiKeDTO weiKeDTO;
	private TextView tvInfo;
	private ListView lv_weike;
	private WeikeListAdapter adapter;
	private BitmapManager bitmapManager;
	/**
	 * Index in tempWeiKeDTOList of the item marked as playing. init resets it to 0 because the
	 * current item is always placed first.
	 */
	private int curPlayingPosition = 0;
	
	private int weiKeFlag;
	private AppContext appContext;
	private Context context;
	private FoxConfirmDialog dialogIntent;
	private HttpUtils httpUtils;
	
	/**
	 * Arguments are stored in plain fields, not a Bundle. setRetainInstance(true) keeps this
	 * instance, and so these fields, across configuration changes.
	 */
	public static WeiKeAboutFragment newInstance(ArrayList<WeiKeDTO> weiKeDTOList, WeiKeDTO weiKeDTO, int weiKeFlag) {
	    WeiKeAboutFragment details = new WeiKeAboutFragment();
	    details.setRetainInstance(true);
	    details.weiKeDTOList = weiKeDTOList;
	    details.weiKeDTO = weiKeDTO;
	    details.weiKeFlag = weiKeFlag;
	    return details;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		appContext = (AppContext) getActivity().getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = appContext.getBitmapManager();
		
		// 动态注册广播接收器
	    IntentFilter payIntent = new IntentFilter();
	    payIntent.addAction("action_pay_success");
	    // Registered on the application context in onCreate and unregistered in onDestroy, so the
	    // receiver lives as long as this fragment instance.
	    context.registerReceiver(payReceiver, payIntent);
	}
	
	private BaseTask<Void, List<WeiKeDTO>> requestCourseWeikeTask; //剔除自己 的课程微课
	private BaseTask<Void, List<WeiKeDTO>> requestRecommendWeikeTask; //推荐的其他分类
	private ClassRoomApiImpl service = new ClassRoomApiImpl();
	private Gson gson = new Gson();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_about_layout, null);
		tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		lv_weike = (ListView) view.findViewById(R.id.lv_weike);
		adapter = new WeikeListAdapter(getActivity());
		lv_weike.setAdapter(adapter);
		// Flags 1 and 3 load the list from the server. Any other flag shows the list passed to
		// newInstance.
		if (1 == weiKeFlag || 3 == weiKeFlag) {
			//课程微课 或 推荐微课需要接口获取数据
			requestDatas();
		} else {
			//直接展示大图传递的几个数据
			init();
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only tasks that are still running are cancelled, so their listeners do not call init
		// after the views are gone.
		if(requestCourseWeikeTask != null && requestCourseWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestCourseWeikeTask.cancel(true);
		}
		if(requestRecommendWeikeTask != null && requestRecommendWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestRecommendWeikeTask.cancel(true);
		}
	}

	private void init(){
		tvInfo.setVisibility(View.GONE);
		lv_weike.setVisibility(View.VISIBLE);
		
		// Cleared first so that repeated calls, such as after a network load, do not append to the
		// previous contents.
		tempWeiKeDTOList.clear();
		if(weiKeDTOList != null && weiKeDTOList.size() > 0){
			int sameWeikePosition = -1;
			tempWeiKeDTOList.addAll(weiKeDTOList);
			boolean hasSameWeike = false;
			// Finds the index of the last entry whose id matches the current item, so that entry
			// can be moved to the front. Example: [A, B, C] with current B becomes [B, A, C]. If
			// the id appears twice, only the later copy is removed.
			for(int i = 0; i < tempWeiKeDTOList.size(); i++){
				WeiKeDTO dto = tempWeiKeDTOList.get(i);
				if(dto.getId().equals(weiKeDTO.getId())){
					sameWeikePosition = i;
					hasSameWeike = true;
				}
			}
			if(hasSameWeike){
				tempWeiKeDTOList.remove(sameWeikePosition);
			}
		}
		if(weiKeDTO != null){
			tempWeiKeDTOList.add(0, weiKeDTO);
		}
		curPlayingPosition = 0;
		adapter.setList(tempWeiKeDTOList);
		// The click listener is replaced each time init runs, and it always reads the latest
		// tempWeiKeDTOList.
		lv_weike.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final WeiKeDTO currentWeikeDTO = tempWeiKeDTOList.get(position);
				if (position == curPlayingPosition) {
					FoxToast.showWarning(getActivity(),
							R.string.cur_weike_isplaying, Toast.LENGTH_SHORT);
				} else if (currentWeikeDTO.isNeedPay()) {
					UIhelper.showNeedPayDialog(getActivity());
				} else {
					// A type of -1 shows a network error toast. A type of 1 starts playback at
					// once. Any other type first asks for confirmation in a dialog built from the
					// network_not_wifi text.
					int netWorkType = httpUtils.getNetworkType();
					if(-1 == netWorkType){
						FoxToast.showWarning(context, R.string.ex_network_error, Toast.LENGTH_SHORT);
					}else if(1 == netWorkType){
						startWeikeActivity(currentWeikeDTO, position);
					}else{
						dialogIntent = new FoxConfirmDialog(getActivity(),
								R.string.network_notice, R.string.network_not_wifi);
						dialogIntent
								.setOnPositiveButtonClickListener(
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												startWeikeActivity(currentWeikeDTO, position);
												dialogIntent.hide();
											}
										})
								.setOnNegativeButtonClickListener(
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialogIntent.hide();
											}
										})
								.setPositiveButtonText(R.string.dialog_ok)
								.setNegativeButtonText(R.string.dialog_cancle);
						if (dialogIntent != null) {
							dialogIntent.show();
						}
					}
				}
			}
		});
	}
	
	private void onWeikeDataLoadComplete(List<WeiKeDTO> data) {
		// A fresh list replaces any list given to newInstance, so init merges the current item
		// into the server data only.
		weiKeDTOList = new ArrayList<WeiKeDTO>();
		weiKeDTOList.clear();
		weiKeDTOList.addAll(data);
		init();
	}

	private void startWeikeActivity(WeiKeDTO weiKeDTO, int position) {
		// Without a registered callback nothing happens, and the playing marker stays where it
		// was.
		if(null != trans){
			trans.onTransUrl(weiKeDTO.getPlayUrl(), weiKeDTO, weiKeFlag);
			curPlayingPosition = position;
			// Redraws the rows so the playing label moves to the newly chosen position.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void requestDatas(){
		// Only flag 3 for a non-teacher host loads the course's other lessons. Flag 1, and flag 3
		// for a teacher, load recommendations.
		if(3 == weiKeFlag && !appContext.getHost().isTeacher()){
			requestCourseWeike();
		}else{
			requestRecommendWeike();
		}
	}
	
	private void requestCourseWeike(){
		// A previous request that is still running is cancelled before a new one is started.
		if(requestCourseWeikeTask != null && requestCourseWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestCourseWeikeTask.cancel(true);
		}
		requestCourseWeikeTask = new BaseTask<Void, List<WeiKeDTO>>() {
			@Override
			protected List<WeiKeDTO> doInBackground(Void... params) {
				List<WeiKeDTO> data = null;
				try {
					String result = service.loadCourseWeikeExceptSelf(
							appContext, weiKeDTO.getId());
					// The items are read from the "list" array. Any parse or network exception is
					// reported through publishProgress, and data stays null.
					JSONObject j_obj = new JSONObject(result);
					JSONArray j_array = j_obj.optJSONArray("list");
					data = gson.fromJson(j_array.toString(),
							new TypeToken<List<WeiKeDTO>>() {
							}.getType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestCourseWeikeTask.setTaskListener(new BaseTask.TaskListener<List<WeiKeDTO>>() {
			@Override
			public void onSucess(List<WeiKeDTO> result) {
				// An empty or null result still calls init, which then shows the list from
				// newInstance, or just the current item.
				if(result != null && result.size() > 0){
					onWeikeDataLoadComplete(result);
				}else{
					init();
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				// On failure the screen still falls back to init instead of staying blank.
				init();
			}
		});
		// Runs on the shared thread pool, so it is not queued behind other tasks on the serial
		// executor.
		requestCourseWeikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void requestRecommendWeike(){
		if(requestRecommendWeikeTask != null && requestRecommendWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestRecommendWeikeTask.cancel(true);
		}
		requestRecommendWeikeTask = new BaseTask<Void, List<WeiKeDTO>>() {
			@Override
			protected List<WeiKeDTO> doInBackground(Void... params) {
				List<WeiKeDTO> data = null;
				try {
					String result = service.loadRecommendWeike(
							appContext, weiKeDTO.getId());
					JSONObject j_obj = new JSONObject(result);
					// This response carries its items in the "about" array instead of "list".
					JSONArray j_array = j_obj.optJSONArray("about");
					data = gson.fromJson(j_array.toString(),
							new TypeToken<List<WeiKeDTO>>() {
							}.getType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestRecommendWeikeTask.setTaskListener(new BaseTask.TaskListener<List<WeiKeDTO>>() {
			@Override
			public void onSucess(List<WeiKeDTO> result) {
				if(result != null && result.size() > 0){
					onWeikeDataLoadComplete(result);
				}else{
					init();
				}
			}

			
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				init();
			}
		});
		requestRecommendWeikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Adapter for the lesson rows. It keeps its own copy of the items, and it reads the fragment's
	 * curPlayingPosition to decide which row shows the playing label.
	 */
	private class WeikeListAdapter extends BaseAdapter {

		private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
		private Context ctx;

		public WeikeListAdapter(Context context) {
			ctx = context;
		}

		/**
		 * Copies the items, so the caller's list can change later without affecting the rows until
		 * setList is called again.
		 */
		public void setList(List<WeiKeDTO> list) {
			datas.clear();
			datas.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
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
			ViewHolder holder = null;
			// New row views are inflated only when no recycled view is offered. The holder caches
			// their child views in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_course_weike_simple, null);
				holder = new ViewHolder();
				holder.tv_resource_name = (TextView) convertView
						.findViewById(R.id.tv_resource_name);
				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.iv_isplaying = (TextView) convertView
						.findViewById(R.id.iv_isplaying);
				holder.iv_isvip = (ImageView) convertView.findViewById(R.id.iv_isvip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WeiKeDTO item = (WeiKeDTO) getItem(position);
			// Reset before the check because a recycled row may still show the label from the
			// position it held before.
			holder.iv_isplaying.setVisibility(View.GONE);
			if (curPlayingPosition == position) {
				holder.iv_isplaying.setVisibility(View.VISIBLE);
			}
			// A value of 1 shows the VIP badge. Any other value hides it, again clearing state
			// left on recycled rows.
			if (item.getIsVip() == 1) {// vip
				holder.iv_isvip.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isvip.setVisibility(View.GONE);
			}
			holder.tv_resource_name.setText(item.getResourceName());
			// The thumbnail URL is built from the item's resource id, and loading is delegated to
			// the shared BitmapManager.
			String url = Constants.buildVideoThumbnailUrl(httpUtils,
					String.valueOf(item.getResourceId()));
			bitmapManager.displayImage(url, holder.iv_cover);
			return convertView;
		}

		class ViewHolder {
			private TextView tv_resource_name;
			private ImageView iv_cover;
			private TextView iv_isplaying;
			private ImageView iv_isvip;
		}
	}
	
	/**
	 * 支付成功的广播接收器
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // On the pay-success broadcast the whole host activity is closed, not just this
	        // fragment.
	        if("action_pay_success".equals(action)){
	        	getActivity().finish();
	        }
	    }
	};

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    try {
	        // Any exception from unregistering is swallowed so that destruction always completes.
	        context.unregisterReceiver(payReceiver);
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * Host callback that receives the chosen item. It must be set through setTrans for clicks to
	 * start playback.
	 */
	private transUrl trans;

	public void setTrans(transUrl trans){
		this.trans = trans;
	}
	
	/**
	 * Callback that tells the host which URL and item to play, together with the flag this
	 * fragment was created with.
	 */
	public interface transUrl{
		void onTransUrl(String url, WeiKeDTO weiKeDTO, int weiKeFlag);
	}

}
