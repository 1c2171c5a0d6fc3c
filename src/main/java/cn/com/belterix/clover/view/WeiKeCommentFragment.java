/*
 * Shows the comment list of one WeiKe item, sends new comments and replies, and deletes a selected
 * comment through a popup. The list is fetched, sent to and deleted from on three background
 * tasks. Each task is cancelled when a new one of its kind starts and when the view is destroyed.
 * Tapping a row stores it in weiKeCommentItem and opens the popup. That shared selection then
 * decides whether a send is a reply and which comment reply or delete acts on. The root view is
 * inflated once and reused, and users failing isAuth get the join-class dialog instead of the
 * input.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.manager.dto.WeiKeCommentDTO;
import cn.com.belterix.clover.manager.dto.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.WeiKeCommPopupWindow;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;

public class WeiKeCommentFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * The three bound views are filled by the matching ViewBinder, and parentLayout is passed to
	 * the popup when it is created.
	 */
	@Bind(R.id.listView)
	ListView  listView;
	@Bind(R.id.tvInfo)
	TextView  tvInfo;
	@Bind(R.id.parent_layout)
	RelativeLayout parentLayout;
	
	private Activity act;
	private WeiKeDTO weiKeDTO;
	/**
	 * A value of 1 makes sends use module type global_micro, and any other value sends a null
	 * module type; the value is also passed to the load call.
	 */
	private int         weiKeFlag;
	private View view;
	private Resources  res;
	private AppContext appContext;
	private TweetService tweetService;
	/**
	 * Backing list of the adapter. Sent comments and comments restored after a refused delete are
	 * inserted at index 0.
	 */
	private ArrayList<WeiKeCommentDTO> weiKeCommentDTODatas = new ArrayList<>();
	private BaseTask<Void, ArrayList<WeiKeCommentDTO>> loadDataTask;
	private WeiKeCommentAdapter adapter;
	private WeiKeCommPopupWindow window;
	/**
	 * Comment last tapped in the list. While non-null, a send becomes a reply to it, and the
	 * delete and reply actions act on it. It is cleared by clearETComment and by a successful
	 * delete.
	 */
	private WeiKeCommentDTO weiKeCommentItem;
	private BaseTask<Void, WeiKeCommentDTO> sendCommentTask;
	private BitmapManager bitmapManager;
	private BaseTask<Void, Boolean> deleteCommentTask;
	private HttpUtils httpUtils;
	private InputMethodManager imm;

	private EditText etSearch;
	private Button   btn_comment;
	private ImageView img_delete;

	public void setWeiKeDTO(WeiKeDTO weiKeDTO) {
		this.weiKeDTO = weiKeDTO;
	}

	public static WeiKeCommentFragment newInstance(WeiKeDTO weiKeDTO, int weiKeFlag) {
		WeiKeCommentFragment details = new WeiKeCommentFragment();
		// A retained instance survives activity recreation, which keeps weiKeDTO and weiKeFlag;
		// they are set directly on the instance, not passed in an arguments bundle.
		details.setRetainInstance(true);
		details.weiKeDTO   = weiKeDTO;
		details.weiKeFlag  = weiKeFlag;
		return details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act           = getActivity();
		this.res           = act.getResources();
		this.appContext    = (AppContext) act.getApplication();
		// tweetService and httpUtils are fetched from the bean factory by name once here, then
		// used by all three tasks and by the network check.
		this.tweetService  = (TweetService) BeanFactoryProxy.getBean("tweetService");
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override 
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in a field, so the setup below and the first load run only
		// once per fragment instance.
		if(view == null){
			view = inflater.inflate(R.layout.weike_comment_layout, null);

			/** 全屏处理键盘遮挡输入框问题 */
			if(Build.VERSION.SDK_INT >= 19){
				// From API 19 up, the host activity must be a BaseActivity or this cast throws;
				// etSearch is given as the view to keep in focus.
				InputHelper bugWork = InputHelper.assistActivity((BaseActivity)act);
				bugWork.setTarget(new InputHelper.FocusTarget(){
					@Override
					public View getFocusView() {
						return etSearch;
					}
				});
			}

			/**初始化 */
			window = new WeiKeCommPopupWindow(getActivity(), appContext.getHost().getId(), parentLayout);
			// The popup is handed this fragment, whose onClick handles the tv_delete, tv_reply,
			// tv_send and tv_cancle ids.
			window.initEvent(this);
			imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

			/**加载 EditeText */
			View headerComment = view.findViewById(R.id.header_comment);
			etSearch = (EditText) headerComment.findViewById(R.id.et_comment);
			View etSearchParent = headerComment.findViewById(R.id.et_comment_parent);
			img_delete = (ImageView) headerComment.findViewById(R.id.img_delete);
			btn_comment = (Button) headerComment.findViewById(R.id.btn_comment);
			// Unauthorized users never see the edit text, and tapping its parent opens the
			// join-class dialog. Only authorized users get the watcher that shows the clear and
			// send buttons.
			if (!isAuth()) {
				etSearchParent.setOnClickListener(new onForceListener());
				etSearch.setVisibility(View.GONE);
			} else {
				etSearch.addTextChangedListener(new onTextWatcher());
			}
			img_delete.setOnClickListener(new onClearETListener());
			btn_comment.setOnClickListener(new onSendCommListener());

			/** 加载 ListView */
			adapter = new WeiKeCommentAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new mOnItemClickListener());

			/**加载数据 */
			loadData();
		}else{
			// A view that still has a parent cannot be added to a new container, so the cached
			// view is detached from its old parent before it is returned again.
			if(view.getParent() instanceof ViewGroup)
				((ViewGroup)view.getParent()).removeAllViews();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only tasks in RUNNING state are cancelled; a pending or finished task is left alone.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		if(sendCommentTask != null && sendCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			sendCommentTask.cancel(true);
		}
		if(deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			deleteCommentTask.cancel(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// etSearch is set only in onCreateView, so a visibility change before the view exists
		// skips loading and leaves the first load to onCreateView.
		if(isVisibleToUser && weiKeDTO != null && etSearch != null) {
			loadData();
		}
	}

	/**
	 * Makes the input focusable and takes focus; the reply and comment actions call this before
	 * toggling the keyboard.
	 */
	public void setEtFocusable() {
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();
	}

	private void loadData() {
		// A load that is still running is cancelled, so a newer request replaces an older one.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		loadDataTask = new BaseTask<Void, ArrayList<WeiKeCommentDTO>>(){
			@Override
			protected ArrayList<WeiKeCommentDTO> doInBackground(Void... params) {
				ArrayList<WeiKeCommentDTO> data = null;
				try {
					// On an exception, data stays null and the message is wrapped in an
					// AlbumConnectException passed to publishProgress.
					data = tweetService.loadCommentOfWeikeVideo(weiKeDTO.getId(), weiKeFlag, getActivity().getApplicationContext());
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadDataTask.setTaskListener(new BaseTask.TaskListener<ArrayList<WeiKeCommentDTO>>(){
			@Override
			public void onSucess(ArrayList<WeiKeCommentDTO> result) {
				// A null result keeps the old rows and only shows tvInfo. A non-null result, even
				// an empty one, replaces the list contents and hides tvInfo.
				if(result != null) {
					listView.setVisibility(View.VISIBLE);
					tvInfo.setVisibility(View.GONE);
					weiKeCommentDTODatas.clear();
					weiKeCommentDTODatas.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					tvInfo.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				tvInfo.setVisibility(View.VISIBLE);
			}
		});
		loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * replyId is null for a top-level comment, and moduleType is global_micro or null depending on
	 * weiKeFlag.
	 */
	private void sendComment(final String replyId, final String moduleType, final String msg) {
		if(sendCommentTask != null && sendCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			sendCommentTask.cancel(true);
		}
		sendCommentTask = new BaseTask<Void, WeiKeCommentDTO>(){
			@Override
			protected WeiKeCommentDTO doInBackground(Void... params) {
				WeiKeCommentDTO data = null;
				try {
					data = tweetService.sendCommentOfWeike(appContext.getHost().getId(),
							weiKeDTO.getId(), replyId, moduleType, msg, act);
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		sendCommentTask.setTaskListener(new BaseTask.TaskListener<WeiKeCommentDTO>(){
			@Override
			public void onSucess(WeiKeCommentDTO result) {
				// The returned comment goes to index 0, so it shows at the top. Clearing the text
				// fires onTextWatcher, which calls clearETComment and so also drops the reply
				// target.
				if(result != null) {
					btn_comment.setEnabled(true);
					etSearch.setText("");
					weiKeCommentDTODatas.add(0,result);
					adapter.notifyDataSetChanged();
					tvInfo.setVisibility(View.GONE);
					hideSoftInput(btn_comment);
				}else{
					btn_comment.setEnabled(true);
					clearETComment();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				// The send button was disabled by onSendCommListener, so every branch here enables
				// it again.
				btn_comment.setEnabled(true);
				showFoxToast(res.getString(R.string.ex_network_error), false);
			}
		});
		sendCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void deleteComment(final String replyId) {
		// The selection is copied before the task starts, because onClick removes the row from the
		// list right after this call and the shared field may change before the result arrives.
		final WeiKeCommentDTO deletedItem = weiKeCommentItem;
		if(deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			deleteCommentTask.cancel(true);
		}
		deleteCommentTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// false is returned when the call throws.
				boolean data=false;
				try {
					data = tweetService.deleteCommentOfWeike(appContext.getHost().getId(), replyId, act);
				} catch(Exception e){
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<Boolean>(){
			@Override
			public void onSucess(Boolean result) {
				if(result != null && result) {
					// The selection is cleared only on success. The failure branch restores the
					// row that was removed.
					weiKeCommentItem = null;
					showFoxToast(res.getString(R.string.del_weike_comment_success),true);
				}else{
					showFoxToast(res.getString(R.string.del_weike_comment_error), false);
					// The item is restored at index 0, not at its former position, so a restored
					// comment moves to the top.
					if(deletedItem != null) {
						weiKeCommentDTODatas.add(0,deletedItem);
					}
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				showFoxToast(res.getString(R.string.del_weike_comment_error), false);
			}
		});
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private boolean isAuth() {
		// True if either check on the app context passes.
		return appContext.OperAuthorVerify()||appContext.isAuthTeacherAccount();
	}

	/**
	 * Resets the input to plain-comment mode: hides the clear and send buttons, restores the
	 * default hint and drops the reply target. It also runs whenever the text becomes empty.
	 */
	private void clearETComment() {
		img_delete.setVisibility(View.GONE);
		btn_comment.setVisibility(View.GONE);
		etSearch.setHint(res.getString(R.string.comment_et_search_hint));
		weiKeCommentItem = null;
	}


	private void hideSoftInput(View v){
		if(imm != null){
			try{
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void showSoftInput() {
		if(imm != null){
			try{
				// toggleSoftInput flips the keyboard state, so it shows the keyboard only if it is
				// hidden at the time of the call.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The send button's window token is used to hide the keyboard when the fragment pauses.
		hideSoftInput(btn_comment);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_delete://删除
			// The row leaves the list at once, before the server answers, and deleteComment puts
			// it back if the result is false or null.
			if(isNetWorkState()) {
				if(weiKeCommentItem != null){
					deleteComment(weiKeCommentItem.getId());
				}
				// 删除
				weiKeCommentDTODatas.remove(weiKeCommentItem);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_reply://回复
			listView.smoothScrollToPosition(0);
			if (!isAuth()) {
				UIhelper.showJoinClassDialog(getActivity(), null);
				break;
			}
			if(weiKeCommentItem != null){
				// The hint becomes the reply prefix plus the commenter's name, and the selection
				// stays set so the next send is a reply to that comment.
				etSearch.setHint(res.getString(R.string.tv_comment_info) + weiKeCommentItem.getName());
			}
			// 弹出键盘
			this.setEtFocusable();
			this.showSoftInput();
			break;
		case R.id.tv_send://评论
			listView.smoothScrollToPosition(0);
			if (!isAuth()) {
				UIhelper.showJoinClassDialog(getActivity(), null);
				break;
			}
			// 强制转为评论
			clearETComment();
			// 弹出键盘
			this.setEtFocusable();
			this.showSoftInput();
			break;
		case R.id.tv_cancle://取消
			if (window != null) {
				window.hide();
			}
			break;
		}
		// The popup is hidden after every action, the refused ones too.
		if (window != null) {
			window.hide();
		}
	}

	private void showFoxToast(String msg, boolean result) {
		// true shows a plain toast and false shows a warning toast.
		if(result) {
			FoxToast.showToast(act, msg, Toast.LENGTH_SHORT);
		} else {
			FoxToast.showWarning(act, msg, Toast.LENGTH_SHORT);
		}
	}

	public void orientationHide() {
		// Hides only when the popup exists and is showing.
		if(window != null && window.isShowing()){
			window.hide();
		}
	}

	private boolean isNetWorkState() {
		boolean isNetWork = true;
		// A network type of -1 counts as no connection: the error toast is shown and false is
		// returned.
		if(-1 == httpUtils.getNetworkType()){
			showFoxToast(res.getString(R.string.ex_network_error), false);
			isNetWork= false;
		}
		return isNetWork;
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData(WeiKeDTO weiKeDTO, int weiKeFlag) {
		// Swaps in the new item and flag before reloading; the rows are replaced only if the load
		// returns non-null.
		this.weiKeDTO  = weiKeDTO;
		this.weiKeFlag = weiKeFlag;
		loadData();
	}

	private class WeiKeCommentAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();

		@Override
		public int getCount() {
			// The count follows weiKeCommentDTODatas directly, so callers call
			// notifyDataSetChanged after each change to it.
			return weiKeCommentDTODatas == null ? 0 : weiKeCommentDTODatas.size();
		}

		@Override
		public Object getItem(int position) {
			return weiKeCommentDTODatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: the child views are looked up once per inflated row and kept in
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.weike_comment_item, null);
				holder = new ViewHolder();
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.layout_def = (LinearLayout) convertView.findViewById(R.id.layout_def);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//加载数据
			WeiKeCommentDTO item = weiKeCommentDTODatas.get(position);
			holder.tv_name.setText(item.getName());
			// The avatar URL is built from the commenter's uid, with default_student shown as the
			// placeholder.
			bitmapManager.displayRoundImage(Constants.buildVideoCommentIconUrl(httpUtils, item.getUid()), holder.img_icon, R.drawable.default_student);

			String author = item.getAuthor();
			// A null author hides the whole layout_def block, and a non-null one shows it with the
			// author text.
			if(author == null){
				holder.layout_def.setVisibility(View.GONE);
			} else {
				holder.layout_def.setVisibility(View.VISIBLE);
				holder.tv_author.setText(author);
			}
			
			imageSpanUtils.setImgTextView(holder.tv_msg, item.getMessage());
			// The dateline is scaled by 1000, for example 1500000000 becomes 1500000000000. The
			// 1000L literal makes the product a long.
			holder.tv_date.setText(DateUtils.getDateToStr(item.getDateline()*1000L));

			return convertView;
		}

		class ViewHolder {
			LinearLayout layout_def;
			TextView tv_author;
			ImageView img_icon;
			TextView tv_name;
			TextView tv_msg;
			TextView tv_date;
		}

	}
	
	private class mOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List positions count header views, so they are subtracted before indexing the data;
			// with one header, position 1 maps to index 0.
			int dataPosition = position - listView.getHeaderViewsCount();
			weiKeCommentItem = weiKeCommentDTODatas.get(dataPosition);
			// The tapped comment is stored before the popup opens, so the popup's actions in
			// onClick act on it.
			window.show(weiKeCommentItem.getUid());
		}
		
	}

	private class onSendCommListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button is disabled at once to block a double send. Every path that does not
			// start a task must enable it again.
			v.setEnabled(false);
			// Empty input and unauthorized users stop here without starting a task.
			String msg = etSearch.getText().toString();
			if(StringUtils.isEmpty(msg)){
				v.setEnabled(true);
				return;
			}
			if (!isAuth()) {
				v.setEnabled(true);
				UIhelper.showJoinClassDialog(getActivity(), null);
				return;
			}
			if(isNetWorkState() && weiKeDTO != null) {
				// 发表帖子评论
				if(1==weiKeFlag) {
					if(weiKeCommentItem != null){
						sendComment(weiKeCommentItem.getId(), "global_micro", msg);
					} else {
						sendComment(null, "global_micro", msg);
					}
				} 
				// 发表视频评论
				else {
					if(weiKeCommentItem != null){
						sendComment(weiKeCommentItem.getId(), null, msg);
					} else {
						sendComment(null,null,msg);
					}
				}
			} else {
				// nothing is sent, so the button must be usable again
				v.setEnabled(true);
			}
		}

	}

	private class onClearETListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With the watcher attached, clearing the text also runs clearETComment; the send
			// button is hidden here directly as well.
			etSearch.setText("");
			btn_comment.setVisibility(View.GONE);
		}
	}

	private class onForceListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}

	private class onTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text shows the clear and send buttons. Emptying the field resets to
			// plain-comment mode and drops a selected reply target.
			if ("".equals(s.toString())) {
				clearETComment();
			} else {
				img_delete.setVisibility(View.VISIBLE);
				btn_comment.setVisibility(View.VISIBLE);
			}
		}

	}

}
