/*
 * Shows a checkable tree of contacts for one school and hands the chosen leaf nodes back through a
 * SelectListener when the operate button is tapped. requestData first asks a CacheListener for the
 * tree by school id. If the cache has nothing, it loads either a district or a school tree,
 * depending on the isDistrict argument. Both paths end in onLoadDataSuccess, which stores the root
 * in data and rebuilds the AndroidTreeView. Checking a node goes through nodeCheckedChangeListener
 * into selectAllSameItem. That call checks every leaf in data with the same id, then climbs to
 * refresh group counts. A search dialog built lazily from data can also select leaves by name.
 */
package cn.com.belterix.platcontacts.fragment;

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
import cn.com.belterix.platcontacts.PlatGroupAndTeacherGetter;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;
import cn.com.belterix.platcontacts.bean.SchoolTeacherTree;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.PinYinUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlatContactsSelectFragment extends BaseFragment {
    @Bind(R.id.header_back)
    View viewBack;
    @Bind(R.id.header_title)
    TextView    titleTv;
    @Bind(R.id.header_operate)
    TextView    tvOperate;
    @Bind(R.id.search)
    View        search;
    @Bind(R.id.et_search_keyword)
    EditText    etSearch;
    @Bind(R.id.container)
    ViewGroup containerView;
    @Bind(R.id.layout_select_school)
    View layoutSelectSchool;
    @Bind(R.id.layout_school_name)
    View layoutSchoolName;
    @Bind(R.id.tv_school)
    TextView tvSchoolName;

    private BaseActivity    baseActivity;
    private TreeNode        root;
    private AndroidTreeView tView;
    private View            mView;
    /**
     * Starts at "-1" until the arguments or a school pick replace it. It keys the cache and the
     * district request, and it fills a blank school id on leaves that addSelected adds.
     */
    private String          schoolId="-1";
    private String          schoolName="";
    private PlatGroupAndTeacherGetter api;
    private SearchDialog    mDialog;
    private MHandler        mHandler;
    /**
     * Root of the tree currently shown. Same-id selection and the search sources walk this model
     * rather than the view tree, so it is set before the tree is built.
     */
    private TreeNodeDTO     data;
    private SelectListener  selectListener;
    private boolean isDistrict;
    /**
     * Both request handles are kept only so that onDestroy can cancel whichever one is still
     * running.
     */
    private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;
    private BaseTask<String, SchoolTeacherTree> getSchoolTeacherTreeTask;

    /**
     * The first load in onCreateView can use the cache only if this is set beforehand. The same
     * listener is passed on to the school list fragment.
     */
    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    private CacheListener   cacheListener;

    public PlatContactsSelectFragment() {
        api = new PlatGroupAndTeacherGetter();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // cancel(true) allows AsyncTask to interrupt the worker. A cancelled AsyncTask runs
        // onCancelled instead of onPostExecute.
        if(getSchoolTeacherTreeTask != null && getSchoolTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING){
            getSchoolTeacherTreeTask.cancel(true);
        }
        if(getDistrictTeacherTreeTask != null && getDistrictTeacherTreeTask.getStatus() == AsyncTask.Status.RUNNING){
            getDistrictTeacherTreeTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused. Set-up, listener wiring and the first
        // load therefore run once per fragment instance. Later calls only detach the cached view
        // from its old parent before returning it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_plat_contacts_select,
                    null);
            // The search bar stays hidden until a tree exists; initSearchView shows it when
            // buildTree runs.
            search.setVisibility(View.GONE);
            titleTv.setText(R.string.select_contacts_title);
            tvOperate.setVisibility(View.VISIBLE);
            tvOperate.setText(R.string.completed);
            Bundle bundle = getArguments();
            if(bundle != null){
                // isDistrict decides both the UI (the school picker is shown) and which loader
                // requestData uses. A present platUserInfo sets the starting school id and name.
                isDistrict = bundle.getBoolean("isDistrict", false);
                PlatUserInfo platUserInfo = (PlatUserInfo)bundle.getSerializable("platUserInfo");
                if(platUserInfo != null){
                    schoolId = platUserInfo.getSchoolId();
                    schoolName = platUserInfo.getSchoolName();
                }
            }
            if(isDistrict){
                layoutSelectSchool.setVisibility(View.VISIBLE);
                layoutSchoolName.setVisibility(View.VISIBLE);
                tvSchoolName.setText(schoolName);
            }else{
                layoutSelectSchool.setVisibility(View.GONE);
                layoutSchoolName.setVisibility(View.GONE);
            }
            setListeners();
            requestData();
        }  else {
            // Detaching the view from its previous parent is needed because adding a view that
            // still has a parent throws IllegalStateException.
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeAllViews();
            }
        }
        return mView;
    }

    private void setListeners(){
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merged selection from addSelected is reported before the fragment is popped,
                // so the listener sees the final picks.
                if (selectListener != null )
                    selectListener.onSelected(addSelected());
                baseActivity.getSupportFragmentManager().popBackStack();
            }
        });
        layoutSelectSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is discarded here. The call only matters through its in-place edits
                // of the list that getSelected returns and the current school id and name it
                // stamps onto newly checked leaves, both done before schoolId can change below.
                addSelected();
                DistrictSchoolListFragment fragment = new DistrictSchoolListFragment();
                fragment.setCacheListener(cacheListener);
                fragment.setSelectSchoolListener(new DistrictSchoolListFragment.SelectSchoolListener() {
                    @Override
                    public void onSelectSchool(TreeNodeDTO treeNodeDTO) {
                        // Picking the school already shown does nothing. For example, with
                        // schoolId "-1", picking id "12" switches to "12" and reloads. mDialog is
                        // cleared so the search sources get rebuilt from the new tree.
                        if(treeNodeDTO != null && schoolId != null && !schoolId.equals(treeNodeDTO.getId())){
                            schoolId = treeNodeDTO.getId();
                            schoolName = treeNodeDTO.getText();
                            tvSchoolName.setText(schoolName);
                            mDialog = null;
                            requestData();
                        }
                    }
                });
                FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
                ft.add(R.id.frag_container, fragment);
                ft.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved, at the cost of the change not surviving a restore.
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * On a cache hit onLoadDataSuccess runs synchronously and no request is made. On a miss, one
     * of the two loaders runs, and both write their result into the cache on success.
     */
    private void requestData(){
        if(cacheListener != null){
            TreeNodeDTO treeNodeDTO = cacheListener.getCacheData(schoolId);
            if(treeNodeDTO != null){
                onLoadDataSuccess(treeNodeDTO);
                return;
            }
        }

        if(isDistrict){
            loadDistrictTeacherTree(schoolId);
        }else {
            loadSchoolTeacherTree();
        }
    }

    /**
     * The parameter shadows the field. The callback therefore caches under the id that was
     * actually requested, even if the field changes before the reply arrives.
     */
    private void loadDistrictTeacherTree(final String schoolId){
        final LoadingWindow loadingWindow = new LoadingWindow(baseActivity,baseActivity.getWindow().getDecorView());
        loadingWindow.show();
        getDistrictTeacherTreeTask = api.getDistrictTeacherTree(schoolId, new BaseTask.TaskListener<TreeNodeDTO>() {
            @Override
            public void onSucess(TreeNodeDTO treeNode) {
                // A successful call that returns null leaves the current tree as it is and only
                // closes the loading window.
                if(treeNode != null){
                    if(cacheListener != null){
                        cacheListener.cacheData(schoolId, treeNode);
                    }
                    onLoadDataSuccess(treeNode);
                }
                loadingWindow.dismiss();
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // Failures show the exception message. The previously shown tree, if any, stays in
                // place.
                FoxToast.showWarning(AppContext.getInstance(),exception.getMessage(),Toast.LENGTH_SHORT);
                loadingWindow.dismiss();
            }
        });
    }

    /**
     * Takes no school id, so the reply is cached under whatever schoolId holds when the callback
     * runs.
     */
    private void loadSchoolTeacherTree(){
        final LoadingWindow loadingWindow = new LoadingWindow(baseActivity,baseActivity.getWindow().getDecorView());
        loadingWindow.show();
        getSchoolTeacherTreeTask = api.getSchoolTeacherTree(new BaseTask.TaskListener<SchoolTeacherTree>() {
            @Override
            public void onSucess(SchoolTeacherTree schoolTeacherTree) {
                if(schoolTeacherTree != null){
                    // The school reply is flattened into one TreeNodeDTO root, so both loaders
                    // hand onLoadDataSuccess the same shape.
                    TreeNodeDTO treeNodeDTO = getSchoolTeacherTree(schoolTeacherTree);
                    if(cacheListener != null){
                        cacheListener.cacheData(schoolId, treeNodeDTO);
                    }
                    onLoadDataSuccess(treeNodeDTO);
                }
                loadingWindow.dismiss();
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(AppContext.getInstance(),exception.getMessage(),Toast.LENGTH_SHORT);
                loadingWindow.dismiss();
            }
        });
    }

    /**
     * Builds a synthetic root whose children are the friend list followed by the tree list, and
     * either list may be absent. For example, 2 friends and 3 groups give a root with 5 children,
     * friends first. A null argument gives a root with an empty child list.
     */
    private TreeNodeDTO getSchoolTeacherTree(SchoolTeacherTree schoolTeacherTree){
        TreeNodeDTO rootNode = new TreeNodeDTO();
        List<TreeNodeDTO> children = new ArrayList<>();
        if(schoolTeacherTree != null){
            if(schoolTeacherTree.getFriend() != null){
                children.addAll(schoolTeacherTree.getFriend());
            }
            if(schoolTeacherTree.getTreeList() != null){
                children.addAll(schoolTeacherTree.getTreeList());
            }
        }
        rootNode.setChildren(children);
        return rootNode;
    }

    private void onLoadDataSuccess(TreeNodeDTO rootNode){
        // data must be set before buildTree, because later checks and the search dialog walk it.
        data = rootNode;
        buildTree(rootNode);
    }

    /**
     * Membership uses the list's contains, so it follows TreeNodeDTO's equality. A null listener
     * or a null list means nothing is preselected.
     */
    private boolean inSelectedList(TreeNodeDTO receiver) {
        if (selectListener != null) {
            List<TreeNodeDTO> selectedValues = selectListener.getSelected();
            if (selectedValues != null)
                return selectedValues.contains(receiver);
        }
        return false;
    }

    /**
     * Holds the leaves that were pre-checked from the listener's list while building trees.
     * addSelected uses it to find earlier picks the user has since unchecked.
     */
    private List<TreeNodeDTO> markSelectedList = new ArrayList<>();

    /**
     * Starts from the listener's list and walks it backwards, so removing by index skips nothing.
     * It drops each earlier pick found in markSelectedList whose node is now unchecked. Then it
     * appends every checked leaf not already present. Example: prior [A, B], both pre-checked; the
     * user unchecks B and checks C, giving [A, C]. A null listener yields an empty list. A null
     * getSelected with nothing checked yields null.
     */
    private List<TreeNodeDTO> addSelected() {
        List<TreeNodeDTO> result = new ArrayList<>();
        if(selectListener != null){
            result = selectListener.getSelected();
            if(result != null) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    TreeNodeDTO receiver = result.get(i);
                    TreeNodeDTO dto;
                    int index = markSelectedList.indexOf(receiver);
                    if (-1 != index) {
                        dto = markSelectedList.get(index);
                        if (!dto.isChecked()) {
                            result.remove(i);
                        }
                    }
                }
            }
            // tView exists only after a successful load, so before any tree is shown there are
            // no new checks to add.
            List<TreeNodeDTO> temp = tView != null ? tView.getSelectedValues(TreeNodeDTO.class) : new ArrayList<TreeNodeDTO>();
            // Only leaves are collected; checked group nodes in the tree's selection are ignored.
            for (TreeNodeDTO node : temp) {
                if (node.isLeaf()) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    // The contains check keeps a leaf from being added twice. School fields are
                    // filled only when blank, so leaves that already carry a school keep it.
                    if (!result.contains(node)) {
                        if(TextUtils.isEmpty(node.getSchoolId())){
                            node.setSchoolId(schoolId);
                        }
                        if(TextUtils.isEmpty(node.getSchoolName())){
                            node.setSchoolName(schoolName);
                        }
                        result.add(node);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds from scratch: a fresh root, a fresh AndroidTreeView, and the container's old child
     * replaced. The filter override returns false when the list already holds an item with the
     * same id, and otherwise defers to the base class.
     */
    private void buildTree(TreeNodeDTO result) {
        initSearchView();
        root = TreeNode.root();
        buildTreeNode(root, result.getChildren());
        tView = new AndroidTreeView(baseActivity, root) {
            @Override
            protected <E> boolean filter(List<E> list, E value) {
                if (value instanceof TreeNodeDTO) {
                    for (E e : list) {
                        if (((TreeNodeDTO) e).getId().equals(
                                ((TreeNodeDTO) value).getId())) {
                            return false;
                        }
                    }
                }
                return super.filter(list, value);
            }
        };
        tView.setDefaultAnimation(false); // 启动动画设置
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setSelectionModeEnabled(true);
        // The cast relies on the tree view's root being a ScrollView. Its width is pinned to the
        // screen width.
        ScrollView scrollView = (ScrollView) tView.getView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(lp);
        containerView.removeAllViews();
        containerView.addView(scrollView);
    }


    /**
     * Mirrors the DTOs into TreeNodes recursively. Each leaf's checked flag is reset from the
     * listener's list, so a rebuild reflects prior picks, while groups keep their own flag.
     * setNodeRef links each DTO to its node, which lets selectAllSameId reach view nodes from
     * data. Groups with empty child lists are not recursed into.
     */
    private void buildTreeNode(TreeNode parent, List<TreeNodeDTO> list) {
        if (list != null) {
            for (TreeNodeDTO item : list) {
                TreeNode node;
                if (item.isLeaf()) {
                    node = new TreeNode(item)
                            .setViewHolder(new ItemViewHolder(baseActivity)
                                    .setOnCheckedChangeListener(nodeCheckedChangeListener));
                    if (inSelectedList(item)) {
                        item.setChecked(true);
                        // Removing before adding leaves one entry per equal leaf, pointing at the
                        // object in the newest tree.
                        markSelectedList.remove(item);
                        markSelectedList.add(item);
                    }else {
                        item.setChecked(false);
                    }
                } else {
                    node = new TreeNode(item)
                            .setViewHolder(new GroupViewHolder(baseActivity)
                                    .setOnCheckedChangeListener(nodeCheckedChangeListener));
                }
                item.setNodeRef(node);
                node.setSelected(item.isChecked());
                parent.addChild(node);
                if (!item.isLeaf() && !CollectionUtils.isEmpty(item.getChildren())) {
                    buildTreeNode(node, item.getChildren());
                }
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener nodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each view holder tags its checkbox with its TreeNode just before calling this shared
            // listener, and that tag is how the node is recovered here.
            TreeNode node = (TreeNode) buttonView.getTag();
            selectAllSameItem((TreeNodeDTO) node.getValue(), isChecked);
        }
    };


    /**
     * For a node with children, this recurses so that every leaf underneath is handled. For a node
     * without children, it propagates by id. Example: group G holds leaves A and B. Checking G
     * reaches A and B, and A is also checked in any other group that lists it. A group with an
     * empty child list falls into the id branch with its own id.
     */
    private void selectAllSameItem(TreeNodeDTO target, boolean isSelected) {
        TreeNodeDTO receiverList = target;
        if (!CollectionUtils.isEmpty(receiverList.getChildren())) {
            for (TreeNodeDTO item : receiverList.getChildren()) {
                selectAllSameItem(item, isSelected);
            }
        } else {
            selectAllSameId(data, receiverList.getId(), isSelected);
        }
    }

    /**
     * Walks the whole of data and updates every childless node whose id equals targetId, so a
     * person listed in several groups stays consistent.
     */
    private void selectAllSameId(TreeNodeDTO receiverList, String targetId,
                                 boolean isSelected) {
        if (!CollectionUtils.isEmpty(receiverList.getChildren())) {
            for (TreeNodeDTO item : receiverList.getChildren()) {
                selectAllSameId(item, targetId, isSelected);
            }
        } else {
            if (targetId != null && receiverList != null && targetId.equals(receiverList.getId())) {
                selectTreeNodeAndUpdateTitle(receiverList.getTreeNode(),
                        isSelected);
            }
        }
    }

    /**
     * Climbs from the node up to root. Leaves get their state set in node, DTO and, when the view
     * exists, the checkbox. Each ancestor group recomputes its count and checkbox through
     * updateTitle. The climb stops at root or at a null parent.
     */
    private void selectTreeNodeAndUpdateTitle(TreeNode node, boolean isCheck) {
        while (node != null && node != root) {
            TreeNodeDTO receiverList;
            if (node.getValue() instanceof TreeNodeDTO) {
                if (((TreeNodeDTO) node.getValue()).isLeaf()) {
                    if (node.getViewHolder().isInitialized()) {
                        // The node is marked before toggle. When toggle changes the checkbox, the
                        // leaf's listener then sees equal states and does not call the shared
                        // listener again.
                        node.setSelected(isCheck);
                        node.getViewHolder().toggle(isCheck);
                        receiverList = (TreeNodeDTO) node.getValue();
                        receiverList.setChecked(isCheck);
                    } else {
                        // Without a created view, only the model changes.
                        // ItemViewHolder.toggleSelectionMode reads node.isSelected when it shows
                        // the checkbox.
                        receiverList = (TreeNodeDTO) node.getValue();
                        receiverList.setChecked(isCheck);
                        node.setSelected(isCheck);
                    }
                } else {
                    node.getViewHolder().updateTitle(isCheck);
                }
            }
            node = node.getParent();
        }
    }

    private void initSearchView() {
        search.setVisibility(View.VISIBLE);
        // The field is made non-focusable, so a tap opens the dialog instead of a keyboard. The
        // dialog is built once and reused until a school change clears mDialog.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null) {
                    mHandler = new MHandler(PlatContactsSelectFragment.this);
                    mDialog = new SearchDialog(baseActivity,
                            mHandler) {
                        // Filled on the first getSources call and reused after that.
                        List<ContactItem> sources;

                        @Override
                        public List<ContactItem> getSources() {
                            if (sources == null) {
                                StringBuilder groupNameBuilder = new StringBuilder();
                                fillSources(data, groupNameBuilder);
                            }
                            return sources;
                        }

                        // Carries a ">"-joined group path, appends this node's text, and hands the
                        // path to its children. Leaf children become items through the String
                        // overload. Example: group "Math" holding group "Grade1" holding leaf
                        // "Wang" gives an item named "Wang" with group name "Math>Grade1". A root
                        // with null text adds nothing to the path.
                        private void fillSources(TreeNodeDTO receiverList, StringBuilder groupNameBuilder) {
                            if (receiverList.getText() != null) {
                                if (groupNameBuilder.length() > 0) {
                                    groupNameBuilder.append(">" + receiverList.getText());
                                } else {
                                    groupNameBuilder.append(receiverList.getText());
                                }
                            }
                            if (!CollectionUtils.isEmpty(receiverList.getChildren())) {
                                for (TreeNodeDTO item : receiverList.getChildren()) {
                                    fillSources(item, groupNameBuilder
                                            .toString());
                                }
                            }
                            // A non-leaf with no child list is skipped here.
                            if (!receiverList.isLeaf() && receiverList.getChildren() != null) {
                                for (TreeNodeDTO item : receiverList.getChildren()) {
                                    // Each child gets its own copy of the builder, so siblings'
                                    // texts never pile up into one path.
                                    StringBuilder innerBuilder = new StringBuilder(groupNameBuilder.toString());
                                    fillSources(item, innerBuilder);
                                }
                            }
                        }

                        // Only leaves become items. Each item holds a User whose node ref is the
                        // leaf's TreeNode, which is how a click finds the node again. The name's
                        // pinyin fills the fields used for matching.
                        private void fillSources(TreeNodeDTO receiverList, String groupName) {
                            if (sources == null) {
                                sources = new ArrayList<>();
                            }
                            if (receiverList != null) {
                                if (receiverList.isLeaf()) {
                                    ContactItem item = new ContactItem();
                                    item.setStatus("select_plat_contacts");
                                    item.setSelected(receiverList.isChecked());
                                    item.setName(receiverList.getText());
                                    String fullPinYin = PinYinUtils.getPingYin(receiverList.getText());
                                    item.setNameFirstPinYin(fullPinYin);
                                    item.setNameQuanPin(fullPinYin);
                                    item.setNameFirstPinYin(fullPinYin);
                                    item.setId(receiverList.getId());
                                    item.setGroupName(groupName);
                                    User user = new User();
                                    user.setNodeRef(receiverList.getTreeNode());
                                    item.setUser(user);
                                    sources.add(item);
                                }
                            }
                        }

                    };
                    // A clicked result goes through the same same-id path as a checkbox. An
                    // already-selected node is left as it is, so clicking never unchecks.
                    mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                        @Override
                        public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                            TreeNode node = item.getUser().getTreeNode();
                            if (node != null && !node.isSelected()) {
                                selectAllSameItem((TreeNodeDTO) node.getValue(), true);
                            }
                            return true;
                        }
                    });
                }
                mDialog.show();
                // The bar stays hidden while the dialog is up; message 0 to MHandler shows it
                // again.
                search.setVisibility(View.GONE);
            }
        });
    }

    private void showSearchBox() {
        search.setVisibility(View.VISIBLE);
    }

    /**
     * get() supplies the fragment that MHandler was created with, and message 0 restores the
     * search bar.
     */
    static class MHandler extends WeakReferenceHandler<PlatContactsSelectFragment> {

        public MHandler(PlatContactsSelectFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PlatContactsSelectFragment f = get();
                    f.showSearchBox();
                    break;
            }
        }
    }


    /**
     * A leaf row shows an avatar, a name and a checkbox. Its listener acts only when the box
     * differs from node.isSelected, so code that updates the node first does not re-fire the
     * shared listener.
     */
    class ItemViewHolder extends TreeNode.BaseNodeViewHolder<TreeNodeDTO> {

        private BitmapManager bmManager;
        private CheckBox      nodeSelector;
        private ImageView     faceImage;
        private TextView      nameText;
        private boolean       editModeEnabled;
        private CompoundButton.OnCheckedChangeListener listener;

        public ItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }


        public ItemViewHolder(Context context) {
            super(context);
            this.bmManager = AppContext.getInstance().getBitmapManager();
        }


        @SuppressWarnings("deprecation")
        @Override
        public View createNodeView(final TreeNode node, final TreeNodeDTO item) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.item_conversation_contact_child, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            faceImage = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
            nameText = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
            nodeSelector.setEnabled(true);
            nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
            nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked != node.isSelected()) {
                        node.setSelected(isChecked);
                        item.setChecked(isChecked);
                        if (listener != null) {
                            nodeSelector.setTag(node);
                            listener.onCheckedChanged(nodeSelector, isChecked);
                        }
                    }
                }
            });
            nameText.setText(item.getText());
            // The avatar URL is built from the configured host and the leaf's id.
            bmManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(
                    Constants.leXueHost, item.getId()), faceImage, -1);
            return view;
        }

        @Override
        public void toggleSelectionMode(boolean editModeEnabled) {
            this.editModeEnabled = editModeEnabled;
            if (!editModeEnabled) {
                nodeSelector.setVisibility(View.GONE);
            } else {
                nodeSelector.setVisibility(View.VISIBLE);
                // Showing the box syncs it from the node, which picks up changes made while the
                // view was hidden or not yet in selection mode.
                nodeSelector.setChecked(mNode.isSelected());
            }
        }

        /**
         * Moves the checkbox only while selection mode is on. It returns false before the view
         * exists.
         */
        @Override
        public boolean toggle(boolean active) {
            if (nodeSelector == null) {
                return false;
            } else {
                if (editModeEnabled) {
                    nodeSelector.setChecked(active);
                }
            }
            return true;
        }
    }

    /**
     * A group row with a title, a count, an expand arrow and a select-all checkbox. group and node
     * are set in createNodeView, which must run before toggle, toggleSelectionMode or updateTitle.
     */
    class GroupViewHolder extends TreeNode.BaseNodeViewHolder<TreeNodeDTO> {

        private TextView                         titleText;
        private CheckBox                         nodeSelector;
        private TextView                         countText;
        private ImageView                        arrowImage;
        private CompoundButton.OnCheckedChangeListener listener;
        private TreeNodeDTO                                group;
        private TreeNode                         node;

        public GroupViewHolder(Context context) {
            super(context);
        }

        public GroupViewHolder setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public View createNodeView(final TreeNode node, final TreeNodeDTO value) {
            this.group = value;
            this.node = node;
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.item_conversation_contact_group, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            titleText = (TextView) view
                    .findViewById(R.id.view_item_contact_group_tv);
            arrowImage = (ImageView) view
                    .findViewById(R.id.view_item_contact_group_iv);
            countText = (TextView) view
                    .findViewById(R.id.view_item_contact_group_nums);

            view.findViewById(R.id.hr).setVisibility(View.VISIBLE);

            // When some children are checked, both numbers go into format_page_index; otherwise
            // only the total is shown. For example, 2 of 5 checked passes 2 and 5, while none
            // checked shows "5".
            int count = value.getChildCount();
            int checkedCount = value.forceRefreshCheckCount();
            if (checkedCount > 0) {
                countText.setText(context.getString(
                        R.string.format_page_index, checkedCount, count));
            } else {
                countText.setText(String.valueOf(count));
            }

            titleText.setText(value.getText());
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
            nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
            nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same equality guard as the leaf. markGroupStatus pushes the state down to
                    // every descendant before the shared listener propagates it by id.
                    if (node.isSelected() != isChecked) {
                        node.setSelected(isChecked);
                        value.setChecked(isChecked);
                        markGroupStatus(node, isChecked);
                        if (listener != null) {
                            nodeSelector.setTag(node);
                            listener.onCheckedChanged(nodeSelector,
                                    isChecked);
                        }
                    }
                }
            });
            return view;
        }

        @Override
        public boolean toggle(boolean active) {
            // For groups, toggle drives the expand arrow, not the checkbox, and it returns false
            // for a group with no children.
            boolean canToggle = false;
            if (arrowImage != null && group.getChildCount() != 0) {
                arrowImage.setSelected(active);
                canToggle = true;
            }
            return canToggle;
        }

        /**
         * Sets DTO, node and holder for this node and all its descendants, then refreshes the
         * count. On a group, toggle only turns the arrow. On a leaf, it sets the checkbox without
         * re-firing the listener, because the node is already marked.
         */
        private void markGroupStatus(TreeNode node, boolean isSelected) {
            if (node.getValue() instanceof TreeNodeDTO) {
                TreeNodeDTO dto = (TreeNodeDTO) node.getValue();
                dto.setChecked(isSelected);
                node.setSelected(isSelected);
                node.getViewHolder().toggle(isSelected);
            }
            if (!node.isLeaf()) {
                for (TreeNode treeNode : node.getChildren()) {
                    markGroupStatus(treeNode, isSelected);
                }
            }
            node.getViewHolder().updateTitle(isSelected);
        }

        @Override
        public void toggleSelectionMode(boolean editModeEnabled) {
            nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE
                    : View.GONE);
            // The box is checked only when every child counts as checked; a group with no children
            // is left untouched.
            if (group.getChildCount() > 0) {
                if (group.forceRefreshCheckCount() != group.getChildCount()) {
                    node.setSelected(false);
                    nodeSelector.setChecked(false);
                } else {
                    node.setSelected(true);
                    nodeSelector.setChecked(true);
                }
            }
        }

        /**
         * Sets the node before the checkbox, so the group listener sees equal states and does not
         * cascade. Without this order, unchecking one leaf in a full group would uncheck all of
         * its siblings. With zero checked, only the total is shown and the box is cleared.
         */
        @Override
        public void updateTitle(boolean isSelected) {
            if (countText != null) {
                int checkedCount = group.forceRefreshCheckCount();
                int totalCount = group.getChildCount();
                if (checkedCount > 0) {
                    if (totalCount == checkedCount) {
                        this.node.setSelected(true);
                        nodeSelector.setChecked(true);
                    } else {
                        this.node.setSelected(false);
                        nodeSelector.setChecked(false);
                    }
                    countText.setText(context.getString(
                            R.string.format_page_index, checkedCount,
                            totalCount));
                } else {
                    countText.setText(String.valueOf(totalCount));
                    this.node.setSelected(false);
                    nodeSelector.setChecked(false);
                }
            }
        }

    }

    /**
     * getSelected supplies earlier picks for pre-checking and merging, and onSelected receives the
     * merged list on completion.
     */
    public interface SelectListener {
        void onSelected(List<TreeNodeDTO> selected);

        List<TreeNodeDTO> getSelected();
    }

    /**
     * Keyed by school id. requestData reads from it first, and both loaders store their successful
     * results in it.
     */
    public interface CacheListener{
        void cacheData(String schoolId, TreeNodeDTO treeNodeDTO);
        TreeNodeDTO getCacheData(String schoolId);
    }
}
