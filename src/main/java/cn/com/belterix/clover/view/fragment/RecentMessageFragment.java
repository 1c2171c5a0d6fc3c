/*
 * Runs the recent-conversation tab: XmppMsg rows are read from the local XMPP database into a
 * ConversationAdapter, with an advertisement pager as a list header and a login-status title bar
 * above. Refresh requests from broadcasts, pull-to-refresh, controller responses and the letters
 * task all end in loadRecentMsg, and its background result reaches the adapter through
 * LoadMsgListener. Tapping a row dispatches on its sysType to a screen and calls
 * msgController.resert for that type, and a long press offers deletion. The fragment observes
 * MsgObservable for ad data and LoginObservable for login status. The receiver registered in
 * onCreate is unregistered by doFinalDestory, which onDestroy calls.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ConversationAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.action.Action;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.GuideWindow;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ActivenessMainView;
import cn.com.belterix.clover.view.AddfriendsView;
import cn.com.belterix.clover.view.ClassFileView;
import cn.com.belterix.clover.view.ClassPictureView;
import cn.com.belterix.clover.view.ExamView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.FriendsApplyView;
import cn.com.belterix.clover.view.HomeWorkListActivity;
import cn.com.belterix.clover.view.NotePubView;
import cn.com.belterix.clover.view.PublishWeike;
import cn.com.belterix.clover.view.TweetView;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.views.ClassCenterView;
import com.iflytek.eclass.views.MessageDeadlineView;
import com.iflytek.eclass.views.MessageHomeworkView;
import com.iflytek.eclass.views.MessageScoreView;
import com.iflytek.eclass.views.MessageShowView;
import com.iflytek.eclass.views.StuHomeworkListView;
import com.iflytek.message.StuSetMode;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.path.PathMenuBean;
import com.widget.path.PathMenuWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentMessageFragment extends BaseFragment implements Observer, IXListViewRefreshListener {

	@Bind(R.id.empty_text)
	TextView emptyText;

	/**
	 * These are message codes for MyHandler. The ad-pager tick uses R.id.VIEW_STATE_TWEETS_PAGER
	 * instead, and REFRESH_VIEW is also the request code passed to startActivityForResult.
	 */
	private static final int VIEW_NEW_COUNT = 10001;
	private static final int VIEW_STATE_CONVERSATION_REFRESH_SUCCESS = 1;
	private static final int VIEW_LETTER_REFRESH_SUCCESS = 2;
	private static final int REFRESH_VIEW = 3;

	/**
	 * Only onDestroy sets this, after its own doFinalDestory call. Once it is true, doFinalDestory
	 * does nothing.
	 */
	private boolean destoryCalled;
	private HeaderView headerView;
	private ImageView plus;
    private ImageView loginProgress;
    private TextView loginTips;
	
	private PathMenuWindow mMenuWindow;
	private PopupListWindow mListWindow;

	private AppContext appContext;

	@Bind(R.id.list)
	IXListView mListView;
	private ConversationAdapter adapter;

	/**
	 * Holds the adapter index of the row picked by long press, meaning the list position minus the
	 * header views. The delete dialog reads it.
	 */
	private int deleteItemPosition = 0;
	private FoxListViewDialog dialogOperater;

	private boolean isRefreshing = false;

	private ImageView adClose; // 关闭广告视图
	private View adLay; // 广告总布局
	private View adContiner; // 广告容纳布局
	private ViewPager adPicture; // 广告picture
	private List<Advertisement> ads;
	private LinearLayout llDots;
	private RadioGroup rg;
	private List<View> imageViews;
	/**
	 * Starts mid-range so the endless ad pager can move in either direction. With 3 ads,
	 * 1073741823 % 3 = 0, so the first page shown is ad 0.
	 */
	private int pagerCurrentPage = Integer.MAX_VALUE / 2;

	private BitmapManager bitmapManager;
	public HttpUtils httpUtils;

	private XmppDbTool xdb;
	private RecentChatBroaadcastReceiver recentChatBroaadcastReceiver;
	/**
	 * Messages queued here do not keep the fragment alive, because MyHandler keeps only a weak
	 * reference to it.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private View view;
	private SettingManager setting;

	private BaseActivity activity;
    private boolean isTeacher;
	private XmppMsgController msgController = XmppMsgController.Factory.create(0);

	int xOffet;
	/**
	 * Holds the uptime of the last two taps for doubleClick. A double tap means the two taps fall
	 * within 500 ms.
	 */
	private long[] mHits = new long[2];
	/**
	 * The list header count used to convert adapter indexes to list rows. After the ad header is
	 * closed it is reread from getHeaderViewsCount.
	 */
	private int headerCount = 2;
	/**
	 * Adapter index of the unread row last jumped to. The starting value -headerCount means the
	 * top of the list. The scroll listener sets Integer.MAX_VALUE at the bottom, so the next jump
	 * wraps to the first unread row.
	 */
	private int unreadCousor = -headerCount;
	/**
	 * Scratch list that switchUnreadMsg refills with the indexes of unread rows.
	 */
	private List<Integer> list = new ArrayList<Integer>();

    /**
     * Runs UI work on the main looper through a weak reference, so a message that arrives after
     * the fragment is collected is dropped. Every message it handles, whatever its code, ends with
     * stopRefresh on the list.
     */
    private static class MyHandler extends Handler {
		WeakReference<RecentMessageFragment> reference;

		public MyHandler(RecentMessageFragment activity) {
			reference = new WeakReference<RecentMessageFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecentMessageFragment activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
				case VIEW_NEW_COUNT:
					activity.loadRecentMsg();
					break;
				case VIEW_STATE_CONVERSATION_REFRESH_SUCCESS:
				case VIEW_LETTER_REFRESH_SUCCESS:
					activity.loadRecentMsg();
					break;
				// This is the timer tick for the ad pager. It moves to pagerCurrentPage, which
				// onPageSelected has already advanced one past the page on screen, and it does so
				// only when there are two or more ads.
				case R.id.VIEW_STATE_TWEETS_PAGER:
					if (!CollectionUtils.isEmpty(activity.ads)) {
						if (activity.ads.size() > 1) {
							// 通过handler更换viewpager对象
							activity.adPicture
									.setCurrentItem(activity.pagerCurrentPage);
						}
					}
					break;
					case REFRESH_VIEW:
						activity.mListView.startRefresh();
					break;
				}

				activity.mListView.stopRefresh();
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Created lazily by getResponseHandler and reused after that.
	 */
	private OnControllerResponseHandler jxtResponseHandler;
	/**
	 * Lets initHeader build the title bar only on its first call, although onResume calls it every
	 * time.
	 */
	private boolean needInit = true;
	
	/**
	 * Kept so that loadLetters can cancel a running fetch, and so that loadRecentMsg can skip
	 * starting a second query while one is running.
	 */
	private BaseTask<Void, Boolean> loadLettersTask;
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	/**
	 * Passes the conversation query result to the adapter. It holds a weak reference so the
	 * finished task does not keep the fragment alive. onSucess returns early when the fragment is
	 * gone or has no adapter yet.
	 */
	private static class LoadMsgListener implements BaseTask.TaskListener<List<XmppMsg>>{

		WeakReference<RecentMessageFragment> fragmentRef;
		public LoadMsgListener(RecentMessageFragment fragment){
			fragmentRef = new WeakReference<RecentMessageFragment>(fragment);
		}
		
		@Override
		public void onSucess(List<XmppMsg> result) {
			RecentMessageFragment fragment = fragmentRef.get();
			if(fragment==null || fragment.adapter==null)return;
			// The result is null when the database query threw in doInBackground, and it is passed
			// on unchanged.
			fragment.adapter.setList(result);
			if(fragment.mListView!=null)fragment.mListView.stopRefresh();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			RecentMessageFragment fragment = fragmentRef.get();
			if(fragment==null || fragment.mListView==null)return;
			fragment.adapter.setList(new ArrayList<XmppMsg>());
        	fragment.mListView.stopRefresh();
			
		}
		
	}

	/**
	 * The shared handler reloads the conversation list and refreshes controller counts on success,
	 * and ignores failures.
	 */
	public OnControllerResponseHandler getResponseHandler() {
		if (jxtResponseHandler == null) {
			jxtResponseHandler = new OnControllerResponseHandler() {

				@Override
				public void onSuccess(MessageModel msg, Object object) {
					loadRecentMsg();
					msgController.refresh();
				}

				@Override
				public void onFailure(MessageModel msg) {
				}

			};
		}

		return jxtResponseHandler;
	}

	/**
	 * IXListView calls this on pull-to-refresh; registration happens through setPullRefreshEnable
	 * in createView.
	 */
	public void onRefresh() {
		loadRecentMsg();
	}

	/**
	 * Opens the screen that matches the tapped row's sysType. The item comes from the list's own
	 * adapter, so header positions count, and the null check skips rows whose item is null. In the
	 * JXT build, jxtOnItemClick is tried first and ends the click when it handles the type.
	 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			XmppMsg xMsg = (XmppMsg) parent.getAdapter().getItem(position);
			if (xMsg != null) {
			    if(CustomVersion.JXT == Constants.SCHOOL_TYPE){
			        SysType type = SysType.getByName(xMsg.getSysType());
			        if(jxtOnItemClick(type))return;
			    }
				if (SysType.NEW_APPLY.getSysTypeValue().equals(
						xMsg.getSysType()) || SysType.NEW_GROUP_APPLY.getSysTypeValue().equals(xMsg.getSysType())) {// 好友请求、群请求
					gotoFriendsApplyView(xMsg.getFriendid());

				} else if (SysType.LETTER.getSysTypeValue().equals(
						xMsg.getSysType())) {// 私信
					gotoLetterList();
				} else if (SysType.APP_MSG.getSysTypeValue().equals(
						xMsg.getSysType())) {// 应用消息
					gotoAppList();

				} else if (SysType.HOMEWORK_REMIND.getSysTypeValue().equals(xMsg.getSysType())
						|| SysType.NEW_HOMEWORK.getSysTypeValue().equals(
						xMsg.getSysType())
						|| SysType.HOMEWORK_CORRECTED.getSysTypeValue().equals(
						xMsg.getSysType())) {
					jumpToHomework(xMsg.getSysType());
				} else if (SysType.NEW_EXAM.getSysTypeValue().equals(xMsg.getSysType()) || SysType.EXAM_REMIND.getSysTypeValue().equals(xMsg.getSysType())) {
					jumpToExam(xMsg.getSysType());
				} else if (SysType.NEW_FEED.getSysTypeValue().equals(
						xMsg.getSysType())) {
					jumpToTweet();
				} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(
						xMsg.getSysType())) {
					jumpToNotice();
				} else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(
						xMsg.getSysType())) {
					jumpToCjd();
				} else if(SysType.NEW_MICRO.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToMicro();
				}else if(SysType.NEW_CLASS_FILE.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToClassFile();
				} else if(SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToClassAlbum();
				}else {
					// Rows with none of the system types above are chats. A non-empty groupId
					// opens the group chat, and otherwise a one-to-one chat with the friend opens.
					String groupid = xMsg.getGroupId();
					if (!StringUtils.isEmpty(groupid)) {
						ForumDTO forumDTO = new ForumDTO();
						// A composite groupId such as "12:5" gives id 12 and fieldId 5. A plain
						// "12" gives id 12 with fieldId 3, and the whole string is kept as groupId
						// either way.
						if(xMsg.getGroupId().contains(":")){
							String[] arry = groupid.split(":");
							forumDTO.setId(Long.parseLong(arry[0]));
							forumDTO.setFieldId(Long.parseLong(arry[1]));
						}else{
							forumDTO.setFieldId(3L);
							forumDTO.setId(Long.parseLong(groupid));
						}
						forumDTO.setGroupId(groupid);

						forumDTO.setName(xMsg.getGroupName());
						forumDTO.setMsg(xMsg.getMessage());

						// When a member-join message carries no member count, the count is read
						// from the "forumSize" key of its extras JSON, and the group is appended
						// to the cached group list. Extras that fail to parse leave the total
						// unset.
						if (xMsg.getGroupMemberCount() == 0 &&
								SysType.GROUP_MEN_ADD.getSysTypeValue().equals(xMsg.getSysType())
								&& xMsg.getExtras() != null) {
							try {
								JSONObject jo = new JSONObject(xMsg.getExtras());
								if (jo.has("forumSize")) {
									int count = jo.getInt("forumSize");
									forumDTO.setTotal(count);
									//更新缓存
									updateGroupCache(forumDTO);
								}
							} catch (JSONException e) {
								//ignore exception
							}
						} else {
							forumDTO.setTotal(xMsg.getGroupMemberCount());
						}

						forumDTO.setMemberType(getGroupMemberType(groupid));
						UIUtils.toChatView(getActivity(), "", forumDTO);
					} else {
						Intent intent = new Intent(getActivity(),
								FleafChatView.class);
						intent.putExtra("key_contact_id",
								xMsg.getFriendid());
						intent.putExtra("key_contact_name",
								xMsg.getUserName());
						startActivity(intent);
					}

				}
			}
		}
	};

	/**
	 * Handles the five JXT-only types. Each one clears its count through resert, redraws the list,
	 * refreshes the controller and then opens its screen. It returns false for null or any other
	 * type, so the general dispatch in mItemListener runs.
	 */
	private boolean jxtOnItemClick(SysType type) {
	    boolean isJxtScene = true;
	    if(type == null)return false;
	    switch (type) {
        case JX_APPRAISE:
            msgController.resert(SysType.JX_APPRAISE);
            adapter.notifyDataSetChanged();
            msgController.refresh();
            Intent intent = new Intent();
            intent.setClass(getActivity(), MessageShowView.class);
            startActivity(intent);
            break;
        case JX_REMIND:
            msgController.resert(SysType.JX_REMIND);
            adapter.notifyDataSetChanged();
            msgController.refresh();
            Intent intent1 = new Intent();
            intent1.setClass(getActivity(), MessageDeadlineView.class);
            startActivity(intent1);
            break;
        case JX_HOMEWORK_APPRAISE:
            msgController.resert(SysType.JX_HOMEWORK_APPRAISE);
            adapter.notifyDataSetChanged();
            msgController.refresh();
            Intent intent2 = new Intent();
            intent2.setClass(getActivity(), MessageHomeworkView.class);
            startActivity(intent2);
            break;
        case JX_HOMEWORK:
            msgController.resert(SysType.JX_HOMEWORK);
            adapter.notifyDataSetChanged();
            msgController.refresh();
            StuHomeworkListView homework = new StuHomeworkListView();
            Bundle bd = new Bundle();
            bd.putBoolean("isFromChat", true);
            homework.setArguments(bd);
            UIhelper.addFragmentToStack(getActivity(), homework);
            break;
        case JX_TEST:
            msgController.resert(SysType.JX_TEST);
            adapter.notifyDataSetChanged();
            msgController.refresh();
            Intent intent3 = new Intent();
            intent3.setClass(getActivity(), MessageScoreView.class);
            startActivity(intent3);
            break;
        default:
            isJxtScene = false;
            break;
        }
	    return isJxtScene;
    }

    /**
     * Finds the memberType of the cached group whose id, as a string, equals groupId. It returns
     * null for an empty id, an empty cache or no match.
     */
    private String getGroupMemberType(String groupId) {
		if (StringUtils.isEmpty(groupId)) {
			return null;
		}
		List<ForumDTO> forumList = GroupInfoModel.sInstance.get().getGroupInfos();
	    if(forumList!=null && forumList.size()>0){
	    	for (ForumDTO info: forumList) {
				if (groupId.equals(info.getId()+"")) {
					return info.getMemberType();
				}
			}
	    }
		return null;
	}

	/**
	 * Appends to the list returned by getGroupInfos without checking whether the group is already
	 * there.
	 */
	private void updateGroupCache(ForumDTO groupItem) {
		List<ForumDTO> groupList =
				GroupInfoModel.sInstance.get().getGroupInfos();
		groupList.add(groupItem);
	}


	/**
	 * When appContext.OperAuthorVerify fails, this shows the join-class dialog and returns false,
	 * and each caller then returns without opening anything.
	 */
	private boolean operAuthorVerify() {
	    if (!appContext.OperAuthorVerify()) {
            UIhelper.showJoinClassDialog(activity, null);
            return false;
        }
        return true;
    }

    /**
     * The JXT build opens ClassCenterView with isFromRecentMsg set to 2, where album uses 1, and
     * other builds open ClassFileView. The NEW_CLASS_FILE count is cleared only when the
     * permission check passed.
     */
    private void jumpToClassFile() {
    	if (!operAuthorVerify())return;
    	if(CustomVersion.JXT == Constants.SCHOOL_TYPE){
    		Intent intent = new Intent();
    		intent.setClass(activity, ClassCenterView.class);
    		intent.putExtra("isFromRecentMsg", 2);
    		startActivity(intent);
    	}else{
    		Intent intent = new Intent();
    		intent.setClass(activity, ClassFileView.class);
    		startActivity(intent);
    	}
    	msgController.resert(SysType.NEW_CLASS_FILE);
    }

    private void jumpToClassAlbum() {
        if (!operAuthorVerify())return;
        if(CustomVersion.JXT == Constants.SCHOOL_TYPE){
            Intent intent = new Intent();
            intent.setClass(activity, ClassCenterView.class);
            intent.putExtra("isFromRecentMsg", 1);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setClass(activity, ClassPictureView.class);
            startActivity(intent);
        }
        msgController.resert(SysType.NEW_CLASS_ALBUM);
    }
    
    private void jumpToMicro(){
    	Intent intent = new Intent(activity, TweetWeiKeFragmentActivity.class);
    	startActivity(intent);
    	 msgController.resert(SysType.NEW_MICRO);
    }
    
    /**
     * Clears the SCORE_PUBLISH count, then pushes ExamResultsFragment with this fragment set as
     * its target.
     */
    private void jumpToCjd(){
    	if (!operAuthorVerify())return;
    	msgController.resert(SysType.SCORE_PUBLISH);
    	ExamResultsFragment f = new ExamResultsFragment();
    	f.setTarget(this);
		UIhelper.addFragmentToStack(activity, f);
    	adapter.notifyDataSetChanged();
    }

	/**
	 * Clears the feed count only when unread feeds exist, and in that case tells TweetView to
	 * force a reload.
	 */
	private void jumpToTweet() {
        boolean forceRefresh = false;
        if (XmppMsgController.tweetCounter.get() > 0) {
            msgController.resert(SysType.NEW_FEED);
            forceRefresh = true;
        }

        TweetView tweetPage = new TweetView();
        tweetPage.setForceRefresh(forceRefresh);
        UIhelper.addFragmentToStack(activity, tweetPage);
    }

    /**
     * Forces a notice reload on the first of three conditions. Unread notices are cleared through
     * resert. Bit 0 of the refresh tag is cleared so it triggers only once, for example tag 3
     * becomes 2. The isRefreshNoticeList flag is left as it is.
     */
    private void jumpToNotice() {
        boolean forceRefresh = false;
        if (XmppMsgController.noticeCounter.get() > 0) {
            forceRefresh = true;
            msgController.resert(SysType.NEW_NOTICE);
        } else if ((setting.getRefreshTag() & 1) != 0) {
            forceRefresh = true;
            setting.setRefreshTag(setting.getRefreshTag() & ~1);
        } else if (setting.isRefreshNoticeList()) {
            forceRefresh = true;
        }

        NoticeFragment noticePage = new NoticeFragment();
        noticePage.setForceRefresh(forceRefresh);
        UIhelper.addFragmentToStack(activity, noticePage);
    }

    /**
     * Parents get HomeWorkListActivity for result with code REFRESH_VIEW. Other users are handled
     * by the host activity, but only when it implements Action. The sysType's count is reset only
     * while zuoyCounter is positive.
     */
    private void jumpToHomework(String sysType) {
        if (!operAuthorVerify())return;
        if (appContext.getHost().isParent()) {
            Intent intent = new Intent(getActivity(), HomeWorkListActivity.class);
            intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
            startActivityForResult(intent, REFRESH_VIEW);
        }else{
            if (activity instanceof Action) {
                Action action = (Action) activity;
                action.execute(null);
            }
        }

        if (XmppMsgController.zuoyCounter.get() > 0) {
            msgController.resert(SysType.getByName(sysType));
            msgController.refresh();
        }

    }

    /**
     * The exam count is reset only while ceyCounter is positive, and ExamView opens for result
     * with code REFRESH_VIEW.
     */
    private void jumpToExam(String sysType) {
        if (XmppMsgController.ceyCounter.get() > 0) {
            msgController.resert(SysType.getByName(sysType));
        }
        Intent intent = new Intent(getActivity(), ExamView.class);
        intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
        startActivityForResult(intent, REFRESH_VIEW);
    }

    /**
     * The letter list is pushed first. Then, if letters are unread, their count is cleared and the
     * list redrawn.
     */
    private void gotoLetterList() {
        
        UIhelper.addFragmentToStack(activity, new LetterListFragment());
        if (XmppMsgController.letterCounter.get() > 0) {
            msgController.resert(SysType.LETTER);
            adapter.notifyDataSetChanged();
            msgController.refresh();
        }
    }

    /**
     * Unread app messages get their counter zeroed and their rows marked read in the database
     * before AppListFragment opens. A DbException is ignored and leaves the counter at zero.
     */
    private void gotoAppList() {
        if (XmppMsgController.appMsgCounter.get() > 0) {
            XmppMsgController.appMsgCounter.set(0);
            try {
                xdb.updateReadStatus(SysType.APP_MSG.getSysTypeValue());
            } catch (DbException e) {
            }
        }
        UIhelper.addFragmentToStack(activity, new AppListFragment());
    }

    private void gotoFriendsApplyView(String friendId) {
        Intent intent = new Intent(getActivity(), FriendsApplyView.class);
        intent.putExtra("key_contact_id", friendId);
        startActivity(intent);
    }

	/**
	 * Offers deletion for every row except letter, feed and notice rows. Returning true consumes
	 * the press so that no click follows. With 2 header views, position 5 is stored as adapter
	 * index 3.
	 */
	private AdapterView.OnItemLongClickListener mItemLongListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			XmppMsg item = (XmppMsg) parent.getAdapter().getItem(position);
			if (item != null
					&& (!SysType.LETTER.getSysTypeValue().equals(
							item.getSysType()))
					&& (!SysType.NEW_FEED.getSysTypeValue().equals(
							item.getSysType()))
					&& (!SysType.NEW_NOTICE.getSysTypeValue().equals(
							item.getSysType()))) {
				deleteItemPosition = position - mListView.getHeaderViewsCount();
				dialogOperater.show();
				return true;
			}
			return false;
		}

	};

	/**
	 * Builds the one-entry operation dialog once per view. Choosing its entry removes the row at
	 * deleteItemPosition from the adapter and the database, takes its unread count off the
	 * counters, and removes the stored sync time for that chat.
	 */
	private void initDeleteDialog() {
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(
				getString(R.string.view_conversation_delete)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,
				false, getActivity(), false);

		dialogOperater = new FoxListViewDialog(getActivity(),
				R.string.view_conversation_operation, adtReceiver);
		dialogOperater
				.setOnDialogDisplayListener(
						new FoxListViewDialog.OnDialogDisplayListener() {

							@Override
							public void onDialogShow() {
								dialogOperater.flush();
							}

							@Override
							public void onDialogHide() {

							}
						})
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						XmppMsg xMsg = adapter.remove(deleteItemPosition);
						xdb.deleteOneConversation(xMsg);
						adapter.notifyDataSetChanged();
						refreshNewTips(xMsg, xMsg.getNotread());
						// For a group row with id "12" the key is "12syncTime"; for other rows it
						// is the trimmed friend id followed by "syncTime".
						String key = xMsg.getGroupId() != null ? xMsg
								.getGroupId() + "syncTime" :
                                new ServiceBuilder().trimFriendId(xMsg.getFriendid())
										+ "syncTime";
						setting.removeConfig(key);
						dialogOperater.hide();
					}
				});
	}

	

	/**
	 * Takes a deleted row's unread count off the counters. The listed system types reset their own
	 * counter through resert. Friend requests subtract from both msgCounter and newFriendCounter,
	 * and any other row, including one with a null sysType, only from msgCounter. For example,
	 * notRead 3 lowers msgCounter by 3, and a row with zero unread changes nothing.
	 */
	private void refreshNewTips(XmppMsg xMsg, int notRead) {
		if (notRead > 0) {
			String sysType = xMsg.getSysType();
			if (sysType != null
					&& (sysType.equals(SysType.NEW_CLASS_FILE.getSysTypeValue())
							|| sysType.equals(SysType.NEW_CLASS_ALBUM
									.getSysTypeValue())
							|| sysType.equals(SysType.NEW_EXAM.getSysTypeValue())
                            || sysType.equals(SysType.EXAM_REMIND.getSysTypeValue())
                            || sysType.equals(SysType.NEW_HOMEWORK.getSysTypeValue())
                            || sysType.equals(SysType.HOMEWORK_REMIND.getSysTypeValue())
							|| sysType.equals(SysType.HOMEWORK_CORRECTED.getSysTypeValue())
							|| sysType.equals(SysType.SCORE_PUBLISH.getSysTypeValue())
                            || sysType.equals(SysType.NEW_MICRO.getSysTypeValue()))) {
				SysType type = SysType.getByName(sysType);
				msgController.resert(type);
			} else if (sysType != null
					&& sysType.equals(SysType.NEW_APPLY.getSysTypeValue())) {
				XmppMsgController.msgCounter.getAndAdd(-(notRead));
				XmppMsgController.newFriendCounter.getAndAdd(-(notRead));
			} else {
				XmppMsgController.msgCounter.addAndGet(-(notRead));
			}
			msgController.refresh();
		}
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Any of the five actions posts a conversation-refresh message to MyHandler, which reaches
	 * loadRecentMsg on the main thread.
	 */
	class RecentChatBroaadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.com.belterix.clover.xm.newMessage")
					|| "cn.com.belterix.Message.MESSAGE_RECEIVED"
							.equals(intent.getAction())
					|| "cn.com.belterix.clover.xm.send.fail"
							.equals(intent.getAction())
					|| "cn.com.belterix.clover.xm.send.success".equals(intent
							.getAction())
					|| "cn.com.belterix.conversation_refresh_success"
							.equals(intent.getAction())) {
				mHandler.sendEmptyMessage(VIEW_STATE_CONVERSATION_REFRESH_SUCCESS);
			}
		}
	}

	/**
	 * The host must be a BaseActivity because of the cast. The receiver is registered here, before
	 * any view exists, and lives until doFinalDestory.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        appContext = (AppContext) activity.getApplication();
        setting = appContext.getSettingManager();

		recentChatBroaadcastReceiver = new RecentChatBroaadcastReceiver();
		bitmapManager = new BitmapManager();
		registReceiver();
	}

	private void registReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("cn.com.belterix.clover.xm.newMessage");
		localIntentFilter.addAction("cn.com.belterix.clover.xm.send.success");
		localIntentFilter.addAction("cn.com.belterix.clover.xm.send.fail");
		localIntentFilter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		localIntentFilter
				.addAction("cn.com.belterix.conversation_refresh_success");
		// Registered in onCreate and unregistered in doFinalDestory. That unregister is wrapped in
		// a try block because it throws if the receiver is not registered.
		// Not exported from API 33 (TIRAMISU), so only broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recentChatBroaadcastReceiver,
					localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recentChatBroaadcastReceiver,
					localIntentFilter);
		}
	}

	/**
	 * The inflated view is kept across view recreations. Only the first call builds the list,
	 * adapter, guide and scroll handling and starts the letters fetch. Later calls detach the kept
	 * view by clearing every child of its old parent before returning it.
	 */
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        isTeacher = appContext.getHost().isTeacher();
		if (view == null) {
			view = inflater.inflate(R.layout.interaction_layout, null);
			createView();
			judgeIsShowGuide();
			loadLetters();
			mListView.setTag("tag2");
			// Attaches the adapter to msgController.
			msgController.attachData(adapter);
			showGuidePage();
			// Feeds unreadCousor for switchUnreadMsg. When scrolling stops, the cursor becomes the
			// adapter index of the top visible row, so the next jump continues below it; for
			// example, first visible 7 with headerCount 2 gives 5. At the bottom it becomes
			// Integer.MAX_VALUE so the next jump wraps.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int firstVisibleItem;
				int visibleItemCount;
				int totalItemCount;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE){
						if(firstVisibleItem + visibleItemCount == totalItemCount){
							unreadCousor = Integer.MAX_VALUE;
						}else{
							unreadCousor = firstVisibleItem - headerCount;
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					this.firstVisibleItem = firstVisibleItem;
					this.visibleItemCount = visibleItemCount;
					this.totalItemCount = totalItemCount;
					if(firstVisibleItem + visibleItemCount == totalItemCount){
						unreadCousor = Integer.MAX_VALUE;
					}
				}
			});
			mListView.NotRefreshAtBegin();
		} else{
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		return view;
	}


	/**
	 * Only non-teachers request the message settings. isLoadedJxt is set before the request, so
	 * onResume asks only once per fragment instance, whatever the outcome.
	 */
	private void refreshJXMsgTask() {
        if(!isTeacher){
            isLoadedJxt = true;
            new StuSetMode().getStuMessageSet(getResponseHandler());
        }
	}
    private boolean isLoadedJxt;

    /**
     * Cancels a running fetch and then reads the newest letter from the server. When storing it
     * makes updateXmppMsg return true and getIsread() is 1, letterCounter is incremented and the
     * task returns true. Errors are published as progress and give false. The listener always
     * reloads the list, and refreshes the controller only on true. The task runs on the
     * thread-pool executor.
     */
    private void loadLetters() {
    	if(loadLettersTask!=null && loadLettersTask.getStatus() == AsyncTask.Status.RUNNING){
    		loadLettersTask.cancel(true);
    	}
    	
		loadLettersTask = new BaseTask<Void, Boolean>() {

    		@Override
    		protected Boolean doInBackground(Void... params) {
    			boolean data = false;
    			try {
    				String json = new LettersApiImpl().loadLetters(
    						1,
    						1, -1);
    				LetterList letter = new Gson().fromJson(json, LetterList.class);
					
    				if (letter!=null && !CollectionUtils.isEmpty(letter.getList())) {
    						XmppMsg xMsg = letter.getList().get(0).convert();
    						if(xdb==null)xdb = XmppDbTool.getInstance(getActivity());
    						if(xdb.updateXmppMsg(xMsg) && xMsg.getIsread() == 1){
    							XmppMsgController.letterCounter.incrementAndGet();
    							data =  true;
    						}
    					}	
    			} catch (Exception e) {
    				publishProgress(new AlbumConnectException(e.getMessage()));
    			}
    			return data;
    		}
		};
		loadLettersTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSucess(Boolean result) {
				if(result!=null && result){
					msgController.refresh();
				}
				loadRecentMsg();
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		loadLettersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * loginTips is the title TextView itself, so the login status text replaces the title. The
	 * back button is hidden, and JXT users who are not students get a permission-dependent left
	 * action. The plus button opens the path menu only outside JXT, sized to the screen height
	 * minus the navigation bar and header heights.
	 */
	private void initHeader(View view) {
		
		if(needInit){
			needInit = false;
			headerView = new HeaderView(view);
			headerView.onCreate(null);
			loginTips = (TextView) view.findViewById(R.id.widget_header_title);
			headerView.setTitle(R.string.view_message_title);
			headerView.getRivBack().setVisibility(View.GONE);
			if(CustomVersion.JXT == Constants.SCHOOL_TYPE){
			    if (!appContext.getHost().isStudent()) {
			        if (appContext.getHost().isParent()) {
			            UIhelper.headerLeftParentPermission(activity, headerView.getRivBack());
			        } else {
			        	UIhelper.headerCommonLeftScanClick(activity, headerView.getRivBack());
			        }
			    }
			}else{
				UIhelper.headerCommonLeftScanClick(activity, headerView.getRivBack());
			}
			
			plus = (ImageView) view.findViewById(R.id.widget_header_plus);
			plus.setVisibility(View.GONE);
			plus.setImageResource(R.drawable.ic_right_plus);
			loginProgress = (ImageView) view.findViewById(R.id.widget_header_progress);
			if(CustomVersion.JXT == Constants.SCHOOL_TYPE){
				UIhelper.headerRivPlusPermission(getActivity(), headerView.getRivPlus(), true);
			}else{
				plus.setVisibility(View.VISIBLE);
				headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMenuWindow = new PathMenuWindow(getActivity(), v);
						mMenuWindow.setOnMenuClickListener(mMenuListener);
						mMenuWindow.setHeight(UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - 
								getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen));
						mMenuWindow.show();
					}
				});
			}
			
		}
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	/**
	 * Removes this fragment as a MsgObservable observer, drops every pending handler message and
	 * callback, unregisters the receiver with any exception ignored, and cancels the ad timer.
	 * Removing the LoginObservable observer is left to onPause.
	 */
	public void doFinalDestory() {
		if(!destoryCalled){
			MsgObservable.getInstance().deleteObserver(this);
			mHandler.removeCallbacksAndMessages(null);
			try {
				getActivity().unregisterReceiver(recentChatBroaadcastReceiver);
			} catch (Exception e) {
			}
			if(timer!=null) {
	            timer.cancel();
	        }
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
        doFinalDestory();
        destoryCalled = true;
	}

	/**
	 * The ad layout is added as a list header before setAdapter. Registering with MsgObservable
	 * makes the ad data arrive through update.
	 */
	private void createView() {
		adLay = View.inflate(appContext, R.layout.view_ad, null);
		llDots = (LinearLayout) adLay.findViewById(R.id.view_introduce_ll);
		adContiner = adLay.findViewById(R.id.ad_continer);
		adPicture = (ViewPager) adLay.findViewById(R.id.ad_picture);
		adClose = (ImageView) adLay.findViewById(R.id.right_ad_close);
		adClose.setOnClickListener(onAdClosedListener);

		mListView.addHeaderView(adLay);
		adapter = new ConversationAdapter(getActivity());
		mListView.setAdapter(adapter);
		adapter.init();
		mListView.setOnItemClickListener(mItemListener);
		mListView.setOnItemLongClickListener(mItemLongListener);
		initDeleteDialog();		
		mListView.setPullRefreshEnable(this);
		MsgObservable.getInstance().addObserver(this);
	}

	/**
	 * Does nothing while a query is already running, so a burst of refresh messages leads to at
	 * most one running query. The query reads the conversations of the current account name in the
	 * background and returns null if it throws.
	 */
	public void loadRecentMsg() {
		if(loadMsgTask == null || loadMsgTask.getStatus() != AsyncTask.Status.RUNNING){
			loadMsgTask = new BaseTask<Void, List<XmppMsg>>(){
				@Override
	    		protected List<XmppMsg> doInBackground(Void... params) {
					if (xdb == null) {
						xdb = XmppDbTool.getInstance(getActivity());
					}
					List<XmppMsg> data = null;
					try {
						data = xdb.selectConversations(NativeUtils.getInstance(appContext).getServiceBuilder().getAccountName());
					} catch (Exception e) {}
					return data;
	    		}

			};
			loadMsgTask.setTaskListener(new LoadMsgListener(this));
			loadMsgTask.asynExecute();
		}
		
	}

	/**
	 * Acts only while the current view type is TWEET. It stops a running login animation and stops
	 * observing login status until onResume adds the observer back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(appContext.currViewType == ViewType.TWEET){
			if(loginProgress != null){
				AnimationDrawable loginAnim = (AnimationDrawable) loginProgress.getBackground();
                if(loginAnim.isRunning()){
                	loginAnim.stop();
                	loginProgress.setVisibility(View.GONE);
                }
			}
			LoginObservable.getInstance().deleteObserver(this);
		}
	}

	/**
	 * Acts when the message tab is current, or in the JXT build for a non-teacher on CLASS_APP.
	 * initHeader must run before updateHeader, because updateHeader uses loginProgress and
	 * loginTips, which initHeader assigns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(appContext.currViewType == ViewType.TWEET 
				|| (Constants.SCHOOL_TYPE == CustomVersion.JXT && !isTeacher && appContext.currViewType == ViewType.CLASS_APP)){
			if(CustomVersion.JXT == Constants.SCHOOL_TYPE && !isLoadedJxt){
			    refreshJXMsgTask();
			}
			msgController.refresh();
			initHeader(view);
			updateHeader();
			loadRecentMsg();
			LoginObservable.getInstance().addObserver(this);
		}
	}

	// 根据当前登录状态更新标题栏的显示
	private void updateHeader() {
		// Chooses the title-bar state from the current login status, and any other status shows
		// the plain title.
		LoginObservable.LoginStatus status =LoginObservable.getInstance().getCurStatus();
		switch (status) {
		case SUCCESS:
			showXmppLoginSucess();
			break;
		case LOGINING:
			showXmppLogining();
			break;
		case FAIL:
			showXmppLoginFail();
			break;
		default:
			loginProgress.setVisibility(View.GONE);
			loginTips.setText(R.string.view_message_title);
			break;
		}
	}

	/**
	 * Stops the pager ticks, drops the ad data and removes the ad header. headerCount is then
	 * reread so that the unread-jump arithmetic matches the rows still in the list.
	 */
	private View.OnClickListener onAdClosedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			ads = null;
			if (imageViews != null) {
				imageViews.clear();
				imageViews = null;
			}

			mListView.removeHeaderView(adLay);
			headerCount = mListView.getHeaderViewsCount();
		}
	};

	/**
	 * Cancelled on ad close (set to null) or teardown; each ad update cancels it and starts a
	 * new one, since a cancelled Timer cannot schedule again.
	 */
	Timer timer = new Timer();

	/**
	 * viewpager适配器
	 * 
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * These are the lists captured when the adapter is built in update.
		 */
		List<Advertisement> ads;
		List<View> imageViews;

		public ViewPagerAdapter(List<Advertisement> ads, List<View> imageViews) {
			this.ads = ads;
			this.imageViews = imageViews;
		}

		/**
		 * With two or more ads the page count is effectively endless, and each position maps to ad
		 * position % size. One ad gives a single page.
		 */
		@Override
		public int getCount() {
			return ads.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are never removed here. instantiateItem therefore detaches a view from its
		 * previous parent before adding it, since a View can have only one parent. For example,
		 * positions 4 and 7 with 3 ads both use view 1.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				View view = imageViews.get(position % ads.size());
				ViewParent vp = view.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(view);
				}
				container.addView(view);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return imageViews.get(position % ads.size());
		}

	}

	/**
	 * Checks dot arg0 % size and then sets pagerCurrentPage to the following index for the next
	 * timer tick. For example, arg0 1073741823 with 3 ads checks dot 0 and stores 1073741824.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			if (ads.size() > 1) {
				pagerCurrentPage = arg0;
				RadioButton rb = (RadioButton) rg.getChildAt(arg0
						% ads.size());
				rb.setChecked(true);
				pagerCurrentPage++;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * Ads that pass isActivenessRank open ActivenessMainView. Other ads open their URL with the ad
	 * title, and only when the URL is non-empty.
	 */
	private class AdOnClickListener implements View.OnClickListener {
		private Advertisement ad;

		public AdOnClickListener(Advertisement ad) {
			this.ad = ad;
		}

		@Override
		public void onClick(View v) {
			if (appContext.getSettingManager().isActivenessRank(
					ad.getIsMobileClient(), ad.getUrl())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivenessMainView.class);
				startActivity(intent);
			} else {
				if (!StringUtils.isEmpty(ad.getUrl())) {
					UIhelper.loadDateWithUrl(getActivity(), ad.getUrl(),
							ad.getTitle());
				}
			}
		}
	}

	private void loadAdPicture(String url, ImageView view) {
		appContext.getBitmapManager().displayImage(url, view);
	}

	/**
	 * The dot buttons are created only the first time, while rg is null, so a later call reuses
	 * the existing buttons whatever size it is given. Each call puts rg back into llDots and
	 * checks the first dot.
	 */
	public void showRadioGroup(int size) {
		if (rg == null) {
			rg = (RadioGroup) View.inflate(getActivity(),
					R.layout.widget_emotion_dots, null);
			rg.removeAllViews();
			for (int i = 0; i < size; i++) {
				RadioButton button = createRadioButton();
				rg.addView(button);
			}
		}
		
		llDots.removeAllViews();
		llDots.addView(rg);
		((RadioButton) rg.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * The dot is not clickable, so it only shows the current page.
	 */
	private RadioButton createRadioButton() {
		RadioButton button = new RadioButton(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		button.setButtonDrawable(R.drawable.icon_dot_small);
		button.setClickable(false);
		button.setChecked(false);
		button.setLayoutParams(params);
		return button;
	}
    

    /**
     * School-notice publishing skips the permission check when the user has a school notice. Every
     * other action needs OperAuthorVerify or an authenticated teacher account, and the class-bound
     * actions also need a class. An emotion post is refused when the string stored under the
     * user's id equals today's formatted date.
     */
    private PathMenuWindow.OnMenuClickListener mMenuListener = new PathMenuWindow.OnMenuClickListener() {
        @Override
        public void onMenuClick(PathMenuBean menuItem) {
            if (menuItem != null) {
                if(menuItem.getAction().equals(PathMenuWindow.MenuAction.SCHOOL_NOTICE)
                		&& setting.isHaveSchoolNotice()){
                	UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, true);
                	return;
                }
                if(!appContext.OperAuthorVerify()
                		&& !appContext.isAuthTeacherAccount()){
                	UIhelper.showJoinClassDialog(getActivity(), null);
                	return;
                }
                Intent intent = null;

                switch (menuItem.getAction()) {
                case ADD:
                    intent = new Intent(getActivity(), AddfriendsView.class);
                    startActivity(intent);
                    break;
                case CLASS_NOTICE:
                	if(!setting.isHaveClass()){
                		UIhelper.showJoinClassDialog(getActivity(), null);
                	}else{
                		UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, false);
                	}
                    break;
                case WEIKE:
                	if(!setting.isHaveClass()){
                		UIhelper.showJoinClassDialog(getActivity(), null);
                	}else{
                    	intent = new Intent(getActivity(),	PublishWeike.class).setAction("upload");
                    	startActivity(intent);
                	}
                    break;
                case EASSY:
                	intent = new Intent(getActivity(),	NotePubView.class);
                	intent.putExtra("key_main_menu_id", 11);
                	startActivity(intent);
                	break;
                case HOMEWORK:
                	if(!setting.isHaveClass()){
                		UIhelper.showJoinClassDialog(getActivity(), null);
                	}else{
                		UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_HOMEWORK, false);
                	}
                	break;
                case CALL:
                	ContactsFragment fragment = new ContactsFragment();
                	fragment.setCallFlag(true);
                	UIhelper.addFragmentToStack(getActivity(), fragment);
                	break;
                case EMOTION:
                	if (DateUtils.formatDay(new Date()).equals(setting.getString(appContext.getHost().getId()))) {
                    	FoxToast.showToast(appContext, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
                		return;
                	}
                	
                	intent = new Intent(getActivity(),	NotePubView.class);
                	intent.putExtra("key_main_menu_id", R.id.view_main_menu_note_emotion);
                	startActivity(intent);
                	break;
                default:
                    break;
                }

            }
        }
    };

	/**
	 * This and the next two methods cast loginProgress's background to AnimationDrawable, so
	 * initHeader must have set loginProgress first.
	 */
	private void showXmppLogining() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress
				.getBackground();
		loginAnim.start();
		loginProgress.setVisibility(View.VISIBLE);
		loginTips.setText(R.string.login_progress);
	}
	
	private void showXmppLoginSucess() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress
				.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.view_message_title);
	}
	
	private void showXmppLoginFail() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress
				.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.login_fail);
	}

	
	/**
	 * These three runnables are posted by update, so the title-bar changes run on the handler's
	 * thread. update removes a pending copy before posting, which leaves at most one queued copy
	 * of each.
	 */
	private Runnable logining = new Runnable() {
		@Override
		public void run() {
			showXmppLogining();
		}
	};
	
	private Runnable failed = new Runnable() {
		@Override
		public void run() {
			showXmppLoginFail();
		}
	};
	
	private Runnable loginSucess = new Runnable() {
		@Override
		public void run() {
			showXmppLoginSucess();
		}
	};

	/**
	 * A Message with what 1 carries the ad list. update builds one view per ad, adds dots when
	 * there are two or more, installs a new pager adapter and adds the page listener again. For
	 * two or more ads it replaces the timer with one that posts a pager tick after 1 s and then
	 * every 5 s. The Message is recycled after use.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;

			if (msg.what == 1) {// 广告数据
				ads = (List<Advertisement>) msg.obj;
				if (!CollectionUtils.isEmpty(ads)) {
					adContiner.setVisibility(View.VISIBLE);
					imageViews = new ArrayList<View>();
					for (Advertisement ad : ads) {
						String url = Constants.buildFileUrl(
								httpUtils.getHost(), ad.getResourceModuleId()
										+ "");
						View view = View.inflate(getActivity(),
								R.layout.ad_layout, null);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.ad_imageview);
						imageViews.add(view);
						view.setOnClickListener(new AdOnClickListener(ad));
						loadAdPicture(url, imageView);
					}

					if (ads.size() > 1) {
						showRadioGroup(ads.size());
					}
					adPicture.setAdapter(new ViewPagerAdapter(ads, imageViews));
					adPicture.addOnPageChangeListener(onPageChangeListener);
					if (ads.size() > 1) {
						adPicture.setCurrentItem(pagerCurrentPage);
						// 开启定时器
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_PAGER);
						}
					}, 1000, 5000);
				}
				}
				msg.recycle();
			}
		} else if(data instanceof LoginObservable.LoginStatus){
			LoginObservable.LoginStatus status = (LoginObservable.LoginStatus) data;
			switch (status) {
			case SUCCESS:
				mHandler.removeCallbacks(loginSucess);
				mHandler.post(loginSucess);
				break;
			case LOGINING:
				mHandler.removeCallbacks(logining);
				mHandler.post(logining);
				break;
			case FAIL:
				mHandler.removeCallbacks(failed);
				mHandler.post(failed);
				break;
			default:
				break;
			}
		}
	}
	
	// 完善信息
	@Bind(R.id.guide_view_close)
	ImageView guideClose;
	@Bind(R.id.guide_view_message)
	TextView guideMsg;
	@Bind(R.id.guide_view)
	View guideView;
	
	/**
	 * Shows the complete-your-profile banner only when both mobile and email are empty and the
	 * user is a parent, teacher or student. Tapping the message opens PerfectInfoFragment, and the
	 * close button only hides the banner.
	 */
	private void showGuidePage() {
		if((StringUtils.isEmpty(appContext.getUserMobile()) 
				&& StringUtils.isEmpty(appContext.getUserEmail()))){
			boolean isParent = appContext.getHost().isParent();
			boolean isTeacher = appContext.getHost().isTeacher();
			boolean isStudent = appContext.getHost().isStudent();
			
			if(isParent || isTeacher || isStudent){
				guideView.setVisibility(View.VISIBLE);
				if(isParent){
					guideMsg.setText(getResources().getString(R.string.tips_when_parent_only_username));
				}else if(isTeacher || isStudent){
					guideMsg.setText(getResources().getString(R.string.tips_when_stu_and_teacher_only_username));
				}
				guideMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String tel = appContext.getUserMobile();
						Fragment fragment = PerfectInfoFragment.newInstance(
								tel, appContext.getHost().getUserName());
						UIhelper.addFragmentToStack(getActivity(), fragment);
					}
				});
				
				guideClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						guideView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Dismisses the list popup if one exists and is showing.
	 */
	public void hideWindowIfNecessary() {
		if (mListWindow != null && mListWindow.isShowing()) {
			mListWindow.dismiss();
		}
	}

	/**
	 * Shifts the tap history left and records the current tap, so mHits[0] holds the previous tap.
	 * Taps at 1000 ms and 1300 ms give 1000 >= 1300 - 500, so the view jumps.
	 */
	public void doubleClick(View v){
		System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
		mHits[mHits.length-1] = SystemClock.uptimeMillis();
		if(mHits[0] >= (SystemClock.uptimeMillis()-500)){
			switchUnreadMsg();
		}
	}

	/**
	 * Jumps to the next unread row after unreadCousor, or wraps to the first unread row once past
	 * the last. For unread indexes [0, 4, 9], the starting cursor -2 skips index 0 and goes to 4,
	 * then 9 follows, and then it wraps to 0. The list row selected is cursor + headerCount, so 4
	 * becomes 6 with 2 headers.
	 */
	private void switchUnreadMsg() {
		list.clear();
		int i = 0;
		for(XmppMsg msg : adapter.getList()){
			if(msg.getNotread()>0){
				list.add(i);
			}
			i++;
		}
		
		if(list.size()<1)return ;
		int index = list.get(list.size()-1);
		if(unreadCousor<index){
			for (int pos : list) {
				if ((unreadCousor==-headerCount&&pos==0) ||pos<=unreadCousor) {
					continue;
				}
				unreadCousor = pos;
				break;
			}
		}else{
			unreadCousor = list.get(0);
		}
		
		mListView.setSelection(unreadCousor+headerCount);
		
	}
	
    /**
     * When the flag stored as the user id plus "_g" is true, the guide window is shown and the
     * flag removed, so it appears only once.
     */
    private void judgeIsShowGuide(){
    	String userId = appContext.getHost().getId();
    	boolean hasShowned = setting.getBoolean(userId+"_g");
    	if(hasShowned){
    		GuideWindow guideWindow = new GuideWindow(activity, activity.getWindow().getDecorView());
     		guideWindow.show();
     		setting.removeConfig(userId+"_g");
    	}
    }
}
