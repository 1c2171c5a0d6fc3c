/*
 * Builds the contact detail screens reached from a contact list. A factory reads a bit-flag value
 * and picks a flat list, an alphabet-indexed list or a group tree fragment. It then hands that
 * fragment the data, an optional message to forward and the mode bits. The shared base fragment
 * turns these into browse, select, call and forward behaviour, and runs group creation or member
 * adding on the app executor. Results come back through MHandler, which closes the screen and
 * reports to the target ContactsFragment with onActivityResult codes. While alive, the fragment
 * also listens on MsgObservable for 32768 messages and holds bit 2 of the shared refresh tag.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.holder.ContactGroupViewHolder;
import cn.com.belterix.clover.holder.GroupItemViewHolder;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactGroupModel;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.AddfriendsView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.ShareToContactsActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.tweet.service.TweetService;

import com.iflytek.JXTMain;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds only constants, the factory and the nested fragment types; it has no instance state of its
 * own.
 */
public class ContactFragmentManager {

    /**
     * Layout bits for createFragmentByLevel. VIEW_FUZZY is 17, the union of VIEW_SIMPLE (1) and
     * VIEW_TREE (16), so it must be tested before VIEW_SIMPLE or every fuzzy flag would build a
     * simple list.
     */
    public static final int VIEW_SIMPLE = 1;
    public static final int VIEW_TREE = 1 << 4;
    public static final int VIEW_FUZZY = 1 << 4 | 1;

    /**
     * Mode bits read by setFlag. VIEW_CREATE_GROUP (4352) contains the VIEW_CALL bit (256), so
     * every create-group flag also sets isCall. createGroup relies on isCreateGroup to tell the
     * two modes apart.
     */
    public static final int VIEW_CALL = 1 << 8;
    public static final int VIEW_CREATE_GROUP = 1<< 12 | 1 <<8; //4352

    /**
     * Contract through which the factory hands each fragment its data, and through which doFinish
     * reads the user's choice back.
     */
    public interface Exector {
        void bindData(Object obj, boolean selectAble);
        Object getSelectItem();
    }

    /**
     * Picks the fragment class from the low bits and passes the whole flag on to setFlag. Example:
     * VIEW_TREE | VIEW_CREATE_GROUP is 4368. 4368 & 17 is 16, not 17, and 4368 & 1 is 0, so a
     * TreeListFragment is built with isCall and isCreateGroup both true. Only negative flags are
     * rejected; 0 and a bare VIEW_CALL (256) also yield a tree fragment.
     */
    public static Fragment createFragmentByLevel(int flag, Object object, XmppMsg msg, boolean selectAble){
        if(flag < 0)
            throw new IllegalArgumentException("level less than 1");
        BaseDetailFragment dfragment;
        if((flag & VIEW_FUZZY) == VIEW_FUZZY) {
            dfragment = new ContactFragmentManager.FuzzyQueryContacts();
        }else if((flag & VIEW_SIMPLE) == VIEW_SIMPLE) {
            dfragment = new SimpleListFragment();
        }else {
            dfragment = new TreeListFragment();
        }

        // All three setters run before the fragment is attached, so onCreateView already sees the
        // group, the forward message and the modes. SimpleListFragment reads group in initHeader,
        // so bindData must come first.
        dfragment.bindData(object, selectAble);
        dfragment.setForwardContent(msg);
        dfragment.setFlag(flag);

        return dfragment;
    }

    /**
     * Shared state and workflow for the three fragment types: mode flags, the running selection
     * count, the loading window, the create-group and add-member tasks, and closing with a result.
     * Subclasses override showTitle, doCallback, bindData and getSelectItem.
     */
    public static class BaseDetailFragment extends BaseFragment implements Exector,Observer{
        /**
         * Result codes posted by the worker tasks to MHandler; MHandler also handles 0 and 32768.
         */
        public static final int CREATE_FOURM_SUCCESS=1;
        public static final int CREATE_FOURM_ERROR=2;
        public static final int ADD_MEMBERS_SUCCESS=3;
        public static final int ADD_MEMBERS_ERROR=4;
        //判断是不是转发
        protected XmppMsg forwardContent;
        /**
         * Set to null when the dialog is cancelled; the negative button only hides it.
         */
        private FoxConfirmDialog forwardDialog;
        protected boolean selectionModeEnabled;
        /**
         * True when the ViewFlag argument equals group_info_view. createGroup then adds the
         * selection to forumId instead of creating a new group.
         */
        protected boolean isAdd;
        protected String mTitle;
        /**
         * Selections already made in other groups, taken from group.sgCount. Every toolbar total
         * shown is otherGroupCount + count.
         */
        protected int otherGroupCount;
        protected boolean isCreateGroup;
        /**
         * Users checked on this screen. Checkbox listeners and search picks change it; the tree
         * recounts it from its nodes.
         */
        protected int count;
        /**
         * Created on first use in createGroup and reused; MHandler dismisses it for each task
         * result.
         */
        private LoadingWindow mLoading;
        private long forumId;
        private String groupName;
        /**
         * userId and name come from the key_uid and key_name arguments. createGroup appends this
         * person to the members of a new group. On success MHandler finishes the whole activity
         * when userId is set and isCreateGroup holds.
         */
        private String userId;
        private String name;
        protected boolean isCall;

        protected AppContext appContext =  AppContext.getInstance();
        protected BitmapManager bmManager = appContext.getBitmapManager();
        /**
         * Source of getSelectedUidsAndNames in createGroup. The same instance is passed to the
         * worker tasks, and CreateGroupTask resets it after a successful create.
         */
        protected ContactGroupModel model = new ContactGroupModel();

        /**
         * Each mode needs a full bit-mask match. VIEW_CREATE_GROUP needs both 4096 and 256, so a
         * flag of 256 alone sets isCall but not isCreateGroup.
         */
        public void setFlag(int flag){
            this.isCall = (flag & VIEW_CALL) == VIEW_CALL;
            this.isCreateGroup = (flag & VIEW_CREATE_GROUP)==VIEW_CREATE_GROUP;
        }
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets bit 2 of the shared refresh tag while a detail screen exists, leaving the other
            // bits alone. Example: tag 1 becomes 3 here, and onDestroy turns it back into 1.
            appContext.getSettingManager().setRefreshTag(appContext.getSettingManager().getRefreshTag() | 2);
            // Registers for the broadcasts handled in update. onDestroy removes the registration,
            // so a destroyed fragment is not called again.
            MsgObservable.getInstance().addObserver(this);
            Bundle args = getArguments();
            if(args != null) {
                //创建群组时候使用
                name = args.getString("key_name");
                userId = args.getString("key_uid");

                //添加群组成员时使用
                forumId = args.getLong("ForumId", 0);
                groupName = args.getString("groupName");
                // equals is called on the constant, so a missing ViewFlag gives false instead of
                // throwing.
                isAdd = "group_info_view".equals(args.getString("ViewFlag"));
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            int tag = appContext.getSettingManager().getRefreshTag();
            // Clears only bit 2 with a mask. Example: tag 7 becomes 5.
            appContext.getSettingManager().setRefreshTag(tag & ~2);
            MsgObservable.getInstance().deleteObserver(this);
        }

        /**
         * Called by MHandler for message 0. The subclasses show the header again that their search
         * click hid.
         */
        protected void showTitle(){

        }

        /**
         * Opens SignatureActivity for one contact, passing the user id, role and name, with the
         * CONTACT extra set to true.
         */
        protected void seeProfile(String uid, String role, String name){
            Intent i = new Intent();
            i.putExtra("key_user_center_id", uid);
            i.putExtra(SignatureActivity.ROLE, role);
            i.putExtra(SignatureActivity.NAME, name);
            i.putExtra(SignatureActivity.CONTACT, true);
            i.setClass(getActivity(), SignatureActivity.class);
            startActivity(i);
        }

        public void setForwardContent(XmppMsg forwardContent) {
            this.forwardContent = forwardContent;
        }

        @Override
        public void bindData(Object obj, boolean selectAble) {

        }

        @Override
        public Object getSelectItem() {
            return null;
        }

        /**
         * The back key is always consumed and routed to doFinish(false), which still reports any
         * selection to the target fragment. Other keys go to the superclass.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean consumed;
            if (keyCode == KeyEvent.KEYCODE_BACK){
                consumed = true;
                doFinish(false);
            }else {
                consumed =  super.onKeyDown(keyCode, event);
            }
            return consumed;
        }

        /**
         * Forward mode is on exactly when the factory passed a message. Item clicks then ask to
         * forward it instead of opening a profile.
         */
        protected boolean isShowModel(){
            return forwardContent != null? true : false;
        }

        /**
         * Closes this screen and delivers the result; it does nothing once the fragment is
         * detached. finishA true follows a completed action, such as a chat opened or a message
         * forwarded. In that case call and add flows report code 6 instead of 1, and other flows
         * finish the whole activity unless it is Main or JXTMain.
         */
        protected void doFinish(boolean finishA){
            if(getActivity() != null) {
                Activity activity = getActivity();
                // In the share activity the selection goes straight to the activity. The cast
                // expects getSelectItem to return an ArrayList of User.
                if(activity instanceof ShareToContactsActivity) {
                    ShareToContactsActivity shareActivity = (ShareToContactsActivity)activity;
                    shareActivity.setChooseResult((ArrayList<User>) getSelectItem());
                    shareActivity.finish();
                }else {
                    // The fragment pops itself first, then sends results to the target fragment
                    // set by whoever opened it.
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (selectionModeEnabled) {
                        Fragment target = getTargetFragment();
                        if (target != null && target instanceof ContactsFragment) {
                            ((ContactsFragment) target).onActivityResult(1, Activity.RESULT_OK, getSelectItem());
                        }
                    }
                    // Call and add flows always report to the target; only the other flows can
                    // finish the activity.
                    if (isCall || isAdd) {
                        Fragment target = getTargetFragment();
                        if (target != null && target instanceof ContactsFragment) {
                            ((ContactsFragment) target).onActivityResult(finishA ? 6 : 1, Activity.RESULT_OK, getSelectItem());
                        }
                    } else {
                        if (finishA && !(getActivity() instanceof Main) && !(getActivity() instanceof JXTMain)) {
                            getActivity().finish();
                        }
                    }
                }
            }
        }

        /**
         * Asks for confirmation before sending forwardContent to one contact, showing that
         * contact's avatar and name in the dialog.
         */
        protected void showForwardDialog(String userName, final String uid) {
            forwardDialog = new FoxConfirmDialog(getActivity(), getResources()
                    .getString(R.string.dialog_forward_title_info), null);
            forwardDialog.hideContentTextView();
            forwardDialog.setHasIconLayoutVisbile();
            ImageView iconImageView = forwardDialog.getIconImageView();
            TextView iconDescription = forwardDialog.getIconDescription();
            bmManager.displayAvatarImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), iconImageView);
            iconDescription.setText(userName);
            final String fuId = uid;
            final String fuUserName = userName;

            forwardDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The contact id becomes an account string from ServiceBuilder. That same
                    // string is broadcast on MsgObservable before the screen closes with finishA
                    // true.
                    ServiceBuilder srvBuilder = new ServiceBuilder();
                    String forwardTo = srvBuilder.buildFriendAccount(fuId);
                    ChatModel chatModel = new ChatModel(getActivity());
                    chatModel.sendForwardMsg(forwardContent, forwardTo,
                            fuUserName, null, null);
                    MsgObservable.getInstance().sendObjectResult(forwardTo);
                    doFinish(true);
                    FoxToast.showToast(appContext,
                            R.string.chat_operate_transmit_success,
                            Toast.LENGTH_SHORT);
                }
            }).setOnNegativeButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            forwardDialog.hide();
                        }
                    }).setPositiveButtonText(R.string.sys_delete_now)
                    .setNegativeButtonText(R.string.sys_delete_cancel);
            // Cancelling drops the field. The negative button only hides the dialog, so a hidden
            // dialog stays referenced until the next showForwardDialog replaces it.
            forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (forwardDialog != null)
                        forwardDialog = null;
                }
            });
            forwardDialog.show();
        }

        /**
         * Reacts only to a Message whose what is 32768. The subclass first updates its own data
         * from msg.obj, then MHandler closes the screen half a second later and passes the id to
         * the target.
         */
        @Override
        public void update(Observable observable, Object data) {
            if(data instanceof Message) {
                Message msg = (Message)data;
                switch (msg.what) {
                    case 32768:
                        doCallback(msg.obj);
                        // A copy is sent, as every observer gets the same Message object. The
                        // delay gives the list time to refresh before the screen closes.
                        new MHandler(this).sendMessageDelayed(Message.obtain(msg), 500);
                        break;
                }
            }
        }

        /**
         * Hook for the 32768 broadcast, where obj carries an id as text. Only SimpleListFragment
         * overrides it.
         */
        protected void doCallback(Object obj) {

        }

        /**
         * Every checkbox change in the lists is passed here with its group id. The search dialogs
         * of the two list fragments pass 5 as the group id.
         */
        protected void updateRepName(long groupId, long uid, boolean checked){
            appContext.updateRepName(groupId, uid, checked);
        }

        /**
         * uidsAndNames[0] is a comma-joined id list and uidsAndNames[1] the matching names; a null
         * result returns at once. When isAdd holds, the ids are added to an existing group. A
         * single pick in call mode opens a one-to-one chat. Everything else creates a group on the
         * executor.
         */
        protected void createGroup() {
            String[] uidsAndNames = model.getSelectedUidsAndNames();
            if (uidsAndNames == null) return;
            if (isAdd) {
                if (mLoading == null) {
                    mLoading = new LoadingWindow(getActivity(),getActivity().getWindow().getDecorView());
                }
                mLoading.show();
                appContext.getExecutor().execute(
                        new AddMemberTask(uidsAndNames, forumId, groupName,new MHandler(this),model));
            } else {
                // Example: "12" splits into one id, so in plain call mode a chat with 12 opens
                // instead of a group being made. VIEW_CREATE_GROUP includes the call bit, so
                // !isCreateGroup is what keeps single picks in create mode on the group path.
                String[] uid = uidsAndNames[0].split(",");
                // 只选择一个人进行聊天
                if (uid.length == 1 && isCall && !isCreateGroup) {
                    Intent intent = new Intent(getActivity(), FleafChatView.class);
                    intent.putExtra("key_contact_id",uidsAndNames[0]);
                    intent.putExtra("key_contact_name",uidsAndNames[1]);
                    startActivity(intent);
                    model.resetAllStatus();
                    doFinish(true);
                } else {
                    if (mLoading == null) {
                        mLoading = new LoadingWindow(getActivity(),getActivity().getWindow().getDecorView());
                    }
                    mLoading.show();
                    // Adds the person from the arguments unless already picked. Example: ids
                    // "12,34", names "A,B", userId "56", name "C" give "12,34,56" and "A,B,C".
                    // With userId "34" both stay unchanged, because whole ids are compared after
                    // the split.
                    if (!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(name)) {
                        boolean repeat = false;
                        for (String id : uid) {
                            if (id.equals(userId)) {
                                repeat = true;
                                break;
                            }
                        }
                        if (!repeat) {
                            uidsAndNames[0] += "," + userId;
                            uidsAndNames[1] += "," + name;
                        }
                    }
                    // Each task gets its own MHandler for this fragment; the task reports its
                    // outcome only through that handler.
                    appContext.getExecutor().execute(
                            new CreateGroupTask(new MHandler(this), uidsAndNames, model));
                }
            }
        }

        /**
         * Runs on the app executor. It asks TweetService to create a group chat for the host and
         * the joined id list, records the new group locally and posts the ForumDTO to the handler.
         * Each path posts exactly one message: success, a failed reply or a caught exception.
         */
        public static class CreateGroupTask implements Runnable {
            Handler handler;
            String[] ary;
            ContactGroupModel model;

            public CreateGroupTask(Handler handler,String[] uidsAndNames,ContactGroupModel model){
                this.handler = handler;
                ary = uidsAndNames;
                this.model = model;
            }
            @Override
            public void run() {
                try {
                    String memberId = ary[0];
                    AppContext ctx = AppContext.getInstance();
                    TweetService service = (TweetService) BeanFactoryProxy.getBean("tweetService");
                    // The service receives the joined id string unchanged, including any person
                    // appended in createGroup.
                    ForumDTO forum = service.createGroupChat(ctx.getHost().getId(), memberId, ctx);
                    Message msg = new Message();
                    // A non-null but unsuccessful reply still reaches the handler as
                    // CREATE_FOURM_ERROR with the forum attached, so the server's own message text
                    // is shown.
                    if (forum!=null&&forum.isSuccess()){
                        msg.what = CREATE_FOURM_SUCCESS;

                        model.resetAllStatus();
                        // The new forum is appended to the in-memory group list so it is visible
                        // at once; if that list was never loaded, this step is skipped.
                        List<ForumDTO> groupList = GroupInfoModel.sInstance.get().getGroupInfos();
                        if (groupList!=null) {
                            groupList.add(forum);
                        }

                        XmppDbTool dbEngine = XmppDbTool.getInstance(ctx);
                        String uuid = StringUtils.getUUID();
                        ServiceBuilder srvBuilder = new ServiceBuilder();
                        // Stores a system message in the new group's conversation whose text is
                        // built from the member names in ary[1].
                        XmppMsg xMsg = new XmppMsg(uuid,
                                srvBuilder.getAccountName(),
                                forum.getId() + "",
                                forum.getName(),
                                srvBuilder.getGroupFriendId(),
                                ctx.getString(R.string.format_create_forum, ary[1]),
                                new Date(),
                                1,
                                0,
                                3, 0);
                        xMsg.setSys(1);
                        dbEngine.insertInnerMessage(xMsg);
                    } else {
                        msg.what = CREATE_FOURM_ERROR;
                    }

                    // The member total counts the host once. With "12,34" and a host id outside
                    // the string the total is 3; if the host is already in the string it is 2. The
                    // test matches whole ids in the joined list. When forum is null this throws,
                    // and the catch below posts a plain error.
                    if(("," + memberId + ",").contains("," + ctx.getHost().getId() + ",")) {
                        forum.setTotal(memberId.split(",").length);
                    }else {
                        forum.setTotal(memberId.split(",").length + 1);
                    }

                    msg.obj = forum;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(CREATE_FOURM_ERROR);
                }
            }
        }

        /**
         * Adds the id list to forum forumId through TweetService. On success it writes a
         * member-added system record with the names and the server's dateline, then posts
         * ADD_MEMBERS_SUCCESS. An unsuccessful result or any exception, including a null result,
         * posts ADD_MEMBERS_ERROR.
         */
        public static class AddMemberTask implements Runnable{
            String[] ary;
            long forumId;
            String groupName;
            Handler handler;
            ContactGroupModel model;

            public AddMemberTask(String[] ary,long forumId,String groupName, Handler handler, ContactGroupModel model){
                this.ary = ary;
                this.forumId = forumId;
                this.groupName = groupName;
                this.handler = handler;
                this.model = model;
            }
            @Override
            public void run() {
                String uids = ary[0];
                try {
                    AppContext ctx = AppContext.getInstance();
                    TweetService service = (TweetService) BeanFactoryProxy.getBean("tweetService");
                    AddGroupMemResult result = service.forumMemberOperate(ctx.getHost().getId(),
                            forumId, uids, false, false, ctx);
                    if (result.isSuccess()) {
                        String addName = ary[1];
                        XmppDbTool.getInstance(ctx).groupOperateMembers(forumId + "", groupName,
                                ctx.getString(R.string.sys_group_mem_add, addName), SysType.GROUP_MEN_ADD, result.getDateline());
                        handler.sendEmptyMessage(ADD_MEMBERS_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ADD_MEMBERS_ERROR);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(ADD_MEMBERS_ERROR);
                }
            }
        }

        /**
         * Carries task results and the delayed 32768 broadcast back into the fragment it was built
         * for, which each case reads through get().
         */
        static class MHandler extends WeakReferenceHandler<BaseDetailFragment> {
            public MHandler(BaseDetailFragment type) {
                super(type);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Restores the header through showTitle. Each subclass hides the header before
                    // showing its search dialog, and builds that dialog with this handler type.
                    case 0: {
                        BaseDetailFragment fragment = get();
                        fragment.showTitle();
                        break;
                    }
                    case CREATE_FOURM_ERROR:
                        if (get().mLoading!=null)
                            get().mLoading.dismiss();
                        // A failed create carries the server's ForumDTO. After an exception
                        // nothing is attached, so the generic create_group_fail text is shown.
                        ForumDTO fDto = (ForumDTO) msg.obj;
                        FoxToast.showWarning(AppContext.getInstance(),
                                (fDto != null) ? fDto.getMsg()
                                        : AppContext.getInstance().getResources()
                                        .getString(R.string.create_group_fail),
                                0);
                        break;
                    case CREATE_FOURM_SUCCESS:
                        if (get().mLoading!=null) {
                            get().mLoading.dismiss();
                        }
                        ForumDTO forum = (ForumDTO) msg.obj;
                        // When turning a chat with userId into a group, the whole activity
                        // finishes, 136 is broadcast and the new chat opens. Otherwise the chat
                        // opens and doFinish(true) closes this screen.
                        if (get().isCreateGroup&&get().userId!=null) {
                            get().getActivity().finish();
                            MsgObservable.getInstance().sendObjectResult(136);
                            UIUtils.toChatView(get().getActivity(), String.valueOf(forum.getForumId()), forum);
                        } else {
                            UIUtils.toChatView(get().getActivity(), String.valueOf(forum.getForumId()), forum);
                            get().doFinish(true);
                        }
                        break;
                    // After members are added, this screen is popped. A host implementing
                    // FCallback gets call(null), and then the target, which must be a
                    // ContactsFragment here, goes back.
                    case ADD_MEMBERS_SUCCESS:
                        if (get().mLoading != null)
                            get().mLoading.dismiss();
                        FragmentActivity hostActivity = get().getActivity();
                        hostActivity.getSupportFragmentManager().popBackStack();
                        if (hostActivity instanceof ContactsFragment.FCallback) {
                            ((ContactsFragment.FCallback)hostActivity).call(null);
                        }
                        ContactsFragment fragment = (ContactsFragment) get().getTargetFragment();
                        fragment.doBack();
                        break;
                    // Only the loading window is closed; the screen and its selection stay as they
                    // were.
                    case ADD_MEMBERS_ERROR:
                        if (get().mLoading != null)
                            get().mLoading.dismiss();
                        break;
                    // Delayed copy of the broadcast from update. obj is parsed as a long id, the
                    // screen is popped if still attached, and a ContactsFragment target receives
                    // result code 5 with that id.
                    case 32768:
                        FragmentActivity activity = get().getActivity();
                        long operID = Long.valueOf(msg.obj.toString());
                        Fragment target = get().getTargetFragment();
                        if(activity != null) {
                            activity.
                                    getSupportFragmentManager()
                                    .popBackStack();
                        }
                        if (target instanceof ContactsFragment) {
                            ((ContactsFragment) target).onActivityResult(
                                    5, Activity.RESULT_OK, operID);
                        }
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Flat list of one group's users. It has a search dialog, checkboxes in select or call mode,
     * and a toolbar showing the running total.
     */
    public static class SimpleListFragment extends BaseDetailFragment implements View.OnClickListener{

        @Bind(R.id.header_back)
        View back;
        @Bind(R.id.tv_back)
        TextView backTv;
        @Bind(R.id.call)
        TextView callText;
        @Bind(R.id.listview)
        IXListView mListView;

        @Bind(R.id.header_title)
        TextView titleTv;
        @Bind(R.id.header_operate)
        TextView operTv;
        @Bind(R.id.search)
        View search;

        @Bind(R.id.header)
        View header;

        /**
         * Rows of the list, taken from the group in bindData. The adapter, the item clicks and
         * getSelectItem all read it.
         */
        private List<User> mData;
        private QuickAdapter<User> mAdapter;
        private ContactGroup group;
        /**
         * Created on the first search click and reused after that.
         */
        SearchDialog mDialog;
        private MHandler mHandler;

        @Override
        protected void showTitle() {
            header.setVisibility(View.VISIBLE);
        }

        @Override
        public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Setup order matters. initHeader may give operTv an add-friends listener, and
            // updateToolbar at the end replaces that listener in select mode.
            View v = inflater.inflate(R.layout.contacts_fragment, null);
            initHeader(v);
            initListView();
            initSearchDialog(v);

            back.setOnClickListener(this);
            backTv.setOnClickListener(this);
            if(mTitle != null){
                titleTv.setText(mTitle);
            }
            updateToolbar();

            return  v;
        }

        private void initHeader(View v){
            // Only outside call mode, and only for the group whose id is 5, does the header offer
            // adding friends. The click opens AddfriendsView when either AppContext check passes,
            // and the join-class dialog otherwise.
            if(!isCall && group.getId() == 5) {
                operTv.setVisibility(View.VISIBLE);
                operTv.setText(R.string.addnewfriends);
                operTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount()) {
                            startActivity(new Intent(getActivity(), AddfriendsView.class));
                        } else {
                            UIhelper.showJoinClassDialog(getActivity(), null);
                        }
                    }
                });
            }
        }

        private void initSearchDialog(View view){
            search.setVisibility(View.VISIBLE);

            EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
            etSearch.setFocusable(false);// 让EditText不能被用户操作，当作一个按钮
            etSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Built once per fragment. The dialog caches its ContactItem list after the
                    // first fill, so later group changes do not reach it.
                    if (mDialog == null) {
                        mHandler = new MHandler(SimpleListFragment.this);
                        mDialog = new SearchDialog(getActivity(),
                                mHandler) {
                            List<ContactItem> sources;
                            @Override
                            public List<ContactItem> getSources() {
                                // Builds one ContactItem per user in the group, with no path
                                // label. If the group is empty, sources stays null and the fill is
                                // retried on each call.
                                if(sources == null){
                                    fillSources(group);
                                }
                                return sources;
                            }

                            private void fillSources(ContactGroup group){
                                if(!CollectionUtils.isEmpty(group.getList())) {
                                    for (User user : group.getList()) {
                                        fillSources(user);
                                    }
                                }
                            }

                            private void fillSources(User user) {
                                if(sources == null){
                                    sources = new ArrayList<>();
                                }
                                ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), null);
                                sources.add(contactItem);
                                contactItem.setUser(user);
                            }
                        };
                        mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                            // The return value goes back to SearchDialog. In select mode a new
                            // pick is checked, counted and returns true; picks already checked or
                            // flagged isHas are ignored but still return true. In call mode an
                            // unchecked pick is checked, shows the start-chat total and returns
                            // false. Forward mode opens the confirm dialog and returns true; any
                            // other case returns false.
                            @Override
                            public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                                boolean consume = true;
                                if(selectionModeEnabled){
                                    if (item.getUser().isChecked() || item.getUser().isHas()) {
                                    } else {
                                        item.getUser().setChecked(true);
                                        backTv.setText(appContext.getString(R.string.format_back, ++count));
                                        mAdapter.notifyDataSetChanged();
                                        updateRepName(5, item.getUser().getUserId(), true);
                                        updateToolbar();
                                    }
                                } else if(isCall && !item.getUser().isChecked()){
                                    item.getUser().setChecked(true);
                                    callText.setVisibility(View.VISIBLE);
                                    // Pre-increment: with otherGroupCount 2 and count 1, count
                                    // becomes 2 and the button shows 4.
                                    callText.setText(appContext.getString(R.string.start_chatting, otherGroupCount + (++count)));
                                    callText.setOnClickListener(SimpleListFragment.this);
                                    mAdapter.notifyDataSetChanged();
                                    updateRepName(5, item.getUser().getUserId(), true);
                                    consume = false;
                                }
                                else if(isShowModel()){
                                    showForwardDialog(item.getUser().getName(), String.valueOf(item.getUser().getUserId()));
                                } else {
                                    consume = false;
                                }
                                return consume;
                            }
                        });
                    }
                    header.setVisibility(View.GONE);
                    mDialog.show();
                }
            });
        }


        private void initListView(){
            // QuickAdapter renders mData. Each row shows a name and a round avatar, plus a
            // checkbox that is shown only in select or call mode.
            mAdapter = new QuickAdapter<User>(appContext, R.layout.item_conversation_contact_child, mData) {
                @Override
                protected void convert(BaseAdapterHelper helper, final User item) {
                    helper.setText(R.id.view_item_contact_child_tv, item.getName());
                    final String uid = String.valueOf(item.getUserId());
                    CheckBox cb = helper.getView(R.id.cb_user_selected);
                    if(selectionModeEnabled || isCall) {
                        cb.setVisibility(View.VISIBLE);
                        // The old listener is removed before setChecked. Otherwise a recycled row
                        // would fire its previous user's listener and shift count. The new
                        // listener is attached once the state is set.
                        cb.setOnCheckedChangeListener(null);
                        cb.setChecked(item.isChecked());
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Every toggle updates AppContext, the user and count, then the
                                // toolbar. count stays equal to the checked rows only while every
                                // change goes through this listener.
                                updateRepName(group.getId(), item.getUserId(), isChecked);
                                item.setChecked(isChecked);
                                if(isChecked){
                                    count++;
                                } else {
                                    count--;
                                }
                                updateToolbar();
                            }
                        });
                    }
                    // Users flagged isHas get a disabled checkbox with its own background. Both
                    // branches set the enabled state, because a recycled row may carry the other
                    // state.
                    if (item.isHas()) {
                        cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
                        cb.setEnabled(false);
                    } else {
                        cb.setBackgroundResource(R.drawable.forum_members_selected);
                        cb.setEnabled(true);
                    }
                    ImageView face = helper.getView(R.id.view_item_contact_child_icon);
                    bmManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), face, -1);
                }
            };

            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!selectionModeEnabled && !isCall) {
                        // List positions include header views, so the header count is subtracted
                        // before indexing mData.
                        User item = mData.get(position - mListView.getHeaderViewsCount());
                        String uid = String.valueOf(item.getUserId());
                        String role = item.getRole();
                        String name = item.getName();
                        if (isShowModel()) {
                            showForwardDialog(name, uid);
                        } else if (getActivity() != null) {
                            // Compares the id numerically with 10. That contact opens a chat
                            // directly; any other contact opens its profile.
                            if (Integer.parseInt("10") == Long.valueOf(uid)) {
                                Intent intent = new Intent(getActivity(), FleafChatView.class);
                                intent.putExtra("key_contact_id", uid);
                                intent.putExtra("key_contact_name",name);
                                startActivity(intent);
                            } else {
                                seeProfile(uid, role, name);
                            }
                        }
                    } else {
                        // In select or call mode a row tap flips the checkbox. This fires the
                        // listener above, so count and the toolbar update along the same path.
                        // Users flagged isHas are left alone.
                        BaseAdapterHelper helperTemp = (BaseAdapterHelper) view.getTag();
                        User item = (User) helperTemp.getAssociatedObject();
                        if(item.isHas()){

                        } else {
                            CheckBox cb = helperTemp.getView(R.id.cb_user_selected);
                            cb.setChecked(!cb.isChecked());
                        }
                    }
                }
            });
        }

        /**
         * Removes the first user whose id equals obj parsed as a long, then updates the group's
         * counts and the list. Example: obj "34" removes user 34 if present; if no user matches,
         * nothing changes. The screen closes half a second later through MHandler.
         */
        @Override
        protected void doCallback(Object obj) {
            super.doCallback(obj);
            long userId = Long.valueOf(obj.toString());
            User delfriend = null;
            for(User friend : group.getList()){
                if(friend.getUserId() == userId){
                    delfriend = friend;
                    break;
                }
            }
            if(delfriend != null){
                group.getList().remove(delfriend);
                group.refreshCount(userId, false);
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Called by the factory before the view exists. count starts from the group's freshly
         * counted checked users, so earlier picks show in the toolbar.
         */
        @Override
        public void bindData(Object obj, boolean selectAble) {
            group = (ContactGroup) obj;
            mData = group.getList();
            mTitle = group.getName();
            selectionModeEnabled = selectAble;
            otherGroupCount = group.sgCount;
            count = group.forceRefreshCheckCount();
        }

        /**
         * Returns a new ArrayList of the checked users in list order. It is empty when nothing is
         * checked or mData is empty.
         */
        @Override
        public Object getSelectItem(){
            List<User> selecteds = new ArrayList<>();
            if(!CollectionUtils.isEmpty(mData)) {
                for (User user : mData) {
                    if (user.isChecked()) {
                        selecteds.add(user);
                    }
                }
            }
            return selecteds;
        }

        /**
         * In the share activity every click finishes with the current selection. Elsewhere the
         * call and confirm buttons run createGroup, and any other view registered here (back
         * arrow, back text) closes the screen.
         */
        @Override
        public void onClick(View v) {
            if(getActivity() instanceof ShareToContactsActivity) {
                doFinish(false);
            } else if(v == callText || v == operTv){
                createGroup();
            }else {
                doFinish(false);
            }
        }

        /**
         * Draws the toolbar from otherGroupCount + count. In select mode backTv shows count when
         * above 0, and operTv becomes a confirm button with the total. Example: otherGroupCount 2
         * and count 0 give an empty backTv and a confirm for 2; when both are 0, operTv is blanked
         * and loses its listener. In call mode callText shows the total or is hidden.
         */
        private void updateToolbar() {
            if(selectionModeEnabled && !isCall){
                backTv.setVisibility(View.VISIBLE);
                if(count > 0){
                    backTv.setText(appContext.getString(R.string.format_back, count));
                } else {
                    backTv.setText("");
                }
                if(otherGroupCount + count > 0){
                    operTv.setVisibility(View.VISIBLE);
                    operTv.setOnClickListener(this);
                    operTv.setText(appContext.getString(R.string.format_confirm, otherGroupCount + count));
                } else {
                    operTv.setText("");
                    operTv.setOnClickListener(null);
                }
            } else if(isCall){
                if(otherGroupCount + count > 0){
                    callText.setOnClickListener(this);
                    callText.setText(appContext.getString(R.string.start_chatting, otherGroupCount + count));
                    callText.setVisibility(View.VISIBLE);
                } else {
                    callText.setVisibility(View.GONE);
                    callText.setOnClickListener(null);
                }
            }
        }
    }


    /**
     * Same modes as SimpleListFragment. It adds letter section titles, a side alphabet bar, and a
     * floating letter card shown while flinging or pressing the bar.
     */
    public static class FuzzyQueryContacts extends BaseDetailFragment implements View.OnClickListener{
        @Bind(R.id.view_group_fast_scroller)
        QuickAlphabeticBar quickBar;
        @Bind(R.id.view_group_letter_card)
        TextView cardWindow;
        @Bind(R.id.listview)
        IXListView mListView;

        @Bind(R.id.header_back)
        View back;
        @Bind(R.id.header_title)
        TextView titleTv;
        @Bind(R.id.header_operate)
        TextView operTv;
        @Bind(R.id.tv_back)
        TextView backTv;
        @Bind(R.id.search)
        View search;
        @Bind(R.id.header)
        View header;
        @Bind(R.id.call)
        TextView callText;

        private List<User> mData;
        private FuzzyQueryAdapter mAdapter;
        /**
         * True while a letter on the bar is pressed; the scroll callbacks then leave the card
         * alone.
         */
        private boolean isLetterCardShowLetter;
        /**
         * True only while the list is flinging; during that time the card follows the top row.
         */
        private boolean isLetterCardVisible;
        SearchDialog mDialog;
        private ContactGroup group;

        private MHandler mHandler;

        @Override
        protected void showTitle() {
            header.setVisibility(View.VISIBLE);
        }

        @Override
        public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // initListView builds the adapter, which reads mData and quickBar in its constructor,
            // so bindData must have run and the views must be bound.
            View v = inflater.inflate(R.layout.fuzzy_query_contacts, null);
            initListView();
            initSearchDialog(v);

            back.setOnClickListener(this);
            backTv.setOnClickListener(this);
            if(mTitle != null){
                titleTv.setText(mTitle);
            }
            updateToolbar();
            return  v;
        }

        private void initSearchDialog(View view){
            search.setVisibility(View.VISIBLE);

            EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
            etSearch.setFocusable(false);// 让EditText不能被用户操作，当作一个按钮
            etSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDialog == null) {
                        mHandler = new MHandler(FuzzyQueryContacts.this);
                        mDialog = new SearchDialog(getActivity(),
                                mHandler) {
                            List<ContactItem> sources;
                            @Override
                            public List<ContactItem> getSources() {
                                if(sources == null){
                                    fillSources(group);
                                }
                                return sources;
                            }

                            private void fillSources(ContactGroup group){
                                if(!CollectionUtils.isEmpty(group.getList())) {
                                    for (User user : group.getList()) {
                                        fillSources(user);
                                    }
                                }
                            }

                            private void fillSources(User user) {
                                if(sources == null){
                                    sources = new ArrayList<>();
                                }
                                ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), null);
                                sources.add(contactItem);
                                contactItem.setUser(user);
                            }
                        };
                        mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                            @Override
                            public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                                boolean consume = true;
                                // In select mode a new pick updates backTv and operTv directly,
                                // without calling updateToolbar. The confirm button appears once
                                // the total is above 0.
                                if(selectionModeEnabled){
                                    if (item.getUser().isChecked() || item.getUser().isHas()) {
                                    } else {
                                        item.getUser().setChecked(true);
                                        backTv.setText(appContext.getString(R.string.format_back, ++count));
                                        mAdapter.notifyDataSetChanged();
                                        updateRepName(5, item.getUser().getUserId(), true);
                                        if(otherGroupCount + count > 0){
                                            operTv.setVisibility(View.VISIBLE);
                                            operTv.setText(appContext.getString(R.string.format_confirm, otherGroupCount + count));
                                            operTv.setOnClickListener(FuzzyQueryContacts.this);
                                        }
                                    }
                                } else if(isCall && !item.getUser().isChecked()){
                                    item.getUser().setChecked(true);
                                    callText.setVisibility(View.VISIBLE);
                                    callText.setText(appContext.getString(R.string.start_chatting, otherGroupCount + (++count)));
                                    callText.setOnClickListener(FuzzyQueryContacts.this);
                                    mAdapter.notifyDataSetChanged();
                                    updateRepName(5, item.getUser().getUserId(), true);
                                    consume = false;
                                }
                                else if(isShowModel()){
                                    showForwardDialog(item.getUser().getName(), String.valueOf(item.getUser().getUserId()));
                                } else {
                                    consume = false;
                                }
                                return consume;
                            }
                        });
                    }
                    header.setVisibility(View.GONE);
                    mDialog.show();
                }
            });
        }

        private void initListView(){
            // The adapter constructor hands the bar its letter-to-position index before the list
            // receives the adapter.
            mAdapter = new FuzzyQueryAdapter();
            quickBar.setListView(mListView);
            quickBar.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
                @Override
                public void onLetterPressed(String s) {
                    isLetterCardShowLetter = true;
                    if(StringUtils.isEmpty(s)){
                        // An empty letter falls back to the first row's sort letters, which needs
                        // mData to be non-empty.
                        s = mData.get(0).getSortLetters();
                    }
                    cardWindow.setText(s);
                    cardWindow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLetterReleased(String s) {
                    isLetterCardShowLetter = false;
                    cardWindow.setVisibility(View.GONE);
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if(!isLetterCardShowLetter) {
                        cardWindow.setVisibility(View.GONE);
                        // Any scroll state change hides the card. onScroll can show it again only
                        // while the state is fling.
                        isLetterCardVisible = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if(!isLetterCardShowLetter) {
                        if (isLetterCardVisible && !CollectionUtils.isEmpty(mData)) {
                            // The card shows the first character of the top row's name, with
                            // firstVisibleItem used directly as the index into mData.
                            cardWindow.setText(mData.get(firstVisibleItem).getName().substring(0, 1));
                            cardWindow.setVisibility(View.VISIBLE);
                        } else if (!isLetterCardVisible) {
                            cardWindow.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!selectionModeEnabled && !isCall) {
                        // Same header offset and id-10 chat shortcut as in SimpleListFragment.
                        User item = mData.get(position - mListView.getHeaderViewsCount());
                        String uid = String.valueOf(item.getUserId());
                        String role = item.getRole();
                        String name = item.getName();
                        if (isShowModel()) {
                            showForwardDialog(name, uid);
                        } else if (getActivity() != null) {
                            if (Integer.parseInt("10") == Long.valueOf(uid)) {
                                Intent intent = new Intent(getActivity(), FleafChatView.class);
                                intent.putExtra("key_contact_id", uid);
                                intent.putExtra("key_contact_name", name);
                                startActivity(intent);
                            } else {
                                seeProfile(uid, role, name);
                            }
                        }
                    } else {
                        BaseAdapterHelper helperTemp = (BaseAdapterHelper) view.getTag();
                        User item = (User) helperTemp.getAssociatedObject();
                        // Users flagged isHas ignore taps. Other rows flip the checkbox, whose
                        // listener updates count and the toolbar.
                        if(item.isHas()) {
                            return;
                        }
                        CheckBox cb = helperTemp.getView(R.id.cb_user_selected);
                        cb.setChecked(!cb.isChecked());
                    }
                }
            });
        }

        /**
         * Same as in SimpleListFragment: it runs before the view exists, and count starts from the
         * group's checked users.
         */
        @Override
        public void bindData(Object obj, boolean selectAble) {
            group = (ContactGroup) obj;
            mData = group.getList();
            mTitle = group.getName();
            selectionModeEnabled = selectAble;
            otherGroupCount = group.sgCount;
            count =  group.forceRefreshCheckCount();
        }

        @Override
        public Object getSelectItem() {
            List<User> selecteds = new ArrayList<>();
            if(!CollectionUtils.isEmpty(mData)) {
                for (User user : mData) {
                    if (user.isChecked()) {
                        selecteds.add(user);
                    }
                }
            }
            return selecteds;
        }
        /**
         * Unlike the other two fragments there is no share-activity branch. Call and confirm run
         * createGroup; anything else closes through doFinish(false).
         */
        @Override
        public void onClick(View v) {
            if(v == callText || v == operTv){
                createGroup();
            }else {
                doFinish(false);
            }
        }

        /**
         * Same rules and totals as SimpleListFragment.updateToolbar.
         */
        private void updateToolbar(){
            if(selectionModeEnabled && !isCall){
                backTv.setVisibility(View.VISIBLE);
                if(count > 0){
                    backTv.setText(appContext.getString(R.string.format_back, count));
                } else {
                    backTv.setText("");
                }
                if(otherGroupCount + count > 0){
                    operTv.setVisibility(View.VISIBLE);
                    operTv.setOnClickListener(this);
                    operTv.setText(appContext.getString(R.string.format_confirm, otherGroupCount + count));
                } else {
                    operTv.setText("");
                    operTv.setOnClickListener(null);
                }
            } else if(isCall){
                if(otherGroupCount + count > 0){
                    callText.setOnClickListener(this);
                    callText.setText(appContext.getString(R.string.start_chatting, otherGroupCount + count));
                    callText.setVisibility(View.VISIBLE);
                } else {
                    callText.setVisibility(View.GONE);
                    callText.setOnClickListener(null);
                }
            }
        }

        /**
         * Rows with section titles. Both the letter index and the titles look at first positions
         * and neighbouring rows, so users that share a first sort letter should be adjacent in
         * mData.
         */
        class FuzzyQueryAdapter extends QuickAdapter<User>{

            HashMap<String, Integer> alphaIndexer;

            public FuzzyQueryAdapter(){
                super(getActivity(), R.layout.item_address_book_group, mData);
                alphaIndexer = new HashMap<>();
                // Maps each first sort letter to the first row that has it. Example: sort letters
                // A, A, B give {A=0, B=2}. The map is built once here, so later changes to mData
                // do not reach the bar.
                for (int j = 0; j < mData.size(); j++) {
                    String index = mData.get(j).getSortLetters().substring(0, 1);
                    if (!alphaIndexer.containsKey(index)) {
                        alphaIndexer.put(index, j);
                    }
                }
                quickBar.setAlphaIndexer(alphaIndexer);
            }
            @Override
            protected void convert(BaseAdapterHelper helper, final User item) {
                helper.setText(R.id.item_address_book_group_item_name, item.getName());
                final String uid = String.valueOf(item.getUserId());
                CheckBox cb = helper.getView(R.id.cb_user_selected);
                if(selectionModeEnabled || isCall) {
                    cb.setVisibility(View.VISIBLE);
                    // As in SimpleListFragment, the listener is cleared before the state of a
                    // recycled row is set.
                    cb.setOnCheckedChangeListener(null);
                    cb.setChecked(item.isChecked());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            updateRepName(group.getId(), item.getUserId(), isChecked);
                            item.setChecked(isChecked);
                            if(isChecked){
                                count++;
                            } else {
                                count--;
                            }
                            updateToolbar();
                        }
                    });
                }
                if (item.isHas()) {
                    cb.setBackgroundResource(R.drawable.forum_members_checker_enable);
                    cb.setEnabled(false);
                } else {
                    cb.setBackgroundResource(R.drawable.forum_members_selected);
                    cb.setEnabled(true);
                }
                ImageView face = helper.getView(R.id.item_address_book_group_item_photo);
                bmManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), face, -1);
                // A section title shows on row 0 and wherever the first sort letter differs from
                // the previous row's. Example: A, A, B show titles on rows 0 and 2 only. Each
                // branch sets visibility, because rows are recycled.
                int position = helper.getPosition();
                TextView tvTitle = helper.getView(R.id.item_address_book_group_title);
                if (position >= 1) {
                    if (mData.get(position).getSortLetters().substring(0, 1)
                            .equals(mData.get(position - 1).getSortLetters().substring(0, 1))) {
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(mData.get(position).getSortLetters().substring(0, 1));
                    }
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(mData.get(position).getSortLetters().substring(0, 1));
                }
            }
        }
    }

    /**
     * Shows a group and its subgroups as a tree of TreeNodes, with selection stored in the nodes.
     * A checkbox change walks up and refreshes each ancestor group's checked count, and count is
     * recomputed from the tree.
     */
    public static class TreeListFragment extends BaseDetailFragment implements Exector, CompoundButton.OnCheckedChangeListener, View.OnClickListener{
        private ContactGroup group;
        @Bind(R.id.header_title)
        TextView mTitleTv;
        @Bind(R.id.header_back)
        View backV;
        @Bind(R.id.header_operate)
        TextView operTv;
        @Bind(R.id.tv_back)
        TextView backTv;
        @Bind(R.id.search)
        View search;
        @Bind(R.id.header)
        View header;
        @Bind(R.id.call)
        TextView callText;

        /**
         * Top of the tree. The loops that walk up from a node stop before it.
         */
        private TreeNode root;

        private MHandler mHandler;

        private AndroidTreeView tView;

        SearchDialog mDialog;
        @Override
        protected void showTitle() {
            header.setVisibility(View.VISIBLE);
        }

        @Override
        public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tree_list_fragment, null);
            ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);
            // Without a group only the bare layout is returned: no header, no tree, and tView
            // stays null, which getSelectItem needs set.
            if(group != null) {
                initHeader(view);
                root = TreeNode.root();

                // The top-level users are copied and the group's list is cleared, so
                // buildTreeNode(root, group) adds only subgroups. The second call then adds those
                // users after the subgroups and puts the list back on the group. At root level the
                // subgroups therefore come first, then the direct members.
                List<User> users = null;
                if (group.getList() != null) {
                    users = new ArrayList<>(group.getList());
                }
                //防止List子列表重复
                group.setList(null);
                buildTreeNode(root, group);
                buildTreeNode(root, users);
                tView = new AndroidTreeView(getActivity(), root) {
                    // Rejects a User whose id already appears in l; all other elements go to the
                    // default filter.
                    @Override
                    protected <E> boolean filter(List<E> l, E e) {
                        if (e instanceof User) {
                            for (User user : (List<User>) l) {
                                if (user.getUserId() == ((User) e).getUserId()) {
                                    return false;
                                }
                            }
                            return super.filter(l, e);
                        } else {
                            return super.filter(l, e);
                        }
                    }
                };
                tView.setDefaultAnimation(false);
                tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                // Nodes are selectable in select mode and in call mode.
                tView.setSelectionModeEnabled(selectionModeEnabled || isCall);
                ScrollView srollView = (ScrollView) tView.getView();
                // The ScrollView takes the full screen width and wraps its height inside the
                // container.
                srollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
                containerView.addView(srollView);
                tView.setDefaultNodeClickListener(nodeClickListener);
                // Restores the tree's state only when a non-empty tState string is present in the
                // saved bundle.
                if (savedInstanceState != null) {
                    String state = savedInstanceState.getString("tState");
                    if (!TextUtils.isEmpty(state)) {
                        tView.restoreState(state);
                    }
                }
            }
            return view;
        }

        private void updateToolbar(){
            if(selectionModeEnabled && !isCall){
                backTv.setVisibility(View.VISIBLE);
                if(count > 0){
                    backTv.setText(appContext.getString(R.string.format_back, count));
                } else {
                    backTv.setText("");
                }
                if(otherGroupCount + count > 0){
                    operTv.setVisibility(View.VISIBLE);
                    operTv.setOnClickListener(this);
                    operTv.setText(appContext.getString(R.string.format_confirm, otherGroupCount + count));
                } else {
                    operTv.setText("");
                    operTv.setOnClickListener(this);
                }
            } else if(isCall){
                if(otherGroupCount + count > 0){
                    callText.setOnClickListener(this);
                    callText.setText(appContext.getString(R.string.start_chatting, otherGroupCount + count));
                    callText.setVisibility(View.VISIBLE);
                } else {
                    callText.setVisibility(View.GONE);
                    callText.setOnClickListener(null);
                }
            }
        }

        /**
         * Adds one user node per entry under parent and sets the list back on the group field,
         * undoing the clearing in onCreateView. Each user keeps a reference to its node, which the
         * search dialog uses to select it. In select or call mode a node's selection mirrors
         * isChecked. A null list adds nothing and leaves the group's list null.
         */
        private void buildTreeNode(TreeNode parent, List<User> users){
            if(users != null) {
                group.setList(users);
                for (User user : users) {
                    TreeNode node = new TreeNode(user).setViewHolder(
                            new GroupItemViewHolder(getActivity())
                                    .setOnCheckedChangeListener(this));
                    user.setNodeRef(node);
                    if (selectionModeEnabled || isCall) {
                        node.setSelected(user.isChecked());
                    }
                    parent.addChild(node);
                }
            }
        }

        /**
         * Depth-first. A group's users are added under parent, then one node per child group, and
         * each child is filled by recursion before its next sibling. Example: a group holding user
         * u and child A with user v gives parent -> u, A -> v.
         */
        private void buildTreeNode(TreeNode parent, ContactGroup group){
            if(!CollectionUtils.isEmpty(group.getList())) {
                List<User> users = group.getList();
                for (User user : users) {
                    TreeNode node = new TreeNode(user).setViewHolder(
                            new GroupItemViewHolder(getActivity())
                                    .setOnCheckedChangeListener(this));
                    user.setNodeRef(node);
                    // In select or call mode the host's own entry is flagged isHas, which the
                    // search dialog then skips. Other users not flagged isHas take their checked
                    // state.
                    if (!user.isHas()&&(selectionModeEnabled || isCall)) {
                        String uid = String.valueOf(user.getUserId());
                        if (appContext.getHost().getId().equals(uid)) {
                            user.setHas(true);
                        } else {
                            node.setSelected(user.isChecked());
                        }
                    }
                    parent.addChild(node);
                }
            }

            if(!group.isLeaf()) {
                for (ContactGroup groupItem : group.getChilds()) {
                    TreeNode node = new TreeNode(groupItem).setViewHolder(
                            new ContactGroupViewHolder(getActivity())
                                    .setOnCheckedChangeListener(this));
                    if (selectionModeEnabled || isCall) {
                        node.setSelected(groupItem.isChecked());
                    }
                    parent.addChild(node);
                    buildTreeNode(node, groupItem);
                }
            }

        }

        /**
         * Sets the title and back handlers and draws the toolbar from the bound counts. It also
         * turns the search field into a button that opens the dialog.
         */
        private void initHeader(View view){
            mTitleTv.setText(mTitle);
            backV.setOnClickListener(this);
            backTv.setOnClickListener(this);
            updateToolbar();

            search.setVisibility(View.VISIBLE);

            EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
            etSearch.setFocusable(false);// 让EditText不能被用户操作，当作一个按钮
            etSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDialog == null) {
                        mHandler = new MHandler(TreeListFragment.this);
                        mDialog = new SearchDialog(getActivity(),
                                mHandler) {
                            List<ContactItem> sources;
                            @Override
                            public List<ContactItem> getSources() {
                                // Sources are built once by walking the whole group tree. Each
                                // user's label is the path of group names joined with '>'.
                                if(sources == null){
                                    StringBuilder sb = new StringBuilder();
                                    fillSources(group, sb);
                                }
                                return sources;
                            }

                            // Example: group S with children A and B gives the label S for S's
                            // users, S>A for A's users and S>B for B's users. Each child gets its
                            // own copy of the builder, so siblings never pick up each other's
                            // names.
                            private void fillSources(ContactGroup group, StringBuilder sb){
                                if(sb.length() > 0){
                                    sb.append(">" + group.getName());
                                } else {
                                    sb.append(group.getName());
                                }
                                if(!CollectionUtils.isEmpty(group.getList())) {
                                    for (User user : group.getList()) {
                                        fillSources(user, sb.toString());
                                    }
                                }

                                if(!group.isLeaf()){
                                    for(ContactGroup item : group.getChilds()){
                                        StringBuilder sb1 = new StringBuilder(sb.toString());
                                        fillSources(item, sb1);
                                    }
                                }
                            }

                            private void fillSources(User user, String groupName) {
                                if(sources == null){
                                    sources = new ArrayList<>();
                                }
                                ContactItem contactItem = new ContactItem(user, SettingManager.getBaseUrl(), groupName);
                                sources.add(contactItem);
                                contactItem.setUser(user);
                            }
                        };
                        mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                            @Override
                            public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                                boolean consume = true;
                                // In select or call mode these are skipped: users flagged isHas,
                                // the host, users with no node and nodes already selected. For any
                                // other pick the loop marks the user node, then walks each
                                // ancestor below root and refreshes its title. Finally count is
                                // recomputed from the tree.
                                if(selectionModeEnabled || isCall){
                                    if(item.getUser().isHas()) {

                                    } else {
                                        String uid = String.valueOf(item.getUser().getUserId());
                                        if(appContext.getHost().getId().equals(uid)) {

                                        } else {
                                            TreeNode node = item.getUser().getTreeNode();
                                            if (node == null || node.isSelected()) {

                                            } else {
                                                while (node != null && node != root) {
                                                    if (node.getValue() instanceof User) {
                                                        // A node whose view holder is not initialized yet is
                                                        // updated in the model only; an initialized one also
                                                        // toggles its checkbox.
                                                        if(node.getViewHolder().isInitialized()) {
                                                            node.setSelected(true);
                                                            node.getViewHolder().toggle(true);
                                                            ((User) node.getValue()).setChecked(true);
                                                        } else {
                                                            ((User) node.getValue()).setChecked(true);
                                                            node.setSelected(true);
                                                        }
                                                    } else {
                                                        node.getViewHolder().updateTitle(true);
                                                    }
                                                    node = node.getParent(); //while loop update a node
                                                }
                                                count = tView.getSelectedValues(User.class).size();
                                                updateToolbar();
                                            }
                                        }
                                    }
                                }
                                else if(isShowModel()){
                                    String uid = String.valueOf(item.getUser().getUserId());
                                    if(appContext.getHost().getId().equals(uid)) {
                                        FoxToast.showToast(appContext, R.string.forward_self_enable_tips, Toast.LENGTH_SHORT);
                                    } else {
                                        showForwardDialog(item.getUser().getName(), uid);
                                    }

                                } else {
                                    // Plain mode: picking yourself opens your own signature page
                                    // and consumes the click. Any other pick returns false to
                                    // SearchDialog.
                                    String uid = String.valueOf(item.getUser().getUserId());
                                    if(appContext.getHost().getId().equals(uid)) {
                                        UIhelper.toSinature(getActivity(), uid, appContext.getHostRole(), appContext.getHost().getName());
                                    } else {
                                        consume = false;
                                    }
                                }
                                return consume;
                            }
                        });
                    }
                    header.setVisibility(View.GONE);
                    mDialog.show();
                }
            });
        }

        /**
         * Handles taps on user nodes. Forward mode forwards the message, but never to the host.
         * Plain mode opens the profile. Select or call mode flips the node's checkbox through its
         * view holder. Taps on group nodes match no branch.
         */
        private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                if (isShowModel() && (value instanceof User)) {
                    final User user = (User) value;
                    final String uid = String.valueOf(user.getUserId());
                    if (!(appContext.getHost().getId().equals(uid))) {
                        showForwardDialog(user.getName(), uid);
                    } else {
                        FoxToast.showToast(appContext, R.string.forward_self_enable_tips, Toast.LENGTH_SHORT);
                    }
                } else if (!selectionModeEnabled && !isCall && !isShowModel()
                        && (value instanceof User)) {
                    User item = (User) value;
                    String uid = String.valueOf(item.getUserId());
                    String role = item.getRole();
                    String name = item.getName();
                    seeProfile(uid, role, name);
                } else if ((selectionModeEnabled || isCall)&& !isShowModel() && (value instanceof  User)){
                    boolean checked = !node.isSelected();
                    node.getViewHolder().toggle(checked);
                }
            }
        };

        /**
         * The group and the counts are set only when obj is a ContactGroup; selectAble is stored
         * either way.
         */
        @Override
        public void bindData(Object obj, boolean selectAble) {
            if(obj instanceof ContactGroup) {
                this.group = (ContactGroup) obj;
                mTitle = group.getName();
                otherGroupCount = group.sgCount;
                count =  group.forceRefreshCheckCount();
            }
            selectionModeEnabled = selectAble;
        }

        /**
         * Reads the selected User values from the tree, so onCreateView must have built tView.
         */
        @Override
        public Object getSelectItem() {
            return tView.getSelectedValues(User.class);
        }

        /**
         * Runs for the checkboxes of both user and group view holders; each button's tag is its
         * TreeNode. Every ancestor below root is recounted. Its box is checked when all members
         * are checked. The title shows the checked/total format when any member is checked, and
         * the plain total otherwise. Example: 5 members with 2 checked give the format with 2 and
         * 5; with 0 checked the title is 5.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TreeNode node = (TreeNode) buttonView.getTag();
            // Walks from the changed node up to, but not including, root, so a user directly under
            // root updates no group.
            while(node.getParent() != null && node.getParent() != root) {
                node = node.getParent();
                int cCount = 0;
                int nCount = 0;
                if (node.getValue() instanceof  ContactGroup) {
                    ContactGroup group = (ContactGroup) node.getValue();
                    cCount = group.forceRefreshCheckCount();
                    nCount = group.getCount();
                }
                TextView title = (TextView) node.getViewHolder().getView().findViewById(R.id.view_item_contact_group_nums);
                CheckBox cb = (CheckBox) node.getViewHolder().getView().findViewById(R.id.cb_all_selected);
                if(cCount == nCount){
                    group.setChecked(true);
                    node.setSelected(true);
                    cb.setChecked(true);
                } else {
                    group.setChecked(false);
                    node.setSelected(false);
                    cb.setChecked(false);
                }

                if(cCount > 0) {
                    title.setText(appContext.getString(R.string.format_page_index, cCount, nCount));
                } else {
                    title.setText(String.valueOf(nCount));
                }
            }
            // Recounted from the tree rather than incremented, so the value stays right however
            // many nodes changed.
            count = tView.getSelectedValues(User.class).size();
            updateToolbar();
        }


        /**
         * Same routing as SimpleListFragment.onClick: every click in the share activity finishes,
         * call and confirm run createGroup, and anything else closes the screen.
         */
        @Override
        public void onClick(View v) {
            boolean isShareToContacts = getActivity() instanceof ShareToContactsActivity;
            if(isShareToContacts){
                doFinish(false);
            }else if (v == callText || v == operTv) {
                createGroup();
            } else {
                doFinish(false);
            }
        }
    }
}
