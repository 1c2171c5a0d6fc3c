/*
 * A file browser over one root folder. open lists a folder into files and refreshes FileAdapter. A
 * tap either goes into a folder, opens a file in its app (preview mode), or toggles the file's
 * path in selected, which updateOk and the row checkboxes both read. The back key climbs one
 * folder at a time toward root before the screen closes, and dir always names the folder being
 * shown.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.SdCardUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The file browser. With "model" 2 it previews the folder "root_path": folders open, files open
 * in their app. Otherwise it picks files from external storage (or "root_path"): up to 9 with the
 * "count" already picked; OK returns their paths in "list_data". Started with the action "syn" it
 * also offers to save the files to the class ("isClassGroup") or group files, returned as "syn".
 */
public class FileExp extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int MODEL_PREVIEW = 2;
	private static final int MAX_FILES = 9;

	/**
	 * The upper bound for back navigation; the browser climbs no higher than this.
	 */
	private File root;
	private File dir;
	private boolean preview;
	/**
	 * Files the caller had already picked. They count toward the limit of 9 but are not in
	 * selected.
	 */
	private int count;
	private final List<File> files = new ArrayList<File>();
	/**
	 * Absolute paths in the order they were picked, toggled by taps and returned as list_data.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private FileAdapter adapter;
	private TextView pathTv;
	private Button okBtn;
	private CheckBox synCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_file_exp);
		Intent intent = getIntent();
		// Any model other than 2, including none, means pick mode.
		preview = intent.getIntExtra("model", 0) == MODEL_PREVIEW;
		count = intent.getIntExtra("count", 0);
		String rootPath = intent.getStringExtra("root_path");
		// Without root_path the browser starts at the SD card path.
		root = new File(rootPath != null ? rootPath : SdCardUtils.getSdCardPath());

		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(preview ? root.getName() : getString(R.string.file_exp_title));
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pathTv = (TextView) findViewById(R.id.file_exp_path);
		okBtn = (Button) findViewById(R.id.file_exp_ok);
		synCb = (CheckBox) findViewById(R.id.file_exp_syn);
		if (preview) {
			findViewById(R.id.file_exp_bottom).setVisibility(View.GONE);
		} else {
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putStringArrayListExtra("list_data", selected);
					data.putExtra("syn", synCb.isChecked());
					setResult(RESULT_OK, data);
					finish();
				}
			});
			if ("syn".equals(intent.getAction())) {
				synCb.setVisibility(View.VISIBLE);
				// The label reads class files or group files depending on isClassGroup.
				synCb.setText(intent.getBooleanExtra("isClassGroup", false) ? R.string.save_class_file
						: R.string.save_file_tips);
			}
			// Sets the first label and keeps OK disabled until a file is picked.
			updateOk();
		}

		ListView listView = (ListView) findViewById(R.id.file_exp_list);
		listView.setEmptyView(findViewById(R.id.empty_view));
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		open(root);
	}

	/** Lists the folder: folders first, then files, each by name. */
	private void open(File folder) {
		dir = folder;
		pathTv.setText(folder.getAbsolutePath());
		files.clear();
		// listFiles gives null for an unreadable folder, which leaves the list empty so the empty
		// view shows.
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Folders sort before files, and names within each group ignore case. For
					// example, entries b, a.txt and a folder A list as A, a.txt, b.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File child : children) {
				// Hidden entries are dropped after sorting, so they never appear or become
				// selectable.
				if (!child.isHidden()) {
					files.add(child);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void updateOk() {
		// The label counts earlier picks too: with count 3 and 2 selected it shows 5. OK enables
		// only once this screen has picked at least one file.
		okBtn.setText(getString(R.string.files_checked, count + selected.size()));
		okBtn.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			open(file);
		} else if (preview) {
			try {
				FileUtils.openFile(file.getAbsolutePath(), this);
			} catch (FileNotFoundException e) {
				// In preview, a missing file and a file no app can open each get their own
				// warning, and the screen stays open.
				FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
			} catch (ActivityNotFoundException e) {
				FoxToast.showWarning(this, getString(R.string.the_file_not_open, file.getName()), Toast.LENGTH_SHORT);
			}
		} else {
			String path = file.getAbsolutePath();
			// Deselecting is checked first, so a selected file can always be removed, even at the
			// limit.
			if (selected.contains(path)) {
				selected.remove(path);
			} else if (count + selected.size() >= MAX_FILES) {
				FoxToast.showToast(this, R.string.class_picture_nine_files, Toast.LENGTH_SHORT);
				return;
			} else {
				selected.add(path);
			}
			adapter.notifyDataSetChanged();
			updateOk();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back goes up a folder until the root
		if (keyCode == KeyEvent.KEYCODE_BACK && !dir.equals(root) && dir.getParentFile() != null) {
			open(dir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set every part's visibility instead of
			// relying on a fresh view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_file_exp, parent, false);
			}
			File file = files.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
			TextView name = (TextView) convertView.findViewById(R.id.file_name);
			TextView size = (TextView) convertView.findViewById(R.id.file_size);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.file_check);
			name.setText(file.getName());
			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.icon_file_folder);
				size.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
			} else {
				icon.setImageBitmap(UIhelper.getFileBm(FileExp.this, FileUtils.getExt(file.getName())));
				size.setVisibility(View.VISIBLE);
				size.setText(FileUtils.formatFileSize(file.length()));
				check.setVisibility(preview ? View.GONE : View.VISIBLE);
				// The tick comes from selected by absolute path, the same key onItemClick toggles,
				// so it survives scrolling and folder changes.
				check.setChecked(selected.contains(file.getAbsolutePath()));
			}
			return convertView;
		}
	}
}
