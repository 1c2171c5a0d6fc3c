/*
 * Shows one textbook and builds a flat list of its units and lessons from the textbook service.
 * onCreateView fills the header and cover from the book argument, wires the list and starts
 * load(). When the background call returns, onSucess flattens each unit and its lessons into items
 * through add(), which gives every entry its level, a full display name and the path of its first
 * text. A tap marks one entry as selected and opens its text.
 */
package cn.com.belterix.xiaona;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookResSimpleListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.BookApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BookBean;
import cn.com.belterix.clover.bean.BookResResult;
import cn.com.belterix.clover.bean.BookUnitBean;
import cn.com.belterix.clover.bean.UnitDirectory;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseFragment;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A textbook (argument "book"): its cover, the learning progress, the notice of the book and its
 * units with their lessons; a unit or lesson with a text opens it in the web view.
 */
public class BookDetailFragment extends BaseFragment {

	private BookBean book;
	private TextView progressTv;
	private TextView hornTv;
	private BookResSimpleListAdapter adapter;
	/**
	 * Shared by the click listener and onSucess; the adapter is given this same list, so positions
	 * in the list view match indices here.
	 */
	private List<BookUnitBean> items = new ArrayList<BookUnitBean>();
	/**
	 * Kept so that onDestroyView can cancel a load that is still running.
	 */
	private BaseTask<Void, BookResResult> task;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; this first inflate through BaseLayoutInflater also binds the
		// fragment's fields.
		View view = inflater.inflate(R.layout.fragment_book_detail, null);
		book = (BookBean) getArguments().getSerializable("book");
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.book_detail);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
		((TextView) view.findViewById(R.id.books_book_name)).setText(book.getName());
		AppContext.getInstance().getBitmapManager().displayImage(book.getCoverUrl(),
				(ImageView) view.findViewById(R.id.books_book_image));
		progressTv = (TextView) view.findViewById(R.id.tv_des_info);
		hornTv = (TextView) view.findViewById(R.id.tv_content);
		adapter = new BookResSimpleListAdapter(getActivity());
		ListView list = (ListView) view.findViewById(R.id.unit_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position is used directly as an index, which holds because no header view is
				// added to this list.
				BookUnitBean item = items.get(position);
				for (BookUnitBean other : items) {
					// Entries are compared by identity, so exactly one ends up selected: tapping
					// the third entry clears the mark on all the others.
					other.setSelected(other == item);
				}
				// Handing the list back makes the adapter redraw the new selection.
				adapter.setList(items);
				// Only entries whose first text path was set in add() open a page; the others are
				// only marked.
				if (item.getFilePath() != null) {
					UIhelper.goToWebView(getActivity(), item.getFilePath(), item.getFullName(), false);
				}
			}
		});
		load();
		return view;
	}

	private void load() {
		task = new BaseTask<Void, BookResResult>() {
			@Override
			protected BookResResult doInBackground(Void... params) {
				try {
					return new BookApiImpl().getBookRes(book.getBookcode());
				} catch (AlbumConnectException e) {
					// The failure is published as progress, and the task then yields null.
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<BookResResult>() {
			@Override
			public void onSucess(BookResResult result) {
				// book_progress is formatted with the learned and the total course counts, in that
				// order.
				progressTv.setText(getString(R.string.book_progress, result.getLearnedCourse(), result.getTotalCourse()));
				hornTv.setText(result.getHornContent());
				hornTv.setVisibility(result.getHornContent().isEmpty() ? View.GONE : View.VISIBLE);
				// Cleared first so that a second load replaces the entries instead of appending to
				// them.
				items.clear();
				if (result.getUnitReturnList() != null) {
					for (BookUnitBean unit : result.getUnitReturnList()) {
						// The unit must be added before its lessons, because the lessons' names
						// use the full name that add() sets on it. For example, book "English"
						// with unit "Unit 1" and lesson "Lesson 2" gives "English - Unit 1"
						// followed by "English - Unit 1 - Lesson 2".
						add(unit, UnitDirectory.Unit1, book.getName());
						if (!CollectionUtils.isEmpty(unit.getCourses())) {
							for (BookUnitBean lesson : unit.getCourses()) {
								add(lesson, UnitDirectory.Unit2, unit.getFullName());
							}
						}
					}
				}
				adapter.setList(items);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// getActivity() is null once the fragment is detached, and the toast is skipped
				// then.
				if (getActivity() != null) {
					FoxToast.showException(getActivity(), R.string.ex_network_error, 0);
				}
			}
		});
		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// waiting behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Names an entry after its parent ("Book - Unit - Lesson") and takes its first text. */
	private void add(BookUnitBean entry, UnitDirectory level, String parentName) {
		entry.setUd(level);
		entry.setFullName(parentName + " - " + entry.getName());
		// Only the first text path is kept; an entry with no texts keeps a null file path and is
		// not opened on tap.
		if (!CollectionUtils.isEmpty(entry.getTxtDownPath())) {
			entry.setFilePath(entry.getTxtDownPath().get(0));
		}
		items.add(entry);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			// Cancelling with true may interrupt the running request, since the view its results
			// would fill is gone.
			task.cancel(true);
		}
	}
}
