/*
 * Builds a feed screen whose rows are three lists laid end to end: notes being sent, notes that
 * failed, then the app-wide tweet items, so every row position is mapped by subtracting the local
 * count sending.size() + failed.size(). Three observables report into update, which reposts each
 * event through a main-looper Handler so onUpdate changes the lists and redraws only on the UI
 * thread. The static helpers (feedUrl, parseTweets, toItem, praise, bindTweet) are package-visible
 * and hold no fragment state, so other feed pages can build URLs, parse items and fill item_tweet
 * rows the same way. Observers are added in onCreateView and removed in onDestroyView.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.UpdatePicTweetManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.CommentExtra;
import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.PraiseExtra;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.utils.upload.UploadJob;
import cn.com.belterix.clover.utils.upload.UploadTweetDb;
import cn.com.belterix.clover.utils.upload.UploadTweetTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.ListPageLoader;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The class feed: notes waiting to be sent or failed (tap to send again) on top, then the feed
 * (AppContext's tweet items, kept in the cache file). Pull loads the newest page from the server
 * (feed/{uid}/list), the bottom the next page. A row opens the note with its comments; its
 * buttons like the note and list who liked it. The list follows the upload queue, the picture
 * refresher and the comment / like messages.
 */
public class TweetView extends BaseFragment implements Observer {

	/** The server writes dates of feed items and comments in this form. */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Read only in onCreateView, so it must be set before the view is built; setting it later has
	 * no effect until the view is created again.
	 */
	private boolean forceRefresh;
	private IXListView listView;
	private View emptyView;
	private TweetAdapter adapter;
	/**
	 * Holds the cached feed list, which the detail page also changes; the adapter reads it
	 * directly on every draw, so changes show after notifyDataSetChanged.
	 */
	private AppContext app = AppContext.getInstance();
	/** Notes queued and not sent yet, and the ones whose sending failed (kept in the database). */
	private List<Tweet> sending = new ArrayList<Tweet>();
	/**
	 * Refilled from UploadTweetDb by loadFailed, when the view is built and whenever an upload
	 * reports ERRED.
	 */
	private List<Tweet> failed = new ArrayList<Tweet>();
	/**
	 * Bound to the main looper so observer callbacks, whatever thread notifies them, touch the
	 * lists and views only on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** Set before the page is shown: true loads the feed from the server at once. */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tweet, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.tweet_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				// Back in the header pops this fragment off the host's back stack.
				getFragmentManager().popBackStack();
				return true;
			}
		});
		header.getRivPlus().setVisibility(View.VISIBLE);
		header.getRivPlus().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plus button opens the note editor with the publish menu id.
				Intent intent = new Intent(getActivity(), NotePubView.class);
				intent.putExtra(Constants.KEY_MAIN_MENU_ID, Constants.ID_PUBLISH_EASSY);
				startActivity(intent);
			}
		});
		listView = (IXListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.empty_view);
		adapter = new TweetAdapter();
		listView.setAdapter(adapter);
		// The loader fills app.getTweetItems() itself, the same list the adapter reads after the
		// local notes, in pages of TWEET_RECORD_NUMBER_PER_PAGE items.
		new ListPageLoader<TweetItem>(listView, app.getTweetItems(), Constants.TWEET_RECORD_NUMBER_PER_PAGE, true) {
			@Override
			protected String url() {
				// With a host H and a host id of 7, this yields H + "services/lexin/feed/7/list".
				return feedUrl("/list");
			}

			@Override
			protected List<TweetItem> parse(String json) {
				return parseTweets(json);
			}

			@Override
			protected void onLoaded() {
				// The grown list is written to the cache file before the redraw, so the next start
				// shows the loaded pages without a request.
				app.flushTweetCache();
				adapter.notifyDataSetChanged();
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions count the XListView header rows, which are subtracted so 0 is the
				// first local note; a tap on a header gives a negative index that onRowClick
				// rejects.
				onRowClick(position - listView.getHeaderViewsCount());
			}
		});
		// Failed notes are read from the database before the first draw so they appear above the
		// feed at once.
		loadFailed();
		app.getUploadManager().addObserver(this);
		UpdatePicTweetManager.getInstance().addObserver(this);
		MsgObservable.getInstance().addObserver(this);
		// With no cached items, or when forced, the list starts a pull refresh; otherwise the
		// cached items are drawn at once.
		if (forceRefresh || app.getTweetItems().isEmpty()) {
			listView.startRefresh();
		} else {
			adapter.notifyDataSetChanged();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Matches the registrations in onCreateView; without it the singletons would keep calling
		// into a fragment whose views are gone.
		app.getUploadManager().deleteObserver(this);
		UpdatePicTweetManager.getInstance().deleteObserver(this);
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Comments and likes made on the detail page changed the cached items.
		adapter.notifyDataSetChanged();
	}

	private void loadFailed() {
		List<Tweet> list = new UploadTweetDb(app).getUploadFailedDatas();
		failed.clear();
		// A null result from the database leaves the list empty rather than null.
		if (list != null) {
			failed.addAll(list);
		}
	}

	private void onRowClick(int position) {
		// Example: 1 sending and 2 failed notes give local = 3; position 0 is the sending note,
		// positions 1 and 2 are failed notes, and position 3 opens feed item 0.
		int local = sending.size() + failed.size();
		if (position < 0 || position >= local + app.getTweetItems().size()) {
			return;
		}
		// A note still being sent has no server copy to open, so its tap does nothing.
		if (position < sending.size()) {
			return;
		}
		if (position < local) {
			// A failed note is sent again.
			Tweet tweet = failed.remove(position - sending.size());
			// The note leaves the failed list at once; the upload manager's RUNNING event then
			// puts it into sending.
			publish(tweet);
			adapter.notifyDataSetChanged();
			return;
		}
		// index is the position in app.getTweetItems(), and the detail page receives it along with
		// the item.
		int index = position - local;
		UIUtils.toTweetDetailView(index, app.getTweetItems().get(index), ViewType.MAIN, getActivity());
	}

	/** Queues the note on the app's upload manager and sends it in the background. */
	static void publish(Tweet tweet) {
		UploadJob<Tweet> job = new UploadJob<Tweet>(0, tweet);
		// The job reaches the executor only when queueUploadJob returns true; otherwise nothing is
		// sent.
		if (AppContext.getInstance().getUploadManager().getUploadJobProvider().queueUploadJob(job)) {
			// one after another, in the order queued
			AsyncTask.SERIAL_EXECUTOR.execute(new UploadTweetTask(job));
		}
	}

	/** Upload states, refreshed pictures and comment / like messages; applied on the main thread. */
	@Override
	public void update(Observable observable, final Object data) {
		// Posting keeps every change to sending, failed and the adapter on the main thread, in the
		// order the events arrive.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onUpdate(data);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void onUpdate(Object data) {
		if (data instanceof Pair) {
			// Pairs come from the upload manager: a note and its new OperatingStatus.
			Pair<Tweet, OperatingStatus> pair = (Pair<Tweet, OperatingStatus>) data;
			Tweet tweet = pair.first;
			if (pair.second == OperatingStatus.RUNNING) {
				// contains keeps a repeated RUNNING event from adding a second row; new notes go
				// to the top.
				if (!sending.contains(tweet)) {
					sending.add(0, tweet);
				}
			} else if (pair.second == OperatingStatus.FINISHED) {
				sending.remove(tweet);
				// The note is deleted from the failed-note store in case it was kept there after
				// an earlier failure.
				try {
					new UploadTweetDb(app).removeFromLibrary(tweet);
				} catch (DbException e) {
					// a note sent at the first try was never stored
				}
				TweetItem item = new TweetItem(tweet);
				// An empty like list lets bindTweet and praise use it without null checks.
				if (item.getLikeUsers() == null) {
					item.setLikeUsers(new ArrayList<LikeUser>());
				}
				// Notes of type "notice" leave the sending list but are not added to this feed.
				if (!"notice".equals(tweet.getType())) {
					app.getTweetItems().add(0, item);
					app.flushTweetCache();
				}
			} else if (pair.second == OperatingStatus.ERRED) {
				sending.remove(tweet);
				// Failed notes are reread from the database rather than added here, so the list
				// shows what is stored.
				loadFailed();
			}
		} else if (data instanceof Message) {
			Message msg = (Message) data;
			// what 2 carries a comment as a JSON String and what 4 an XmppMsg whose extras hold a
			// like as JSON; both update the cached items through TweetModel.
			if (msg.what == 2 && msg.obj instanceof String) {
				new TweetModel().refreshOCommentCache(new Gson().fromJson((String) msg.obj, CommentExtra.class), null);
			} else if (msg.what == 4 && msg.obj instanceof XmppMsg) {
				String extras = ((XmppMsg) msg.obj).getExtras();
				if (extras != null) {
					new TweetModel().refreshOPraiseCache(new Gson().fromJson(extras, PraiseExtra.class));
				}
			} else {
				// Other messages return without a redraw; any object that is neither a Pair nor a
				// Message falls through to the redraw below.
				return;
			}
		}
		// The adapter is only set in onCreateView, so this skips the redraw when it does not exist
		// yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// ------------------------------------------------------------------ shared by the feed pages

	public static HttpUtils httpUtils() {
		// Looks up the shared HttpUtils bean on every call; its host prefixes all feed and media
		// URLs.
		return (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/** host + "services/lexin/feed/{uid}" + path. */
	static String feedUrl(String path) {
		return httpUtils().getHost() + "services/lexin/feed/" + AppContext.getInstance().getHost().getId() + path;
	}

	/** A JSON array of feed items (or notices) as TweetItems. */
	public static List<TweetItem> parseTweets(String json) {
		// The TypeToken keeps the List<Tweet> element type, so Gson builds Tweets with dates read
		// in DATE_FORMAT; a JSON null yields an empty list.
		List<Tweet> tweets = gson().fromJson(json, new TypeToken<List<Tweet>>() {
		}.getType());
		List<TweetItem> items = new ArrayList<TweetItem>();
		if (tweets != null) {
			for (Tweet tweet : tweets) {
				items.add(toItem(tweet));
			}
		}
		return items;
	}

	public static Gson gson() {
		// A new Gson is built on each call, so dates in the server's form parse into Date.
		return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
	}

	static TweetItem toItem(Tweet tweet) {
		TweetItem item = new TweetItem(tweet);
		if (item.getLikeUsers() == null) {
			item.setLikeUsers(new ArrayList<LikeUser>());
		}
		FoxAudio voice = item.getVoice();
		// Only a clip without a URL is completed: obj takes the id, the URL is built from the host
		// and the clip, and the file name defaults to the id plus its suffix, or "amr" when none
		// is given; id 42 without a suffix becomes "42.amr" under buildFilePath().
		if (voice != null && StringUtils.isEmpty(voice.getUrl())) {
			// The clip is fetched by its id.
			voice.obj = voice.getId();
			voice.setUrl(Constants.buildAudioUrl(httpUtils().getHost(), voice));
			if (StringUtils.isEmpty(voice.getFileName())) {
				voice.setFileName(voice.getId() + "." + (StringUtils.isEmpty(voice.getSuffix()) ? "amr" : voice.getSuffix()));
			}
			voice.setUri(Constants.buildFilePath() + voice.getFileName());
		}
		return item;
	}

	/**
	 * Likes the item, or takes the like back (feed/{uid}/{id}/praise), then updates the cached
	 * feed and calls done on the main thread.
	 */
	static void praise(final Activity activity, final TweetItem item, final Runnable done) {
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					// The same URL serves a like and an unlike; on success the client flips
					// isLove.
					String json = httpUtils().httpGetForString(activity, feedUrl("/" + item.getId() + "/praise"));
					return new Gson().fromJson(json, MsgResult.class);
				} catch (Exception e) {
					// A failure is passed to publishProgress as an AlbumConnectException, and null
					// is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				// A reply with success false shows the server's message and leaves the item
				// unchanged.
				if (!result.isSuccess()) {
					FoxToast.showWarning(activity, result.getMsg(), Toast.LENGTH_SHORT);
					return;
				}
				AppContext app = AppContext.getInstance();
				boolean love = !item.isLove();
				item.setLove(love);
				// Example: with 5 likes and not yet liked, love becomes true and the count 6; a
				// second tap brings it back to 5.
				item.setPraiseCount(item.getPraiseCount() + (love ? 1 : -1));
				// The host is added at the front or removed again; contains and remove go by
				// LikeUser equality, so the host is listed at most once.
				LikeUser me = new LikeUser(app.getHost().getId(), app.getHost().getName(), app.getHost().getRole());
				if (love) {
					if (!item.getLikeUsers().contains(me)) {
						item.getLikeUsers().add(0, me);
					}
				} else {
					item.getLikeUsers().remove(me);
				}
				// The changed item is saved to the cache before done redraws the list.
				app.frushPraiseCache(item);
				done.run();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(activity, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on THREAD_POOL_EXECUTOR, apart from the SERIAL_EXECUTOR the uploads use, so a like
		// does not wait behind a queued upload.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Fills a row of layout item_tweet with the item; like calls done after a like changed. */
	static void bindTweet(final Activity activity, View row, final TweetItem item, final Runnable done) {
		AppContext app = AppContext.getInstance();
		String host = httpUtils().getHost();
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_tweet_avatar);
		// The avatar URL is built from the host and the owner's uid.
		app.getBitmapManager().displayAvatarImage(Constants.buildAvatarUrl(host, item.getUid()), avatar);
		((TextView) row.findViewById(R.id.tv_tweet_name)).setText(item.getOwenerName());
		((TextView) row.findViewById(R.id.tv_tweet_time)).setText(
				item.getCreateDate() == null ? "" : DateUtils.formatDate(item.getCreateDate(), "yyyy-MM-dd HH:mm"));
		TextView title = (TextView) row.findViewById(R.id.tv_tweet_title);
		// An empty title or text hides its view, so rows without them take no space.
		title.setVisibility(StringUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
		title.setText(item.getTitle());
		TextView words = (TextView) row.findViewById(R.id.tv_tweet_words);
		words.setVisibility(StringUtils.isEmpty(item.getWords()) ? View.GONE : View.VISIBLE);
		// The text is set through ImageSpanUtils.setImgTextView, with null passed as an empty
		// string.
		new ImageSpanUtils().setImgTextView(words, item.getWords() == null ? "" : item.getWords());
		ImageView emotion = (ImageView) row.findViewById(R.id.iv_tweet_emotion);
		int emotionId = item.getEmotionId();
		// Only ids from NOTE_EMOTION_BASE_ID up to the base plus the number of EMOTIONS_NORMAL
		// pick an icon: with base B, id B+2 shows EMOTIONS_NORMAL[2]; any other id hides it.
		if (emotionId >= Constants.NOTE_EMOTION_BASE_ID && emotionId < Constants.NOTE_EMOTION_BASE_ID + EmotionUtils.EMOTIONS_NORMAL.length) {
			emotion.setVisibility(View.VISIBLE);
			emotion.setImageResource(EmotionUtils.EMOTIONS_NORMAL[emotionId - Constants.NOTE_EMOTION_BASE_ID]);
		} else {
			emotion.setVisibility(View.GONE);
		}
		LinearLayout pictures = (LinearLayout) row.findViewById(R.id.ll_tweet_pictures);
		final List<FoxBitmap> list = item.getPictures();
		pictures.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
		// The layout has a fixed number of image slots; the first list.size() slots show
		// thumbnails and the rest are hidden, so a row shows no more pictures than it has slots,
		// while the gallery gets the whole list.
		for (int i = 0; i < pictures.getChildCount(); i++) {
			ImageView image = (ImageView) pictures.getChildAt(i);
			if (list != null && i < list.size()) {
				// The slot index is captured so the gallery opens at the tapped picture.
				final int index = i;
				image.setVisibility(View.VISIBLE);
				app.getBitmapManager().displayImage(Constants.buildThumbPictureUrl(host, list.get(i)), image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.showPicInGallery(activity, GalleryType.tweetImages.getType(), index, list);
					}
				});
			} else {
				image.setVisibility(View.GONE);
			}
		}
		TweetPlayView voice = (TweetPlayView) row.findViewById(R.id.tweet_voice);
		if (item.getVoice() != null) {
			voice.setVisibility(View.VISIBLE);
			// Feed rows only play the clip; the delete action is hidden.
			voice.setDeleteActionVis(false);
			voice.bindListener(item);
		} else {
			voice.setVisibility(View.GONE);
		}
		TextView like = (TextView) row.findViewById(R.id.tv_tweet_like);
		like.setVisibility(View.VISIBLE);
		// The label shows the like count, in a different string when the host has liked the item.
		like.setText(activity.getString(item.isLove() ? R.string.tweet_liked : R.string.tweet_like, item.getPraiseCount()));
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(activity, item, done);
			}
		});
		TextView comments = (TextView) row.findViewById(R.id.tv_tweet_comments);
		comments.setVisibility(View.VISIBLE);
		comments.setText(activity.getString(R.string.tweet_comment_count, item.getCommentsCount()));
		TextView likers = (TextView) row.findViewById(R.id.tv_tweet_likers);
		// The likers line appears only when someone has liked the item; its tap opens the full
		// list with the count, module and id.
		if (item.getLikeUsers() != null && !item.getLikeUsers().isEmpty()) {
			likers.setVisibility(View.VISIBLE);
			likers.setText(app.getPraiseString(item));
			likers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LikeUserView.class);
					intent.putExtra("likeCount", item.getPraiseCount());
					intent.putExtra("module", item.getModule());
					intent.putExtra("moduleId", item.getId());
					activity.startActivity(intent);
				}
			});
		} else {
			likers.setVisibility(View.GONE);
		}
		// Server items never show the state label; every view is set on each bind because rows are
		// recycled between local and server items, and bindLocal turns the label back on.
		row.findViewById(R.id.tv_tweet_state).setVisibility(View.GONE);
	}

	private class TweetAdapter extends BaseAdapter {

		/**
		 * Passed to bindTweet as done, so a changed like redraws the whole list.
		 */
		private final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		};

		@Override
		public int getCount() {
			// The empty view is updated as a side effect of counting, so every
			// notifyDataSetChanged keeps it in step.
			int count = sending.size() + failed.size() + app.getTweetItems().size();
			if (emptyView != null) {
				emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are resolved from the three lists in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses item_tweet, so a recycled row may come from either kind of item.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tweet, parent, false);
			}
			// Example: with 1 sending and 2 failed notes, positions 0 to 2 are local notes and
			// position 3 is feed item 0.
			int local = sending.size() + failed.size();
			if (position < local) {
				bindLocal(convertView, position < sending.size() ? sending.get(position) : failed.get(position - sending.size()),
						position < sending.size());
			} else {
				bindTweet(getActivity(), convertView, app.getTweetItems().get(position - local), refresh);
			}
			return convertView;
		}

		/** A note not on the server yet: its text and whether it is being sent or failed. */
		private void bindLocal(View row, Tweet tweet, boolean isSending) {
			// A note without a date gets the current time, written onto the Tweet itself, so the
			// row shows a time.
			if (tweet.getCreateDate() == null) {
				tweet.setCreateDate(new Date());
			}
			// The note is bound as an ordinary item, then the parts that need a server copy are
			// hidden.
			bindTweet(getActivity(), row, new TweetItem(tweet), refresh);
			row.findViewById(R.id.ll_tweet_pictures).setVisibility(View.GONE);
			row.findViewById(R.id.tweet_voice).setVisibility(View.GONE);
			row.findViewById(R.id.tv_tweet_like).setVisibility(View.GONE);
			row.findViewById(R.id.tv_tweet_comments).setVisibility(View.GONE);
			row.findViewById(R.id.tv_tweet_likers).setVisibility(View.GONE);
			TextView state = (TextView) row.findViewById(R.id.tv_tweet_state);
			state.setVisibility(View.VISIBLE);
			state.setText(isSending ? R.string.tweet_sending : R.string.tweet_send_failed);
		}
	}
}
