/*
 * Runs a two-page screen: a list page with category tabs, column tabs and a paged announcement
 * list, and a detail page with content, attachments, read statistics and threaded comments.
 * Loading starts at loadClassify, whose first category drives selectClassify, which reloads the
 * columns and the first page. Tapping a row swaps to the detail page and starts three independent
 * requests. All network work goes through ApiTask and Listener. Because replies can arrive after
 * the user has moved on, each result handler compares the code or id it started with against the
 * current code or detailId and drops stale results.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AnnouncementApi;
import cn.com.belterix.clover.album.api.AnnouncementApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.AnnouncementClassify;
import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementCommentMessage;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.ClassifyWithNoread;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.exception.HttpException;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * School announcements (extra "isCloud": the district's rather than the school's). The categories
 * and their columns (with the unread count of each) filter the list, page by page. An
 * announcement shows its content, its attachments (downloaded and opened in the file gallery), how
 * many have read it, and its comments, which can be liked and replied to.
 */
public class AnnouncementMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		IXListViewRefreshListener, IXListViewLoadMore {

	/**
	 * Both the request size and the end-of-list test: a page shorter than this ends load-more.
	 */
	private static final int PAGE_SIZE = 15;

	private AnnouncementApi api;
	/**
	 * Passed to the category request only; the later requests use the codes it returns.
	 */
	private boolean isCloud;
	/**
	 * The selected category, null until the first one loads; a null columnId means the whole
	 * category.
	 */
	private String code;
	private String columnId;
	/**
	 * The 1-based page last requested; load-more advances it before loading, and a failed
	 * load-more steps it back.
	 */
	private int page = 1;
	private List<SchoolAnnouncement> announcements = new ArrayList<SchoolAnnouncement>();
	private ListAdapter adapter = new ListAdapter();

	private TextView titleTv;
	private LinearLayout classifyLl, columnLl, filesLl, commentsLl;
	private View listPage, detailPage;
	private IXListView listView;
	/** over the list, which stays visible so that it can still be pulled to refresh */
	private View emptyView;
	private TextView detailTitleTv, detailInfoTv, statisticsTv, contentTv;
	private EditText commentEt;

	/** the announcement shown, and the comment replied to (null: a new comment) */
	private String detailId;
	private AnnouncementCommentMessage replyTo;
	/**
	 * The list request in flight, kept so a newer refresh or load-more can cancel it.
	 */
	private BaseTask<Void, List<SchoolAnnouncement>> listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_announcement_main);
		isCloud = getIntent().getBooleanExtra("isCloud", false);
		api = new AnnouncementApiImpl();

		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(R.string.announcement_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		classifyLl = (LinearLayout) findViewById(R.id.announcement_classify);
		columnLl = (LinearLayout) findViewById(R.id.announcement_columns);
		listPage = findViewById(R.id.announcement_list_page);
		detailPage = findViewById(R.id.announcement_detail_page);
		listView = (IXListView) findViewById(R.id.announcement_list);
		emptyView = findViewById(R.id.empty_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The first page is requested by selectClassify after the categories load.
		listView.NotRefreshAtBegin();
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);

		detailTitleTv = (TextView) findViewById(R.id.announcement_detail_title);
		detailInfoTv = (TextView) findViewById(R.id.announcement_detail_info);
		statisticsTv = (TextView) findViewById(R.id.announcement_statistics);
		contentTv = (TextView) findViewById(R.id.announcement_content);
		filesLl = (LinearLayout) findViewById(R.id.announcement_files);
		commentsLl = (LinearLayout) findViewById(R.id.announcement_comments);
		commentEt = (EditText) findViewById(R.id.announcement_comment_input);
		findViewById(R.id.announcement_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		loadClassify();
	}

	/** A background call; its HttpException becomes the task's failure. */
	private abstract class ApiTask<T> extends BaseTask<Void, T> {
		@Override
		protected T doInBackground(Void... params) {
			try {
				return call();
			} catch (HttpException e) {
				publishProgress(new AlbumConnectException(e));
			}
			return null;
		}

		/**
		 * Runs on the background thread; each use first captures the values it needs in final
		 * locals, so later changes to the fields do not alter a request already started.
		 */
		abstract T call() throws HttpException;
	}

	/** A listener whose failure shows the network error. */
	private abstract class Listener<T> implements BaseTask.TaskListener<T> {
		@Override
		public void onFailed(AlbumConnectException e) {
			// Subclasses may override this and call super to still show the toast, as the list
			// listener does.
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}

	// ---------------------------------------------------------------- categories and columns

	private void loadClassify() {
		ApiTask<List<AnnouncementOneClassify>> task = new ApiTask<List<AnnouncementOneClassify>>() {
			@Override
			List<AnnouncementOneClassify> call() throws HttpException {
				return api.getAnnouncementClassify(isCloud);
			}
		};
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new Listener<List<AnnouncementOneClassify>>() {
			@Override
			public void onSucess(List<AnnouncementOneClassify> result) {
				// Rebuilt from scratch, so a second load does not duplicate tabs.
				classifyLl.removeAllViews();
				for (final AnnouncementOneClassify classify : result) {
					addTab(classifyLl, classify.getName(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectTab(classifyLl, v);
							selectClassify(classify.getCode());
						}
					});
				}
				// An empty category list leaves code null, so no columns or announcements are
				// requested.
				if (!result.isEmpty()) {
					selectTab(classifyLl, classifyLl.getChildAt(0));
					selectClassify(result.get(0).getCode());
				}
			}
		});
		task.execute();
	}

	private void selectClassify(String code) {
		this.code = code;
		// Resetting the column starts every category on its All tab.
		columnId = null;
		loadColumns();
		onRefresh();
	}

	/** The columns of the category, each with its unread count; the first tab is the whole category. */
	private void loadColumns() {
		// Captured so that a reply for a category the user has since left is dropped by the check
		// below.
		final String classifyCode = code;
		ApiTask<ClassifyWithNoread> task = new ApiTask<ClassifyWithNoread>() {
			@Override
			ClassifyWithNoread call() throws HttpException {
				return api.getAnnouncementColumn(classifyCode);
			}
		};
		task.setTaskListener(new Listener<ClassifyWithNoread>() {
			@Override
			public void onSucess(ClassifyWithNoread result) {
				if (!classifyCode.equals(code)) {
					return;
				}
				columnLl.removeAllViews();
				View all = addTab(columnLl, getString(R.string.announcement_all), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(columnLl, v);
						columnId = null;
						onRefresh();
					}
				});
				// After a reload, for example on return from an announcement, the tab matching the
				// kept columnId stays selected; All is selected when columnId is null.
				all.setSelected(columnId == null);
				if (result.getTreeNode() != null) {
					for (final AnnouncementClassify column : result.getTreeNode()) {
						String name = column.getName();
						// Unread counts come as strings keyed by column id; a missing map or entry
						// leaves the name plain.
						String unread = result.getNotReadMap() == null ? null : result.getNotReadMap().get(column.getId());
						// Only a non-empty count other than "0" is shown; for example, the name
						// and "3" are formatted by announcement_column_unread.
						if (!StringUtils.isEmpty(unread) && !"0".equals(unread)) {
							name = getString(R.string.announcement_column_unread, name, unread);
						}
						View tab = addTab(columnLl, name, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectTab(columnLl, v);
								columnId = column.getId();
								onRefresh();
							}
						});
						tab.setSelected(column.getId().equals(columnId));
					}
				}
			}
		});
		task.execute();
	}

	private View addTab(LinearLayout parent, String name, View.OnClickListener listener) {
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_filter_tab, parent, false);
		tab.setText(name);
		tab.setOnClickListener(listener);
		parent.addView(tab);
		return tab;
	}

	/**
	 * Marks exactly the given child selected and clears every other one in the row.
	 */
	private void selectTab(LinearLayout parent, View tab) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setSelected(parent.getChildAt(i) == tab);
		}
	}

	// ---------------------------------------------------------------- list

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, whose result replaces the list instead of adding to it.
		page = 1;
		loadAnnouncements();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadAnnouncements();
	}

	private void loadAnnouncements() {
		// The older list request is asked to cancel, so its page, possibly for a different filter,
		// is not merged into the new list.
		if (listTask != null) {
			listTask.cancel(true);
		}
		// Page, category and column are frozen here because the fields may change before the
		// background call runs.
		final int loadPage = page;
		final String classifyCode = code;
		final String column = columnId;
		listTask = new ApiTask<List<SchoolAnnouncement>>() {
			@Override
			List<SchoolAnnouncement> call() throws HttpException {
				List<SchoolAnnouncement> list = api.getSchoolAnnouncement(classifyCode, column,
						String.valueOf((loadPage - 1) * PAGE_SIZE), String.valueOf(PAGE_SIZE));
				// A null reply is treated as an empty page, which ends paging below.
				return list != null ? list : new ArrayList<SchoolAnnouncement>();
			}
		};
		listTask.setTaskListener(new Listener<List<SchoolAnnouncement>>() {
			@Override
			public void onSucess(List<SchoolAnnouncement> result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (loadPage == 1) {
					announcements.clear();
				}
				announcements.addAll(result);
				// A short page means no more data, so pull-to-load is switched off; a full page
				// switches it back on, for instance after a refresh.
				if (result.size() < PAGE_SIZE) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(AnnouncementMainActivity.this);
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(announcements.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listView.stopRefresh();
				listView.setLoadFailed();
				// Undoing the increment from onLoadMore makes the next load-more ask for the same
				// page again; page 1 has no increment to undo.
				if (loadPage > 1) {
					page--;
				}
				super.onFailed(e);
			}
		});
		listTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taken through the list's own adapter rather than from announcements, since the list
		// view's positions may count header rows; a null item is ignored.
		SchoolAnnouncement item = (SchoolAnnouncement) parent.getAdapter().getItem(position);
		if (item != null) {
			showDetail(item.getId());
		}
	}

	// ---------------------------------------------------------------- detail

	private void showDetail(final String id) {
		// Set before any request, so each handler below can tell whether this announcement is
		// still the one shown.
		detailId = id;
		// Clears any reply target and text left from the previous announcement.
		replyTo = null;
		commentEt.setText("");
		commentEt.setHint(R.string.announcement_comment_hint);
		// Old values are cleared so the previous announcement is not shown while the new one
		// loads.
		detailTitleTv.setText("");
		detailInfoTv.setText("");
		statisticsTv.setText("");
		contentTv.setText("");
		filesLl.removeAllViews();
		commentsLl.removeAllViews();
		listPage.setVisibility(View.GONE);
		detailPage.setVisibility(View.VISIBLE);

		ApiTask<AnnouncementDetail> task = new ApiTask<AnnouncementDetail>() {
			@Override
			AnnouncementDetail call() throws HttpException {
				return api.getAnnouncementDetail(id);
			}
		};
		task.setFeedListener(new DefaultFeedListener(detailPage));
		task.setTaskListener(new Listener<AnnouncementDetail>() {
			@Override
			public void onSucess(AnnouncementDetail result) {
				if (id.equals(detailId)) {
					showDetail(result);
				}
			}
		});
		task.execute();

		// Statistics and comments load independently of the detail, so any of the three may arrive
		// first.
		ApiTask<AnnouncementStatistics> statisticsTask = new ApiTask<AnnouncementStatistics>() {
			@Override
			AnnouncementStatistics call() throws HttpException {
				return api.getAnnouncementStatistics(id);
			}
		};
		statisticsTask.setTaskListener(new Listener<AnnouncementStatistics>() {
			@Override
			public void onSucess(AnnouncementStatistics result) {
				if (id.equals(detailId)) {
					statisticsTv.setText(getString(R.string.announcement_statistics, result.getReadNum(),
							result.getUnreadNum()));
				}
			}
		});
		statisticsTask.execute();
		loadComments();
	}

	private void showDetail(AnnouncementDetail detail) {
		detailTitleTv.setText(detail.getTitle());
		// With a username, the line reads the username, two spaces, then scrq; otherwise it shows
		// scrq alone.
		detailInfoTv.setText(StringUtils.isEmpty(detail.getUsername()) ? detail.getScrq()
				: detail.getUsername() + "  " + detail.getScrq());
		contentTv.setText(detail.getContent() == null ? "" : Html.fromHtml(detail.getContent()));
		final List<AnnouncementDetail.Attachment> files = detail.getFiles();
		// With no attachments, filesLl stays empty because showDetail(String) already cleared it.
		if (CollectionUtils.isEmpty(files)) {
			return;
		}
		// One shared array of all attachments is handed to the gallery, so it can move between
		// files; the captured index opens it on the tapped one.
		final GalleryParam[] params = new GalleryParam[files.size()];
		for (int i = 0; i < params.length; i++) {
			AnnouncementDetail.Attachment file = files.get(i);
			GalleryParam param = new GalleryParam();
			param.setId(file.getPath());
			// Every attachment is given type 3, and its download URL is built from its path, which
			// also serves as its id.
			param.setType(3);
			param.setName(file.getName());
			param.setSize(file.getSize());
			param.setUrl(api.buildFileDownloadUrl(file.getPath()));
			params[i] = param;

			TextView fileTv = (TextView) getLayoutInflater().inflate(R.layout.item_announcement_file, filesLl, false);
			fileTv.setText(file.getName());
			final int index = i;
			fileTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIhelper.showPicInGallery(AnnouncementMainActivity.this, GalleryType.fileType.getType(), index, params);
				}
			});
			filesLl.addView(fileTv);
		}
	}

	private void loadComments() {
		final String id = detailId;
		ApiTask<AnnouncementComment> task = new ApiTask<AnnouncementComment>() {
			@Override
			AnnouncementComment call() throws HttpException {
				return api.getAnnouncementComment(id);
			}
		};
		task.setTaskListener(new Listener<AnnouncementComment>() {
			@Override
			public void onSucess(AnnouncementComment result) {
				// Drops comments of an announcement that is no longer shown, for example after
				// going back, where detailId is null.
				if (!id.equals(detailId)) {
					return;
				}
				// The whole thread is rebuilt on each load, which is how likes and new replies
				// become visible.
				commentsLl.removeAllViews();
				if (result.getParent() != null) {
					for (AnnouncementCommentMessage comment : result.getParent()) {
						// Top-level comments start at depth 0; addComment then walks each reply
						// tree itself.
						addComment(comment, 0);
					}
				}
			}
		});
		task.execute();
	}

	/** A comment row, its replies below it, indented by their depth. */
	private void addComment(final AnnouncementCommentMessage comment, int depth) {
		View row = getLayoutInflater().inflate(R.layout.item_announcement_comment, commentsLl, false);
		// Each level adds 24 dp to the left padding, so a reply to a reply, at depth 2, is
		// indented 48 dp more than a top-level comment.
		row.setPadding(row.getPaddingLeft() + depth * UIhelper.dpToPx(24), row.getPaddingTop(),
				row.getPaddingRight(), row.getPaddingBottom());
		((TextView) row.findViewById(R.id.comment_user)).setText(comment.getUsername());
		((TextView) row.findViewById(R.id.comment_content)).setText(comment.getContent());
		((TextView) row.findViewById(R.id.comment_date)).setText(comment.getScrq());
		TextView supportTv = (TextView) row.findViewById(R.id.comment_support);
		supportTv.setText(getString(R.string.announcement_support, comment.getSupportNum()));
		supportTv.setSelected(comment.isSupportCheck());
		supportTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(comment);
			}
		});
		row.findViewById(R.id.comment_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one reply target is kept; tapping another reply replaces it, and
				// sendComment uses it as the parent.
				replyTo = comment;
				commentEt.setHint(getString(R.string.announcement_reply_hint, comment.getUsername()));
				commentEt.requestFocus();
			}
		});
		// The row is added before its replies, so each comment is followed by its whole reply tree
		// in depth-first order.
		commentsLl.addView(row);
		if (comment.getChildlist() != null) {
			for (AnnouncementCommentMessage child : comment.getChildlist()) {
				addComment(child, depth + 1);
			}
		}
	}

	private void praise(final AnnouncementCommentMessage comment) {
		ApiTask<String> task = new ApiTask<String>() {
			@Override
			String call() throws HttpException {
				return api.praiseAnnouncementComment(comment.getId());
			}
		};
		task.setTaskListener(new Listener<String>() {
			@Override
			public void onSucess(String result) {
				// The count and liked state are not changed locally; the reloaded thread shows the
				// server's values.
				loadComments();
			}
		});
		task.execute();
	}

	private void sendComment() {
		final String content = commentEt.getText().toString().trim();
		// Blank input, or no open announcement, sends nothing and shows no message.
		if (StringUtils.isEmpty(content) || detailId == null) {
			return;
		}
		final String id = detailId;
		// Read now, so a reply target changed while the request runs does not affect it.
		final String parentId = replyTo == null ? "" : replyTo.getId();
		ApiTask<String> task = new ApiTask<String>() {
			@Override
			String call() throws HttpException {
				return api.replyAnnouncementComment(id, parentId, content);
			}
		};
		task.setFeedListener(new DefaultFeedListener(detailPage));
		task.setTaskListener(new Listener<String>() {
			@Override
			public void onSucess(String result) {
				// Only a successful send clears the input and reply target, so the text is kept
				// for another try after a failure.
				replyTo = null;
				commentEt.setText("");
				commentEt.setHint(R.string.announcement_comment_hint);
				loadComments();
			}
		});
		task.execute();
	}

	// ---------------------------------------------------------------- back

	/** From an announcement back to the list, whose unread counts it changed. */
	private void back() {
		if (detailPage.getVisibility() == View.VISIBLE) {
			// Clearing detailId makes the pending detail, statistics and comment handlers drop
			// their results.
			detailId = null;
			detailPage.setVisibility(View.GONE);
			listPage.setVisibility(View.VISIBLE);
			if (code != null) {
				// Columns are reloaded for their unread counts; the announcement list itself is
				// not refreshed.
				loadColumns();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Back is always consumed here, so it goes through back() instead of the default
			// finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return announcements.size();
		}

		@Override
		public Object getItem(int position) {
			return announcements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_title_subtitle, parent, false);
			}
			SchoolAnnouncement item = announcements.get(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
			TextView info = (TextView) convertView.findViewById(R.id.item_subtitle);
			// Set visible on every bind rather than relying on the layout default.
			info.setVisibility(View.VISIBLE);
			info.setText(StringUtils.isEmpty(item.getUsername()) ? item.getScrq()
					: item.getUsername() + "  " + item.getScrq());
			return convertView;
		}
	}
}
