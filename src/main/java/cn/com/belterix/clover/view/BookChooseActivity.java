/*
 * Shows a list of books from BookApiImpl, narrowed by three chained filters: grade, volume and
 * edition. Clicking a filter label shows that filter's options in a drop-down PopupListWindow,
 * fetched on a background task or reused from a cache, with an "all" entry put first. Picking an
 * option stores its code, resets the filters below it in the chain, and reloads the books. The
 * codes curGradeCode, curVolumnCode and curEditionCode are state shared by the popups and both
 * background tasks. Each task replaces a running one of its kind.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.BookApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BookBean;
import cn.com.belterix.clover.bean.BookFilterBean;
import cn.com.belterix.clover.bean.BookFilterListResult;
import cn.com.belterix.clover.bean.BookListResult;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.xiaona.BookDetailFragment;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.widget.RotateImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookChooseActivity extends BaseActivity implements View.OnClickListener{
	
	@Bind(R.id.header_back)
	RotateImageView headerBack;
	@Bind(R.id.header_title)
	TextView headerTitle;
	
	@Bind(R.id.ll_filter)
	View llFilter;
	@Bind(R.id.tv_filter_grade)
	TextView tvFilterGrade;
	@Bind(R.id.tv_filter_edition)
	TextView tvFilterEdition;
	@Bind(R.id.tv_filter_volumn)
	TextView tvFilterVolumn;
	@Bind(R.id.book_list) 
	ListView bookList;
	@Bind(R.id.empty_view)
	View emptyView;
	
	private Activity ctx;
	private Resources res;
	private LoadingDialog dialogLoading;
	/**
	 * Kept so that a new request can cancel a fetch of the same kind that is still running.
	 */
	private BaseTask<String, BookListResult> getBooksTask;
	private BaseTask<String, BookFilterListResult> getFilterTask;

	private BookApiImpl api = new BookApiImpl();
	private List<BookBean> items = new ArrayList<BookBean>();
	private BookAdapter adapter;
	/**
	 * One option cache per filter, each holding the "all" entry followed by the server's options;
	 * an empty cache means the list is fetched again, which happens after a filter higher in the
	 * chain changes.
	 */
	private List<BookFilterBean> cacheGradeFilterList = new ArrayList<BookFilterBean>();
	private List<BookFilterBean> cacheVolumnFilterList = new ArrayList<BookFilterBean>();
	private List<BookFilterBean> cacheEditionFilterList = new ArrayList<BookFilterBean>();
	/**
	 * An empty code means no filter at that level; these are the values sent with the book and
	 * filter requests.
	 */
	private String curGradeCode = "";
	private String curVolumnCode = "";
	private String curEditionCode = "";
	/**
	 * Set from the intent action in onCreate; decides whether a tapped book opens as a fragment or
	 * as an activity.
	 */
	private boolean isCourseCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_choose_layout);
		ctx = this;
		res = getResources();
		String action = getIntent().getAction();
		if("action_course_center".equals(action)) {
			this.isCourseCenter = true;
			headerTitle.setText(R.string.course_center);
		} else {
			headerTitle.setText(R.string.choose_book);
		}
		headerBack.setOnClickListener(this);
		dialogLoading = new LoadingDialog(this);
		tvFilterGrade.setOnClickListener(this);
		tvFilterEdition.setOnClickListener(this);
		tvFilterVolumn.setOnClickListener(this);
		
		adapter = new BookAdapter(items, ctx);
		bookList.setAdapter(adapter);
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(isCourseCenter) {
					BookDetailFragment detailF = new BookDetailFragment();
					Bundle bundle = new Bundle();
					// items is the same list the adapter shows, so position indexes the tapped
					// book; the cast requires BookBean to be Serializable.
					bundle.putSerializable("book", (Serializable) items.get(position));
					detailF.setArguments(bundle);
					// The fragment is pushed onto a stack; onKeyDown below gives it the first
					// chance at key events.
					UIhelper.addFragmentToStack(BookChooseActivity.this, detailF);
				} else {
					Intent intent = new Intent(ctx, BookDetailSimpleActivity.class);
					intent.putExtra("book", (Serializable) items.get(position));
					startActivity(intent);
				}
			}
		});
		// The first load runs with all three codes empty, so no filter is applied.
		getBooks();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_filter_grade:
				// The label stays selected while its popup is open; the popup's dismiss listener
				// clears it.
				v.setSelected(true);
				// Type numbers are shared by getFilter, showFilterWindow and the caches: 0 grade,
				// 1 volume, 2 edition.
				getFilter(0);
				break;
			case R.id.tv_filter_volumn:
				v.setSelected(true);
				getFilter(1);
				break;
			case R.id.tv_filter_edition :
				v.setSelected(true);
				getFilter(2);
				break;
			case R.id.header_back:
				this.finish();
				break;
		}
	}
	
	/**
	 * Opens the option popup for a filter type; a non-empty cache is shown directly. Otherwise the
	 * request sends a key plus only the codes of filters above this one. For example, type 1 sends
	 * "volumn", the current grade code, and empty volume and edition codes, so volumes are listed
	 * for the chosen grade.
	 */
	private void getFilter(final int type){
		BookFilterBean bookFilterAll = new BookFilterBean();
		String allFilterName = "";
		String key = "";
		String grade = curGradeCode;
		String volumn = curVolumnCode;
		String edition = curEditionCode;
		switch (type) {
			case 0:
				if(cacheGradeFilterList.size() > 0){
					showFilterWindow(type, cacheGradeFilterList);
					return;
				}
				key = "grade";
				allFilterName = res.getString(R.string.book_filter_all_grade);
				// Grade is first in the chain, so its options are requested with no codes at all.
				grade = "";
				volumn = "";
				edition = "";
				break;
			case 1:
				if(cacheVolumnFilterList.size() > 0){
					showFilterWindow(type, cacheVolumnFilterList);
					return;
				}
				key = "volumn";
				allFilterName = res.getString(R.string.book_filter_all_volumn);
				volumn = "";
				edition = "";
				break;
			case 2:
				if(cacheEditionFilterList.size() > 0){
					showFilterWindow(type, cacheEditionFilterList);
					return;
				}
				key = "edition";
				allFilterName = res.getString(R.string.book_filter_all_edition);
				edition = "";
				break;
		}
		// The "all" entry has an empty code, so choosing it clears that filter level.
		bookFilterAll.setSelect(true);
		bookFilterAll.setName(allFilterName);
		bookFilterAll.setCode("");
		final BookFilterBean all = bookFilterAll;
		showLoadingDialog();
		if(getFilterTask != null && getFilterTask.getStatus() == AsyncTask.Status.RUNNING) {
			getFilterTask.cancel(true);
		}
		getFilterTask = new BaseTask<String, BookFilterListResult>() {
			@Override
			protected BookFilterListResult doInBackground(String... value) {
				BookFilterListResult result = null;
				try {
					// Argument order matches the executeOnExecutor call below: key, grade, volumn,
					// edition.
					result = api.getFilterList(value[0], value[1], value[2], value[3]);
				} catch (Exception e) {
					// On failure the error goes out through publishProgress, wrapped in
					// AlbumConnectException, and the result stays null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getFilterTask.setTaskListener(new BaseTask.TaskListener<BookFilterListResult>() {
			
			@Override
			public void onSucess(BookFilterListResult result) {
				hideLoadingDialog();
				List<BookFilterBean> filterList	= new ArrayList<BookFilterBean>();
				// "all" goes first, so popup position 0 is always the clearing option.
				filterList.add(0, all);
				List<BookFilterBean> gradeList = result.getData();
				filterList.addAll(gradeList);
				switch (type) {
					case 0:
						cacheGradeFilterList.clear();
						// The cache takes the same bean objects that the popup shows, so select
						// flags changed in the popup carry over to later openings.
						cacheGradeFilterList.addAll(filterList);
						break;
					case 1:
						cacheVolumnFilterList.clear();
						cacheVolumnFilterList.addAll(filterList);
						break;
					case 2:
						cacheEditionFilterList.clear();
						cacheEditionFilterList.addAll(filterList);
						break;
					default:
						break;
				}
				showFilterWindow(type, filterList);
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key, grade, volumn, edition);
	}
	
	/**
	 * Builds the drop-down over filterList, drawing the selected entry in green with its check
	 * image. The window is dimmed to 0.6 alpha while the popup shows, and alpha goes back to 1 on
	 * dismiss.
	 */
	private void showFilterWindow(int type, final List<BookFilterBean> filterList) {
		final PopupListWindow filterWindow = new PopupListWindow(ctx);
		filterWindow.setAdapter(new QuickAdapter<BookFilterBean>(AppContext.getInstance(), R.layout.item_list_popup, filterList) {
			@Override
			protected void convert(BaseAdapterHelper helper, BookFilterBean item) {
				helper.setText(R.id.text, item.getName());
				if (item.isSelect()) {
					helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
					helper.setVisible(R.id.img, true);
				} else {
					helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
					helper.setVisible(R.id.img, false);
				}
			}
		});
		filterWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Copy of type for the anonymous listeners below.
		final int tag = type;
		filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterWindow.setWindowAlpha(1f);
				switch (tag) {
				case 0:
					tvFilterGrade.setSelected(false);
					break;
				case 1:
					tvFilterVolumn.setSelected(false);
					break;
				case 2:
					tvFilterEdition.setSelected(false);
					break;
			}
			}
		});
		filterWindow.setSelector(R.drawable.dialog_item_selector);
		filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				filterWindow.dismiss();
				// filterList shares its beans with the cache, so resetting and setting select here
				// changes what the next popup for this filter shows.
				BookFilterBean item = filterList.get(position);
				// Picking the entry that is already selected only closes the popup and triggers no
				// reload.
				if (!item.isSelect()) {
					for (BookFilterBean bean : filterList) {
						bean.setSelect(false);
					}
					item.setSelect(true);
					// Choosing a filter resets the filters that depend on it
					switch (tag) {
						case 0:
							tvFilterGrade.setText(item.getName());
							// Setting a grade clears volume and edition, and their caches, because
							// those lists depend on the grade; the books are asked for after the
							// clears, as the background task reads the codes when it runs.
							curGradeCode = item.getCode();
							tvFilterVolumn.setText(res.getText(R.string.book_filter_all_volumn));
							curVolumnCode = "";
							cacheVolumnFilterList.clear();
							tvFilterEdition.setText(res.getText(R.string.book_filter_all_edition));
							curEditionCode = "";
							cacheEditionFilterList.clear();
							getBooks();
							break;
						case 1:
							tvFilterVolumn.setText(item.getName());
							// A volume change resets only edition and keeps the grade; with grade
							// G and volume V chosen, books are requested with (G, V, "").
							curVolumnCode = item.getCode();
							tvFilterEdition.setText(res.getText(R.string.book_filter_all_edition));
							curEditionCode = "";
							cacheEditionFilterList.clear();
							getBooks();
							break;
						case 2:
							tvFilterEdition.setText(item.getName());
							// Edition is last in the chain, so nothing else is reset.
							curEditionCode = item.getCode();
							getBooks();
							break;
					}
				}
			}
		});
		filterWindow.setWindowAlpha(0.6f);
		filterWindow.showAsDropDown(llFilter);
	}
	
	/**
	 * Fetches books for the three current codes. When the result's total is above zero, items is
	 * replaced and the list shown; otherwise emptyView is shown and the hidden list keeps its
	 * previous books.
	 */
	private void getBooks(){
		showLoadingDialog();
		if(getBooksTask != null && getBooksTask.getStatus() == AsyncTask.Status.RUNNING) {
			getBooksTask.cancel(true);
		}
		getBooksTask = new BaseTask<String, BookListResult>() {
			@Override
			protected BookListResult doInBackground(String... value) {
				BookListResult result = null;
				try {
					// The codes are read from the fields when the task runs, not passed as
					// parameters, so they hold whatever the popup set before getBooks was called.
					result = api.getBookList(curGradeCode, curVolumnCode, curEditionCode);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getBooksTask.setTaskListener(new BaseTask.TaskListener<BookListResult>() {
			
			@Override
			public void onSucess(BookListResult result) {
				hideLoadingDialog();
				List<BookBean> list = result.getData();
				// The total reported by the result decides between list and empty view, not the
				// size of the returned list.
				if(result.getTotal() > 0) {
					emptyView.setVisibility(View.GONE);
					bookList.setVisibility(View.VISIBLE);
					items.clear();
					items.addAll(list);
					// items is the list the adapter was built with; it is passed again after being
					// refilled in place.
					adapter.setList(items);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					bookList.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void showLoadingDialog() {
		if(dialogLoading != null){
			dialogLoading.show();
		}
	}
	
	private void hideLoadingDialog() {
		if(dialogLoading != null){
			// hide keeps the dialog, so the next showLoadingDialog reuses the same instance.
			dialogLoading.hide();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go first to the fragment in fragment_container, such as a detail fragment
		// pushed in course-center mode, and stop there if it returns true; the cast requires that
		// fragment to be a BaseFragment.
		final BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_container);
		if (f != null && f.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
