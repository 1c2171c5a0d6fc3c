/*
 * Shows the detail of one online disk file or folder passed in the launching intent, then loads
 * its remark and receiver list from the server in the background. onCreate fills the static fields
 * directly from the passed OnlineDiskFileBean. getDetail starts a BaseTask whose listener fills
 * the remark and receiver views when the request returns. A loading dialog is shown before the
 * task starts and is hidden in both the success and the failure callback.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.OnlineDiskApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;
import cn.com.belterix.clover.entity.OnlineDiskReceiverInfo;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.StringUtils;

public class OnlineDiskReceiveDetailActivity extends BaseActivity {
	private OnlineDiskApiImpl api;
	private OnlineDiskFileBean file;
	private Context ctx;
	private Resources res;
	private BaseTask<Void,OnlineDiskReceiveDetail> getDataTask;
	private LoadingDialog dialogLoading;

	private TextView receiver;
	private TextView remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_disk_receive_detail_layout);
		ctx = this;
		res = getResources();
		dialogLoading = new LoadingDialog(this);

		initHeader();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			file = (OnlineDiskFileBean) bundle.get("file");
		}
		// Without a file there is nothing to show or request, so the screen closes before the
		// request starts or any file field is read.
		if (file == null) {
			finish();
			return;
		}
		api=new OnlineDiskApiImpl();

		ImageView type = (ImageView) findViewById(R.id.iv_receiver_detail);
		TextView name = (TextView) findViewById(R.id.tv_receiver_detail_name);
		TextView time = (TextView) findViewById(R.id.tv_receiver_detail_time);
		TextView size = (TextView) findViewById(R.id.tv_receiver_detail_size);
		TextView share = (TextView) findViewById(R.id.tv_receiver_detail_share);
		receiver = (TextView) findViewById(R.id.tv_receiver_detail_receiver);
		remark = (TextView) findViewById(R.id.tv_receiver_detail_remark);
		
		// The request starts before the static fields are filled. This order is harmless, because
		// its listener only writes the remark and receiver views, which the code below never
		// touches.
		getDetail();
		
		// Folders get the fixed folder icon, no size line and the folder name. Anything else gets
		// an icon chosen by file type, its formatted size and the file name.
		if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(file.getFileType())){
			type.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.ic_onlinedisk_folder));
			size.setVisibility(View.GONE);
			name.setText(file.getFolderName());
		}else{
			type.setImageBitmap(UIhelper.getFileBm(ctx, file.getFileType()));
			size.setText(FileUtils.formatFileSize(file.getFileSize()));
			name.setText(file.getFileName());
		}
		time.setText(file.getScrq());
		// The sharer line is hidden when the file has no user name. Otherwise the name is inserted
		// into a resource string that is parsed as HTML.
		if(StringUtils.isEmpty(file.getUsername())){
			share.setVisibility(View.GONE);
		}else{
			share.setText(Html.fromHtml(getResources().getString(R.string.online_disk_sharer, file.getUsername())));
		}
	}
	
	private void initHeader() {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.online_disk_file_detail));
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDetail() {
		showLoadingDialog();
		// Only a RUNNING task is cancelled; a pending or finished one is simply replaced by the
		// new task.
		if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING){
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, OnlineDiskReceiveDetail>() {
			@Override
			protected OnlineDiskReceiveDetail doInBackground(Void... params) {
				OnlineDiskReceiveDetail result = null;
				try {
					result = api.getReceiveDetail(file.getId(),file.getFileType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDataTask.setTaskListener(new BaseTask.TaskListener<OnlineDiskReceiveDetail>() {
			@Override
			public void onSucess(OnlineDiskReceiveDetail result) {
				hideLoadingDialog();
				if(StringUtils.isEmpty(result.getRemark())){
					remark.setVisibility(View.GONE);
				}else{
					remark.setText(Html.fromHtml(getResources().getString(R.string.online_disk_bz, result.getRemark())));
				}
				StringBuilder receStr = new StringBuilder();
				// Each receiver name is followed by a space, so A and B give "A B ". The joined
				// text is then inserted into the receiver string and parsed as HTML.
				for (OnlineDiskReceiverInfo info : result.getReceivePersonList()) {
					receStr.append(info.getName()).append(" ");
				}
				receiver.setText(Html.fromHtml(getResources().getString(R.string.online_disk_receiver, receStr.toString())));
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the shared thread pool, so it does not wait behind other tasks started with
		// plain execute().
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here: the screen finishes, true is returned and the base handler is
		// skipped. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void showLoadingDialog() {
		if(dialogLoading != null){
			dialogLoading.show();
		}
	}
	
	private void hideLoadingDialog() {
		if(dialogLoading != null){
			dialogLoading.hide();
		}
	}
	
}
