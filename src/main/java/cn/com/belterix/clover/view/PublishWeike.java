/*
 * Uploads one video under a name. Tapping the file row clears Bimp.videoItems and opens the video
 * picker. The picker returns through onNewIntent with action show_video; the first item becomes
 * videoPath, and the name field is filled from the file name if it is empty. The header's operate
 * button runs upload, which checks both inputs. It then posts the name and the video on a pool
 * thread and reports the MsgResult; on success it sets PUB_WEIKE_RESULTCODE and closes.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.elrazo.multiselectalbum.Bimp;
import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads a micro-lesson (action "upload"): a video picked from the device and its name, posted
 * to the lesson upload address (Constants.buildUpLoadWeikeUrl).
 */
public class PublishWeike extends BaseActivity implements View.OnClickListener {

	private EditText nameEt;
	private TextView fileTv;
	/**
	 * Null until a video is picked; upload refuses to start while it is null.
	 */
	private String videoPath;
	/**
	 * Shown during the upload, hidden in both task callbacks and dismissed in onDestroy.
	 */
	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_publish_weike);
		((TextView) findViewById(R.id.header_title)).setText(R.string.weike_publish_title);
		TextView upload = (TextView) findViewById(R.id.header_operate);
		upload.setText(R.string.weike_upload);
		upload.setVisibility(View.VISIBLE);
		upload.setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.et_weike_name);
		fileTv = (TextView) findViewById(R.id.tv_file_name);
		fileTv.setOnClickListener(this);
		loading = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_file_name:
			// Cleared first so onNewIntent reads only the choice made in this pick.
			Bimp.videoItems.clear();
			UIhelper.startTakeVideo(this, Constants.CAMERA_VIDEO, -1);
			break;
		case R.id.header_operate:
			upload();
			break;
		// Every other view registered here, which is the header back, closes the screen without
		// asking.
		default:
			finish();
			break;
		}
	}

	/** The video picker hands its choice back here ("show_video"). */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any other action, or an empty list, leaves the current choice unchanged.
		if ("show_video".equals(intent.getAction()) && !Bimp.videoItems.isEmpty()) {
			videoPath = Bimp.videoItems.get(0).imagePath;
			// Cleared after reading so a later new intent does not reuse the same item.
			Bimp.videoItems.clear();
			fileTv.setText(new File(videoPath).getName());
			// Filled only when the field is empty, so a typed name survives picking another video.
			// clip.mp4 gives clip. .hidden keeps its full name, because the dot must come after
			// index 0.
			if (TextUtils.isEmpty(nameEt.getText())) {
				String name = new File(videoPath).getName();
				nameEt.setText(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
			}
		}
	}

	private void upload() {
		// Trimmed, so a name of only spaces counts as empty below.
		final String name = nameEt.getText().toString().trim();
		if (videoPath == null) {
			FoxToast.showWarning(this, R.string.weike_choose_video_tip, 0);
			return;
		}
		if (name.isEmpty()) {
			FoxToast.showWarning(this, R.string.weike_name_tip, 0);
			return;
		}
		loading.show();
		// Any exception in the request or in JSON parsing is passed to publishProgress as an
		// AlbumConnectException, and null is returned.
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					HttpUtils http = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					String url = Constants.buildUpLoadWeikeUrl(http.getHost(),
							AppContext.getInstance().getHost().getId());
					Map<String, Object> form = new HashMap<String, Object>();
					form.put("name", name);
					Map<String, File> files = new LinkedHashMap<String, File>();
					// The video is keyed by its own path in the file map.
					files.put(videoPath, new File(videoPath));
					return new Gson().fromJson(http.httpPostForString(mContext, url, form, files), MsgResult.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				loading.hide();
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.weike_upload_success, 0);
					// The caller gets PUB_WEIKE_RESULTCODE as the result code only after a
					// successful upload.
					setResult(Constants.PUB_WEIKE_RESULTCODE);
					finish();
				} else {
					// A refusal shows the server's own message and keeps the screen open for
					// another try.
					FoxToast.showException(getApplicationContext(), result.getMsg(), 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loading.hide();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, 0);
			}
		});
		// Runs on the shared pool executor instead of the default serial one, so it does not queue
		// behind other AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		loading.dismiss();
		super.onDestroy();
	}
}
