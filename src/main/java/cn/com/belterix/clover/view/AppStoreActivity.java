/*
 * Lists store apps through the paging base class: loadPage fetches one page for the current
 * keyword and category id, and getItemView draws each app with its size and add status. The search
 * button and the category tabs only set keyword or categoryId and then call onRefresh, so every
 * page request reads those two fields at the moment it runs. Category tabs come from a separate
 * request, after a fixed all-apps tab with a null id is added first. Tapping an app starts the
 * details screen for a result, and only an OK result causes a refresh.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApi;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.widget.FoxToast;

import com.tools.FileUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app store of a cloud school: its apps by category or by a searched name, page by page. An
 * app opens its details, where it is added to or removed from the user's apps; the list is
 * reloaded when that happened.
 */
public class AppStoreActivity extends PagedListActivity<ClassApp> implements AdapterView.OnItemClickListener {

	/** The store's apps are the cloud apps (the apps tab's "cloud" type). */
	private static final String FAMILY = "cloud";
	/**
	 * Request code for the details screen; onActivityResult refreshes only when this code comes
	 * back together with RESULT_OK.
	 */
	private static final int REQUEST_DETAILS = 1;

	private AppApi api;
	private EditText searchEt;
	private LinearLayout categoryLl;
	/**
	 * Id of the selected category tab; null while the all-apps tab is selected, and passed as it
	 * is to getAppList.
	 */
	private String categoryId;
	/**
	 * Last searched text, trimmed; null until the first search, while a search of nothing stores
	 * an empty string rather than null.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = new AppApiImpl();
		setContentView(R.layout.view_app_store, R.string.app_store_title, R.id.app_store_list);
		searchEt = (EditText) findViewById(R.id.app_store_search);
		findViewById(R.id.app_store_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so a search of only spaces becomes an empty keyword; onRefresh then
				// reloads the list with the new keyword.
				keyword = searchEt.getText().toString().trim();
				onRefresh();
			}
		});
		categoryLl = (LinearLayout) findViewById(R.id.app_store_categories);
		listView.setOnItemClickListener(this);
		// The all-apps tab goes in first so it stays leftmost, and it starts selected because
		// categoryId is still null here.
		addCategory(getString(R.string.app_store_all), null);
		loadCategories();
	}

	private void loadCategories() {
		BaseTask<Void, AppCategoryResult> task = new BaseTask<Void, AppCategoryResult>() {
			@Override
			protected AppCategoryResult doInBackground(Void... params) {
				try {
					return api.getAppCategoryList(FAMILY);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AppCategoryResult>() {
			@Override
			public void onSucess(AppCategoryResult result) {
				// A refused result or a missing list leaves only the all-apps tab; onFailed below
				// ignores network errors in the same way.
				if (result.isSuccess() && result.getList() != null) {
					for (AppCategoryResult.Category category : result.getList()) {
						addCategory(category.getName(), category.getId());
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
			}
		});
		task.execute();
	}

	/** A category tab; a null id is the tab of all apps. */
	private void addCategory(String name, final String id) {
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_filter_tab, categoryLl, false);
		tab.setText(name);
		// A tab with an empty id is selected when categoryId is empty, and any other tab when its
		// id equals categoryId, e.g. id "7" with categoryId "7"; this keeps the selection right
		// for tabs added after a choice was made.
		tab.setSelected(StringUtils.isEmpty(id) ? StringUtils.isEmpty(categoryId) : id.equals(categoryId));
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselects every tab but the tapped one, so exactly one tab is selected at any
				// time.
				for (int i = 0; i < categoryLl.getChildCount(); i++) {
					categoryLl.getChildAt(i).setSelected(categoryLl.getChildAt(i) == v);
				}
				categoryId = id;
				onRefresh();
			}
		});
		categoryLl.addView(tab);
	}

	@Override
	protected BaseTask<?, ?> loadPage(final int page, final BaseTask.TaskListener<List<ClassApp>> listener) {
		BaseTask<Void, AppListResult> task = new BaseTask<Void, AppListResult>() {
			@Override
			protected AppListResult doInBackground(Void... params) {
				try {
					// keyword and categoryId are read when the background work runs, not when the
					// page was asked for.
					return api.getAppList(keyword, FAMILY, categoryId, page, PAGE_SIZE);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AppListResult>() {
			@Override
			public void onSucess(AppListResult result) {
				// A refused result shows the server's message and passes null on instead of a
				// list, while a successful result without a list passes an empty list.
				if (!result.isSuccess()) {
					FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					listener.onSucess(null);
					return;
				}
				List<ClassApp> list = result.getList();
				listener.onSucess(list != null ? list : new ArrayList<ClassApp>());
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listener.onFailed(e);
			}
		});
		task.execute();
		// The running task is returned to the caller of loadPage.
		return task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The app is taken from the adapter; a null item opens nothing.
		ClassApp app = (ClassApp) parent.getAdapter().getItem(position);
		if (app != null) {
			Intent intent = new Intent(this, AppDetailsActivity.class);
			intent.putExtra("app", app);
			startActivityForResult(intent, REQUEST_DETAILS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// an app was added or removed: its status changed
		if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	protected View getItemView(ClassApp app, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_app_store, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView name = (TextView) convertView.findViewById(R.id.app_name);
		TextView info = (TextView) convertView.findViewById(R.id.app_info);
		TextView status = (TextView) convertView.findViewById(R.id.app_status);
		AppContext.getInstance().getBitmapManager().displayAppIcon(icon, app.getImg());
		name.setText(app.getName());
		// A missing classify becomes an empty string, so a sized app with no classify shows only
		// two spaces and the formatted size.
		String classify = StringUtils.isEmpty(app.getContentClassify()) ? "" : app.getContentClassify();
		info.setText(app.getAppSize() > 0 ? classify + "  " + FileUtils.formatFileSize(app.getAppSize()) : classify);
		// appStatus "1" shows the app as added and "0" offers to add it; any other value, null
		// included, shows it as not authorized.
		if ("1".equals(app.getAppStatus())) {
			status.setText(R.string.app_store_added);
		} else if ("0".equals(app.getAppStatus())) {
			status.setText(R.string.app_op_add);
		} else {
			status.setText(R.string.app_op_not_auth);
		}
		return convertView;
	}
}
