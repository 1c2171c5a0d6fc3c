/*
 * Shows one feed note as a fixed list header, with its comments as the rows below it. The header
 * and the rows both read the same TweetItem, so they stay in step. The note is resolved in
 * onCreate; when it is not available locally it is fetched first, because loading comments needs
 * its id and its comment list. Writing uses the app-wide send listener: writeComment records
 * replyTo and opens ViewSoftInput, which returns the text through onSend. MsgObservable
 * notifications redraw the note on the main thread.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.PubCommentTask;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.ListPageLoader;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A class-feed note with its comments. The note is the item at key_tweet_index of the cached
 * feed, the item in key_tweet_entry, or the one that key_tweet_id (and key_tweet_module) names,
 * then fetched from the server. The comments come page by page from the server; a comment or a
 * reply to one (tap it) is typed in ViewSoftInput and published by PubCommentTask.
 */
public class TweetCommentView extends BaseActivity implements OnSendMessageListener, Observer {

	/**
	 * Null until it is resolved from an extra or from the server; every path that reads it either
	 * checks for null or runs only after it is set.
	 */
	private TweetItem item;
	private IXListView listView;
	private View tweetRow;
	private CommentAdapter adapter;
	/**
	 * Set by writeComment and cleared by onSend; null means a top-level comment rather than a
	 * reply.
	 */
	private TweetCommentItem replyTo;
	private AppContext app;
	/**
	 * Observer callbacks arrive on whatever thread notified, so view updates are posted through
	 * this main-looper handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Passed to TweetView.bindTweet; running it rebinds the header and refreshes the comment rows
	 * through showTweet.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			showTweet();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_comment);
		app = AppContext.getInstance();
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tweet_detail_title);

		listView = (IXListView) findViewById(R.id.listview);
		// The list is given as parent only for layout params; attaching is left to addHeaderView.
		tweetRow = LayoutInflater.from(this).inflate(R.layout.item_tweet, listView, false);
		// The header is not selectable, and on older platform versions it must be added before
		// setAdapter.
		listView.addHeaderView(tweetRow, null, false);
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count every header row, so they are shifted to a comment index;
				// with one header, position 3 is comment 2. The bounds check drops taps on headers
				// and footers.
				int index = position - listView.getHeaderViewsCount();
				if (item != null && index >= 0 && index < item.getTweetCommentItems().size()) {
					writeComment(item.getTweetCommentItems().get(index));
				}
			}
		});
		findViewById(R.id.tv_tweet_write_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				writeComment(null);
			}
		});

		Intent intent = getIntent();
		// -1 marks a missing index; an index outside the cached feed also falls through to the
		// next source.
		int index = intent.getIntExtra("key_tweet_index", -1);
		if (index >= 0 && index < app.getTweetItems().size()) {
			item = app.getTweetItems().get(index);
		} else if (intent.getSerializableExtra("key_tweet_entry") instanceof TweetItem) {
			item = (TweetItem) intent.getSerializableExtra("key_tweet_entry");
		}
		app.setOnSendMessageListener(this);
		MsgObservable.getInstance().addObserver(this);
		if (item != null) {
			showTweet();
			loadComments();
		} else {
			// With neither a cached nor a passed note, only the id is left, and the module may be
			// absent.
			loadTweet(intent.getStringExtra("key_tweet_id"), intent.getStringExtra("key_tweet_module"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Other screens take the single send listener while this one is hidden.
		app.setOnSendMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		// The send listener and the observer are released so the app-wide objects no longer hold
		// this activity.
		app.setOnSendMessageListener(null);
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	private void showTweet() {
		// Rebinds the header and makes the adapter re-read the comment list of item, so both
		// reflect its current state.
		TweetView.bindTweet(this, tweetRow, item, refresh);
		adapter.notifyDataSetChanged();
	}

	private void loadTweet(final String id, final String module) {
		BaseTask<Void, TweetItem> task = new BaseTask<Void, TweetItem>() {
			@Override
			protected TweetItem doInBackground(Void... params) {
				try {
					Map<String, Object> query = new HashMap<String, Object>();
					// The module parameter is added only when it was given.
					if (!StringUtils.isEmpty(module)) {
						query.put("module", module);
					}
					// For id 42 the path passed to feedUrl is "/42/detail", with any module query
					// added by formatUrl.
					String url = HttpUtils.formatUrl(TweetView.feedUrl("/" + id + "/detail"), query);
					Tweet tweet = TweetView.gson().fromJson(TweetView.httpUtils().httpGetForString(app, url), Tweet.class);
					return tweet == null ? null : TweetView.toItem(tweet);
				} catch (Exception e) {
					// Any failure, including a parse error, is wrapped as AlbumConnectException.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<TweetItem>() {
			@Override
			public void onSucess(TweetItem result) {
				item = result;
				showTweet();
				loadComments();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				// Without the note there is nothing to show, so the screen closes after the toast.
				FoxToast.showException(getApplicationContext(), R.string.tweet_not_found, Toast.LENGTH_SHORT);
				finish();
			}
		});
		// The thread-pool executor keeps this fetch from waiting behind other AsyncTasks on the
		// default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The note's comments (feed/{uid}/{id}/comments), page by page from the first. */
	private void loadComments() {
		// The loader fills the comment list of item, which is the same list the adapter reads;
		// onRefresh starts from the first page.
		new ListPageLoader<TweetCommentItem>(listView, item.getTweetCommentItems(),
				Constants.TWEET_COMMENT_NUMBER_PER_PAGE, false) {
			@Override
			protected String url() {
				return TweetView.feedUrl("/" + item.getId() + "/comments");
			}

			@Override
			protected List<TweetCommentItem> parse(String json) {
				List<TweetCommentItem> list = TweetView.gson().fromJson(json, new TypeToken<List<TweetCommentItem>>() {
				}.getType());
				// An empty or null body becomes an empty page instead of null.
				return list == null ? new ArrayList<TweetCommentItem>() : list;
			}

			@Override
			protected void onLoaded() {
				adapter.notifyDataSetChanged();
			}
		}.onRefresh();
	}

	/** Opens the input for a comment, or for a reply to parent. */
	private void writeComment(TweetCommentItem parent) {
		if (item == null) {
			return;
		}
		replyTo = parent;
		Intent intent = new Intent(this, ViewSoftInput.class);
		intent.putExtra("id", 0);
		intent.putExtra("sendType", 1);
		intent.putExtra("isPublishButton", true);
		startActivity(intent);
	}

	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		// Ignored unless sendFlag is exactly Boolean.TRUE, the text is non-empty and a note is
		// loaded.
		if (!Boolean.TRUE.equals(datas.get("sendFlag")) || StringUtils.isEmpty(words) || item == null) {
			return;
		}
		PubCommentTask task = new PubCommentTask();
		task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					FoxToast.showToast(getApplicationContext(), R.string.tweet_comment_sent, Toast.LENGTH_SHORT);
					// Only a true result redraws and confirms; false gives no feedback.
					showTweet();
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// replyTo may be null, in which case the comment is sent as top-level.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, words, item, replyTo);
		// Cleared right away, so the next send is a top-level comment unless another row is tapped
		// first.
		replyTo = null;
	}

	/** A new comment or like on a note (message 2 / 4): the cache has it, the page shows it. */
	@Override
	public void update(Observable observable, Object data) {
		// The note may still be loading when a message arrives, so the null check is made inside
		// the posted runnable, where it runs on the main thread.
		if (data instanceof Message && (((Message) data).what == 2 || ((Message) data).what == 4)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (item != null) {
						showTweet();
					}
				}
			});
		}
	}

	private class CommentAdapter extends BaseAdapter {
		private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();

		@Override
		public int getCount() {
			// The list stays empty until the note is resolved.
			return item == null ? 0 : item.getTweetCommentItems().size();
		}

		@Override
		public Object getItem(int position) {
			// Called only for positions below getCount, which means item is set by then.
			return item.getTweetCommentItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TweetCommentView.this).inflate(R.layout.item_tweet_comment, parent, false);
			}
			TweetCommentItem comment = item.getTweetCommentItems().get(position);
			// A reply is prefixed with the replied-to name through the format string; a plain
			// comment shows only its content.
			String text = StringUtils.isEmpty(comment.getReplyName()) ? comment.getContent()
					: getString(R.string.item_tweet_comment_reply_content, comment.getReplyName(), comment.getContent());
			imageSpanUtils.setImgTextView((TextView) convertView.findViewById(R.id.tv_tweet_comment_content),
					comment.getPublisherName() + ": " + text);
			((TextView) convertView.findViewById(R.id.tv_tweet_comment_time)).setText(
					comment.getCreateDate() == null ? "" : DateUtils.formatDate(comment.getCreateDate(), "yyyy-MM-dd HH:mm"));
			return convertView;
		}
	}
}
