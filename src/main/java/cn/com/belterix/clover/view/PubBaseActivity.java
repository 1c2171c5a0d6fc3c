/*
 * Shared base for the publish screens. A subclass calls initPubHeader during setup; it links the
 * header's publish button to publish() and builds the discard dialog. The header's back button and
 * the back key both reach that dialog through confirmExit. showAttachOps opens a bottom popup that
 * starts the camera, the album picker or the file picker. Results come back through
 * onActivityResult for a photo or files, or through onNewIntent for the album. They are added to
 * the static Bimp lists or to filepaths, and the subclass is told through onPicturesAdded or
 * onFilesAdded. putAttachments then gathers both kinds into the maps to post.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.HeaderView;

import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The publish forms (note, notice, homework, group notice): the header's publish button, the
 * discard dialog on back when something was entered, and the camera / album / file popup with the
 * attachments it adds (the pictures in Bimp, the files in filepaths).
 */
public abstract class PubBaseActivity extends BaseActivity {

	/**
	 * onActivityResult compares requestCode with these values to tell a camera result from a
	 * file-picker result.
	 */
	protected static final int REQUEST_CAMERA = 1;
	protected static final int REQUEST_SELECT_FILE = 8;

	/**
	 * Files chosen in the file picker, in the order they came back. Its current size is passed to
	 * UIhelper.startSelectFile, and putAttachments posts every entry.
	 */
	protected List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
	protected TextView tvPublish;
	/**
	 * Built on the first showAttachOps call and reused afterwards. The withFiles and from values
	 * of that first call therefore stay in effect for every later call.
	 */
	private BottomPopuWindow window;
	/**
	 * Path returned by startActionCamera when the camera is started. onActivityResult reads it
	 * back to add the photo.
	 */
	private String cameraPath;
	/**
	 * Created in initPubHeader and null until then; onKeyDown checks for null before using it.
	 */
	private FoxConfirmDialog exitDialog;

	/** Sends what was entered. */
	protected abstract void publish();

	/** True when something has been entered, so that back asks before dropping it. */
	protected abstract boolean hasInput();

	/** Pictures were added to Bimp.drr (GridAdapter's CAMERA_ACTION_FLAG or ALBUM_ACTION_FLAG). */
	protected abstract void onPicturesAdded(int action);

	/** Files were added to filepaths. */
	protected void onFilesAdded() {
	}

	/** The header with its title; its operate button publishes and its back asks first. */
	protected HeaderView initPubHeader(HeaderView headerView, Bundle savedInstanceState, int title) {
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(title);
		// The header's back button goes through confirmExit, and its result is returned to the
		// header.
		headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				return confirmExit();
			}
		});
		tvPublish = headerView.getOperateTextView();
		tvPublish.setVisibility(View.VISIBLE);
		tvPublish.setText(R.string.hw_add_publish);
		tvPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		// Positive clears the shared picture records and closes the screen. Negative only hides
		// the dialog, so the entered content stays for further editing.
		exitDialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		exitDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Bimp holds static picture state. Clearing it before finishing keeps the dropped
				// pictures out of the next screen that reads Bimp.
				Bimp.clearRecords();
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
		return headerView;
	}

	/** The popup: take a photo, choose from the album and, with files, choose a file. */
	protected void showAttachOps(View anchor, boolean withFiles, final String from) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (window == null) {
			window = new BottomPopuWindow(this, anchor);
			// The option list is homeworkUploadOps with files and takePicOps without. The handler
			// below treats position 0 as camera and 1 as album. It acts on position 2 only when
			// files is true.
			window.setInitAdapter(Arrays.asList(getResources().getStringArray(
					withFiles ? R.array.homeworkUploadOps : R.array.takePicOps)));
			// A final copy so the anonymous listener can read withFiles.
			final boolean files = withFiles;
			window.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						// The camera's output path is kept so that onActivityResult can add it to
						// Bimp.drr.
						cameraPath = UIhelper.startActionCamera(PubBaseActivity.this, from);
					} else if (position == 1) {
						UIhelper.startTakePicture(PubBaseActivity.this, from);
					} else if (position == 2 && files) {
						UIhelper.startSelectFile(PubBaseActivity.this, filepaths.size());
					}
					window.dismiss();
				}
			});
		}
		window.show();
	}

	/** The picture picker returns here (single top) with the pictures in Bimp.drr. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent counts as an album return, and its action and extras are not checked. The
		// pictures are read from Bimp.drr as the picker left it.
		onPicturesAdded(GridAdapter.ALBUM_ACTION_FLAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result adds nothing and calls no subclass hook.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// A photo is added only when a path was recorded and fewer than nine pictures are in
		// Bimp.drr. With nine already there, nothing is added and onPicturesAdded is not called.
		// The path also goes into oriCameraPaths.
		if (requestCode == REQUEST_CAMERA && !StringUtils.isEmpty(cameraPath) && Bimp.drr.size() < 9) {
			Bimp.drr.add(cameraPath);
			Bimp.oriCameraPaths.add(cameraPath);
			onPicturesAdded(GridAdapter.CAMERA_ACTION_FLAG);
		} else if (requestCode == REQUEST_SELECT_FILE) {
			List<String> paths = data.getStringArrayListExtra("list_data");
			if (!CollectionUtils.isEmpty(paths)) {
				for (String path : paths) {
					File file = new File(path);
					String name = file.getName();
					ClassFilePathDTO dto = new ClassFilePathDTO();
					dto.setPath(path);
					dto.setSize(file.length());
					// The name loses only its last extension, so report.final.pdf gives
					// report.final. A name with no dot stays whole.
					dto.setName(name.lastIndexOf(".") > -1 ? name.substring(0, name.lastIndexOf(".")) : name);
					dto.setSuffix(FileUtils.getExt(path));
					filepaths.add(dto);
				}
			}
			// Called even when the picker returned no paths.
			onFilesAdded();
		}
	}

	/** The reduced copies of the chosen pictures and the chosen files, with their names, to post. */
	protected void putAttachments(Map<String, File> files, List<String> names) {
		// Pictures come from AlbumFileUtils.fillListInDir only while Bimp.bmp has entries. Each is
		// keyed by its uri, and its name is obj's text with every space removed.
		if (!Bimp.bmp.isEmpty()) {
			for (FoxBitmap bitmap : AlbumFileUtils.fillListInDir(this)) {
				files.put(bitmap.getUri(), new File(bitmap.getUri()));
				names.add(bitmap.obj.toString().replaceAll(" ", ""));
			}
		}
		// Files are keyed by path. A path chosen twice therefore gives one map entry but two
		// names.
		for (ClassFilePathDTO dto : filepaths) {
			File file = new File(dto.getPath());
			files.put(dto.getPath(), file);
			names.add(file.getName());
		}
	}

	/** True (and the discard dialog shown) when something has been entered. */
	private boolean confirmExit() {
		// With input, the dialog decides and true is returned. Without input, the picture records
		// are cleared and false lets the back action go on.
		if (hasInput()) {
			exitDialog.show();
			return true;
		}
		Bimp.clearRecords();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before initPubHeader has run, exitDialog is null and the key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && exitDialog != null && confirmExit()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window.
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		super.onDestroy();
	}
}
