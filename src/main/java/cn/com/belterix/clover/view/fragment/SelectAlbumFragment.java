/*
 * Turns the two longs from the argument Bundle into one album load, then hands the tapped row to
 * the hosting ImageGridActivity. sId picks both the header title and the task: CLASS_FIELD runs
 * FindPowerAlbumTask for AlbumModel rows, and any other value runs GetGroupAlbumTask for
 * GroupAlbumListModel rows. Both loads fill the same albums list behind the adapter, so getView
 * and onItemClick tell the row types apart with instanceof. A failed load only shows a toast.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindPowerAlbumTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.widget.FoxToast;

import com.elrazo.multiselectalbum.ImageGridActivity;
import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * In the picker, the album the picked pictures are also saved to: for a class group (field 1) the
 * class albums the user may upload to, otherwise the albums of the group. The choice goes back to
 * the picker.
 */
public class SelectAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final long CLASS_FIELD = 1L;
	/**
	 * Last argument of the single group-album request in loadGroupAlbums; the class-album load
	 * does not use it.
	 */
	private static final long ALBUM_LIMIT = 100L;

	private long gId;
	private long sId;
	/**
	 * Holds AlbumModel or GroupAlbumListModel rows, depending on which load ran. The adapter is
	 * built over this same list object, so show changes it in place instead of assigning a new
	 * list.
	 */
	private final List<Object> albums = new ArrayList<Object>();
	private ArrayAdapter<Object> adapter;

	/**
	 * onCreate reads both values from the arguments without a null check, so the fragment has to
	 * be created through this factory.
	 */
	public static SelectAlbumFragment newInstance(long gId, long sId) {
		SelectAlbumFragment fragment = new SelectAlbumFragment();
		Bundle args = new Bundle();
		args.putLong("gId", gId);
		args.putLong("sId", sId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gId = getArguments().getLong("gId");
		sId = getArguments().getLong("sId");
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_album, null);
		// the picker below must not take the touches
		view.setClickable(true);
		((TextView) view.findViewById(R.id.header_title)).setText(
				sId == CLASS_FIELD ? R.string.select_class_album : R.string.select_group_album);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.album_list);
		listView.setEmptyView(view.findViewById(R.id.empty_view));
		// super.getView writes each item's toString into item_title. The override then replaces
		// that text with the model name and hides the subtitle, so neither model needs a readable
		// toString.
		adapter = new ArrayAdapter<Object>(getActivity(), R.layout.item_title_subtitle, R.id.item_title, albums) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Anything that is not an AlbumModel is cast to GroupAlbumListModel; the two loads
				// only ever put these two types here.
				Object album = albums.get(position);
				((TextView) row.findViewById(R.id.item_title)).setText(album instanceof AlbumModel
						? ((AlbumModel) album).getName() : ((GroupAlbumListModel) album).getName());
				row.findViewById(R.id.item_subtitle).setVisibility(View.GONE);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runs every time the view is created, so coming back to this fragment from the back stack
		// loads the albums again.
		if (sId == CLASS_FIELD) {
			loadClassAlbums();
		} else {
			loadGroupAlbums();
		}
		return view;
	}

	private void loadClassAlbums() {
		FindPowerAlbumTask task = new FindPowerAlbumTask(getActivity());
		task.setTaskListener(new BaseTask.TaskListener<List<AlbumModel>>() {
			@Override
			public void onSucess(List<AlbumModel> result) {
				show(result);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				showError();
			}
		});
		task.execute();
	}

	private void loadGroupAlbums() {
		GetGroupAlbumTask task = new GetGroupAlbumTask(getActivity());
		task.setTaskListener(new BaseTask.TaskListener<GroupAlbumModel>() {
			@Override
			public void onSucess(GroupAlbumModel result) {
				// A null list leaves the rows as they were; if no rows are shown yet, the empty
				// view stays.
				if (result.getList() != null) {
					show(result.getList());
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				showError();
			}
		});
		task.execute(gId, sId, 1L, ALBUM_LIMIT);
	}

	/**
	 * An empty result clears the rows, and the ListView then shows empty_view.
	 */
	private void show(List<?> result) {
		albums.clear();
		albums.addAll(result);
		adapter.notifyDataSetChanged();
	}

	private void showError() {
		// A load can finish after the fragment has left its activity; in that case the toast is
		// skipped.
		if (getActivity() != null) {
			FoxToast.showException(getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Requires the host to be ImageGridActivity. The list has no header views, so position
		// indexes albums directly.
		ImageGridActivity activity = (ImageGridActivity) getActivity();
		Object album = albums.get(position);
		if (album instanceof AlbumModel) {
			activity.selectAlbum((AlbumModel) album);
		} else {
			activity.selectAlbum((GroupAlbumListModel) album);
		}
	}
}
