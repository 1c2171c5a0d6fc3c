package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupDelAlbumTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of a group (extra "key_forum_dto"), page by page, each with its picture count. An
 * album opens its pictures; a long press lets a manager of the album delete it.
 */
public class GroupAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IXListViewRefreshListener, IXListViewLoadMore {

	private static final int PAGE_SIZE = 15;

	private ForumDTO forum;
	private IXListView listView;
	/** over the list, which stays visible so that it can still be pulled to refresh */
	private View emptyView;
	private List<GroupAlbumListModel> albums = new ArrayList<GroupAlbumListModel>();
	private AlbumAdapter adapter = new AlbumAdapter();
	private int page = 1;
	private GetGroupAlbumTask listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forum = getIntent().getParcelableExtra("key_forum_dto");
		if (forum == null) {
			finish();
			return;
		}
		setContentView(R.layout.view_album_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.group_album_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (IXListView) findViewById(R.id.album_list);
		emptyView = findViewById(R.id.empty_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadAlbums();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadAlbums();
	}

	private void loadAlbums() {
		if (listTask != null) {
			listTask.cancel(true);
		}
		final int loadPage = page;
		listTask = new GetGroupAlbumTask(this);
		listTask.setTaskListener(new BaseTask.TaskListener<GroupAlbumModel>() {
			@Override
			public void onSucess(GroupAlbumModel result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (loadPage == 1) {
					albums.clear();
				}
				List<GroupAlbumListModel> list = result.getList();
				if (list != null) {
					albums.addAll(list);
				}
				if (list == null || list.size() < PAGE_SIZE) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(GroupAlbumActivity.this);
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listView.stopRefresh();
				listView.setLoadFailed();
				if (loadPage > 1) {
					page--;
				}
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		listTask.execute(forum.getId(), forum.getFieldId(), (long) loadPage, (long) PAGE_SIZE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupAlbumListModel album = (GroupAlbumListModel) parent.getAdapter().getItem(position);
		if (album != null) {
			Intent intent = new Intent(this, GroupPicActivity.class);
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forum);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final GroupAlbumListModel album = (GroupAlbumListModel) parent.getAdapter().getItem(position);
		if (album == null || album.getIsmanager() != 1) {
			return false;
		}
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.delete, R.string.album_delete_confirm);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				GroupDelAlbumTask task = new GroupDelAlbumTask(GroupAlbumActivity.this);
				task.setFeedListener(new DefaultFeedListener(listView));
				task.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
					@Override
					public void onSucess(GroupDeleteNoticeModel result) {
						if (result.isSuccess()) {
							albums.remove(album);
							adapter.notifyDataSetChanged();
						} else {
							FoxToast.showWarning(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailed(AlbumConnectException e) {
						FoxToast.showException(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
					}
				});
				task.execute(forum.getId(), forum.getFieldId(), album.getId());
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
		return true;
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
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
			GroupAlbumListModel album = albums.get(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(album.getName());
			TextView count = (TextView) convertView.findViewById(R.id.item_subtitle);
			count.setVisibility(View.VISIBLE);
			count.setText(getString(R.string.album_picture_count, album.getCount()));
			return convertView;
		}
	}
}
