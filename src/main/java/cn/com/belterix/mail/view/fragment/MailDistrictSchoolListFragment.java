/*
 * Builds a tap-to-pick tree of district levels and schools. onCreateView sets up the header and
 * the container, then load fetches the district tree on a background task behind a loading window.
 * On success, buildTree turns the returned node's children into tree rows through addNodes, which
 * recurses to any depth. Only leaf rows get schoolClick, which hands the tapped item to the
 * listener and pops the back stack, so picking a school and leaving the page are one step. The
 * listener may be set at any time before a tap, or not at all.
 */
package cn.com.belterix.mail.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.LevelWithSchool;

import com.elrazo.multiselectalbum.LoadingWindow;
import com.ioc.view.BaseFragment;

import java.util.List;

/**
 * Picks one school of the district for the mail recipients: the district's levels open to their
 * schools, and a tap on a school hands it to the listener and closes the page.
 */
public class MailDistrictSchoolListFragment extends BaseFragment {

	public interface SelectSchoolListener {
		void onSelectSchool(LevelWithSchool school);
	}

	/**
	 * Null until set; a tap then only closes the page.
	 */
	private SelectSchoolListener selectSchoolListener;
	private ViewGroup containerView;

	public void setSelectSchoolListener(SelectSchoolListener selectSchoolListener) {
		this.selectSchoolListener = selectSchoolListener;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_district_school_list, null);
		view.findViewById(R.id.search).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.header_title)).setText(R.string.select_district_school);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Assigned before load so that buildTree, which fills it, always has a container.
		containerView = (ViewGroup) view.findViewById(R.id.container);
		load();
		return view;
	}

	private void load() {
		// The window covers the activity's decor view and is dismissed in both the success and the
		// failure callback.
		final LoadingWindow loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
		loading.show();
		BaseTask<Void, LevelWithSchool> task = new BaseTask<Void, LevelWithSchool>() {
			@Override
			protected LevelWithSchool doInBackground(Void... params) {
				// Any failure is wrapped as an AlbumConnectException and published, and null is
				// returned as the result.
				try {
					return new MailApiImpl().getDistrictSchoolList();
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<LevelWithSchool>() {
			@Override
			public void onSucess(LevelWithSchool result) {
				loading.dismiss();
				// The returned node itself gets no row; its children become the top-level levels.
				buildTree(result.getChildren());
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loading.dismiss();
				FoxToast.showWarning(getActivity(), exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}

	private void buildTree(List<LevelWithSchool> children) {
		TreeNode root = TreeNode.root();
		addNodes(root, children);
		AndroidTreeView tView = new AndroidTreeView(getActivity(), root);
		tView.setDefaultAnimation(false);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		ScrollView scrollView = (ScrollView) tView.getView();
		// Full screen width, and only as tall as the rows need.
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		// Clearing first means a second load replaces the tree instead of stacking another one
		// below it.
		containerView.removeAllViews();
		containerView.addView(scrollView);
	}

	private void addNodes(TreeNode parent, List<LevelWithSchool> children) {
		// A null list, as for a row with no children, ends the recursion.
		if (children == null) {
			return;
		}
		for (LevelWithSchool child : children) {
			// The holder is told once, here, whether the row is a school, and that choice fixes
			// its layout.
			TreeNode node = new TreeNode(child).setViewHolder(new RowHolder(getActivity(), child.isLeaf()));
			if (child.isLeaf()) {
				// Levels get no click listener, so only schools can be picked.
				node.setClickListener(schoolClick);
			}
			parent.addChild(node);
			addNodes(node, child.getChildren());
		}
	}

	/**
	 * value is the LevelWithSchool given to the TreeNode in addNodes, so the cast holds.
	 */
	private final TreeNode.TreeNodeClickListener schoolClick = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			if (selectSchoolListener != null) {
				selectSchoolListener.onSelectSchool((LevelWithSchool) value);
			}
			// Runs whether or not a listener is set.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	/** A level (with its arrow) or a school. */
	private static class RowHolder extends TreeNode.BaseNodeViewHolder<LevelWithSchool> {
		private final boolean school;
		/**
		 * Set only when a level row's view is created; it stays null for school rows.
		 */
		private View arrow;

		RowHolder(Context context, boolean school) {
			super(context);
			this.school = school;
		}

		@Override
		public View createNodeView(TreeNode node, LevelWithSchool value) {
			View view;
			if (school) {
				view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
				view.findViewById(R.id.view_item_contact_child_icon).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.view_item_contact_child_tv)).setText(value.getText());
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
				view.findViewById(R.id.view_item_contact_group_nums).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.view_item_contact_group_tv)).setText(value.getText());
				arrow = view.findViewById(R.id.view_item_contact_group_iv);
			}
			return view;
		}

		@Override
		public boolean toggle(boolean active) {
			// No arrow, as for a school row or before createNodeView has run, means nothing to
			// change, and false is returned.
			if (arrow == null) {
				return false;
			}
			arrow.setSelected(active);
			return true;
		}
	}
}
