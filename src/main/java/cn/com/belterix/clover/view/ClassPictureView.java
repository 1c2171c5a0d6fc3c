/*
 * Loads albums through the paging base with an album task for the host's class, and uses one
 * dialog both to create and to edit. Create reloads the list on success, while edit and delete
 * change the shown albums in place. The long-press menu is offered only to a manager of the album
 * or to its creator; for anyone else the press is not consumed.
 */
package cn.com.belterix.clover.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.CreateAlbumModel;
import cn.com.belterix.clover.album.model.DeletePicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.DeleteClassAlbumTask;
import cn.com.belterix.clover.album.task.FindAlbumTask;
import cn.com.belterix.clover.album.task.FindCreateAlbumTask;
import cn.com.belterix.clover.album.task.FindEditAlbumTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

import java.util.List;

/**
 * The class albums, page by page. An album opens its pictures; the header creates an album, and a
 * long press lets its creator or a manager edit (name, description, whether the class may upload)
 * or delete it.
 */
public class ClassPictureView extends PagedListActivity<AlbumModel> implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/** power: who may upload to the album */
	private static final String POWER_CREATOR = "0";
	/**
	 * Stored as power when the class checkbox is ticked; any other stored power shows the box
	 * unticked when the album is edited.
	 */
	private static final String POWER_CLASS = "1";

	private AppContext app = AppContext.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_album_list, R.string.class_album_title, R.id.album_list);
		TextView createTv = (TextView) findViewById(R.id.header_operate);
		createTv.setText(R.string.album_create);
		createTv.setVisibility(View.VISIBLE);
		createTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(null);
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected BaseTask<?, ?> loadPage(int page, BaseTask.TaskListener<List<AlbumModel>> listener) {
		FindAlbumTask task = new FindAlbumTask(this);
		task.setTaskListener(listener);
		// Page and size go as strings, with the host's class id as the third argument.
		task.execute(String.valueOf(page), String.valueOf(PAGE_SIZE), app.getHost().getClassId());
		return task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumModel album = (AlbumModel) parent.getAdapter().getItem(position);
		if (album != null) {
			Intent intent = new Intent(this, PictureAlbumView.class);
			intent.putExtra("album", album);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final AlbumModel album = (AlbumModel) parent.getAdapter().getItem(position);
		// ismanager 1, or the host's id equal to the album's uid, unlocks the menu; otherwise
		// false leaves the long press unconsumed.
		if (album == null || !(album.getIsmanager() == 1 || app.getHost().getId().equals(album.getUid()))) {
			return false;
		}
		new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.album_edit), getString(R.string.delete) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is edit and 1 is delete, in the order of the items array
								// above.
								if (which == 0) {
									showEditDialog(album);
								} else {
									confirmDelete(album);
								}
							}
						})
				.show();
		return true;
	}

	/** Creates an album (album null) or edits it. */
	private void showEditDialog(final AlbumModel album) {
		// Inflated with no parent because the dialog supplies the container.
		View view = getLayoutInflater().inflate(R.layout.dialog_album_edit, null);
		final EditText nameEt = (EditText) view.findViewById(R.id.album_name);
		final EditText descriptionEt = (EditText) view.findViewById(R.id.album_description);
		final CheckBox powerCb = (CheckBox) view.findViewById(R.id.album_power);
		if (album != null) {
			nameEt.setText(album.getName());
			descriptionEt.setText(album.getDescription());
			// Only POWER_CLASS ticks the box; a null or other power leaves it unticked.
			powerCb.setChecked(POWER_CLASS.equals(album.getPower()));
		}
		new AlertDialog.Builder(this)
				.setTitle(album == null ? R.string.album_create : R.string.album_edit)
				.setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEt.getText().toString().trim();
						// An empty name shows a warning and nothing is sent; the dialog still
						// closes, as an AlertDialog button always dismisses it.
						if (StringUtils.isEmpty(name)) {
							FoxToast.showWarning(getApplicationContext(), R.string.album_name_empty, Toast.LENGTH_SHORT);
							return;
						}
						// The box maps back to one of the two power codes, so a save always sends
						// one of them.
						String power = powerCb.isChecked() ? POWER_CLASS : POWER_CREATOR;
						String description = descriptionEt.getText().toString().trim();
						if (album == null) {
							createAlbum(power, name, description);
						} else {
							editAlbum(album, power, name, description);
						}
					}
				})
				.show();
	}

	private void createAlbum(String power, String name, String description) {
		FindCreateAlbumTask task = new FindCreateAlbumTask(this);
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<CreateAlbumModel>() {
			@Override
			public void onSucess(CreateAlbumModel result) {
				if (result.isSuccess()) {
					// A new album is not among the shown pages, so the whole list is reloaded.
					onRefresh();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.album_save_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute(app.getHost().getClassId(), power, name, description);
	}

	private void editAlbum(final AlbumModel album, String power, final String name, final String description) {
		FindEditAlbumTask task = new FindEditAlbumTask(this);
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<DeletePicturesModle>() {
			@Override
			public void onSucess(DeletePicturesModle result) {
				if (result.isSuccess()) {
					// On success the shown album takes the new name and description, so its row
					// updates without reloading the list.
					album.setName(name);
					album.setDescription(description);
					adapter.notifyDataSetChanged();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.album_save_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// The album id goes as a string ahead of power, name and description.
		task.execute(String.valueOf(album.getId()), power, name, description);
	}

	private void confirmDelete(final AlbumModel album) {
		FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.delete, R.string.album_delete_confirm);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				DeleteClassAlbumTask task = new DeleteClassAlbumTask(ClassPictureView.this);
				task.setFeedListener(new DefaultFeedListener(listView));
				task.setTaskListener(new BaseTask.TaskListener<String>() {
					@Override
					public void onSucess(String result) {
						// The album is removed from the shown items and the adapter redraws; the
						// task's string result is not read.
						items.remove(album);
						adapter.notifyDataSetChanged();
						FoxToast.showToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailed(AlbumConnectException e) {
						FoxToast.showException(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
					}
				});
				task.execute(String.valueOf(album.getId()));
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	@Override
	protected View getItemView(AlbumModel album, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_title_subtitle, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(album.getName());
		TextView description = (TextView) convertView.findViewById(R.id.item_subtitle);
		description.setText(album.getDescription());
		// An empty description hides the subtitle; visibility is set every time because rows are
		// reused.
		description.setVisibility(StringUtils.isEmpty(album.getDescription()) ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
