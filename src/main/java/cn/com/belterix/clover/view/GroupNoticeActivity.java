/*
 * Shows a group's notices and lets managers publish new ones. A ListPageLoader pages through
 * forum/{uid}/{forumId}/notice/list, 15 at a time, into notices, and the inner NoticeAdapter draws
 * each row as a tweet row. The header button works in two steps: the first tap reveals the compose
 * box and the second tap calls publish. publish sends the title, text, fieldId and the attachments
 * gathered by PubBaseActivity (filepaths and the static Bimp/OnlineFile stores). On success it
 * resets the form and reloads the list.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.GroupNoticePubAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.GroupNoticePubModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.ListPageLoader;

import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.OnlineFile;
import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The notices of a group chat (extra key_forum_dto): the list, and for the group's creator and
 * managers a form to publish one (title, text, pictures and files).
 */
public class GroupNoticeActivity extends PubBaseActivity {

	/**
	 * Page size handed to the ListPageLoader.
	 */
	private static final int PAGE_LIMIT = 15;
	/** Member types that may publish: the creator and the managers. */
	private static final String FORUM_ROLE_CREATER = "2";
	private static final String FORUM_ROLE_ADMIN = "1";

	private ForumDTO forum;
	private long forumId;
	private IXListView listView;
	/**
	 * composeBox's visibility is the state that decides whether the header button opens the form
	 * or publishes it.
	 */
	private View emptyView, composeBox;
	private EditText etTitle, etWords;
	private TextView tvOperate;
	private GroupNoticePubAdapter attachAdapter;
	private GridView gvAttach;
	/**
	 * Filled by the ListPageLoader and read directly by NoticeAdapter; the loader and the adapter
	 * share this one list.
	 */
	private List<TweetItem> notices = new ArrayList<TweetItem>();
	private NoticeAdapter adapter;
	private HttpUtils httpUtils;
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_notice);
		app = AppContext.getInstance();
		httpUtils = TweetView.httpUtils();
		forum = getIntent().getParcelableExtra(Constants.KEY_FORUMDTO);
		// Without the group there is nothing to load, so the page closes and the rest of setup is
		// skipped.
		if (forum == null) {
			finish();
			return;
		}
		// Takes getId when it is non-zero, otherwise getForumId. For example, id 0 and forumId 42
		// give 42.
		forumId = forum.getId() != 0 ? forum.getId() : forum.getForumId();
		// These static attachment stores are shared with the other publish screens, so they are
		// cleared to keep earlier picks out of this form.
		Bimp.clearRecords();
		OnlineFile.clear();

		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.group_notice_title);
		tvOperate = headerView.getOperateTextView();
		// Only member types "2" and "1" see the write button; everyone else can only read.
		boolean manager = FORUM_ROLE_CREATER.equals(forum.getMemberType()) || FORUM_ROLE_ADMIN.equals(forum.getMemberType());
		tvOperate.setVisibility(manager ? View.VISIBLE : View.GONE);
		tvOperate.setText(R.string.group_notice_write);
		tvOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap only reveals the form and relabels the button; publish runs on a
				// later tap.
				if (composeBox.getVisibility() == View.VISIBLE) {
					publish();
				} else {
					composeBox.setVisibility(View.VISIBLE);
					tvOperate.setText(R.string.group_notice_pub);
				}
			}
		});

		composeBox = findViewById(R.id.ll_group_notice_compose);
		etTitle = (EditText) findViewById(R.id.et_group_notice_title);
		etWords = (EditText) findViewById(R.id.et_group_notice_words);
		gvAttach = (GridView) findViewById(R.id.gv_group_notice_attach);
		// The grid adapter is given the inherited filepaths list itself, so files added by the
		// base class show up after a notify without copying.
		attachAdapter = new GroupNoticePubAdapter(this, filepaths);
		gvAttach.setAdapter(attachAdapter);
		gvAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add cell, opens the picture and file choices; taps on
				// existing attachments are ignored here.
				if (position == attachAdapter.getCount() - 1) {
					showAttachOps(gvAttach, true, Constants.CAMERA_GROUP_NOTICE);
				}
			}
		});

		listView = (IXListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.emptyView);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		// The loader is not kept in a field. It is given the list view, the shared notices list
		// and the page size, and this subclass supplies the URL, the parsing and the after-load
		// hook.
		new ListPageLoader<TweetItem>(listView, notices, PAGE_LIMIT, true) {
			@Override
			protected String url() {
				return forumUrl("/notice/list");
			}

			@Override
			protected List<TweetItem> parse(String json) {
				return TweetView.parseTweets(json);
			}

			@Override
			protected void onLoaded() {
				// After every load, the empty view shows exactly when no notice came back.
				emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
		};
		// Starts the first page load through the list view.
		listView.startRefresh();
	}

	/**
	 * With user 7, group 42 and path "/notice/list", this gives the HTTP host followed by
	 * "services/lexin/forum/7/42/notice/list".
	 */
	private String forumUrl(String path) {
		return httpUtils.getHost() + "services/lexin/forum/" + app.getHost().getId() + "/" + forumId + path;
	}

	@Override
	protected void onPicturesAdded(int action) {
		attachAdapter.setAction(action);
		attachAdapter.update();
	}

	@Override
	protected void onFilesAdded() {
		attachAdapter.notifyDataSetChanged();
	}

	/** The form is kept while the page is open: back leaves without asking. */
	@Override
	protected boolean hasInput() {
		return false;
	}

	/** Posts the notice with its pictures and files (forum/{uid}/{forumId}/notice/publish). */
	@Override
	protected void publish() {
		// Both values are trimmed, and both are required. Pictures or files without a title and
		// text are not enough.
		final String title = etTitle.getText().toString().trim();
		final String words = etWords.getText().toString().trim();
		if (StringUtils.isEmpty(title) || StringUtils.isEmpty(words)) {
			FoxToast.showWarning(this, R.string.notice_pub_need_text, Toast.LENGTH_SHORT);
			return;
		}
		// The button stays disabled until the request succeeds or fails, which blocks a second
		// post of the same notice.
		tvOperate.setEnabled(false);
		BaseTask<Void, GroupNoticePubModel> task = new BaseTask<Void, GroupNoticePubModel>() {
			@Override
			protected GroupNoticePubModel doInBackground(Void... params) {
				Map<String, Object> form = new HashMap<String, Object>();
				form.put("title", title);
				form.put("words", words);
				// The group id travels in the URL and the field id in the form.
				form.put("fieldId", forum.getFieldId());
				LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
				LinkedList<String> names = new LinkedList<String>();
				// The attachment files and their names are collected from the base class's state
				// inside the background task.
				putAttachments(files, names);
				try {
					String json = httpUtils.httpPostForString(app, forumUrl("/notice/publish"), form, files, names);
					return new Gson().fromJson(json, GroupNoticePubModel.class);
				} catch (Exception e) {
					// Only the exception's message is kept for the failure.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<GroupNoticePubModel>() {
			@Override
			public void onSucess(GroupNoticePubModel result) {
				tvOperate.setEnabled(true);
				// On a server refusal the form keeps its content, so the user can retry.
				if (!result.isSuccess()) {
					FoxToast.showWarning(getApplicationContext(), R.string.group_notice_pub_failed, Toast.LENGTH_SHORT);
					return;
				}
				FoxToast.showToast(getApplicationContext(), R.string.group_notice_pub_success, Toast.LENGTH_SHORT);
				// Resets everything the form holds: texts, file paths and picture records. It then
				// refreshes the grid, closes the box, restores the button label and reloads the
				// list so the new notice appears.
				etTitle.setText("");
				etWords.setText("");
				filepaths.clear();
				Bimp.clearRecords();
				attachAdapter.notifyDataSetChanged();
				composeBox.setVisibility(View.GONE);
				tvOperate.setText(R.string.group_notice_write);
				listView.startRefresh();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				tvOperate.setEnabled(true);
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the thread pool, so the post is not queued behind other serially executed tasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class NoticeAdapter extends BaseAdapter {
		/**
		 * Handed to bindTweet so a bound row can ask for the list to be redrawn.
		 */
		private final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		};

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupNoticeActivity.this).inflate(R.layout.item_tweet, parent, false);
			}
			TweetView.bindTweet(GroupNoticeActivity.this, convertView, notices.get(position), refresh);
			// Notices reuse the tweet row layout, but its like, comment and liker views are
			// hidden.
			convertView.findViewById(R.id.tv_tweet_like).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_tweet_comments).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_tweet_likers).setVisibility(View.GONE);
			return convertView;
		}
	}
}
