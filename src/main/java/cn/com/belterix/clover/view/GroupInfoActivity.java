/*
 * Shows one group chat's details and lets the user act on it: open the member, notice, file,
 * picture and code screens, rename the group, change its avatar, switch the message setting, and
 * leave or dissolve it. onCreate reads the forum from the launching intent and closes at once if
 * none came. onResume calls requestDatas, whose loaded ForumMemberDTO drives initView and
 * updateForumsCache, so the screen is rebuilt on every resume. Each server action runs one
 * BaseTask against TweetService and reports through a task listener. The avatar change chains pick
 * or camera, crop and upload through onActivityResult, sharing tmpAvatarPath and origUri between
 * the steps.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.MembersDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ChatFilesFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SlipButton;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends BaseActivity implements OnClickListener,ContactsFragment.FCallback {
	
    @Bind(R.id.parent_layout)
    LinearLayout parent_layout;
    @Bind(R.id.group_member_layout)
    LinearLayout group_member_layout;
    @Bind(R.id.group_member_layout_title)
    RelativeLayout group_member_layout_title;
    @Bind(R.id.member_layout)
    LinearLayout member_layout;
    @Bind(R.id.group_name_layout)
    RelativeLayout group_name_layout;
    @Bind(R.id.im_arrow_right)
    ImageView im_arrow_right;
    @Bind(R.id.group_info_setting_layout)
    RelativeLayout group_info_setting_layout;
    @Bind(R.id.tv_group_name)
    TextView tv_group_name;
    @Bind(R.id.group_member_count)
    TextView group_member_count;
    @Bind(R.id.tv_operate_group)
    TextView tv_operate_group;
    @Bind(R.id.slipBtn)
    SlipButton slipBtn;
    @Bind(R.id.group_notice)
    View groupNoticeView;
    @Bind(R.id.group_file)
    View groupFileView;
    @Bind(R.id.group_pic)
    View groupPicView;
    @Bind(R.id.group_code_ll)
    View groupCodeLl;
    @Bind(R.id.group_avatar)
    ImageView groupAvatar;
    @Bind(R.id.group_avatar_layout)
    View group_avatar_layout;
    @Bind(R.id.groupChatTv)
    TextView groupChatTv;
    @Bind(R.id.chatFilesTv)
    TextView chatFilesTv;
    @Bind(R.id.classCenterView)
    View classCenterView;

    @Bind(R.id.group_id_layout)
    View groupIdLayout;
    @Bind(R.id.tv_group_id)
    TextView groupIdTv;

    /**
     * Role codes compared with getMemberType(). The creator may rename, change the avatar and
     * dissolve. Admin and personal members may only leave. Creator and admin may add members.
     */
    private static final String FORUM_ROLE_CREATER = "2";
	private static final String FORUM_ROLE_ADMIN = "1";
	private static final String FORUM_ROLE_PERSONAL = "0";
    private FoxListViewDialog dialogOperater;
	private FoxConfirmDialog dialogUngroup;
	private FoxConfirmDialog dialogLeaving;
    /**
     * Handler created with the activity; its only use in this class is delaying the crop after the
     * camera returns.
     */
    private MyHandler mHandler = new MyHandler(this);
    private int iconSize;
	private Resources res;
	private AppContext appContext;
	private HeaderView headerView;
	private RotateImageView headerBack;
    private ForumDTO forumDTO;
	private ForumMemberDTO forumMember;
	/**
	 * Format string that initView fills with the member total.
	 */
	private String memberCount;
	private String[] settingStr;
    /**
     * Set from the loaded member info in initView. It stays null until the first load succeeds,
     * and every role-gated action checks it for null first.
     */
    private String forumRole;
	private String ungroupStr;
	private String leavingGroupStr;
	/**
	 * Text size for the member names under the avatars, worked out in onCreate from the h4
	 * dimension and the screen density.
	 */
	private int tvNameSize;
	private float density;
	private FoxConfirmDialog renameGroupDialog;
	private BitmapManager bitmapManager;
	public HttpUtils httpUtils;
    private TweetService tweetService;
    /**
     * True for any forum whose field id is not 3. It hides leave/dissolve, the add-member button,
     * renaming and the avatar change.
     */
    private boolean isSystemForum = false;
    /**
     * Last member info passed to initView. The add-member click reads the total and the cached
     * member list from it.
     */
    private ForumMemberDTO fd;
	private Bitmap originPic;
	/**
	 * One random file name per activity instance. The temp capture/crop path and the saved upload
	 * file both use it, so repeated avatar changes on the same screen overwrite the same files.
	 */
	private String avatarName = StringUtils.getUUID() + ".png";
	private String tmpAvatarPath = Constants.buildOriginPictureName(avatarName);
	/**
	 * Image handed to the crop step: either the camera temp file or the URI the gallery returned.
	 */
	private Uri origUri;
	/**
	 * Ids of members already in the group, passed to ContactsFragment through setCacheHasMembers
	 * when the picker opens.
	 */
	private ArrayList<Long> uids = new ArrayList<>(0);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.char_group_info_layout);
		res = this.getResources();
		appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		// Called for its side effect of setting density, which the name size below divides by.
		// Moving it after that line would divide by a density of 0.
		getScreenWidth();
		
		headerView = new HeaderView(this);
		this.headerView.onCreate(arg0);
		this.headerView.setTitle(res.getString(R.string.view_title_group_info));
		this.headerBack = this.headerView.getRivBack();
		this.iconSize = res.getDimensionPixelSize(R.dimen.group_icon_size);
		this.memberCount = res.getString(R.string.view_title_group_member_count);
		this.settingStr = res.getStringArray(R.array.group_msg_setting_arrary);
		this.ungroupStr = res.getString(R.string.tv_group_info_ungroup);
		this.leavingGroupStr = res.getString(R.string.tv_group_info_leaving_group);
		// Converts the h4 pixel size back to density-independent units and makes it 2 smaller. For
		// example, 36 px at density 2.0 gives 36 / 2 - 2 = 16, which setTextSize takes as sp.
		this.tvNameSize = (int) (res.getDimension(R.dimen.h4) / density) - 2;
        this.bitmapManager = appContext.getBitmapManager();
        initEvent();
		Bundle b = getIntent().getExtras();
        if (b != null) {
            forumDTO = (ForumDTO) b.get("key_forum_dto");
            // The flag is only computed when extras exist; without extras forumDTO stays null and
            // the screen closes below.
            isSystemForum = forumDTO != null && 3L != forumDTO.getFieldId();
        }
        if (forumDTO != null) {
			tv_group_name.setText(""+forumDTO.getName());

			// Drops any cached avatar for this forum, at every size, before showing it, so an
			// image changed elsewhere is fetched again.
			clearCache();

			// Field ids 1 and 2 use fixed drawables. Any other id loads the group's own avatar
			// from the server URL built from the host and forum id.
			if(forumDTO.getFieldId() == 1L) {
				groupAvatar.setImageResource(R.drawable.ic_class_group);
			}else if(forumDTO.getFieldId() == 2L) {
				groupAvatar.setImageResource(R.drawable.ic_parent_group);
			}else {
				String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
				bitmapManager.displayForumAvatarImage(avatarUrl, groupAvatar);
			}

			//教信通模式在班务中心选择群聊时隐藏班务中心列表
			if (forumDTO.getFieldId() == 1 && Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				classCenterView.setVisibility(View.GONE);
			}
		}
		// Nothing below works without a forum, so the screen closes. The null check above has
		// already skipped all forum-based setup.
		if (forumDTO == null) {
			finish();
			return;
		}
        // The header back arrow opens this group's chat instead of just closing, the same as
        // hardware back in onKeyDown when no fragment is showing.
        headerBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChatView(forumDTO);
            }
        });
        groupNoticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Copies the role from the loaded member info into the forum passed on, so the
                // next screen gets it. Before the first load returns, forumDTO keeps the member
                // type it arrived with. The file and picture clicks below do the same.
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupNoticeActivity.class);
                startActivity(intent);
            }
        });
        groupFileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupFileView.class);
                startActivity(intent);
            }
        });
        groupPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupAlbumActivity.class);
                startActivity(intent);
            }
        });
        // The group code entry only applies to field id 3. It is hidden for every other forum, so
        // its listener below only fires for field id 3.
        if(forumDTO.getFieldId() != 3L){
            groupCodeLl.setVisibility(View.GONE);
        }
        groupCodeLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupCodeActivity.class);
                startActivity(intent);
            }
        });
        groupChatTv.setOnClickListener(this);
        chatFilesTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the member, notice, file or picture screens
		// shows fresh data.
		requestDatas();
	}

	/**
	 * Rebuilds the data-driven parts of the screen from loaded member info. It runs after every
	 * successful load, so each step must give the same result when repeated.
	 */
	private void initView(final ForumMemberDTO fm){
        fd = fm;
		// Drops the previous avatars and add button first; otherwise each resume would append
		// another row of them.
		member_layout.removeAllViews();
        forumRole = fm.getMemberType();
		// Hides the leave/dissolve text when the role is unknown or the forum is a system forum. A
		// role other than 0, 1 or 2 leaves it visible with its previous text.
		if (forumRole == null || isSystemForum) {
			tv_operate_group.setVisibility(View.GONE);
		}else {
			tv_operate_group.setVisibility(View.VISIBLE);
			if (FORUM_ROLE_CREATER.equals(forumRole)){
				tv_operate_group.setText(ungroupStr);
				im_arrow_right.setVisibility(View.VISIBLE);
			}else if(FORUM_ROLE_ADMIN.equals(forumRole)){
				im_arrow_right.setVisibility(View.GONE);
				tv_operate_group.setText(leavingGroupStr);
			}else if (FORUM_ROLE_PERSONAL.equals(forumRole)){
				im_arrow_right.setVisibility(View.GONE);
				tv_operate_group.setText(leavingGroupStr);
			}
		}
		tv_group_name.setText(fm.getName());
		// The group id row is shown only for field id 3, and nothing here hides it again.
		if (forumDTO.getFieldId() == 3L) {
			groupIdLayout.setVisibility(View.VISIBLE);
			groupIdTv.setText(forumDTO.getGroupId());
		}
		// The switch mirrors the saved setting: a set value of 2 means checked. Toggling it sends
		// 2 when checked and 0 when unchecked.
		slipBtn.setCheck(false);
		slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					sendForumSetting(2);
				} else{
					sendForumSetting(0);
				}
			}
		});
		slipBtn.setCheck(fm.getSet() == 2);
		group_member_count.setText(String.format(memberCount, fm.getTotal()));
		ArrayList<MembersDTO> members = fm.getMembers();
		if (members != null){
			int membersSize = members.size();
            // At most five avatars are shown. With 8 members, i runs from 0 to 4; with 3 members,
            // from 0 to 2.
            for (int i=0; i<membersSize && i<=4; i++) {
                LinearLayout parentLayout = new LinearLayout(this);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                parentLayout.setLayoutParams(layoutParams);
                parentLayout.setOrientation(LinearLayout.VERTICAL);
                ImageView im = new ImageView(this);
                LayoutParams params = new LayoutParams(iconSize,iconSize);
                // 5 dp at each side and 10 dp on top, converted to pixels for the current screen,
                // with the same spacing as the add button below.
                params.setMargins(UIhelper.dpToPx(5), UIhelper.dpToPx(10), UIhelper.dpToPx(5), 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                im.setScaleType(ScaleType.FIT_XY);

                bitmapManager.displayCircleAvatarImage(
                        Constants.buildAvatarUrl(httpUtils.getHost(), members.get(i).getUid()),
                        im,R.drawable.default_avatar);
                im.setFocusable(false);
                im.setLayoutParams(params);
                // Tapping any avatar opens the full member list, not the tapped member.
                im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoGroupMembers();
                    }
                });
                TextView tvName = new TextView(this);
                tvName.setGravity(Gravity.CENTER_HORIZONTAL);
                tvName.setTextColor(Color.rgb(119, 119, 119));
                tvName.setTextSize(this.tvNameSize);
                tvName.setSingleLine(true);
                tvName.setText(members.get(i).getName());
                // Names stay on one line of at most 4 ems and are cut with an ellipsis at the end.
                tvName.setMaxEms(4);
                tvName.setEllipsize(TextUtils.TruncateAt.END);
                parentLayout.addView(im);
                parentLayout.addView(tvName);
                member_layout.addView(parentLayout, layoutParams);
            }
			// The add button follows the avatars only for creators and admins of non-system
			// forums, and only when the member list is present.
			if (forumRole != null && (FORUM_ROLE_CREATER.equals(forumRole)||FORUM_ROLE_ADMIN.equals(forumRole))){
				if (!isSystemForum){
					ImageView imgAddMembers = new ImageView(this);
					LayoutParams params = new LayoutParams(iconSize, iconSize);
					params.setMargins(UIhelper.dpToPx(5), UIhelper.dpToPx(10), UIhelper.dpToPx(5), 0);
					imgAddMembers.setScaleType(ScaleType.FIT_XY);
					imgAddMembers.setBackgroundResource(R.drawable.icon_addpic_unfocused);
					imgAddMembers.setLayoutParams(params);
					imgAddMembers.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// When the total is 5 or fewer, the ids come from the member list
							// already loaded. Above that, say a total of 12, refreshMembers first
							// fetches the full id list from the server, and the picker opens from
							// its result.
							if (fd.getTotal() <= 5) {
								uids = getCacheMembers();
								gotoAddGroupMembers();
							}else {
								refreshMembers();
							}
						}
					});
					member_layout.addView(imgAddMembers);
				}
			}
		}
	}

	/**
	 * 刷新群成员信息
     */
	private void refreshMembers() {
		BaseTask<Void, ArrayList<Long>> refreshMembersTask = new BaseTask<Void, ArrayList<Long>>() {

			@Override
			protected ArrayList<Long> doInBackground(Void... params) {
				// Starts as an empty list, so after an exception an empty list is returned and
				// onSucess opens nothing.
				ArrayList<Long> data = new ArrayList<>();
				try {
					data = tweetService.loadForumMemberIds(appContext.getHost().getId(), forumDTO.getId(), GroupInfoActivity.this);
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (refreshMembersTask != null && refreshMembersTask.getStatus() == AsyncTask.Status.RUNNING)
			refreshMembersTask.cancel(true);

		refreshMembersTask.setTaskListener(new BaseTask.TaskListener<ArrayList<Long>>() {

			@Override
			public void onSucess(ArrayList<Long> result) {
				// uids is replaced and the picker opened only with a non-empty list. A failed or
				// empty refresh keeps the old ids and shows no picker.
				if(result != null && result.size() > 0){
					uids = result;
					gotoAddGroupMembers();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		refreshMembersTask.execute();
	}

	/**
	 * Sends taps on these five views to this activity's onClick, which tells them apart by view
	 * id.
	 */
	void initEvent() {
		group_member_layout.setOnClickListener(this);
		group_name_layout.setOnClickListener(this);
		tv_operate_group.setOnClickListener(this);
		group_member_layout_title.setOnClickListener(this);
		group_avatar_layout.setOnClickListener(this);
	}
	
	/**
	 * Stores the screen density in the density field and returns the width in pixels. onCreate
	 * relies only on the density.
	 */
	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.density = metrics.density;
		return metrics.widthPixels;
	}

	private void requestDatas(){
		BaseTask<Void, ForumMemberDTO> loadInfoTask = new BaseTask<Void, ForumMemberDTO>() {

			@Override
			protected ForumMemberDTO doInBackground(Void... params) {
				// After an exception, this empty object is returned instead of null. The null
				// check in onSucess only covers the service itself returning null.
				ForumMemberDTO data = new ForumMemberDTO();
				try {
					data = tweetService.loadForumInfo(appContext.getHost().getId(),
													forumDTO.getId(),
													forumDTO.getFieldId(),
													GroupInfoActivity.this);
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (loadInfoTask != null && loadInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			loadInfoTask.cancel(true);
		loadInfoTask.setTaskListener(new BaseTask.TaskListener<ForumMemberDTO>() {

			@Override
			public void onSucess(ForumMemberDTO result) {
				if (result == null) {
					FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				}else {
					// The stored result is used by initView and updateForumsCache here, and later
					// by the notice, file and picture clicks for the role.
					forumMember = result;
					initView(forumMember);
					// Pushes the loaded setting, name and total into the shared group list, so it
					// agrees with this screen.
					updateForumsCache(forumMember.getSet());
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadInfoTask.execute();
	}

	/**
	 * Serves both leaving and dissolving. The same server call is made, and only the confirmation
	 * dialog that leads here differs.
	 */
	private void leavingForum(){
        BaseTask<Void, String> leavingTask = new BaseTask<Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String data = "";
				try {
					data = tweetService.leaveForum(appContext.getHost().getId(),
												forumDTO.getId(),
												GroupInfoActivity.this);
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (leavingTask != null && leavingTask.getStatus() == AsyncTask.Status.RUNNING)
			leavingTask.cancel(true);
		leavingTask.setTaskListener(new BaseTask.TaskListener<String>() {

			@Override
			public void onSucess(String result) {
				// Only the exact text true counts as success. An empty string, which is also what
				// an exception leaves, shows a warning and keeps the screen open.
				if (StringUtils.isEmpty(result) || !"true".equals(result)) {
					FoxToast.showWarning(appContext, getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				}else {
					if (!StringUtils.isEmpty(forumDTO.getId()+"")) {
						//数据库对会话，群组，群消息的删除操作
						XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
						XmppMsg msg = new XmppMsg();
						ServiceBuilder builder = new ServiceBuilder();
						// The local conversation and group rows are deleted under the group id
						// that ServiceBuilder derives from the forum, not under the numeric forum
						// id.
						String groupId = builder.getGroupId(forumDTO);
						msg.setGroupId(groupId);

						dbEngine.deleteOneConversation(msg);
						dbEngine.deleteGroupById(groupId);

						//删除群组信息内存中的群缓存
						List<ForumDTO> groupList = GroupInfoModel.sInstance.get().getGroupInfos();
						if (groupList != null){
							// Removes the first entry with the same forum id and stops at once.
							// Continuing the loop after a remove would throw
							// ConcurrentModificationException.
							for (ForumDTO item:groupList){
								if (item.getId() == forumDTO.getId()){
									groupList.remove(item);
									break;
								}
							}
						}
					}
					// Closes the screen after a successful leave. It does not return to the chat
					// the way back does.
					finish();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		leavingTask.execute();
	}

	/**
	 * Renames the group on the server. On success it renames the stored conversations, inserts a
	 * local system message with the new name, and shows the name; otherwise it shows the server's
	 * message.
	 */
	private void renameForumName(final String newName){
        BaseTask<Void, MsgResult> renameTask = new BaseTask<Void, MsgResult>() {

			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult data = null;
				try {
					data = tweetService.renameForumName(appContext.getHost().getId(),
														forumDTO.getId(),
														newName,
														GroupInfoActivity.this);
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (renameTask != null && renameTask.getStatus() == AsyncTask.Status.RUNNING)
			renameTask.cancel(true);
		renameTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

			@Override
			public void onSucess(MsgResult result) {
				if (result.isSuccess()) {
					//更改数据库中传入会话的群名称
					XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
					// Rewrites the stored name of this group's conversations, keyed by the forum
					// id as text.
					dbEngine.groupNamesChange(forumDTO.getId()+"", newName);
					
					//插入一条本地系统通知消息
					String uuid = StringUtils.getUUID();
					ServiceBuilder builder = new ServiceBuilder();
					XmppMsg xMsg = new XmppMsg(uuid, builder.getAccountName(), forumDTO.getId()+"", newName, 
							builder.getGroupFriendId(), "你修改群名为“"+newName+"”", new Date(), 1, 0, 3, 0);
					xMsg.setSys(1);
					dbEngine.insertInnerMessage(xMsg);
					
					// Only the label changes here; forumDTO takes the new name when gotoChatView
					// copies this label, or when updateForumsCache runs after the next load.
					tv_group_name.setText(newName);
				}else {
					FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		renameTask.execute();
	}

	/**
	 * Passes forum id, field id, role, the system-forum flag and the name. forumRole may still be
	 * null if no load has finished.
	 */
	private void gotoGroupMembers(){
        Intent intent = new Intent(this, GroupMemberActivity.class);
        Bundle b = new Bundle();
		b.putLong("Id", forumDTO.getId());
		b.putLong("FieldId", forumDTO.getFieldId());
		b.putString("ForumRole", forumRole);
		b.putBoolean("ForumFlag",isSystemForum);
		b.putString("groupName",forumDTO.getName());
        intent.putExtras(b);
        startActivity(intent);
	}

	/**
	 * 去添加群成员
     */
	private void gotoAddGroupMembers() {
		// Opens ContactsFragment in this activity's fragment stack. The caller must fill uids
		// before calling, from the cached members or from refreshMembers.
		Bundle b = new Bundle();
		b.putString("ViewFlag", "group_info_view");
		b.putLong("ForumId", forumDTO.getId());
		b.putString("groupName",forumDTO.getName());
		ContactsFragment f = new ContactsFragment();
		f.setCacheHasMembers(uids);
		f.setArguments(b);
		UIhelper.addFragmentToStack(this,f);
	}

	/**
	 * Converts each loaded member's uid to Long. It is only reached from the add button, which
	 * exists only when fd's member list was non-null.
	 */
	private ArrayList<Long> getCacheMembers(){
		ArrayList<Long> members = new ArrayList<>();
		for (MembersDTO member: fd.getMembers()) {
			members.add(Long.valueOf(member.getUid()));
		}
		return members;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        // Avatar and name edits are limited to the creator of a non-system forum; other roles
	        // get no response.
	        case R.id.group_avatar_layout:
				if (!isSystemForum && forumRole != null){
					if (FORUM_ROLE_CREATER.equals(forumRole)){
						showChangeAvatarDialog();
					}
				}
	        	break;
	        case R.id.group_name_layout:
	        	if (!isSystemForum && forumRole != null){
					if (FORUM_ROLE_CREATER.equals(forumRole)){
						showRenameGroupDialog(tv_group_name.getText()+"");
					}
				}
	    		break;
			case R.id.group_member_layout:
			case R.id.group_member_layout_title:
				gotoGroupMembers();
				break;
			case R.id.groupChatTv:
				// Opens the chat list fragment for this forum over this screen, passing the forum
				// as the data parcelable.
				PersonalInfoActivity.ChatListFragment f = new PersonalInfoActivity.ChatListFragment();
				Bundle args = new Bundle();
				args.putParcelable("data", forumDTO);
				f.setArguments(args);
				UIhelper.addFragmentToStack(this,f);
				break;
			case R.id.chatFilesTv:
				gotoChatFiles();
				break;
	    	// Creators get the dissolve confirmation, and admins and personal members the leave
	    	// confirmation. Both confirm into leavingForum.
	    	case R.id.tv_operate_group:
				if (forumRole != null) {
					if (FORUM_ROLE_CREATER.equals(forumRole)){
						showUngroupDialog();
					} else if (FORUM_ROLE_ADMIN.equals(forumRole) || FORUM_ROLE_PERSONAL.equals(forumRole)){
						showLeavingDialog();
					}
				}
	    		break;
	    	default:
	    		break;
        }
	}

	/**
	 * The files fragment is keyed by the chat group id from ServiceBuilder, not by the numeric
	 * forum id.
	 */
	private void gotoChatFiles() {
		ChatFilesFragment fragment = new ChatFilesFragment();
		Bundle args = new Bundle();
		args.putString("groupId",new ServiceBuilder().getGroupId(forumDTO));
		fragment.setArguments(args);
		UIhelper.addFragmentToStack(this,fragment);
	}

	/**
	 * Saves the message setting for this forum, 0 or 2 from the switch. Success needs the response
	 * map's success value to be the text true; a null map, another value or an exception all give
	 * false.
	 */
	private void sendForumSetting(final int set){
		BaseTask<Void, Boolean> sendSettingTask = new BaseTask<Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean data = false;
				try {
					Map<String, String> map = tweetService.sendForumSetting(appContext.getHost().getId(),
																			forumDTO.getId(),
								                                            forumDTO.getFieldId(),
																			set,
																			GroupInfoActivity.this);
					if (map != null) {
						String isSet = map.get("success");
						if ("true".equals(isSet)) {
							data = true;
						}
					}
				} catch (Exception e) {
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		sendSettingTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSucess(Boolean result) {
				// A false result shows a network error but does not move the switch back, so it
				// can differ from the saved setting until the next load.
				if (!result) {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}else {
					// Only a confirmed save reaches the shared group list.
					updateForumsCache(set);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		sendSettingTask.execute();
	}
	
	/**
	 * Finds this forum in the shared group list by both id and field id and writes the setting
	 * into every match. Once member info has loaded, it also copies the name and total into each
	 * match and into forumDTO.
	 */
	private void updateForumsCache(int set){
		List<ForumDTO> forums = GroupInfoModel.sInstance.get().getGroupInfos();
		boolean hit = false;
		if(forums != null){
			for(ForumDTO forum : forums){
				if(forum.getId() ==forumDTO.getId() 
						&& forum.getFieldId() == forumDTO.getFieldId()){
					forum.setSet(set);
					if(forumMember != null){
						forum.setName(forumMember.getName());
						forum.setTotal(forumMember.getTotal());
						forumDTO.setName(forumMember.getName());
						forumDTO.setTotal(forumMember.getTotal());
					}
					hit = true;
				}
			}
		}
		// No match means the shared list lacks this group. It is reloaded then, but only while the
		// network is connected.
		if (!hit && appContext.isNetworkConnected()){
			GroupInfoModel.sInstance.get().refresh(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rename dialog's buttons only hide it, so it is dismissed here so its window does not
		// outlive the activity.
		if (renameGroupDialog != null) {
			renameGroupDialog.dismiss();
			renameGroupDialog = null;
		}
		// Frees the decoded upload bitmap. It stays in memory from the upload until this point.
		if (originPic!=null){
			originPic.recycle();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back goes to a fragment in fragment_container if one exists, such as the contacts
		 // picker or chat files, and its return value decides whether the key is consumed.
		 // Otherwise back opens the group chat, like the header arrow. Other keys go to the
		 // default handling.
		 boolean ret = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
				 .findFragmentById(R.id.fragment_container);
			 if (null != fragment) {
				 ret = fragment.onKeyDown(keyCode, event);
			 } else {
				 gotoChatView(forumDTO);
				 ret = true;
			 }
	     }else {
			ret = super.onKeyDown(keyCode, event);
		 }
	    return ret;
	}
	
	/**
	 * Builds a fresh dialog on each call and keeps it in renameGroupDialog so onDestroy can
	 * dismiss it. Cancelling it clears the field.
	 */
	private void showRenameGroupDialog(String groupName) {
		renameGroupDialog = new FoxConfirmDialog(this, getResources().getString(R.string.dialog_rename_group_name_title),null);
		final EditText et = renameGroupDialog.setEditTextVisbile();
		et.setMaxLines(100);
		et.setMaxEms(100);
		et.setText(groupName);
		
		renameGroupDialog.hideContentTextView();
		renameGroupDialog.setTextViewContentMinLines(1);
		renameGroupDialog.setDismissDisable();
		renameGroupDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Errors are written into the dialog's content text and the dialog stays open. An
				// empty name shows the empty message; a 17-character name shows the too-long
				// message, while 16 characters is accepted.
				String newName = et.getText()+"";
				if (StringUtils.isEmpty(newName)) {
					renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_is_null));
				}else {
					if (newName.length() > 16) {
						renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_too_long));
					}else {
						renameForumName(newName);
						renameGroupDialog.hide();
					}
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				if (null != renameGroupDialog) {
					renameGroupDialog.hide();
				}
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(
				R.string.sys_delete_cancel);
		renameGroupDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != renameGroupDialog) {
					renameGroupDialog = null;
				}
			}
		});
		renameGroupDialog.show();
	}
	
	/**
	 * Dissolve confirmation for the creator. The positive button starts leavingForum and then
	 * hides the dialog. Cancelling clears dialogUngroup, and a new dialog is built on each call.
	 */
	private void showUngroupDialog(){
		dialogUngroup = new FoxConfirmDialog(this,R.string.tv_group_info_ungroup,R.string.dialog_ungroup);
		dialogUngroup.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				leavingForum();
				dialogUngroup.hide();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialogUngroup.hide();
			}
		})
		.setPositiveButtonText(R.string.sys_delete_now)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogUngroup.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != dialogUngroup) {
					dialogUngroup = null;
				}
			}
		});
		dialogUngroup.show();
	}
	
	/**
	 * Leave confirmation for admins and personal members, with the same flow as the dissolve
	 * dialog but the leave texts.
	 */
	private void showLeavingDialog(){
		dialogLeaving = new FoxConfirmDialog(this,R.string.tv_group_info_leaving_group,R.string.dialog_leaving_group);
		dialogLeaving.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				leavingForum();
				dialogLeaving.hide();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialogLeaving.hide();
			}
		})
		.setPositiveButtonText(R.string.sys_delete_now)
		.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogLeaving.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != dialogLeaving) {
					dialogLeaving = null;
				}
			}
		});
		dialogLeaving.show();
	}

    /**
     * 去聊天窗口
     *
     * @param forum
     */
    private void gotoChatView(ForumDTO forum) {
		// Copies the shown name into the forum first, so a rename made here reaches the chat
		// screen. It then opens the chat without a transition animation and closes this screen.
		forum.setName(""+tv_group_name.getText());
        UIUtils.toChatView(this, String.valueOf(forum.getId()), forum);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void call(Object obj) {
        requestDatas();
    }

    /**
     * 更改头像
     *
     */

    private void initChangeAvatarDialog(){
		// The list order sets the positions handled below: 0 is the album entry and 1 the camera
		// entry. The dialog is built once and reused by showChangeAvatarDialog.
		List<TagItem> operationsList = new ArrayList<>();
		operationsList.add(new TagItem(getString(R.string.from_album)));
		operationsList.add(new TagItem(getString(R.string.from_camara)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this,false);
		dialogOperater = new FoxListViewDialog(this, R.string.view_settings_head_change, adtReceiver);
		dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					// The gallery pick; when no gallery app exists nothing happens.
					Intent intentAlbum = new Intent(Intent.ACTION_PICK,null);
					intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					try {
						startActivityForResult(intentAlbum, Constants.REQUEST_TYPE_SELECT_PICTURE_FROM_ALBUM);
					} catch (ActivityNotFoundException nofound) {
						break;
					}
					break;
				case 1:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", false);
					// The camera writes to the temp path; origUri remembers it because the camera
					// result intent carries no data URI.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
					startActivityForResult(intent, Constants.REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA);
					break;
			}
			// The list dialog is hidden after either choice, even when no gallery app could be
			// started.
			hideChangeAvatarDialog();
		}});
    }

    private void hideChangeAvatarDialog(){
        if(dialogOperater!=null){
            dialogOperater.hide();
        }
    }

    private void showChangeAvatarDialog(){
        // Builds the picker on first use, so later calls show the same dialog instance.
        if(dialogOperater==null){
            initChangeAvatarDialog();
        }
        dialogOperater.show(false);
    }

	/**
	 * 获取要填入的图片的内容Uri
	 * @return Uri
	 */
	private Uri getCameraTempFile() {
		// Points at tmpAvatarPath and stores the same URI in origUri, which the camera result
		// later passes to the crop step.
		File tempPhoto = new File(tmpAvatarPath);
		Uri uri = Uri.fromFile(tempPhoto);
		origUri = uri;
		return uri;
	}

	/**
	 * 上传群头像
     */
	private void uploadGroupAvatarToServer(String picturePath) {
		// inSampleSize 4 divides each side by 4, so a 600x600 file decodes at 150x150. Decoding,
		// rotating and saving all run on the calling thread before the task starts.
		BitmapFactory.Options opts = BitmapUtils.unOomOpts();
		opts.inSampleSize = 4;
		originPic = BitmapFactory.decodeFile(picturePath, opts);

		// Applies the EXIF rotation so the saved image is upright; a degree of 0 keeps the decoded
		// bitmap as is.
		int degree = PhoneUtils.readPictureDegree(picturePath);
		if (degree != 0) {
			originPic = BitmapUtils.rotateBitmap(originPic, degree);
		}
		// The upload reads the copy saved under avatarName in the contact photo folder, not the
		// crop file itself.
		String filePath = Constants.buildContactPhotoPath() + avatarName;
		BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), avatarName,
				originPic);
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				boolean result = false;
				try {
					result = tweetService.changeForumAvatar(appContext.getHost().getId(),forumDTO.getId(),params[0],GroupInfoActivity.this);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return result;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSucess(Boolean result) {
				// On success the cached avatar is cleared before the reload, because the URL stays
				// the same and would otherwise show the old image.
				if (result) {
					clearCache();
					String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
					bitmapManager.displayForumAvatarImage(avatarUrl, groupAvatar);
					FoxToast.showToast(GroupInfoActivity.this, R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
				}else {
					FoxToast.showWarning(GroupInfoActivity.this,R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// Shows the exception text itself, unlike the other tasks here, which show a fixed
				// network error.
				FoxToast.showWarning(GroupInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(filePath);
	}

	/**
	 * 清除群头像内存、缓存图片
     */
	private void clearCache() {
		// 清除内存图片
		String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
		// Both caches are keyed by this URL, which depends only on host and forum id, so a new
		// avatar is fetched under the same key as the old one.
		bitmapManager.clearMemoryCache(avatarUrl);
		bitmapManager.removeDiskCache(avatarUrl);
	}

	/**
	 * The crop step writes a 150x150 image at full quality over the same temp path the camera
	 * used.
	 */
	private void startActionCrop(Uri uri) {
		Intent intent = new Intent(this, CropperActivity.class);
		intent.putExtra("output", tmpAvatarPath);
		// The source URI and the output path are separate extras. The upload step reads only the
		// output path, tmpAvatarPath.
		intent.putExtra("uri", uri);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("quality", 100);
		startActivityForResult(intent, Constants.REQUEST_TYPE_GETIMAGE_BY_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 只处理成功返回的结果
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_TYPE_SELECT_PICTURE_FROM_ALBUM:
				// The gallery returns the chosen image's URI in data, and it goes straight to the
				// crop step.
				origUri = data.getData();
				startActionCrop(origUri);
				break;
			case Constants.REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA:
				// The camera result is cropped 10 ms later through mHandler, using the origUri set
				// when the camera was launched.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActionCrop(origUri);
					}
				}, 10);
				break;
			case Constants.REQUEST_TYPE_GETIMAGE_BY_CROP:
				// The crop wrote tmpAvatarPath, which is now decoded, saved and uploaded.
				uploadGroupAvatarToServer(tmpAvatarPath);
				break;
			}
		}
	}

	/**
	 * Holds the activity only through a weak reference, so the handler itself does not keep it
	 * alive.
	 */
	static class MyHandler extends Handler {

		WeakReference<GroupInfoActivity> reference;

		public MyHandler(GroupInfoActivity contactsView) {
			this.reference = new WeakReference<>(contactsView);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupInfoActivity activity = reference.get();
			// Messages that arrive after the activity has been collected are ignored.
			if (activity != null) {
				switch (msg.what) {
				}
				super.handleMessage(msg);
			}
		}

	}

	public interface RefreshWindowState{
		void noticeRefresh(int set);
	}
}
