/*
 * Shows one activity and its paged comment list, and lets the user attend the activity, reply to
 * comments and delete their own comments, each through a background task whose listener updates
 * state afterwards. Data enters as the activity bean from the intent; requestComments then fills
 * mCommentsList and mMainComment, and changeUI recomputes the attend bar, the pen button and
 * canReply before passing the list to the adapter. Reply text comes back through onSend and uses
 * the position and ids stored by onReplyClick, so onReplyClick must run first. Observer updates
 * carrying message codes 64, 128 and 256 are forwarded to MHandler, which changes counts or
 * replaces the bean and redraws.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.CommentAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.bean.CommentBean;
import cn.com.belterix.clover.bean.CommentListBean;
import cn.com.belterix.clover.bean.ReplyBackBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ActivityCommentsActivity extends BaseActivity implements OnSendMessageListener,Observer{
	@Bind(R.id.rlv_activity_comments)
	RefreshListView rlv_activity_comments;
	@Bind(R.id.rl_attend_activity)
	RelativeLayout rl_attend_activity;
	private RotateImageView rivRight;
	
	/**
	 * Read from the intent and partly overwritten from the first page of results; when the intent
	 * has none, the screen finishes at once.
	 */
	private ActivityListItemBean mLastActivityBean;
	private HttpUtils httpUtils;
	private AppContext mApplication;
	
	/**
	 * 1-based page number sent with each request: reset to 1 on refresh, raised by one on load
	 * more.
	 */
	private int currentPager;
	private HeaderView mHeaderView;
	
	private List<CommentBean> mCommentsList;
	private ActivityApiImpl api = new ActivityApiImpl();
		
	private CommentAdapter mCommentAdapter;
	
	/**
	 * Result of page 1, holding status, counts and the attend flag that changeUI reads; null until
	 * the first page arrives.
	 */
	private CommentListBean mMainComment;

	private String mUid;
	private TagItem deleteTag;
	private List<TagItem> mOperationsList;
	private FoxListViewDialog mOperateDialog;
	
	/**
	 * Index into mCommentsList, not the list row, of the comment picked for deletion; set by the
	 * long click before the dialog shows.
	 */
	private int mCommentDeletePosition;
	/**
	 * Set from page 1 and set to true after a successful attend; getAuth hides the attend bar
	 * while it is true.
	 */
	private boolean isAttend;
	boolean canReply = false;
	
	/**
	 * mPosition, mModuleId and mReplyId are set by onReplyClick and read when the reply is sent.
	 */
	private int mPosition;
	private long mModuleId;
	private long mReplyId;
	/**
	 * Request code for startActivityForResult; onActivityResult handles only this code.
	 */
	private final int COMMENT_REQUEST_CODE = 1; 
	/**
	 * Page size; a page shorter than this marks the list as having no more data.
	 */
	private final int NUM_LIMIT_EVERYPAGER = 10;
	/**
	 * Position of this activity among the app's cached tweet items, or -1 when none was passed;
	 * used to drop the cached entry when the server rejects the request.
	 */
	private int cacheIndex;
	/**
	 * Comment last opened in the detail screen, read by onActivityResult; -1 until onItemClick
	 * runs.
	 */
	private int mIntoNextPagerPosition = -1;
	
	/**
	 * update hands messages to this handler, so the state changes run on the thread that created
	 * it.
	 */
	private Handler mHandler = new MHandler(this);
	/**
	 * One field per request kind, so a still-running request of that kind can be cancelled before
	 * a new one starts.
	 */
	private BaseTask<Void,CommentListBean> requestCommentsTask;
	private BaseTask<Void,CheckSucceedBean> attendActivityTask;
	private BaseTask<Void,ReplyBackBean> replyCommentTask;
	private BaseTask<Void,CheckSucceedBean> deleteCommentTask;
	
	/**
	 * Holds the activity weakly so queued messages do not keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	static class MHandler extends Handler{
		WeakReference<ActivityCommentsActivity> ref;
		
		public MHandler(ActivityCommentsActivity activity){
			ref = new WeakReference<ActivityCommentsActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityCommentsActivity context = ref.get();
			if(context != null){
				switch (msg.what) {
					// Results go up by one, and attends go up once if the user had not attended:
					// results 3, attends 5, isAttend false become 4, 6, true; a second 64 gives
					// results 5 with attends still 6.
					case 64:
						if(context.mMainComment != null){
							context.mMainComment.setResults(context.mMainComment.getResults() + 1);
							if(!context.isAttend){
								context.mMainComment.setAttends(context.mMainComment.getAttends() + 1);
								context.isAttend = true;
							}
							context.changeUI();
						}
						break;
					// Lowers the results count by one and redraws.
					case 128:
						context.mMainComment.setResults(context.mMainComment.getResults() - 1);
						context.changeUI();
						break;
					// Replaces the activity bean with the message object, then redraws.
					case 256: 
						context.mLastActivityBean = (ActivityListItemBean) msg.obj;
						context.changeUI();
						break;
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_main);
		// The header must be built first because it creates rivRight, which changeUI reads.
		initHeaderView(savedInstanceState);
		mApplication = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		Intent intent = getIntent();
		mLastActivityBean = (ActivityListItemBean) intent.getSerializableExtra("activity_bean");
		cacheIndex = intent.getIntExtra("index", -1);
		// Without a bean the screen finishes and sets up no listeners or list.
		if(mLastActivityBean == null){
			finish();
		} else{
			// Registered again on every onStart and cleared in onDestroy, so onSend reaches this
			// screen while it is shown.
			AppContext.getInstance().setOnSendMessageListener(this);
			mUid = mApplication.getHost().getId();
			initDeleteDialog();
			mCommentsList = new ArrayList<CommentBean>();
			// The header loading state lasts until a fetch ends with refreshingDataComplete.
			rlv_activity_comments.showHeaderView();
			rlv_activity_comments.startLoadingAnimation();
			rlv_activity_comments.removeFooterView();
			rlv_activity_comments.setOnTaskDoingListener(new MyOnTaskDoingListener());
			rlv_activity_comments.setOnItemLongClickListener(new MyOnItemLongClickListener());
			rl_attend_activity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					attendActivity();
					
				}
			});
			// Runs while mMainComment is still null, so it only creates the adapter over the empty
			// list; the visibility rules wait for page 1.
			changeUI();
			currentPager = 1;
			requestComments();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		AppContext.getInstance().setOnSendMessageListener(this);
		// A static flag, cleared here so that one published comment causes one reload from page 1.
		if(ActivityConstant.publishCommentSucceed){
			ActivityConstant.publishCommentSucceed = false;
			currentPager = 1;
			requestComments();
		}
	}
	private void initHeaderView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,ViewType.COMMENT_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.activity_details));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				return false;
			}
		});
		rivRight = mHeaderView.getRivPlus();
		rivRight.setImageResource(R.drawable.icon_pen_white);
		// Starts hidden; changeUI shows it only when replying is allowed.
		rivRight.setVisibility(View.GONE);
		rivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityCommentsActivity.this , ReplyActivityActivity.class);
				intent.putExtra("id", mLastActivityBean.getId());
				// Uses request code 1, the same value as COMMENT_REQUEST_CODE, so its result also
				// goes through onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initDeleteDialog(){
		mOperationsList = new ArrayList<TagItem>();
		this.deleteTag = new TagItem(getString(R.string.delete));
		mOperationsList.add(deleteTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false,this,false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				mOperateDialog.flush();
			}
			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				TagItem operationItem = mOperationsList.get(position);
				mOperateDialog.dismiss();
				// Only the delete item acts; the comment to delete was chosen by the long click.
				if (ActivityCommentsActivity.this.deleteTag.equals(operationItem)) {
					deleteComment();
				}
			}
		});
	}
	
	/**
	 * Puts the new reply first and keeps the old ones after it, so replies [a, b] become [new, a,
	 * b] and the count rises by one; mPosition comes from onReplyClick.
	 */
	private void changeReplyUI(ReplyBackBean replyBack){
		CommentBean bean = mCommentsList.get(mPosition);
		List<BriefReplyBean> comments = bean.getComments();
		List<BriefReplyBean> newComments = new ArrayList<BriefReplyBean>();
		newComments.add(replyBack.getComment());
		
		if(comments != null){
			for (BriefReplyBean briefReply : comments) {
				newComments.add(briefReply);
			}
		}
		bean.setCommentCount(bean.getCommentCount() + 1);
		bean.setComments(newComments);
		mCommentAdapter.setmList(mCommentsList, mLastActivityBean);
		mCommentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Status -1 or 1 hides the attend bar, 0 colours it and shows it only if getAuth allows, and
	 * other values leave it as it is. canReply starts true only for status 0 or -1, then stays
	 * true only when the role matches, the user created the activity or the activity type is 1;
	 * the pen button follows it.
	 */
	private void changeUI(){
		if(mMainComment != null){
			int status = mMainComment.getStatus();
			if(status == -1){
				rl_attend_activity.setVisibility(View.GONE);
			}else if(status == 0){
				rl_attend_activity.setBackgroundColor(getResources().getColor(R.color.orange_normal));
				showAttendView(rl_attend_activity);
			} else if(status == 1){
				rl_attend_activity.setVisibility(View.GONE);
			}
			
			if(status != 0 && status != -1){
				canReply = false;
			}else{
				canReply = true;
			}
			
			if(canReply && (getRoleAuth() || mUid.equals(mLastActivityBean.getUid() + "") || 1 == mLastActivityBean.getType())){
				rivRight.setVisibility(View.VISIBLE);
				canReply = true;
			} else{
				rivRight.setVisibility(View.GONE);
				canReply = false;
			}
		}
		// The adapter is created once with the current list and main comment; later calls push the
		// list, bean and canReply and refresh.
		if(mCommentAdapter == null){
			mCommentAdapter = new CommentAdapter(mCommentsList, this, httpUtils.getHost(), httpUtils, mLastActivityBean, mMainComment);
			mCommentAdapter.setCanReply(canReply);
			rlv_activity_comments.setAdapter(mCommentAdapter);
			mCommentAdapter.setmRlvList(rlv_activity_comments);
			mCommentAdapter.setCommentAdapterBackListenner(commentAdapterBackListenner);
		}else{
			mCommentAdapter.setCanReply(canReply);
			mCommentAdapter.setmList(mCommentsList, mLastActivityBean);
			mCommentAdapter.notifyDataSetChanged();
		}
	}
	
	private void showAttendView(View view) {
		if(getAuth()){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * True when the user's role is one of the comma-separated roles on the activity, for example
	 * "student,parent" matches role "student"; null roles give false.
	 */
	private boolean getRoleAuth(){
		if(mLastActivityBean!=null){
			if (mLastActivityBean.getRoles()!=null) {
				String[] string = mLastActivityBean.getRoles().split(",");
				for (int i = 0; i < string.length; i++) {
					if(mApplication.getHostRole().equals(string[i])){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * False for the creator, for type 1, or after attending; otherwise the role decides, e.g. role
	 * "student" against roles "student,parent" gives true.
	 */
	private boolean getAuth(){
		boolean attendbtn_mine_role = true;
			
		if(mUid.equals(mLastActivityBean.getUid() + "") 
				|| 1 == mLastActivityBean.getType()
				|| isAttend ){
			attendbtn_mine_role = false;
		}else{
			attendbtn_mine_role = getRoleAuth();
		}
		return attendbtn_mine_role;
	}
	private void requestComments(){
		// A running fetch is cancelled before a new one starts for the current currentPager.
		if((requestCommentsTask != null) &&(requestCommentsTask.getStatus() == AsyncTask.Status.RUNNING)){
			requestCommentsTask.cancel(true);
		}
		requestCommentsTask = new BaseTask<Void,CommentListBean>(){
			@Override
			protected CommentListBean doInBackground(Void... params) {
				CommentListBean tempDatas = null;
				try {
					tempDatas = api.requestCommentList(mLastActivityBean.getId(),currentPager, NUM_LIMIT_EVERYPAGER);
				} catch (Exception e) {
					// Any exception is wrapped and published as progress, and the task returns
					// null.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		requestCommentsTask.setTaskListener(new BaseTask.TaskListener<CommentListBean>() {
			@Override
			public void onSucess(CommentListBean result) {
				rlv_activity_comments.refreshingDataComplete();
				// A rejection shows the server message, removes the cached entry when cacheIndex
				// is set, and finishes; finish only schedules the close, so the rest of this
				// method still runs on the same result.
				if(!result.isSuccess()){
					FoxToast.showWarning(ActivityCommentsActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
					if(cacheIndex >= 0){
						AppContext.getInstance().getTweetItems().remove(cacheIndex);
						AppContext.getInstance().flushTweetCache();
					}
					finish();
				}
				// Only page 1 refreshes the header data: attachments and attends are copied into
				// the bean, roles, description and publisher only when non-empty, and isAttend is
				// reset from the server.
				if(currentPager == 1){
					mMainComment = result;
					if (!CollectionUtils.isEmpty(mMainComment.getAttachments())) {
						if (!CollectionUtils.isEmpty(mLastActivityBean.getAttachLists())) {
							mLastActivityBean.getAttachLists().clear();
						}
						mLastActivityBean.setAttachLists(mMainComment.getAttachments());
					}
					if(result.getAttends() != mLastActivityBean.getAttends()){
						mLastActivityBean.setAttends(result.getAttends()); 
					}
					if(!StringUtils.isEmpty(result.getRoles())){
						mLastActivityBean.setRoles(result.getRoles());
					}
					if(!StringUtils.isEmpty(result.getDescription())){
						mLastActivityBean.setDescription(result.getDescription());
					}
					if(!StringUtils.isEmpty(result.getPublisher())){
						mLastActivityBean.setPublisher(result.getPublisher());
					}
					// The adapter already exists, because onCreate's changeUI created it.
					mCommentAdapter.setmMainComment(mMainComment);
					isAttend = result.isAttend();
				}
				List<CommentBean> backCommentList = result.getList();
				// Page 1 replaces the list and later pages append to it; with a page size of 10, a
				// page 3 of 7 items appends 7 and marks the end of the data.
				if(backCommentList != null && !backCommentList.isEmpty()){
					if(currentPager == 1){
						mCommentsList = backCommentList;
					}else{
						mCommentsList.addAll(backCommentList);
					}
					changeUI();
					rlv_activity_comments.loadMoreDataComplete();
					if(backCommentList.size() < NUM_LIMIT_EVERYPAGER){
						rlv_activity_comments.noMoreDataToBeLoaded();
					}
				}else{
					// An empty page ends loading and marks no more data; only page 1 redraws, so
					// an empty later page leaves the list as it was.
					rlv_activity_comments.loadMoreDataComplete();
					rlv_activity_comments.noMoreDataToBeLoaded();
					if(currentPager == 1){
						changeUI();
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				// A network failure ends both the refresh and load-more states and stops further
				// loading.
				rlv_activity_comments.refreshingDataComplete();
				rlv_activity_comments.loadMoreDataComplete();
				rlv_activity_comments.noMoreDataToBeLoaded();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestCommentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void attendActivity(){
		if((attendActivityTask != null) &&(attendActivityTask.getStatus() == AsyncTask.Status.RUNNING)){
			attendActivityTask.cancel(true);
		}
		attendActivityTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					tempDatas = api.attendActivity(mLastActivityBean.getId());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		attendActivityTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSucess(CheckSucceedBean result) {
				if(result.isSuccess()){
					FoxToast.showToast(getApplicationContext(), R.string.attend_activity_success, Toast.LENGTH_SHORT);
					// Attends rise by one locally and isAttend becomes true, so the redraw hides
					// the attend bar.
					mMainComment.setAttends(mMainComment.getAttends() + 1);
					isAttend = true;
					changeUI();
				}else{
					FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		attendActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void repleyComment(final String comment){
		if((replyCommentTask != null) &&(replyCommentTask.getStatus() == AsyncTask.Status.RUNNING)){
			replyCommentTask.cancel(true);
		}
		replyCommentTask = new BaseTask<Void,ReplyBackBean>(){
			@Override
			protected ReplyBackBean doInBackground(Void... params) {
				ReplyBackBean tempDatas = null;
				long replyId = -1;
				try {
					// A stored reply id of 0 is sent as -1; any other value is sent unchanged.
					if(mReplyId !=0){
						replyId = mReplyId;
					}
					tempDatas = api.replyComment(mModuleId, comment, replyId);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		replyCommentTask.setTaskListener(new BaseTask.TaskListener<ReplyBackBean>() {
			
			@Override
			public void onSucess(ReplyBackBean result) {
				if(result.isSuccess()){
					FoxToast.showToast(getApplicationContext(), R.string.reply_success, Toast.LENGTH_SHORT);
					changeReplyUI(result);
				}else{
					if(!StringUtils.isEmpty(result.getMessage())){
						FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					}else{
						FoxToast.showToast(getApplicationContext(), R.string.reply_fail, Toast.LENGTH_SHORT);
					}
				}
				
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		replyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void deleteComment(){
		if((deleteCommentTask != null) &&(deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING)){
			deleteCommentTask.cancel(true);
		}
		deleteCommentTask = new BaseTask<Void,CheckSucceedBean>(){
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					// The index is read when the task runs, so it must still point at the same
					// comment then.
					tempDatas = api.deleteComment(mLastActivityBean.getId(), 
							mCommentsList.get(mCommentDeletePosition).getId());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {
			@Override
			public void onSucess(CheckSucceedBean result) {
				if(result.isSuccess()){
					mMainComment.setDiscuss(mMainComment.getDiscuss() - 1);
					// The comment is removed only if the index is still inside the list; the
					// discussion count drops by one regardless.
					if(mCommentDeletePosition < mCommentsList.size()){
						mCommentsList.remove(mCommentDeletePosition);
					}
					changeUI();
					FoxToast.showToast(getApplicationContext(), R.string.delete_comment_success, Toast.LENGTH_SHORT);
				}else{
					if(StringUtils.isEmpty(result.getMsg())){
						FoxToast.showWarning(getApplicationContext(), R.string.delete_comment_fail, Toast.LENGTH_SHORT);
					}else{
						FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Pull-to-refresh restarts at page 1; load more asks for the next page.
	 */
	private class MyOnTaskDoingListener implements RefreshListView.OnTaskDoingListener{
		@Override
		public void refreshingData(RefreshListView view) {
			currentPager = 1;
			requestComments();
		}
		@Override
		public void loadMoreData(RefreshListView view) {
			currentPager++;
			requestComments();
		}
	}
	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// the first two list rows are headers, comments start at position 2
			if(position == 0 || position == 1){
				return true;
			}
			// Rows past the comments are ignored; with 5 comments, rows 2 to 6 map to comments 0
			// to 4. Only comments whose uid equals the host id parsed as a long open the dialog,
			// and the press is consumed in every case.
			if(position < mCommentsList.size() + 2){
				CommentBean bean = mCommentsList.get(position - 2);
				long uid = bean.getUid();
				long createUid = Long.parseLong(mUid);
				if(uid == createUid){
					mCommentDeletePosition = position - 2;
					mOperateDialog.show();
				}
			}
			return true;
		}
		
	} 
	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if(sendFlag){
			repleyComment(words);					
		}
	}
	private CommentAdapter.CommentAdapterBack commentAdapterBackListenner = new CommentAdapter.CommentAdapterBack() {
		
		@Override
		public void onReplyClick(int position,long moduleId,long replyId) {
			// The target is stored before the input screen opens, because the text returns later
			// through onSend.
			mPosition = position;
			mModuleId = moduleId;
			mReplyId = replyId;
			Intent intent = new Intent(ActivityCommentsActivity.this, ViewSoftInput.class);
			intent.putExtra("id", 0);
			intent.putExtra("sendType", 1);
			intent.putExtra("isPublishButton", true);
			startActivity(intent);
		}
		
		@Override
		public void onIntoDetailClick() {
			Intent intent = new Intent(ActivityCommentsActivity.this,BriefActivityDescribe.class);
			intent.putExtra("activity_bean_2", mLastActivityBean);
			intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid()+""));
			startActivity(intent);
		}
		
		@Override
		public void onItemClick(int position) {
			// The same position indexes mCommentsList and the adapter's tweet list; the tweet item
			// is handed over through a static field.
			CommentBean commentBean = mCommentsList.get(position);
			mIntoNextPagerPosition = position;
			Intent intent = new Intent(ActivityCommentsActivity.this,CommentDetailActivity.class);
			intent.putExtra("activity_bean_comment_detail", commentBean);
			intent.putExtra("ativityId", mLastActivityBean.getId());
			intent.putExtra("canReply", canReply);
			ActivityConstant.tempTweetItem = mCommentAdapter.getmTweentList().get(position);
			startActivityForResult(intent, 1 );
		}
		
		@Override
		public void onOpusClick(boolean isResult) {
			Intent intent = new Intent(ActivityCommentsActivity.this,OpusActivity.class);
			intent.putExtra("ativityId", mLastActivityBean.getId());
			
			// opus_status is 1 unless there is no main comment yet or its status is 1.
			if(mMainComment != null){
				if(mMainComment.getStatus() != 1 ){
					intent.putExtra("opus_status", 1);
				}else{
					intent.putExtra("opus_status", 0);
				}
			}else{
				intent.putExtra("opus_status", 0);
			}
				
			intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid()+""));
			intent.putExtra("isAttend", isAttend);
			if(isResult){
				intent.putExtra("isOpusResult", true);
			}
			startActivity(intent);
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 0 does nothing; 1 replaces the opened comment's replies with the static temp list
		// and sets the count to its size; 2 removes that comment and lowers the discussion count.
		// Both use mIntoNextPagerPosition from onItemClick.
		switch (requestCode) {
			case COMMENT_REQUEST_CODE:		
				if(resultCode == 0)
				{
				}
				else if(resultCode == 1)
				{
					if(ActivityConstant.tempList != null){
						CommentBean commentBean= mCommentsList.get(mIntoNextPagerPosition);
						commentBean.setComments(ActivityConstant.tempList);
						commentBean.setCommentCount(ActivityConstant.tempList.size());
					}
					changeUI();
				}
				else if (resultCode == 2)
				{
					mCommentsList.remove(mIntoNextPagerPosition);
					mMainComment.setDiscuss(mMainComment.getDiscuss() - 1);
					changeUI();
				}
				break;
		}
	}
	@Override
	protected void onResume() {
		// Added on each resume; java.util.Observable skips an observer that is already registered,
		// and removal happens in onDestroy.
		MsgObservable.getInstance().addObserver(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Undoes the onSend registration, the adapter's media player listener and the observer, so
		// none of them keeps pointing at this screen.
		AppContext.getInstance().setOnSendMessageListener(null);
		if(mCommentAdapter!=null) AppContext.getInstance().unbindPlayerListener(mCommentAdapter.getmMediaplayerListener());
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and still passes the event to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only Message objects with codes 64, 128 or 256 are forwarded, and the handler applies
		// them; anything else is ignored.
		if(data instanceof Message){
			Message msg = (Message) data;
			switch(msg.what){
				case 64:
				case 128:
				case 256:
					mHandler.sendMessage(msg);
					break;
			}
		}
	}
}
