/*
 * Lists failed posts from UploadTweetDb and reloads them whenever the upload manager notifies, so
 * a post resent from here drops out and comes back if it fails again. Every change goes through
 * drafts and is followed by notifyDataSetChanged and updateEmpty, which keep the list and the
 * empty view in step.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.upload.UploadTweetDb;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.entity.Tweet;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The draft box: the host's posts whose upload failed. Each can be sent again (it leaves the box;
 * a new failure brings it back, which the box follows on the upload manager) or deleted.
 */
public class ViewDraftBox extends BaseActivity implements Observer {

	private UploadTweetDb db;
	private List<Tweet> drafts;
	/**
	 * Created with the field so load can notify it before the list view is attached.
	 */
	private DraftAdapter adapter = new DraftAdapter();
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_draft_box);
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_draft_box);
		db = new UploadTweetDb(this);
		emptyView = findViewById(R.id.draft_box_empty);
		// load runs before setAdapter and needs emptyView already found.
		load();
		((ListView) findViewById(R.id.draft_box_list)).setAdapter(adapter);
		AppContext.getInstance().getUploadManager().addObserver(this);
	}

	private void load() {
		drafts = db.getUploadFailedDatas();
		// A null from the database is replaced by an empty list so the adapter and updateEmpty
		// never see null.
		if (drafts == null) {
			drafts = new ArrayList<Tweet>();
		}
		adapter.notifyDataSetChanged();
		updateEmpty();
	}

	private void updateEmpty() {
		emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** A post sent, or failed again, on the upload manager. */
	@Override
	public void update(Observable observable, Object data) {
		// Upload events may arrive off the main thread, so the reload is posted to the UI thread;
		// every event rereads the whole table.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	@Override
	protected void onDestroy() {
		AppContext.getInstance().getUploadManager().deleteObserver(this);
		super.onDestroy();
	}

	private void resend(Tweet tweet) {
		// The post is taken out of the database and the list first, then queued; if the upload
		// fails again, the next reload brings it back.
		remove(tweet);
		TweetView.publish(tweet);
	}

	private void remove(Tweet tweet) {
		try {
			db.removeFromLibrary(tweet);
		} catch (DbException e) {
			// A failed delete is only logged; the post still leaves the list and may return on the
			// next reload.
			LogUtils.e(e.getMessage());
		}
		drafts.remove(tweet);
		adapter.notifyDataSetChanged();
		updateEmpty();
	}

	private class DraftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return drafts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ViewDraftBox.this).inflate(R.layout.item_draft, parent, false);
			}
			final Tweet tweet = drafts.get(position);
			// A post without words shows its title instead.
			String text = TextUtils.isEmpty(tweet.getWords()) ? tweet.getTitle() : tweet.getWords();
			((TextView) convertView.findViewById(R.id.draft_content)).setText(text);
			((TextView) convertView.findViewById(R.id.draft_time)).setText(tweet.getCreateDate() == null ? ""
					: DateUtils.getDateToStr(tweet.getCreateDate().getTime()));
			convertView.findViewById(R.id.draft_resend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resend(tweet);
				}
			});
			convertView.findViewById(R.id.draft_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(tweet);
				}
			});
			return convertView;
		}
	}
}
