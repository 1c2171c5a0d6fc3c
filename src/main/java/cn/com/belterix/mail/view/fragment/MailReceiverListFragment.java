/*
 * Shows a checkable tree of mail receiver groups and people, and hands the people picked back to
 * the hosting MailSendActivity. On first view creation it reads already chosen receivers from a
 * JSON argument. It then takes the tree data from the activity's cache, or loads it on a
 * background task and caches a deep copy. buildTree turns groups and members into TreeNode objects
 * with two view holders; ticking any box ticks every person with the same id in all groups and
 * refreshes the group counters above them. A search dialog lists the people from the same data,
 * and the complete button turns the checked people into ReceiverInfo entries.
 */
package cn.com.belterix.mail.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.mail.bean.TeacherTreeNodeDTO;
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
import java.util.List;

/**
 * 收件人列表页
 *
 */
public class MailReceiverListFragment extends BaseFragment {
	@Bind(R.id.header_back) View viewBack;
	@Bind(R.id.header_title) TextView titleTv;
	@Bind(R.id.header_operate) TextView tvOperate;
	@Bind(R.id.search) View search;
	@Bind(R.id.et_search_keyword) EditText etSearch;
	@Bind(R.id.container) ViewGroup containerView;
	/**
	 * Created on the first tap of the search field and passed to the search dialog; message 0
	 * makes the search box visible again.
	 */
	private MHandler mHandler;

	/**
	 * Cast in onCreate, so this fragment only works inside a MailSendActivity. That activity holds
	 * the cached tree, offers deepClone and receives the final selection.
	 */
	private MailSendActivity baseActivity;
	private View mView;
	private MailApi api = new MailApiImpl();
	/**
	 * Starts as the list decoded from the receiverListJson argument and is used to pre-check nodes
	 * in buildTreeNode. getSelectReceiverList later clears and refills it from the tree.
	 */
	private List<ReceiverInfo> selectedReceiverList;
	private BaseTask<String, GroupAndTeacherTree> loadReceiverListTask;
	/**
	 * Upper bound for selectTreeNodeAndUpdateTitle, which stops climbing when it reaches this
	 * node.
	 */
	private TreeNode root;
	private AndroidTreeView tView;
	private SearchDialog mDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = (MailSendActivity) getActivity();
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept. On later calls it is detached from its old parent so
		// it can be added again without the data being reloaded.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_mail_receiver_list, null);

			search.setVisibility(View.GONE);//布局初始为不显示,需要控制下,在显示fragment的时候显示

			Bundle bundle = getArguments();
			if (bundle != null) {
				String receiverListJson = bundle.getString("receiverListJson");
				if (!TextUtils.isEmpty(receiverListJson)) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ReceiverInfo>>() {}.getType();
					// Only non-empty JSON is parsed, so selectedReceiverList stays null when the
					// argument is absent or empty.
					selectedReceiverList = gson.fromJson(receiverListJson, type);
				}
			}
			initViews();
			setListeners();
			// Runs after initViews and setListeners because it may build the tree at once from
			// cached data.
			loadReceiverList();
		} else if (mView.getParent() instanceof ViewGroup) {
			((ViewGroup) mView.getParent()).removeAllViews();
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		cancelLoadReceiverTask();
		super.onDestroy();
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
				// Back leaves without passing any selection to the activity.
				baseActivity.getSupportFragmentManager().popBackStack();
			}
		});

		tvOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is handed over before the pop, so the activity already has it when
				// this fragment leaves the stack.
				baseActivity.setSelected(getSelectReceiverList());
				baseActivity.getSupportFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * With a tree, rebuilds the list from the tree's checked values; without one it returns the
	 * list decoded from the argument unchanged, which may be null. Only type "0" entries, the
	 * people, become receivers, all with receiver type "normal"; groups are skipped. Repeats such
	 * as one person checked under two groups are dropped as far as ReceiverInfo's equals matches
	 * them.
	 */
	private List<ReceiverInfo> getSelectReceiverList() {
		if (tView != null) {
			if (selectedReceiverList == null) {
				selectedReceiverList = new ArrayList<>();
			} else {
				// Clearing instead of appending drops earlier picks that are no longer checked in
				// the tree, including ones from the argument that the tree does not contain.
				selectedReceiverList.clear();
			}
			List<TeacherTreeNodeDTO> list = tView.getSelectedValues(TeacherTreeNodeDTO.class);
			if (list != null) {
				for (TeacherTreeNodeDTO item : list) {
					if ("0".equals(item.getType())) {
						ReceiverInfo info = new ReceiverInfo();
						info.setReceiver(item.getId());
						String name = item.getText();
						info.setReceiverName(name);
						info.setReceiverType("normal");
						if (!selectedReceiverList.contains(info)) {
							selectedReceiverList.add(info);
						}
					}
				}
			}
		}
		return selectedReceiverList;
	}
	

	/**
	 * Asks the activity for a deepClone of its cached tree; a null result makes loadReceiverList
	 * fetch from the server.
	 */
	private GroupAndTeacherTree getCacheServerData() {
		return baseActivity.deepClone(baseActivity.getSchoolContactGroup());
	}

	/**
	 * A null result is not cached, so after a failed load the next visit asks the server again.
	 */
	private void cacheServerData(GroupAndTeacherTree list) {
		if (list != null) {
			baseActivity.setSchoolContactGroup(baseActivity.deepClone(list));
		}
	}


	/**
	 * Only a task still in RUNNING state is cancelled; cancel(true) also allows the worker thread
	 * to be interrupted.
	 */
	private void cancelLoadReceiverTask() {
		if (loadReceiverListTask != null
				&& loadReceiverListTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadReceiverListTask.cancel(true);
		}
	}

	private void loadReceiverList() {
		// Cached data skips both the network call and the loading window.
		GroupAndTeacherTree list = getCacheServerData();
		if (list != null) {
			onLoadDataSuccess(list);
		} else {
			// An earlier load that is still running is cancelled before the field is replaced.
			cancelLoadReceiverTask();

			final LoadingWindow loading = new LoadingWindow(baseActivity,
					baseActivity.getWindow().getDecorView());
			loading.show();

			loadReceiverListTask = new BaseTask<String, GroupAndTeacherTree>() {
				@Override
				protected GroupAndTeacherTree doInBackground(String... params) {
					GroupAndTeacherTree schoolReceiverList = null;
					try {
						// On HttpException the error is passed on through publishProgress, wrapped
						// as AlbumConnectException, and null is returned.
						schoolReceiverList = api.getSchoolReceiverList();
					} catch (HttpException e) {
						publishProgress(new AlbumConnectException(e.getMessage()));
						e.printStackTrace();
					}
					return schoolReceiverList;
				}
			};
			loadReceiverListTask.setTaskListener(new BaseTask.TaskListener<GroupAndTeacherTree>() {
				@Override
				public void onSucess(GroupAndTeacherTree list) {
					// A null result, such as after an HttpException, builds nothing but still
					// closes the loading window.
					if (list != null) {
						onLoadDataSuccess(list);
						// Caching happens after onLoadDataSuccess, so the copy is taken from the
						// data as buildTree left it.
						cacheServerData(list);
					}
					loading.dismiss();
				}

				@Override
				public void onFailed(AlbumConnectException exception) {
					// Uses the application context for the warning rather than the activity.
					FoxToast.showWarning(AppContext.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT);
					loading.dismiss();
				}
			});
			// Runs on the shared pool executor rather than AsyncTask's serial default, so it does
			// not queue behind other tasks.
			loadReceiverListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void onLoadDataSuccess(GroupAndTeacherTree data) {
		// Kept because the check listener and the search dialog both walk this data again by id.
		groupAndTeacherTree = data;
		buildTree(groupAndTeacherTree);
	}

	private GroupAndTeacherTree groupAndTeacherTree;

	/**
	 * Shared by every view holder. The holder tags the checkbox with its TreeNode just before
	 * calling this, and that node's DTO then spreads the new state to every item with the same id.
	 */
	private CompoundButton.OnCheckedChangeListener nodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			TreeNode node = (TreeNode) buttonView.getTag();
			TeacherTreeNodeDTO data = (TeacherTreeNodeDTO) node.getValue();
			selectAllSameItem(data, isChecked);//选中相同项
		}
	};

	/**
	 * Matches by id only. It returns false for a null item, a selection list that is not set, or
	 * an item without an id.
	 */
	private boolean inSelectReceiverList(TeacherTreeNodeDTO item) {
		if (item == null || selectedReceiverList == null) {
			return false;
		}
		for (ReceiverInfo receiverInfo : selectedReceiverList) {
			if (null != item.getId() && item.getId().equals(receiverInfo.getReceiver())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Friend entries come before the tree list. Either part may be null and is then skipped, so
	 * the result is empty when both are null. data itself must not be null.
	 */
	private List<TeacherTreeNodeDTO> getTreeNodeList(GroupAndTeacherTree data) {
		List<TeacherTreeNodeDTO> list = new ArrayList<>();
		if (null != data.getFriend()) {
			list.addAll(data.getFriend());
		}
		if (null != data.getTreeList()) {
			list.addAll(data.getTreeList());
		}
		return list;
	}

	private void buildTree(GroupAndTeacherTree data) {

		// Shows the search box and attaches its click handler each time a tree is built.
		initSearchView();

		root = TreeNode.root();
		buildTreeNode(root, getTreeNodeList(data));
		tView = new AndroidTreeView(baseActivity, root) {

			@Override
			protected <E> boolean filter(List<E> l, E e) {
				// Returning false rejects e when the list already holds an entry with its id;
				// getId must be non-null on those entries.
				if (e instanceof TeacherTreeNodeDTO) {//同一id的项只保留一个
					for (E item : l) {
						if (((TeacherTreeNodeDTO) item).getId().equals(((TeacherTreeNodeDTO) e).getId())) {
							return false;
						}
					}
				}
				// Values that are not TeacherTreeNodeDTO fall back to the base rule.
				return super.filter(l, e);
			}
		};
		tView.setDefaultAnimation(false);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setSelectionModeEnabled(true);

		// The tree view's root is a ScrollView. It is sized to the full screen width and placed
		// alone in the container, replacing any earlier tree.
		ScrollView scrollView = (ScrollView) tView.getView();
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		containerView.removeAllViews();
		containerView.addView(scrollView);
	}

	/**
	 * Each DTO gets its own TreeNode and keeps a back reference to it, which same-id selection and
	 * the search dialog use. Type "0" items are people with an ItemViewHolder. Any other type is a
	 * group with a GroupViewHolder, and its children are added recursively. A person is not
	 * descended into, even if it has children.
	 */
	private void buildTreeNode(TreeNode parent, List<TeacherTreeNodeDTO> nodes) {
		if (nodes != null) {
			for (TeacherTreeNodeDTO item : nodes) {
				TreeNode node;
				if ("0".equals(item.getType())) {
					node = new TreeNode(item).setViewHolder(new ItemViewHolder(baseActivity).setOnCheckedChangeListener(nodeCheckedChangeListener));
					item.setNodeRef(node);
					//用于记录唯一的treeNode对象,因为默认的只给出了chekBox的状态,但是TeacherTreeNodeDTO需要知道他的TreeNode,TreeNode有TeacherTreeNodeDTO的引用,这样就能获得全部类信息
					//同时TreeNode也会存入搜索结果项的User中

					if (inSelectReceiverList(item)) {
						// Pre-checks people passed in as receivers. For example, a receiver id
						// present in receiverListJson shows checked in every group that contains
						// that person.
						node.setSelected(true);
						item.setChecked(true);
					}

				} else {
					node = new TreeNode(item).setViewHolder(new GroupViewHolder(baseActivity).setOnCheckedChangeListener(nodeCheckedChangeListener));
					item.setNodeRef(node);
				}
				// For people this keeps the flag just set or the item's own checked value; for
				// groups it copies the group's stored checked state.
				node.setSelected(item.isChecked());
				parent.addChild(node);
				if (!"0".equals(item.getType()) && !CollectionUtils.isEmpty(item.getChildren())) {
					buildTreeNode(node, item.getChildren());
				}
			}
		}
	}

	/**
	 * For an entry with children, recurses into every child. For a leaf, checks or unchecks every
	 * leaf with the same id across the whole data set, so a person listed in two groups is ticked
	 * in both when ticked in one. A group with an empty child list is treated as a leaf, so its
	 * own id is matched.
	 */
	private void selectAllSameItem(TeacherTreeNodeDTO item, boolean isChecked) {
		if (!CollectionUtils.isEmpty(item.getChildren())) {
			for (TeacherTreeNodeDTO dto : item.getChildren()) {
				selectAllSameItem(dto, isChecked);
			}
		} else {
			for (TeacherTreeNodeDTO dto : getTreeNodeList(groupAndTeacherTree)) {
				selectAllSameId(dto, item.getId(), isChecked);//选中相同项
			}
		}
	}

	/**
	 * Walks the full data and acts only on leaves whose id equals the given one; a null id matches
	 * nothing.
	 */
	private void selectAllSameId(TeacherTreeNodeDTO item, String id, boolean isChecked) {
		if (!CollectionUtils.isEmpty(item.getChildren())) {
			for (TeacherTreeNodeDTO dto : item.getChildren()) {
				selectAllSameId(dto, id, isChecked);
			}
		} else {
			if (null != id && null != item && id.equals(item.getId())) {
				// Uses the TreeNode stored by buildTreeNode; if none was stored the node is null
				// and the climb below does nothing.
				selectTreeNodeAndUpdateTitle(item.getTreeNode(), isChecked);
			}
		}

	}

	/**
	 * Starts at a person node and walks up through its parents until the root. The person's node
	 * and DTO are both set; its checkbox is toggled only if its view already exists, otherwise
	 * only the model flags change. Each group passed on the way up recounts its checked children
	 * and refreshes its counter and box.
	 */
	private void selectTreeNodeAndUpdateTitle(TreeNode node, final boolean isCheck) {
		while(node != null && node != root) {
			if (node.getValue() instanceof TeacherTreeNodeDTO) {
				TeacherTreeNodeDTO bean = (TeacherTreeNodeDTO) node.getValue();
				String type = bean.getType();
				if ("0".equals(type)) {
					if(node.getViewHolder().isInitialized()) {
						node.setSelected(isCheck);
						node.getViewHolder().toggle(isCheck);
						TeacherTreeNodeDTO b = (TeacherTreeNodeDTO) node.getValue();
						b.setChecked(isCheck);//必须修改实体
					}else {
						TeacherTreeNodeDTO b = (TeacherTreeNodeDTO) node.getValue();
						b.setChecked(isCheck);//必须修改实体
						node.setSelected(isCheck);
					}
				} else {
					// Groups are not set directly here; updateTitle decides from the recount
					// whether their box is full.
					node.getViewHolder().updateTitle(isCheck);
				}
			}
			node = node.getParent();
		}
	}

	/**
	 * One group row with a title, a counter and an all-select box. node, group and the views are
	 * set only in createNodeView, so toggleSelectionMode needs it to have run first; updateTitle
	 * does nothing while countText is null.
	 */
	class GroupViewHolder extends TreeNode.BaseNodeViewHolder<TeacherTreeNodeDTO>{
		private TextView countText;
		private CompoundButton.OnCheckedChangeListener listener;
		private ImageView arrowImage;
		private TextView titleText;
		private CheckBox nodeSelector;
		private TeacherTreeNodeDTO group;

		private TreeNode node;

		public GroupViewHolder(Context context) {
			super(context);
		}

		public GroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
			this.listener = l;
			return this;
		}

		@Override
		public View createNodeView(final TreeNode node, final TeacherTreeNodeDTO item) {
			this.group = item;
			this.node = node;
			View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			titleText = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
			arrowImage = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
			countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
			view.findViewById(R.id.hr).setVisibility(View.VISIBLE);

			// With nothing checked the counter shows only the total, e.g. "5"; otherwise it uses
			// format_page_index with the checked count and the total, e.g. 2 and 5.
			int count = item.getChildCount();
			int selectedCount = item.forceRefreshCheckCount();
			if(selectedCount > 0){
				countText.setText(context.getString(R.string.format_page_index, selectedCount,count));
			}else {
				countText.setText(String.valueOf(count));
			}
			titleText.setText(item.getText());

			nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
			nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
			nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// When updateTitle or toggleSelectionMode sets the box to match the node, the
					// node already holds that state, so nothing spreads again.
					if(node.isSelected() != isChecked){
						node.setSelected(isChecked);
						item.setChecked(isChecked);
						// Pushes the state down to every descendant before the shared listener
						// spreads it to same-id people elsewhere.
						markGroupStatus(node, isChecked);
						if(listener != null){
							// The tag is how the shared listener finds this TreeNode.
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
			// Only the arrow image changes. A group without children reports false and leaves the
			// arrow alone.
			if(arrowImage == null || group.getChildCount() == 0){
				return false;
			}
			arrowImage.setSelected(active);
			return true;
		}

		/**
		 * @param node : 标记node的所有子项的check状态
		 * @param isChecked : 是选中还是取消
		 */
		private void markGroupStatus(TreeNode node, boolean isChecked){
			// Sets the flag and the view state of each node in the subtree. The title refresh runs
			// after the children are done, so counts are taken from updated children.
			if (node.getValue() instanceof TeacherTreeNodeDTO) {
				TeacherTreeNodeDTO item = (TeacherTreeNodeDTO) node.getValue();
				item.setChecked(isChecked);
				node.setSelected(isChecked);
				node.getViewHolder().toggle(isChecked);
			}

			if (!node.isLeaf()) {
				for (TreeNode child : node.getChildren()) {
					markGroupStatus(child, isChecked);
				}
			}

			node.getViewHolder().updateTitle(isChecked);
		}

		@Override
		public void toggleSelectionMode(boolean editModeEnabled) {
			// The box is checked only when every child is checked, e.g. 3 of 3; 2 of 3 leaves it
			// unchecked. A group without children keeps its current state.
			nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
			if(group.getChildCount() > 0){
				if(group.forceRefreshCheckCount() != group.getChildCount()){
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
			// Skipped until this row's view has been created.
			if(countText != null){
				int selectCount = group.forceRefreshCheckCount();
				int count = group.getChildCount();
				if(selectCount > 0){
					// Full only when all children are checked, e.g. 4 of 4. A partly checked group
					// shows the count with an empty box.
					if(count == selectCount){
						node.setSelected(true);
						nodeSelector.setChecked(true);
					}else{
						node.setSelected(false);
						nodeSelector.setChecked(false);
					}
					countText.setText(context.getString(R.string.format_page_index, selectCount, count));
				}else {
					countText.setText(String.valueOf(count));
					node.setSelected(false);
					nodeSelector.setChecked(false);
				}
			}
		}
	}

	/**
	 * One person row with avatar, name and checkbox. The box is shown only in selection mode, and
	 * toggle changes it only then.
	 */
	class ItemViewHolder extends TreeNode.BaseNodeViewHolder<TeacherTreeNodeDTO>{

		private BitmapManager bmManager = AppContext.getInstance().getBitmapManager();
		private CompoundButton.OnCheckedChangeListener listener;
		private ImageView faceImage;
		private CheckBox nodeSelector;
		private TextView nameText;
		private boolean editModeEnabled;

		public ItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
			this.listener = l;
			return this;
		}

		public ItemViewHolder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(final TreeNode node, final TeacherTreeNodeDTO item) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			faceImage = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
			nameText = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
			nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
			nodeSelector.setEnabled(true);
			nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
			nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Changes that toggle or toggleSelectionMode make to match the node are
					// ignored here, because the node already holds that state.
					if(isChecked != node.isSelected()){
						node.setSelected(isChecked);
						item.setChecked(isChecked);
						if(listener != null){
							nodeSelector.setTag(node);
							listener.onCheckedChanged(nodeSelector, isChecked);
						}
					}
				}
			});
			nameText.setText(item.getText());
			// The avatar URL is built from the person's id.
			bmManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost, item.getId()), faceImage, -1);

			return view;
		}

		@Override
		public void toggleSelectionMode(boolean editModeEnabled) {
			this.editModeEnabled = editModeEnabled;
			if(!editModeEnabled){
				nodeSelector.setVisibility(View.GONE);
			}else {
				nodeSelector.setVisibility(View.VISIBLE);
				// Entering selection mode restores the box from the node's selected state.
				nodeSelector.setChecked(mNode.isSelected());
			}
		}

		@Override
		public boolean toggle(boolean active) {
			if(nodeSelector == null){
				return false;
			}
			if(editModeEnabled){
				// Outside selection mode the box is left untouched, though true is still returned.
				nodeSelector.setChecked(active);
			}
			return true;
		}
	}

	private void initSearchView() {
		search.setVisibility(View.VISIBLE);
		// Not focusable, so a tap opens the search dialog instead of starting text entry.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler and dialog are created once and reused on later taps.
				if (mDialog == null) {
					mHandler = new MHandler(MailReceiverListFragment.this);
					mDialog = new SearchDialog(baseActivity, mHandler) {

						List<ContactItem> sources;

						@Override
						public List<ContactItem> getSources() {
							// Built on first request and kept for as long as the dialog lives.
							if (sources == null) {
								StringBuilder builder = new StringBuilder();
								// A nameless wrapper DTO holds all top-level entries, so one
								// recursive walk covers friends and the tree.
								TeacherTreeNodeDTO dto = new TeacherTreeNodeDTO();
								dto.setChildren(getTreeNodeList(groupAndTeacherTree));
								fillSources(dto, builder);
							}
							return sources;
						}

						// Builds the group path in builder, joined with ">". For example, a person
						// under groups A then B gets "A>B" as group name. Direct children go
						// through the String overload, which adds only people. When the entry is
						// not a leaf, each child is then walked again with its own copy of the
						// path.
						private void fillSources(TeacherTreeNodeDTO receiverList, StringBuilder builder) {
							if (receiverList.getText() != null) {
								if (builder.length() > 0) {
									builder.append(">"+receiverList.getText());
								}else {
									builder.append(receiverList.getText());
								}
							}
							if (!CollectionUtils.isEmpty(receiverList.getChildren())) {
								for (TeacherTreeNodeDTO item : receiverList.getChildren()) {
									fillSources(item, builder.toString());
								}
							}
							if (!receiverList.isLeaf() && receiverList.getChildren() != null) {
								for (TeacherTreeNodeDTO item : receiverList.getChildren()) {
									StringBuilder sb = new StringBuilder(builder.toString());
									fillSources(item, sb);
								}
							}
						}

						private void fillSources(TeacherTreeNodeDTO item, String groupName) {
							if (sources == null) {
								sources = new ArrayList<>();
							}
							// Only people become contacts; groups and null entries add nothing.
							if (item != null && "0".equals(item.getType())) {
								ContactItem t = new ContactItem();
								t.setStatus("mail_receiver");
								t.setSelected(item.isChecked());
								t.setName(item.getText());
								// The same PinYinUtils result fills both pinyin fields.
								String pinyin = PinYinUtils.getPingYin(item.getText());
								t.setNameFirstPinYin(pinyin);
								t.setNameQuanPin(pinyin);
								t.setNameFirstPinYin(pinyin);
								t.setId(item.getId());
								t.setGroupName(groupName);
								User u = new User();
								// The User carries the tree node so that a click in the dialog can
								// reach the real row.
								u.setNodeRef(item.getTreeNode());
								t.setUser(u);
								sources.add(t);
							}
						}
					};

					mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
						@Override
						public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
							TreeNode node = item.getUser().getTreeNode();
							// Only a person not yet selected is acted on, so a click never
							// unchecks anyone. Going through selectAllSameItem updates every group
							// that holds that person.
							if (null != node && !node.isSelected()) {
								selectAllSameItem((TeacherTreeNodeDTO)node.getValue(), true);
							}
							return true;
						}
					});
				}
				mDialog.show();
				// The inline search box is hidden while the dialog is open; MHandler's message 0
				// shows it again.
				search.setVisibility(View.GONE);
			}
		});
	}

	private void showSearchBox() {
		search.setVisibility(View.VISIBLE);
	}

	/**
	 * Message 0 shows the search box again; other what values are ignored.
	 */
	static class MHandler extends WeakReferenceHandler<MailReceiverListFragment> {
		public MHandler(MailReceiverListFragment t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					MailReceiverListFragment f = get();
					f.showSearchBox();
					break;
			}
		}
	}
}
