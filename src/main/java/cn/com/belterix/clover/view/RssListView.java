/*
 * A two-level list in one ListView: first the RSS channels from RssApi, then the entries of a
 * tapped channel. The showEntries flag decides which list the adapter, clicks and back act on.
 * loadEntries sets it only when the entries arrive, and back clears it and redraws the kept
 * channels without reloading them. Both loads run as a BaseTask with a DefaultFeedListener on the
 * list. A network failure shows a toast and leaves the current level unchanged.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RssApi;
import cn.com.belterix.clover.album.api.RssApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Campus news: the school's RSS channels; a channel lists its entries, and an entry opens its
 * link in the web view. Back from the entries returns to the channels.
 */
public class RssListView extends BaseActivity implements AdapterView.OnItemClickListener {

	private RssApi api = new RssApiImpl();
	/**
	 * Kept while entries are shown, so going back needs no new request.
	 */
	private List<RssItem> channels = new ArrayList<RssItem>();
	/**
	 * Replaced each time a channel is opened. It is left in place, but not read, after going back.
	 */
	private List<RssContentDTO.Entry> entries = new ArrayList<RssContentDTO.Entry>();
	/** true while a channel's entries are shown */
	private boolean showEntries;
	private TextView titleTv;
	private ListView listView;
	private RssAdapter adapter = new RssAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rss_list);
		titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(R.string.application_rss);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		listView = (ListView) findViewById(R.id.rss_list);
		// The empty view appears whenever the current level has no rows.
		listView.setEmptyView(findViewById(R.id.empty_view));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadChannels();
	}

	private void loadChannels() {
		BaseTask<Void, List<RssItem>> task = new BaseTask<Void, List<RssItem>>() {
			@Override
			protected List<RssItem> doInBackground(Void... params) {
				try {
					return api.getRssList();
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<List<RssItem>>() {
			@Override
			public void onSucess(List<RssItem> result) {
				channels.clear();
				channels.addAll(result);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(RssListView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private void loadEntries(final RssItem channel) {
		BaseTask<Void, RssContentDTO> task = new BaseTask<Void, RssContentDTO>() {
			@Override
			protected RssContentDTO doInBackground(Void... params) {
				try {
					return api.getRssContentList(channel.getId());
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<RssContentDTO>() {
			@Override
			public void onSucess(RssContentDTO result) {
				// The level changes only after the entries have arrived, so a failed load leaves
				// the channel list showing.
				showEntries = true;
				// Falls back to the channel's name when the feed has no title.
				titleTv.setText(result.getTitle() != null ? result.getTitle() : channel.getName());
				entries.clear();
				if (result.getList() != null) {
					entries.addAll(result.getList());
				}
				adapter.notifyDataSetChanged();
				// Starts the entries at the top rather than at the channel list's scroll position.
				listView.setSelection(0);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(RssListView.this, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list of the current level.
		if (showEntries) {
			RssContentDTO.Entry entry = entries.get(position);
			UIhelper.loadDateWithUrl(this, entry.getLink(), entry.getTitle());
		} else {
			loadEntries(channels.get(position));
		}
	}

	private void back() {
		if (showEntries) {
			// The channels are still in memory, so only the flag and the title change.
			showEntries = false;
			titleTv.setText(R.string.application_rss);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press goes through back(). From the entries it therefore moves up one
		// level instead of closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RssAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts and items follow showEntries, so calling notifyDataSetChanged after changing
			// the flag is enough to switch levels.
			return showEntries ? entries.size() : channels.size();
		}

		@Override
		public Object getItem(int position) {
			return showEntries ? entries.get(position) : channels.get(position);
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
			TextView title = (TextView) convertView.findViewById(R.id.item_title);
			TextView date = (TextView) convertView.findViewById(R.id.item_subtitle);
			// Entries show their publish date under the title and channels hide it. Visibility is
			// set in both branches because rows are recycled across levels.
			if (showEntries) {
				RssContentDTO.Entry entry = entries.get(position);
				title.setText(entry.getTitle());
				date.setText(entry.getPubDate());
				date.setVisibility(View.VISIBLE);
			} else {
				title.setText(channels.get(position).getName());
				date.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
