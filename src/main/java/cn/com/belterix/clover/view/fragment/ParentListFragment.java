/*
 * Lists the user's linked parents with avatar and name, and opens a form to add one. The view is
 * inflated once and kept: the first onCreateView builds the header and the adapter over the data
 * list and starts the load, while later calls only detach the kept view from its old parent. The
 * add form replaces this fragment and has it as target, so its result returns through
 * onActivityResult, which pops the form, clears the rows and loads again. A load parses a JSON
 * reply into ParentList and appends its entries to the adapter.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的亲子宝fragment
 * */
public class ParentListFragment extends BaseFragment implements
		View.OnClickListener {

	@Bind(R.id.header_title) TextView title;
	@Bind(R.id.header_back) View back;
	@Bind(R.id.header_operate) TextView operateTv;
	@Bind(R.id.class_listview) ListView listView;
	@Bind(R.id.emptyView) View emptyView;

	/**
	 * The root view is kept across onCreateView calls, so the list and its rows survive being
	 * attached again.
	 */
	private View view;

	private QuickAdapter<ParentInfo> adapter;
	
	private HttpUtils httpUtils;
	
	/**
	 * This is the backing list handed to the adapter when it is built.
	 */
	private List<ParentInfo> data = new ArrayList<ParentInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used only for its host when building avatar URLs.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.single_listview, null);
			initHeader(view);
			adapter = new QuickAdapter<ParentInfo>(
					getActivity(), R.layout.item_class_members, data) {
				@Override
				protected void convert(BaseAdapterHelper helper, ParentInfo item) {
					// The avatar URL is built from the server host and the parent's id, and the
					// image is fetched through the no-cache loader.
					String url = Constants.buildAvatarUrl(httpUtils.getHost(),
							item.id);
					AppContext.getInstance().getBitmapManager().loadNoCacheBitmap(url, helper.getView(R.id.stu_avatar));
					helper.setText(R.id.stu_name, item.name);
					// The code field of the shared row layout is hidden for parents.
					helper.setVisible(R.id.stu_code, false);
				}
			};
			listView.setAdapter(adapter);
			loadParentInfo();
		} else {
			// 防止view重复加载
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		return view;
	}

	private void initHeader(View view) {
		title.setText(R.string.My_parent);
		operateTv.setVisibility(View.VISIBLE);
		operateTv.setText(R.string.add);
		back.setOnClickListener(this);
		operateTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// Back pops this fragment off the activity's back stack instead of finishing the
			// activity.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
			
		case R.id.header_operate:
			// 添加亲子宝
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			// The form gets null arguments and a mode number, and setTarget links it back to this
			// fragment.
			RegistFragment fragment = RegistFragment.newInstance(null, null,null,
					6);
			fragment.setTarget(ParentListFragment.this);
			ft.replace(R.id.fragment_container, fragment);
			// Adding to the back stack lets back, or the pop in onActivityResult, return to this
			// list.
			ft.addToBackStack(null);
			ft.commit();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success, closes the add form by popping the back stack, reloads the list, then
		// forwards the result to this fragment's own target, if any.
		if(resultCode == Activity.RESULT_OK){
			if(getActivity() != null){
				getActivity().getSupportFragmentManager().popBackStack();
				if (adapter != null) {
					// The rows are cleared first because a successful load appends; without this
					// every entry would show twice.
					adapter.clear();
					loadParentInfo();
				}
			}
			if(getTargetFragment() != null){
				getTargetFragment().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The task is kept so that a new load can cancel one that is still running.
	 */
	private BaseTask<Void, ParentList> loadTask;
	/**
	 * 加载亲子宝列表
	 * */
	private void loadParentInfo() {
		// Only a RUNNING task is cancelled.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new BaseTask<Void, ParentList>(AppContext.getInstance()) {
			@Override
			protected ParentList doInBackground(Void... params) {
				RoleApiImpl service = new RoleApiImpl();
				try {
					String json = service.loadParentInfos();
					// A null reply skips parsing, and the task returns null.
					if (json != null) {
						Gson gson = new Gson();
						// Gson fills ParentList by field name, so parentsList and the ParentInfo
						// fields must match the reply's keys.
						return gson.fromJson(json, ParentList.class);
					}
				} catch (Exception e) {
					// On an error the exception is passed to publishProgress and null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<ParentList>() {
			@Override
			public void onSucess(ParentList result) {
				if (result.isSuccess()) {
					if (!CollectionUtils.isEmpty(result.parentsList)) {
						// Adds to the existing rows rather than replacing them; the adapter keeps
						// its own copy of the list, so the rows go to it.
						adapter.addAll(result.parentsList);
					} else {
						// The placeholder is attached only when the reply has no entries; the list
						// then shows it while the adapter is empty.
						listView.setEmptyView(emptyView);
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(AppContext.getInstance(),
						R.string.ex_login_failed_server_not_response,
						Toast.LENGTH_SHORT);
			}
		});
		// The feed listener takes the activity's decor view, so getActivity must be non-null when
		// a load starts.
		loadTask.setFeedListener(new DefaultFeedListener(getActivity()
				.getWindow().getDecorView()));
		// Plain execute uses AsyncTask's default executor, unlike the thread pool launch in the
		// vote detail screen.
		loadTask.execute();
	}

	/**
	 * Row data; relation is parsed but not shown in the row.
	 */
	static class ParentInfo {
		String id;
		String name;
		String relation;
	}

	class ParentList extends MsgResult {
		List<ParentInfo> parentsList;
	}
}
