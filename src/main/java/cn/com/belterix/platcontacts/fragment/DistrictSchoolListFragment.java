/*
 * Shows a district's schools as a collapsible tree, passes the tapped school to a listener, then
 * pops itself off the back stack. On the first onCreateView it loads the school tree, first from a
 * caller-supplied cache under CACHE_KEY and otherwise through an async task while a loading window
 * shows, and stores fresh results back into that cache. The loaded TreeNodeDTO tree is mirrored
 * into TreeNode objects for AndroidTreeView, and each leaf DTO is linked to its node. The search
 * box opens a SearchDialog whose flat list of leaf schools maps a chosen item back to the same
 * node, so tree taps and search hits both end in onSelectedSchool.
 */
package cn.com.belterix.platcontacts.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.platcontacts.PlatGroupAndTeacherGetter;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

import com.ioc.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.PinYinUtils;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DistrictSchoolListFragment extends BaseFragment {

    /**
     * Starts the async district school request in loadSchoolList.
     */
    private PlatGroupAndTeacherGetter api = new PlatGroupAndTeacherGetter();
    @Bind(R.id.header_back)
    View viewBack;
    @Bind(R.id.header_title)
    TextView titleTv;
    @Bind(R.id.et_search_keyword)
    EditText etSearch;
    @Bind(R.id.search)
    View search;
    @Bind(R.id.container)
    ViewGroup containerView;
    /**
     * Inflated once and returned again on later onCreateView calls, so the built tree and
     * listeners are kept.
     */
    private View mView;
    private TreeNode root;
    /**
     * Last loaded DTO tree; the search dialog flattens it into its result list.
     */
    private TreeNodeDTO schoolList;
    private AndroidTreeView tView;
    private SelectSchoolListener selectSchoolListener;
    /**
     * Must be set before the first onCreateView, because loadSchoolList runs only then and reads
     * or writes the cache only when this is non-null.
     */
    private PlatContactsSelectFragment.CacheListener cacheListener;
    /**
     * Kept so a new load can cancel one that is still running.
     */
    private BaseTask<String,TreeNodeDTO> loadSchoolListTask;
    private final String CACHE_KEY = "district_school_list";

    public void setCacheListener(PlatContactsSelectFragment.CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    public void setSelectSchoolListener(SelectSchoolListener selectSchoolListener) {
        this.selectSchoolListener = selectSchoolListener;
    }

    /**
     * Builds the view only the first time; on later calls the kept view is detached by clearing
     * its old parent's children, since a view can have only one parent when it is returned again.
     */
    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_district_school_list, null);
            //默认不显示搜索框
            search.setVisibility(View.GONE);
            initViews();
            setListeners();
            // Runs after the listeners are set because a cache hit calls onLoadDataSuccess
            // synchronously and fills the bound views at once.
            loadSchoolList();
        } else if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup)mView.getParent()).removeAllViews();
        }
        return  mView;
    }

    private void initViews() {
        titleTv.setText(R.string.select_district_school);
    }

    private void setListeners() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Null is ignored; otherwise the listener, if set, gets the school and the fragment then pops
     * itself, so a missing listener still closes the screen.
     */
    private void onSelectedSchool(TreeNodeDTO value) {
        if (value != null) {
            if (selectSchoolListener != null) {
                selectSchoolListener.onSelectSchool(value);
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Only a RUNNING task is cancelled, with interruption allowed; a finished or pending task is
     * left alone.
     */
    private void cancelLoadSchoolTask() {
        if (loadSchoolListTask != null && loadSchoolListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadSchoolListTask.cancel(true);
        }
    }

    /**
     * A non-null cache hit skips the request and the loading window entirely; otherwise a running
     * earlier task is cancelled before a new one starts.
     */
    private void loadSchoolList() {
        if (cacheListener != null) {
            TreeNodeDTO node = cacheListener.getCacheData(CACHE_KEY);
            if (node != null) {
                onLoadDataSuccess(node);
                return;
            }
        }
        cancelLoadSchoolTask();
        // The window is anchored to the activity's decor view and is dismissed in both callbacks,
        // whether or not data arrived.
        final LoadingWindow loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
        loading.show();

        loadSchoolListTask = api.getDistrictSchool(new BaseTask.TaskListener<TreeNodeDTO>() {
            @Override
            public void onSucess(TreeNodeDTO treeNodeDTO) {
                // A null result builds nothing and is not cached, leaving the container empty
                // without a warning.
                if (treeNodeDTO != null) {
                    onLoadDataSuccess(treeNodeDTO);
                    if (cacheListener != null) {
                        cacheListener.cacheData(CACHE_KEY, treeNodeDTO);
                    }
                }
                loading.dismiss();
            }

            @Override
            public void onFailed(AlbumConnectException e) {
                // The warning shows the exception's message; the tree and the cache are left
                // untouched.
                FoxToast.showWarning(AppContext.getInstance(), e.getMessage(), Toast.LENGTH_SHORT);
                loading.dismiss();
            }
        });
    }

    /**
     * The root DTO itself is not drawn; its children become the top-level rows, while the search
     * dialog still uses the root's text as the first path segment.
     */
    private void onLoadDataSuccess(TreeNodeDTO treeNodeDTO) {
        schoolList = treeNodeDTO;
        buildTree(schoolList.getChildren());
    }

    /**
     * Rebuilds the whole tree on each call and replaces whatever the container held, so repeated
     * loads do not stack trees.
     */
    private void buildTree(List<TreeNodeDTO> children) {
        initSearchView();
        root = TreeNode.root();
        buildTreeNode(root, children);
        tView = new AndroidTreeView(getActivity(), root) {
        };
        tView.setDefaultAnimation(false);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setSelectionModeEnabled(false);
        ScrollView scrollView = (ScrollView) tView.getView();
        // Gives the tree's scroll view the full screen width and a height that wraps its content.
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView.removeAllViews();
        containerView.addView(scrollView);
    }

    /**
     * Recursively mirrors the DTO tree: leaves get an item row with the click listener and are
     * linked to their node through setNodeRef, groups get a header row without a click listener,
     * and each node's selected state is copied from isChecked. Example: group A holding leaves x
     * and y yields root > A > {x, y}, with only x and y clickable.
     */
    private void buildTreeNode(TreeNode parent, List<TreeNodeDTO> children) {
        if (children != null) {
            for (TreeNodeDTO child : children) {
                TreeNode childNode;
                if (child.isLeaf()) {
                    childNode = new TreeNode(child).setViewHolder(new ItemViewHolder(getActivity())).setClickListener(treeNodeClickListener);
                    child.setNodeRef(childNode);
                } else {
                    childNode = new TreeNode(child).setViewHolder(new GroupViewHolder(getActivity()));
                }
                childNode.setSelected(child.isChecked());
                parent.addChild(childNode);
                // Descends only into non-leaf nodes that have children; any children under a leaf
                // are not drawn.
                if (!child.isLeaf() && !CollectionUtils.isEmpty(child.getChildren())) {
                    buildTreeNode(childNode, child.getChildren());
                }
            }
        }
    }

    /**
     * Checks the value type and leaf status, so only school rows trigger selection.
     */
    private TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            if (value instanceof TreeNodeDTO) {
                TreeNodeDTO nodeDTO = (TreeNodeDTO) value;
                if (nodeDTO.isLeaf()) {
                    onSelectedSchool(nodeDTO);
                }
            }
        }
    };

    /**
     * Runs on every tree build, so the search box appears only once data exists; the keyword field
     * is made unfocusable, so a click opens the dialog instead of starting text entry.
     */
    private void initSearchView() {
        search.setVisibility(View.VISIBLE);
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its handler are created on the first click and reused afterwards,
                // so the result list is built once from the schoolList present at that time.
                if (mDialog == null) {
                    mHandler = new MHandler(DistrictSchoolListFragment.this);
                    mDialog = new SearchDialog(getActivity(), mHandler) {
                        List<ContactItem> sources;

                        @Override
                        public List<ContactItem> getSources() {
                            // Flattens schoolList on the first request; later calls return the
                            // same list.
                            if (sources == null) {
                                StringBuilder groupStringBuilder = new StringBuilder();
                                fillSources(schoolList, groupStringBuilder);
                            }
                            return sources;
                        }

                        // Extends the '>'-separated path with this node's text, adds each direct
                        // leaf child with that path as its group name, and then recurses into each
                        // child of a non-leaf node with its own copy of the path, so siblings
                        // never share appended text. Example: root 'D' with group 'S1' holding
                        // leaf 'X' gives X the group name 'D>S1', and a leaf directly under the
                        // root gets 'D'.
                        private void fillSources(TreeNodeDTO nodeDTO, StringBuilder groupStringBuilder) {
                            if (groupStringBuilder.length() > 0) {
                                groupStringBuilder.append(">" + nodeDTO.getText());
                            } else {
                                groupStringBuilder.append(nodeDTO.getText());
                            }
                            if (!CollectionUtils.isEmpty(nodeDTO.getChildren())) {
                                for (TreeNodeDTO child: nodeDTO.getChildren()) {
                                    fillSources(child, groupStringBuilder.toString());
                                }
                            }
                            if (!nodeDTO.isLeaf() && !CollectionUtils.isEmpty(nodeDTO.getChildren())) {
                                for (TreeNodeDTO node: nodeDTO.getChildren()) {
                                    StringBuilder stringBuilder = new StringBuilder(groupStringBuilder.toString());
                                    fillSources(node, stringBuilder);
                                }
                            }

                        }

                        // Adds only leaves, skipping null and group nodes, as ContactItems with
                        // name, pinyin, id, checked state and path, plus a User holding the DTO's
                        // tree node so that a search hit can be mapped back to the tree.
                        private void fillSources(TreeNodeDTO nodeDTO, String groupName) {
                            if (sources == null) {
                                sources = new ArrayList<ContactItem>();
                            }
                            if (nodeDTO != null && nodeDTO.isLeaf()) {
                                ContactItem item = new ContactItem();
                                item.setStatus("select_plat_school");
                                item.setSelected(nodeDTO.isChecked());
                                item.setName(nodeDTO.getText());
                                // The same pinyin string fills both the initials field and the
                                // full-pinyin field.
                                String pinyin = PinYinUtils.getPingYin(nodeDTO.getText());
                                item.setNameFirstPinYin(pinyin);
                                item.setNameQuanPin(pinyin);
                                item.setNameFirstPinYin(pinyin);
                                item.setId(nodeDTO.getId());
                                item.setGroupName(groupName);
                                User user = new User();
                                user.setNodeRef(nodeDTO.getTreeNode());
                                item.setUser(user);
                                sources.add(item);
                            }
                        }
                    };
                    // A hit resolves through the stored tree node to its DTO; items with no node
                    // or a non-DTO value are ignored, and true is returned in every case.
                    mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
                        @Override
                        public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
                            TreeNode treeNode = item.getUser().getTreeNode();
                            if (treeNode != null && treeNode.getValue() instanceof TreeNodeDTO) {
                                TreeNodeDTO nodeValue = (TreeNodeDTO) treeNode.getValue();
                                onSelectedSchool(nodeValue);
                            }
                            return true;
                        }
                    });
                }
                mDialog.show();
                // The search box stays hidden while the dialog is open; MHandler shows it again.
                search.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passed to the search dialog as its handler; only what == 0 is handled, and it makes the
     * search box visible again.
     */
    static class MHandler extends WeakReferenceHandler<DistrictSchoolListFragment> {
        public MHandler(DistrictSchoolListFragment t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DistrictSchoolListFragment fragment = get();
                    fragment.showSearchBox();
                    break;
            }
        }
    }

    private void showSearchBox() {
        search.setVisibility(View.VISIBLE);
    }

    private SearchDialog mDialog;
    private MHandler mHandler;

    public interface SelectSchoolListener {
        void onSelectSchool(TreeNodeDTO nodeDTO);
    }

    /**
     * Row for a non-leaf node: title only, with the count and select-all checkbox hidden and the
     * divider shown; the node is stored as the title's tag.
     */
    class GroupViewHolder extends TreeNode.BaseNodeViewHolder<TreeNodeDTO> {
        private TextView titleText;
        private ImageView arrowImage;
        private TextView countText;
        private CheckBox nodeSelector;

        public GroupViewHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, TreeNodeDTO value) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.item_conversation_contact_group, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            titleText = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
            arrowImage = (ImageView)view.findViewById(R.id.view_item_contact_group_iv);
            countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
            countText.setVisibility(View.GONE);
            view.findViewById(R.id.hr).setVisibility(View.VISIBLE);
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
            nodeSelector.setVisibility(View.GONE);
            titleText.setText(value.getText());
            titleText.setTag(node);
            return view;
        }

        @Override
        public boolean toggle(boolean active) {
            if (arrowImage == null) {
                return false;
            }
            arrowImage.setSelected(active);
            return true;
        }
    }

    /**
     * Row for a leaf school: name only, with the icon and checkbox hidden; the node is stored as
     * the name's tag.
     */
    class ItemViewHolder extends TreeNode.BaseNodeViewHolder<TreeNodeDTO> {

        private ImageView faceImage;
        private TextView nameText;
        private CheckBox nodeSelector;

        public ItemViewHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, TreeNodeDTO value) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.item_conversation_contact_child, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            faceImage = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
            faceImage.setVisibility(View.GONE);
            nameText = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
            nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
            nodeSelector.setVisibility(View.GONE);
            nameText.setText(value.getText());
            nameText.setTag(node);
            return  view;
        }
    }
}
