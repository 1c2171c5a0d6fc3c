/*
 * Lets a user pick mail recipients from one school's district tree of groups and members, then
 * hands the picks to MailSendActivity. A school's tree comes from the activity's cache when
 * present, otherwise from MailApi on a background task, and AndroidTreeView renders it with
 * GroupViewHolder and ItemViewHolder. A holder's checkbox change reaches
 * nodeCheckedChangeListener, which finds every leaf with the same id across the whole tree and
 * walks up from each one to sync member checks and group counters. selectedReceiverList is shared
 * across schools: the fragment arguments seed it, buildTreeNode matches against it, and
 * addSelectedReceiver rewrites it for the current school before finishing or switching school.
 */
package cn.com.belterix.mail.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.PlatUserInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.mail.view.MailSendActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.PinYinUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailDistrictReceiverListFragment extends BaseFragment {
    @Bind(R.id.header_back)
    View viewBack;
    @Bind(R.id.header_title)
    TextView titleTv;
    @Bind(R.id.header_operate)
    TextView tvOperate;
    @Bind(R.id.tv_mail_select_school)
    TextView tvSelectSchool;
    @Bind(R.id.tv_mail_receiver_school)
    TextView tvSchoolName;
    @Bind(R.id.search)
    View search;
    @Bind(R.id.et_search_keyword)
    EditText etSearch;
    @Bind(R.id.container)
    ViewGroup containerView;
    /**
     * Inflated once and reused across onCreateView calls, so the loaded tree survives the view
     * being detached and reattached.
     */
    private View mView;
    private MailSendActivity baseActivity;
    private TreeNode root;
    /**
     * Root data of the school currently shown; selectAllSameId and the search dialog both walk it
     * from here.
     */
    private LevelWithSchool receiverList;
    private MailApi api = new MailApiImpl();
    /**
     * Receivers picked across all schools; stays null until the arguments supply JSON or
     * addSelectedReceiver first creates it.
     */
    private List<ReceiverInfo> selectedReceiverList;
    /**
     * An empty value means the school is resolved from the platform user info; after each load it
     * holds the loaded school's id.
     */
    private String schoolId = "";
    private String schoolName = "";
    /**
     * Rebuilt for each school by buildTree; addSelectedReceiver reads the checked values from it.
     */
    private AndroidTreeView tView;
    private SearchDialog mDialog;
    private MHandler mHandler;
    /**
     * Kept so that a new load can cancel one that is still running.
     */
    private BaseTask<String, LevelWithSchool> loadReceiverListTask;

    /**
     * 选中子节点时的监听器
     * 遍历子树, 给子树下所有节点选中或取消选中
     */
    private CompoundButton.OnCheckedChangeListener nodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Holders put their TreeNode into the checkbox tag just before calling this listener,
            // so the tag is set when this runs.
            TreeNode tag = (TreeNode)buttonView.getTag();
            LevelWithSchool value = (LevelWithSchool)tag.getValue();
            selectAllSameItem(value, isChecked);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MailSendActivity, whose fragment manager, cache, clone
        // helper and selection setter it uses.
        baseActivity = (MailSendActivity)getActivity();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls detach the cached view from its old
        // parent so it can be added again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_mail_district_receiver_list, null);
            search.setVisibility(View.GONE);
            Bundle bundle = getArguments();
            if(bundle != null) {
                // Keeps the empty default when the argument is absent.
                schoolId = bundle.getString("schoolId", schoolId);
                String receiverListJson = bundle.getString("receiverListJson");
                if (!TextUtils.isEmpty(receiverListJson)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ReceiverInfo>>() {
                    }.getType();
                    // Restores earlier chosen receivers so buildTreeNode can pre-check them.
                    selectedReceiverList = gson.fromJson(receiverListJson, type);
                }
            }
            initViews();
            setListeners();
            // With an empty schoolId this asks the server which school to show.
            loadReceiverList(schoolId);
        } else {
            if(mView.getParent() instanceof ViewGroup) {
                ((ViewGroup)mView.getParent()).removeAllViews();
            }
        }
        return mView;
    }

    private void initViews() {
        titleTv.setText(R.string.mail_select_receiver_title);
        tvOperate.setVisibility(View.VISIBLE);
        tvOperate.setText(R.string.mail_select_receiver_completed);
    }

    private void setListeners() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without calling addSelectedReceiver, so checks made since the last
                // save are not handed to the activity.
                baseActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves this school's checks into the shared list and hands the whole list to the
                // activity before closing.
                baseActivity.setSelected(addSelectedReceiver());
                baseActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tvSelectSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current school's checks before the tree is replaced, because a later
                // reload rebuilds the checks from selectedReceiverList.
                addSelectedReceiver();
                MailDistrictSchoolListFragment fragment = new MailDistrictSchoolListFragment();
                fragment.setSelectSchoolListener(new MailDistrictSchoolListFragment.SelectSchoolListener() {
                    @Override
                    public void onSelectSchool(LevelWithSchool school) {
                        // Picking the school already shown does nothing, which keeps its current
                        // tree state.
                        if(school != null && !schoolId.equals(school.getId())) {
                            loadReceiverList(school.getId());
                        }
                    }
                });
                FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
                // The school list is added on top of this fragment rather than replacing it, so
                // popping it returns to this fragment still in place.
                ft.add(R.id.frag_container, fragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });
    }

    private void cancelLoadReceiverTask() {
        // Only a task in the RUNNING state is cancelled; one that is pending or finished is left
        // alone.
        if(loadReceiverListTask != null && loadReceiverListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadReceiverListTask.cancel(true);
        }
    }

    /**
     * The entry is passed through baseActivity.deepClone instead of being handed out directly,
     * because building a tree writes node refs and check flags into the items. An empty id never
     * reaches the cache.
     */
    private LevelWithSchool getCacheServerData(String schoolId) {
        return !TextUtils.isEmpty(schoolId) ?
                baseActivity.deepClone(baseActivity.getDistrictContactGroup().get(schoolId)) : null;
    }

    /**
     * Keyed by the schoolId field, not by an argument, so it must run after onLoadDataSuccess has
     * set that field to the loaded school.
     */
    private void cacheServerData(LevelWithSchool levelWithSchool) {
        if(levelWithSchool != null) {
            baseActivity.getDistrictContactGroup().put(schoolId, baseActivity.deepClone(levelWithSchool));
        }
    }

    private void loadReceiverList(final String schoolId) {
        LevelWithSchool list = getCacheServerData(schoolId);
        // Cached data skips both the loading window and the network call.
        if(list != null) {
            onLoadDataSuccess(list);
        } else {
            cancelLoadReceiverTask();
            final LoadingWindow loading = new LoadingWindow(baseActivity, baseActivity.getWindow().getDecorView());
            loading.show();
            loadReceiverListTask = new BaseTask<String, LevelWithSchool>() {
                @Override
                protected LevelWithSchool doInBackground(String... params) {
                    LevelWithSchool districtReceiverList = null;
                    try {
                        // With no school yet, it asks for the platform user's school, stores that
                        // in the activity and loads it; if none is known, the empty id is still
                        // sent.
                        if(TextUtils.isEmpty(schoolId)) {
                            PlatUserInfo info = api.getPlatUserInfo();
                            if(info != null && !TextUtils.isEmpty(info.getSchoolId())) {
                                baseActivity.setSchoolId(info.getSchoolId());
                                districtReceiverList =
                                        api.getDistrictReceiverList(info.getSchoolId());
                            } else {
                                districtReceiverList = api.getDistrictReceiverList(schoolId);
                            }
                        } else {
                            districtReceiverList = api.getDistrictReceiverList(schoolId);
                        }
                    } catch (HttpException e) {
                        publishProgress(new AlbumConnectException(e.getMessage()));
                        e.printStackTrace();
                    }
                    return districtReceiverList;
                }
            };
            loadReceiverListTask.setTaskListener(new BaseTask.TaskListener<LevelWithSchool>() {
                @Override
                public void onSucess(LevelWithSchool list) {
                    if (list != null) {
                        // The clone is taken before onLoadDataSuccess because building the tree
                        // marks items checked and attaches nodes; the cache gets the copy taken
                        // first.
                        LevelWithSchool serverCopy = baseActivity.deepClone(list);
                        onLoadDataSuccess(list);
                        // Runs after onLoadDataSuccess so that cacheServerData sees the loaded
                        // school's id.
                        cacheServerData(serverCopy);
                    }
                    // The window is dismissed even when the result is null.
                    loading.dismiss();
                }

                @Override
                public void onFailed(AlbumConnectException exception) {
                    FoxToast.showWarning(AppContext.getInstance(), exception.getMessage(),
                            Toast.LENGTH_SHORT);
                    loading.dismiss();
                }
            });
            loadReceiverListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onLoadDataSuccess(LevelWithSchool data) {
        receiverList = data;
        // Overwrites the field with the id the data reports, so an initially empty id becomes the
        // resolved school's id.
        schoolId = receiverList.getAttributes().getSchoolid();
        schoolName = receiverList.getText();
        tvSchoolName.setText(schoolName);
        // The root item appears only as the school name; its children form the top level of the
        // tree.
        buildTree(receiverList.getChildren());
    }

    /**
     * 判断该节点是否在选中列表中
     * @param item 要判断的子节点
     * @return true: 选中 false: 未选中
     */
    private boolean inSelectReceiverList(LevelWithSchool item) {
        if(item != null && selectedReceiverList != null) {
            for(ReceiverInfo info : selectedReceiverList) {
                // Linear scan comparing the item id with each receiver; an item with a null id
                // never matches.
                if(item.getId() != null && item.getId().equals(info.getReceiver())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 把树中选中的成员添加到选中列表, 替换当前学校原有的选中项
     * @return 选中列表
     */
    private List<ReceiverInfo> addSelectedReceiver() {
        // Without a built tree the list is returned unchanged, possibly null.
        if(tView != null) {
                List<LevelWithSchool> list = tView.getSelectedValues(LevelWithSchool.class);
                if(list != null) {
                    if(selectedReceiverList == null) {
                        selectedReceiverList = new ArrayList<>();
                    }
                    // Walks backwards so that removing by index does not skip the entry that
                    // shifts into its place; entries of other schools are kept.
                    for(int i = selectedReceiverList.size() - 1; i >= 0; i--) {
                        ReceiverInfo info = selectedReceiverList.get(i);
                        if(info != null && info.getSchoolId() != null
                                && info.getSchoolId().equals(schoolId)) {
                            selectedReceiverList.remove(i);
                        }
                    }
                    for(LevelWithSchool item : list) {
                        // Only member nodes become receivers; a checked group counts only through
                        // its checked members.
                        if ("member".equals(item.getType())) {
                            ReceiverInfo info = new ReceiverInfo();
                            info.setReceiver(item.getId());
                            String name = item.getText();
                            if(!TextUtils.isEmpty(schoolName)) {
                                // For example, text A in school S gives the display name A(S);
                                // with no school name it stays A.
                                name += "("+schoolName+")";
                            }
                            info.setReceiverName(name);
                            info.setType("member");
                            info.setSchoolId(schoolId);
                            info.setSchoolname(schoolName);
                            info.setReceiverType("normal");
                            // Duplicates are screened with ReceiverInfo's equals, which decides
                            // whether a member checked under two groups is added once.
                            if(!selectedReceiverList.contains(info)) {
                                selectedReceiverList.add(info);
                            }
                        }
                    }
                }

        }
        return selectedReceiverList;
    }

    private void buildTree(List<LevelWithSchool> list) {
        // Resets the search dialog so that its sources are rebuilt from this tree on the next tap.
        initSearchView();
        root = TreeNode.root();

        buildTreeNode(root, list);
        tView = new AndroidTreeView(baseActivity, root) {
            @Override
            protected <E> boolean filter(List<E> items, E element) {
                // Rejects an element when items already holds a LevelWithSchool with the same id,
                // and leaves every other case to the base class.
                if(element instanceof LevelWithSchool) {
                    for (LevelWithSchool item : (List<LevelWithSchool>)items) {
                        if(item.getId().equals(((LevelWithSchool)element).getId())) {
                            return false;
                        }
                    }
                }
                return super.filter(items, element);
            }
        };
        tView.setDefaultAnimation(false);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Selection mode lets the holders show their checkboxes through toggleSelectionMode.
        tView.setSelectionModeEnabled(true);
        ScrollView scrollView = (ScrollView) tView.getView();
        // The scroll view takes the screen width, set through RelativeLayout params.
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                UIhelper.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clears the previous school's tree before showing the new one.
        containerView.removeAllViews();
        containerView.addView(scrollView);
    }

    /**
     * 构建树到UI节点
     * @param parent 父树
     * @param nodes 子树
     */
    private void buildTreeNode(TreeNode parent, List<LevelWithSchool> nodes) {
        if (nodes!=null){
            for (LevelWithSchool item : nodes){
                TreeNode node;
                if("member".equals(item.getType())) {
                    //noinspection ConstantConditions
                    node = new TreeNode(item)
                            .setViewHolder(new ItemViewHolder(baseActivity)
                                    .setOnCheckedChangeListener(nodeCheckedChangeListener));
                    // The back reference lets selectAllSameId go from the data to its node and
                    // then walk up to refresh the parents.
                    item.setNodeRef(node);
                    // Pre-checks members already in the shared list, matched by id, whichever
                    // school added them.
                    if(inSelectReceiverList(item)) {
                        node.setSelected(true);
                        item.setChecked(true);
                    }
                } else {
                    node = new TreeNode(item)
                            .setViewHolder(new GroupViewHolder(baseActivity)
                                    .setOnCheckedChangeListener(nodeCheckedChangeListener));
                    item.setNodeRef(node);
                }
                // For groups this copies the flag from the data; for members it keeps the check
                // set just above or a checked flag the item already had.
                node.setSelected(item.isChecked());
                parent.addChild(node);
                // Members are treated as leaves even if they carry children; only groups recurse.
                if(!"member".equals(item.getType())) {
                    if (!CollectionUtils.isEmpty(item.getChildren()))
                        buildTreeNode(node, item.getChildren());
                }
            }
        }
    }

    /**
     * 遍历整个树给所有的叶子结点选中或取消选中
     * @param item 子树
     * @param isChecked false: 未选中 true: 选中
     */
    private void selectAllSameItem(LevelWithSchool item, boolean isChecked) {
        if(!CollectionUtils.isEmpty(item.getChildren())) {
            for (LevelWithSchool child : item.getChildren()) {
                selectAllSameItem(child, isChecked);
            }
        } else {
            // A childless node, whether a member or an empty group, is matched by id across the
            // whole tree, so the same person listed under several groups is checked everywhere.
            // For example, checking a group with members x and y runs two full-tree searches.
            selectAllSameId(receiverList, item.getId(), isChecked);
        }
    }

    /**
     * 遍历全树, 把与该id相同的叶子节点选中或取消选中
     * @param item 全树
     * @param id 子树节点id
     * @param isChecked false: 未选中 true: 选中
     */
    private void selectAllSameId(LevelWithSchool item, String id, boolean isChecked) {
        // Only childless items are compared; groups are only traversed.
        if(!CollectionUtils.isEmpty(item.getChildren())) {
            for (LevelWithSchool child : item.getChildren()) {
                selectAllSameId(child, id, isChecked);
            }
        } else if(id != null && item != null && id.equals(item.getId())) {
            selectTreeNodeAndUpdateTitle(item.getTreeNode(), isChecked);
        }
    }

    /**
     * 从该节点向上遍历到根节点, 为成员节点选中或去除选中并刷新组节点的标题
     * 实现了级联效果
     * @param node 树
     * @param isCheck false: 未选中 true: 选中
     */
    private void selectTreeNodeAndUpdateTitle(TreeNode node, boolean isCheck) {
        // Climbs parent links up to, but not including, root, so each ancestor group recounts
        // after the member changes.
        while(node != null && node != root) {
            if (node.getValue() instanceof LevelWithSchool) {
                String type = ((LevelWithSchool)node.getValue()).getType();
                if ("member".equals(type)) {
                    if(node.getViewHolder().isInitialized()) {
                        // The node flag is set before toggle so that the checkbox listener, which
                        // acts only when the state differs from the node, does not start the
                        // cascade again.
                        node.setSelected(isCheck);
                        node.getViewHolder().toggle(isCheck);
                        LevelWithSchool child = ((LevelWithSchool)node.getValue());
                        child.setChecked(isCheck);
                    } else {
                        LevelWithSchool child = ((LevelWithSchool)node.getValue());
                        child.setChecked(isCheck);
                        node.setSelected(isCheck);
                    }
                } else {
                    // Groups recount their checked children instead of taking isCheck directly.
                    node.getViewHolder().updateTitle(isCheck);
                }
            }
            node = node.getParent();
        }
    }

    private void initSearchView() {
        // Dropping the dialog makes the next tap rebuild it from the current receiverList.
        mDialog = null;
        search.setVisibility(View.VISIBLE);
        // Not focusable, so a tap opens the dialog instead of the keyboard.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null) {
                    // Passed to the dialog; message 0 on this handler shows the search box again.
                    mHandler = new MHandler(MailDistrictReceiverListFragment.this);
                    // The dialog and its list are built from the data loaded when it first
                    // opens, and are reused until the tree is rebuilt.
                    mDialog = new SearchDialog(baseActivity, mHandler) {
                        List<ContactItem> sources;

                        @Override
                        public List<ContactItem> getSources() {
                            if(sources == null) {
                                // Sources are built once per dialog, on the first request.
                                StringBuilder builder = new StringBuilder();
                                fillSources(receiverList, builder);
                            }
                            return sources;
                        }
                        // Builds a breadcrumb of group titles joined by >, for example root S and
                        // group G give S>G, and passes each group's path to its members.
                        private void fillSources(LevelWithSchool receiverList, StringBuilder builder) {
                            // The first title starts the path without a separator.
                            if(builder.length() > 0) {
                                builder.append(">"+receiverList.getText());
                            } else {
                                builder.append(receiverList.getText());
                            }
                            if(!CollectionUtils.isEmpty(receiverList.getChildren())) {
                                for (LevelWithSchool item : receiverList.getChildren()) {
                                    // Each child is offered with this node's path; the String
                                    // overload keeps only members.
                                    fillSources(item, builder.toString());
                                }
                            }
                            // Child groups are descended with their own copy of the path, so
                            // sibling paths do not build up on each other.
                            if(!receiverList.isLeaf()) {
                                for (LevelWithSchool item : receiverList.getChildren()) {
                                    StringBuilder sb = new StringBuilder(builder.toString());
                                    fillSources(item, sb);
                                }
                            }
                        }
                        private void fillSources(LevelWithSchool item, String groupName) {
                            // The list is created even when no member is found, so getSources
                            // returns an empty list rather than null.
                            if (sources==null){
                                sources = new ArrayList<>();
                            }
                            if(item != null && "member".equals(item.getType())) {
                                ContactItem ci = new ContactItem();
                                ci.setStatus("mail_receiver");
                                ci.setSelected(item.isChecked());
                                ci.setName(item.getText());
                                // The same pinyin string fills both the initials and the
                                // full-spelling fields.
                                String pinyin= PinYinUtils.getPingYin(item.getText());
                                ci.setNameFirstPinYin(pinyin);
                                ci.setNameQuanPin(pinyin);
                                ci.setNameFirstPinYin(pinyin);
                                ci.setId(item.getId());
                                ci.setGroupName(groupName);
                                User user = new User();
                                // Stores the tree node so that a tap in the results can select it
                                // in the tree.
                                user.setNodeRef(item.getTreeNode());
                                ci.setUser(user);
                                sources.add(ci);
                            }
                        }
                    };
                    mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                        @Override
                        public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                            TreeNode node = item.getUser().getTreeNode();
                            // Tapping a member that is already selected does nothing; otherwise
                            // every node with its id is checked, the same cascade a checkbox tap
                            // uses.
                            if (node != null && !node.isSelected()) {
                                LevelWithSchool data = (LevelWithSchool) node.getValue();
                                selectAllSameItem(data, true);
                            }
                            return true;
                        }
                    });
                }
                mDialog.show();
                // Hidden while the dialog is shown.
                search.setVisibility(View.GONE);
            }
        });
    }
    private void showSearchBox() {
        search.setVisibility(View.VISIBLE);
    }
    /**
     * Routes message 0 to showSearchBox on the fragment returned by get().
     */
    static class MHandler extends WeakReferenceHandler<MailDistrictReceiverListFragment> {

        public MHandler(MailDistrictReceiverListFragment tWeakReference) {
            super(tWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    get().showSearchBox();
                    break;
                default:break;
            }
        }
    }

    /**
     * 组视图持有者
     */
    class GroupViewHolder extends TreeNode.BaseNodeViewHolder<LevelWithSchool> {
        private TextView titleText, countText;
        private ImageView arrowImage;
        private LevelWithSchool group;
        private CompoundButton.OnCheckedChangeListener listener;
        private CheckBox nodeSelector;
        private TreeNode node;

        public GroupViewHolder(Context context) {
            super(context);
        }

        public GroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        @Override
        public View createNodeView(TreeNode node, LevelWithSchool item) {
            // Keeps the item and node for toggle, updateTitle and toggleSelectionMode, which run
            // after the view is built.
            group = item;
            this.node = node;
            final View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            titleText = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
            arrowImage = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
            countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
            view.findViewById(R.id.hr).setVisibility(View.VISIBLE);
            // When any child is checked, the count uses a format resource with checked and total,
            // for example 3 and 10; otherwise it shows only the total, for example 10.
            int count = item.getChildCount();
            int selectedCount = item.forceRefreshCheckCount();
            if(selectedCount > 0) {
                countText.setText(context.getString(R.string.format_page_index, selectedCount, count));
            } else {
                countText.setText(String.valueOf(count));
            }
            titleText.setText(item.getText());
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
            nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
            nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignores a change that only mirrors the node flag, as when updateTitle or
                    // toggleSelectionMode sets the box after updating the node.
                    if(node.isSelected() != isChecked) {
                        node.setSelected(isChecked);
                        item.setChecked(isChecked);
                        // Marks the whole subtree first; the shared listener then spreads the
                        // change to same-id members under other groups and refreshes ancestors.
                        markGroupStatus(node, isChecked);
                        if(listener != null) {
                            nodeSelector.setTag(node);
                            listener.onCheckedChanged(nodeSelector, isChecked);
                        }
                    }
                }
            });
            return view;
        }

        @Override
        public boolean toggle(boolean active) {
            // The arrow tracks expansion only for groups with children; the method returns false
            // otherwise or before the view exists.
            if (arrowImage!=null&&group.getChildCount() != 0){
                arrowImage.setSelected(active);
                return true;
            }
            return false;
        }

        /**
         * 遍历整颗子树并标记这些节点的选中或未选中状态, 同时刷新标题
         * @param node 子树
         * @param bol true: 选中 false: 未选中
         */
        private void markGroupStatus(TreeNode node, boolean bol) {
            if(node.getValue() instanceof LevelWithSchool) {
                LevelWithSchool data = (LevelWithSchool) node.getValue();
                data.setChecked(bol);
                node.setSelected(bol);
                // Member holders check their box here; group holders turn their arrow.
                node.getViewHolder().toggle(bol);
            }
            if(!node.isLeaf()) {
                for (TreeNode child : node.getChildren()) {
                    markGroupStatus(child, bol);
                }
            }
            // The recount runs after the children are marked, so the group's own counter sees the
            // new state.
            node.getViewHolder().updateTitle(bol);
        }

        @Override
        public void toggleSelectionMode(boolean editModeEnabled) {
            nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
            // A group is shown checked only when every child counts as checked; a group with no
            // children keeps its current state.
            if(group.getChildCount() > 0) {
                if(group.forceRefreshCheckCount() != group.getChildCount()) {
                    node.setSelected(false);
                    nodeSelector.setChecked(false);
                } else {
                    node.setSelected(true);
                    nodeSelector.setChecked(true);
                }
            }
        }

        @Override
        public void updateTitle(boolean isChecked) {
            if(countText != null) {
                int selectCount = group.forceRefreshCheckCount();
                final int count = group.getChildCount();
                if(selectCount > 0) {
                    // node.setSelected goes before setChecked so the box's listener treats the
                    // change as already applied.
                    if(count == selectCount) {
                        node.setSelected(true);
                        nodeSelector.setChecked(true);
                    } else {
                        node.setSelected(false);
                        nodeSelector.setChecked(false);
                    }
                    countText.setText(context.getString(R.string.format_page_index, selectCount, count));
                } else {
                    countText.setText(String.valueOf(count));
                    node.setSelected(false);
                    nodeSelector.setChecked(false);
                }
            }
        }
    }

    /**
     * 子节点视图持有者
     */
    class ItemViewHolder extends TreeNode.BaseNodeViewHolder<LevelWithSchool> {
        private TextView nameText;
        private ImageView faceImage;
        private boolean editModeEnabled;
        private CompoundButton.OnCheckedChangeListener listener;
        private CheckBox nodeSelector;
        /**
         * The app's shared bitmap manager, used for the avatar.
         */
        private BitmapManager bmManager;
        public ItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }
        public ItemViewHolder(Context context) {
            super(context);
            bmManager = AppContext.getInstance().getBitmapManager();
        }

        @Override
        public View createNodeView(final TreeNode node, final LevelWithSchool item) {
            @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            faceImage = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
            nameText = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
            nodeSelector.setEnabled(true);
            nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
            nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Code-driven updates set the node first, so only a real user change passes
                    // this check.
                    if(isChecked != node.isSelected()) {
                        node.setSelected(isChecked);
                        item.setChecked(isChecked);
                        if(listener != null) {
                            nodeSelector.setTag(node);
                            listener.onCheckedChanged(nodeSelector, isChecked);
                        }
                    }
                }
            });
            nameText.setText(item.getText());
            // The avatar URL is built from the member's id.
            bmManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost, item.getId()), faceImage, -1);
            return view;
        }

        @Override
        public void toggleSelectionMode(boolean editModeEnabled) {
            // Remembered so that toggle changes the box only while it is visible.
            this.editModeEnabled = editModeEnabled;
            if(!editModeEnabled){
                nodeSelector.setVisibility(View.GONE);
            } else {
                nodeSelector.setVisibility(View.VISIBLE);
                // Syncs the box with the node flag, which may have changed while the view did not
                // exist.
                nodeSelector.setChecked(mNode.isSelected());
            }

        }

        @Override
        public boolean toggle(boolean active) {
            // Returns false before createNodeView has run.
            if (nodeSelector == null) {
                return false;
            } else {
                if(editModeEnabled) {
                    nodeSelector.setChecked(active);
                }
                return true;
            }
        }
    }
}
