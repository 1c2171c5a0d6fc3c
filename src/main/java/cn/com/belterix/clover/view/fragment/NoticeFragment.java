/*
 * Shows the class notices in one list whose rows fold and unfold. ListPageLoader pages the notices
 * into a list kept in AppContext. NoticeAdapter draws each row from that list plus two pieces of
 * fragment state: the ids of open notices and the answers ticked for each notice. Tapping a row
 * either folds it at once, or fetches the notice's detail and unfolds it only if that succeeds.
 * The vote, refresh, read-classes and remind actions each run their own background task, then
 * redraw or show a toast. All this state is keyed by noticeId, not by list position.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.NoticeApi;
import cn.com.belterix.clover.album.api.NoticeApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.RefreshVoteTask;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.VoteBean;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.TweetView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.ListPageLoader;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.model.Vote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseFragment;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class notices (clazz/{uid}/notice/list, kept as AppContext's notice items). Opening a
 * notice fetches its detail (which marks it read) and unfolds it: its vote, with voting, fresh
 * results and who chose an answer (NoticeVoteItemDetailActivity); for its publisher, who read it
 * class by class and a reminder to those who have not.
 */
public class NoticeFragment extends BaseFragment {

	/**
	 * Rows per page, handed to ListPageLoader.
	 */
	private static final int PAGE_LIMIT = 15;

	private boolean forceRefresh;
	private IXListView listView;
	private View emptyView;
	private NoticeAdapter adapter;
	private AppContext app = AppContext.getInstance();
	private NoticeApi noticeApi = new NoticeApiImpl();
	/**
	 * This is the same list object AppContext holds, so notices already loaded show again at once
	 * when the page is rebuilt.
	 */
	private List<TweetItem> notices;
	/** The unfolded notices, and the answers ticked in each notice's vote. */
	private Set<String> opened = new HashSet<String>();
	/**
	 * Entries are keyed by noticeId. An entry lasts until a vote for that notice succeeds and is
	 * kept through folding, so the ticks come back when the notice is reopened.
	 */
	private Map<String, Set<String>> ticked = new HashMap<String, Set<String>>();

	/** Set before the page is shown: true loads the notices from the server at once. */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.notice_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
		// Reuses the notices kept in AppContext. When there are none, an empty list is created and
		// stored there first, so the loader and the app share it.
		notices = app.getNoticeItems();
		if (notices == null) {
			notices = new ArrayList<TweetItem>();
			app.setNoticeItems(notices);
		}
		listView = (IXListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.empty_view);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position includes the list's header views, so with one header, position 1 is
				// notice 0. Taps on header or footer rows are dropped.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < notices.size()) {
					toggle(notices.get(index));
				}
			}
		});
		// The loader pages notices into the shared list and calls onLoaded to redraw. It is not
		// kept in a field; it is only handed the list view and the list.
		new ListPageLoader<TweetItem>(listView, notices, PAGE_LIMIT, true) {
			@Override
			protected String url() {
				// The URL is built from the tweet client's host and the host user's id, giving
				// services/lexin/clazz/{id}/notice/list under that host.
				return TweetView.httpUtils().getHost() + "services/lexin/clazz/" + app.getHost().getId() + "/notice/list";
			}

			@Override
			protected List<TweetItem> parse(String json) {
				return TweetView.parseTweets(json);
			}

			@Override
			protected void onLoaded() {
				adapter.notifyDataSetChanged();
			}
		};
		// Loads at once only when asked to or when nothing is cached; otherwise the cached notices
		// are shown as they are.
		if (forceRefresh || notices.isEmpty()) {
			listView.startRefresh();
		}
		return view;
	}

	/**
	 * Uses getNoticeId when StringUtils.isEmpty says it is set, and getId otherwise, so an item
	 * with no notice id and id 42 is keyed by 42. This key names the notice in opened, in ticked
	 * and in every server call below.
	 */
	private static String noticeId(TweetItem item) {
		return StringUtils.isEmpty(item.getNoticeId()) ? item.getId() : item.getNoticeId();
	}

	/** Folds an open notice; unfolds a closed one with its fresh detail. */
	private void toggle(final TweetItem item) {
		final String id = noticeId(item);
		// An open notice folds without a network call. A closed one stays closed until its detail
		// arrives.
		if (opened.remove(id)) {
			adapter.notifyDataSetChanged();
			return;
		}
		BaseTask<Void, Tweet> task = new BaseTask<Void, Tweet>() {
			@Override
			protected Tweet doInBackground(Void... params) {
				try {
					return TweetView.gson().fromJson(noticeApi.getNoticeDetail(app, id), Tweet.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Tweet>() {
			@Override
			public void onSucess(Tweet detail) {
				TweetItem fresh = new TweetItem(detail);
				// Only the words, the read counts, the vote and the read status are copied into
				// the listed item, so it keeps its place and its other fields. A detail with no
				// vote leaves the vote already held.
				item.setWords(fresh.getWords());
				item.setReadCount(fresh.getReadCount());
				item.setNotReadCount(fresh.getNotReadCount());
				if (fresh.getVote() != null) {
					item.setVote(fresh.getVote());
				}
				// Loading the detail counts as reading the notice, so the item is marked read here
				// and getView hides its unread mark.
				item.setReadStatus(1);
				opened.add(id);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				// The item stays folded and unchanged when the detail cannot be loaded.
				FoxToast.showException(app, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void vote(final TweetItem item) {
		final Vote vote = item.getVote();
		Set<String> answers = ticked.get(noticeId(item));
		// If nothing is ticked, a prompt is shown and nothing is sent.
		if (answers == null || answers.isEmpty()) {
			FoxToast.showWarning(app, R.string.notice_vote_choose, Toast.LENGTH_SHORT);
			return;
		}
		// The ticked answer ids are sent comma-separated, so a1 and a3 go as a1,a3. A HashSet
		// keeps no order, so the order of the ids can vary.
		final String answerIds = TextUtils.join(",", answers);
		BaseTask<Void, Vote> task = new BaseTask<Void, Vote>() {
			@Override
			protected Vote doInBackground(Void... params) {
				try {
					return noticeApi.vote(noticeId(item), vote.getId(), answerIds, app);
				} catch (AlbumConnectException e) {
					// An AlbumConnectException is passed on as it is, keeping its message for the
					// warning toast; any other error is wrapped in one.
					publishProgress(e);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Vote>() {
			@Override
			public void onSucess(Vote result) {
				// The server's vote replaces the item's and the ticks are cleared, so the redrawn
				// boxes start unticked and show the new counts.
				item.setVote(result);
				ticked.remove(noticeId(item));
				FoxToast.showToast(app, R.string.notice_vote_done, Toast.LENGTH_SHORT);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(app, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void refreshVote(final TweetItem item) {
		RefreshVoteTask task = new RefreshVoteTask(app);
		task.setTaskListener(new BaseTask.TaskListener<VoteBean>() {
			@Override
			public void onSucess(VoteBean result) {
				// Only a successful reply that carries a vote replaces the one shown; otherwise
				// nothing changes and no message appears.
				if (result.isSuccess() && result.getVote() != null) {
					item.setVote(result.getVote());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(app, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// The notice id is the task's only parameter.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId(item));
	}

	/** Who read the notice, class by class, with the names of those who have not. */
	private void showReadClasses(final TweetItem item) {
		BaseTask<Void, List<ClassNoticeGroup>> task = new BaseTask<Void, List<ClassNoticeGroup>>() {
			@Override
			protected List<ClassNoticeGroup> doInBackground(Void... params) {
				try {
					return new Gson().fromJson(noticeApi.getNoticeClasses(app, noticeId(item)),
							new TypeToken<List<ClassNoticeGroup>>() {
							}.getType());
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<ClassNoticeGroup>>() {
			@Override
			public void onSucess(List<ClassNoticeGroup> result) {
				// The reply can arrive after the fragment has left its activity; in that case no
				// dialog is built.
				if (getActivity() == null) {
					return;
				}
				StringBuilder text = new StringBuilder();
				for (ClassNoticeGroup group : result) {
					// A class's total is the number of receivers listed, while its read count
					// comes from getCheckedCount. So for a class with 30 listed receivers and a
					// checked count of 25, the line shows the class name, 25 and 30.
					int total = group.getList() == null ? 0 : group.getList().size();
					text.append(getString(R.string.notice_read_class, group.getName(), group.getCheckedCount(), total));
					StringBuilder unread = new StringBuilder();
					if (group.getList() != null) {
						for (ClassNoticeReceiver receiver : group.getList()) {
							if (!receiver.isChecked()) {
								// Unread names are joined with a comma and a space; the separator
								// is added only before the second and later names.
								unread.append(unread.length() > 0 ? ", " : "").append(receiver.getName());
							}
						}
					}
					if (unread.length() > 0) {
						text.append("\n").append(getString(R.string.notice_unread_names, unread));
					}
					// Classes are separated by a blank line, and the final trim drops the trailing
					// one.
					text.append("\n\n");
				}
				new AlertDialog.Builder(getActivity()).setTitle(R.string.notice_read_classes)
						.setMessage(text.toString().trim()).setPositiveButton(R.string.confirm, null).show();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(app, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Sends a reminder to those who have not read the notice. */
	private void remindUnread(final TweetItem item) {
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					return new Gson().fromJson(noticeApi.leakPm(noticeId(item)), MsgResult.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				// When the server marks the reply as failed, the server's own message is shown.
				if (result.isSuccess()) {
					FoxToast.showToast(app, R.string.notice_remind_sent, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(app, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(app, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// getCount runs whenever the list redraws, so the empty view follows the notice list
			// here without a separate update.
			if (emptyView != null) {
				emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
			}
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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_notice, parent, false);
			}
			final TweetItem item = notices.get(position);
			// Open state is looked up by noticeId, so it follows the notice rather than the row
			// position when the list reloads.
			boolean open = opened.contains(noticeId(item));
			((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(item.getTitle());
			convertView.findViewById(R.id.tv_notice_unread).setVisibility(item.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
			TextView words = (TextView) convertView.findViewById(R.id.tv_notice_words);
			words.setText(item.getWords());
			// A folded notice shows at most two lines of text; an open one shows all of it.
			words.setMaxLines(open ? Integer.MAX_VALUE : 2);
			((TextView) convertView.findViewById(R.id.tv_notice_publisher)).setText(item.getOwenerName() + "  "
					+ (item.getCreateDate() == null ? "" : DateUtils.formatDate(item.getCreateDate(), "yyyy-MM-dd HH:mm")));
			((TextView) convertView.findViewById(R.id.tv_notice_read_count)).setText(
					getString(R.string.notice_read_count, item.getReadCount(), item.getNotReadCount()));
			LinearLayout voteBox = (LinearLayout) convertView.findViewById(R.id.ll_notice_vote);
			// A recycled row still holds the previous notice's vote views, so the box is emptied
			// before anything is added.
			voteBox.removeAllViews();
			voteBox.setVisibility(open && item.getVote() != null ? View.VISIBLE : View.GONE);
			if (open && item.getVote() != null) {
				bindVote(voteBox, item);
			}
			// The read-classes and remind actions show only on an open notice that the host user
			// published, compared by user id.
			boolean mine = app.getHost().getId().equals(item.getUid());
			convertView.findViewById(R.id.ll_notice_actions).setVisibility(open && mine ? View.VISIBLE : View.GONE);
			// Listeners are set again on every bind, so a recycled row acts on the notice it now
			// shows.
			convertView.findViewById(R.id.tv_notice_read_classes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReadClasses(item);
				}
			});
			convertView.findViewById(R.id.tv_notice_remind).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remindUnread(item);
				}
			});
			return convertView;
		}

		/** The vote: its question, each answer (tick, count: who chose it), vote and refresh. */
		private void bindVote(LinearLayout box, final TweetItem item) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final Vote vote = item.getVote();
			TextView title = (TextView) inflater.inflate(R.layout.item_s5_sift_title, box, false);
			title.setText(vote.getTitle());
			box.addView(title);
			final String id = noticeId(item);
			if (vote.getAnswers() != null) {
				for (final Vote.Answer answer : vote.getAnswers()) {
					View row = inflater.inflate(R.layout.item_notice_vote_answer, box, false);
					CheckBox check = (CheckBox) row.findViewById(R.id.cb_notice_answer);
					check.setText(answer.getContent());
					Set<String> set = ticked.get(id);
					// Ticks are restored from ticked on every redraw, because the answer rows are
					// rebuilt each time.
					check.setChecked(set != null && set.contains(answer.getId()));
					check.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Set<String> answers = ticked.get(id);
							if (answers == null) {
								answers = new HashSet<String>();
								ticked.put(id, answers);
							}
							// Toggles the answer: remove returns false when the answer was not
							// ticked, and then it is added.
							if (!answers.remove(answer.getId())) {
								answers.add(answer.getId());
							}
						}
					});
					TextView count = (TextView) row.findViewById(R.id.tv_notice_answer_count);
					count.setText(getString(R.string.notice_vote_count, answer.getCount()));
					// Tapping the count opens NoticeVoteItemDetailActivity, passing the answer
					// text, the notice id and the answer id as the extras title, noticeId and
					// voteAnswerId.
					count.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), NoticeVoteItemDetailActivity.class);
							intent.putExtra("title", answer.getContent());
							intent.putExtra("noticeId", id);
							intent.putExtra("voteAnswerId", answer.getId());
							startActivity(intent);
						}
					});
					box.addView(row);
				}
			}
			// The vote and refresh buttons always come last, after the answer rows.
			View buttons = inflater.inflate(R.layout.item_notice_vote_buttons, box, false);
			buttons.findViewById(R.id.tv_notice_vote).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vote(item);
				}
			});
			buttons.findViewById(R.id.tv_notice_vote_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshVote(item);
				}
			});
			box.addView(buttons);
		}
	}
}
