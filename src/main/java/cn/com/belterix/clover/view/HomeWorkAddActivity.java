/*
 * Form for publishing a homework. The receiver classes come back from HomeWorkReceiverActivity
 * through onActivityResult, the reading unit arrives by a broadcast from the book chooser, and the
 * deadline comes from DateTimeDialog. publish checks the input, builds the parameters, and sends
 * them together with the attachments collected by PubBaseActivity in a multipart POST to
 * homework/{uid}/publish. It closes the page on success. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.GroupNoticePubAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.BookUnitBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.homeworkdto.HWClassesDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.OnlineFile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Publishes a homework (UIUtils.toTweetPubView with TWEET_PUB_HOMEWORK): the receiver classes
 * (HomeWorkReceiverActivity), the text, pictures and files, an optional English-reading unit (the
 * book chooser broadcasts the chosen unit), the deadline and the full mark.
 */
public class HomeWorkAddActivity extends PubBaseActivity {

	private EditText etContent, etScore;
	private TextView tvReceivers, tvReadUnit, tvEnd;
	private GridView gvAttach;
	private GroupNoticePubAdapter adapter;
	private LoadingDialog loadingDialog;

	/**
	 * The chosen classes. They are passed to the receiver picker and replaced by what it returns.
	 */
	private ArrayList<HWClassesDTO> receivers = new ArrayList<HWClassesDTO>();
	/**
	 * Class data the receiver picker hands back. It is sent again on the next open so the picker
	 * can reuse it.
	 */
	private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<HWClassesDTO>();
	/**
	 * Null means an ordinary homework. A unit turns the homework into an English-reading one.
	 */
	private BookUnitBean readUnit;
	/**
	 * The deadline string exactly as the dialog produced it; it is sent only if set.
	 */
	private String end;
	private HttpUtils httpUtils;
	private AppContext appContext;

	/** The unit picked in the book chooser (BookDetailSimpleActivity). */
	private BroadcastReceiver unitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a unit clears the choice and its label.
			readUnit = (BookUnitBean) intent.getSerializableExtra("selectedItem");
			tvReadUnit.setText(readUnit == null ? "" : readUnit.getFullName());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_homework_add);
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// The attachment grid shares these static stores with the other publish screens.
		Bimp.clearRecords();
		OnlineFile.clear();

		initPubHeader(new HeaderView(this), savedInstanceState, R.string.hw_add_title);

		etContent = (EditText) findViewById(R.id.hw_add_content);
		etScore = (EditText) findViewById(R.id.hw_add_score);
		tvReceivers = (TextView) findViewById(R.id.hw_add_receivers);
		tvReadUnit = (TextView) findViewById(R.id.hw_add_read_unit);
		tvEnd = (TextView) findViewById(R.id.hw_add_end);
		gvAttach = (GridView) findViewById(R.id.hw_add_attachments);

		adapter = new GroupNoticePubAdapter(this, filepaths);
		gvAttach.setAdapter(adapter);
		gvAttach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add cell, opens the picture and file choices.
				if (position == adapter.getCount() - 1) {
					showAttachOps(gvAttach, true, Constants.CAMERA_HOME_WORK);
				}
			}
		});
		tvReceivers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeWorkAddActivity.this, HomeWorkReceiverActivity.class);
				Bundle b = new Bundle();
				// Both lists are passed so the picker opens with the current choice and its loaded
				// class data.
				b.putParcelableArrayList("Receivers", receivers);
				b.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
				intent.putExtras(b);
				startActivityForResult(intent, Constants.REQUEST_HOMEWORK_RECEIVER_VIEW);
			}
		});
		tvReadUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a request code, because the unit comes back through unitReceiver
				// rather than as a result.
				startActivity(new Intent(HomeWorkAddActivity.this, BookChooseActivity.class));
			}
		});
		tvEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimeDialog dialog = new DateTimeDialog(HomeWorkAddActivity.this);
				dialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
					@Override
					public void onDateTimeChange(String dateTime) {
						end = dateTime;
						tvEnd.setText(dateTime);
					}
				});
				dialog.init();
			}
		});

		IntentFilter filter = new IntentFilter(Constants.ACTION_HOMEWORK_CHOOSE_UNIT);
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(unitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(unitReceiver, filter);
		}
	}

	@Override
	protected void onPicturesAdded(int action) {
		adapter.setAction(action);
		adapter.update();
	}

	@Override
	protected void onFilesAdded() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the earlier receivers.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUEST_HOMEWORK_RECEIVER_VIEW) {
			// Class names are joined with "、"; for example, classes A and B show as "A、B".
			receivers = data.getParcelableArrayListExtra("Receivers");
			cacheClassDatas = data.getParcelableArrayListExtra("CacheClassDatas");
			StringBuilder names = new StringBuilder();
			for (HWClassesDTO dto : receivers) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(dto.getName());
			}
			tvReceivers.setText(names.toString());
		}
	}

	@Override
	protected void publish() {
		final String content = etContent.getText().toString().trim();
		final String score = etScore.getText().toString().trim();
		// Receivers are checked first, so a form with content but no class is still refused.
		if (CollectionUtils.isEmpty(receivers)) {
			FoxToast.showWarning(this, R.string.hw_add_no_receiver, Toast.LENGTH_SHORT);
			return;
		}
		// Any one of text, a picture, a file or a reading unit is enough content.
		if (StringUtils.isEmpty(content) && Bimp.bmp.isEmpty() && filepaths.isEmpty() && readUnit == null) {
			FoxToast.showWarning(this, R.string.hw_add_no_content, Toast.LENGTH_SHORT);
			return;
		}
		// The class ids are comma-joined; for example, 11 and 12 give "11,12".
		StringBuilder classIds = new StringBuilder();
		for (HWClassesDTO dto : receivers) {
			if (classIds.length() > 0) {
				classIds.append(",");
			}
			classIds.append(dto.getId());
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("classIds", classIds.toString());
		params.put("content", content);
		// end and score are left out of the request when empty, rather than sent blank.
		if (!StringUtils.isEmpty(end)) {
			params.put("end", end);
		}
		if (!StringUtils.isEmpty(score)) {
			params.put("score", score);
		}
		// readResource is a JSON array string holding one item with the unit's full name and file
		// path.
		if (readUnit != null) {
			// The same shape HomeWorkEnglishReadActivity reads back (ReadResourceItem).
			JsonObject item = new JsonObject();
			item.addProperty("outResourceName", readUnit.getFullName());
			item.addProperty("outResourceStr", readUnit.getFilePath());
			JsonArray array = new JsonArray();
			array.add(item);
			params.put("homeworkType", "english_read");
			params.put("readResource", array.toString());
		} else {
			params.put("homeworkType", "ordinary");
		}
		// Created once and reused; a touch outside it cannot dismiss it while the post runs.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		// The publish button stays disabled until the task reports back, which blocks double
		// posts.
		tvPublish.setEnabled(false);
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... voids) {
				LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
				LinkedList<String> names = new LinkedList<String>();
				// The attachments are gathered inside the background task, just before the upload.
				putAttachments(files, names);
				try {
					// For user 7 this is the HTTP host followed by
					// "services/lexin/homework/7/publish".
					String url = httpUtils.getHost() + "services/lexin/homework/" + appContext.getHost().getId() + "/publish";
					String json = httpUtils.httpPostForString(appContext, url, params, files, names);
					return new Gson().fromJson(json, Result.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// The dialog is hidden and the button re-enabled on success, refusal and failure
				// alike.
				loadingDialog.hide();
				tvPublish.setEnabled(true);
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.hw_add_success, Toast.LENGTH_SHORT);
					// Clears the shared picture records before leaving, so no picks carry over to
					// another screen.
					Bimp.clearRecords();
					finish();
				} else {
					// Shows getMessage if it is set, otherwise getMsg, and hw_add_failed when both
					// are empty.
					String msg = !StringUtils.isEmpty(result.getMessage()) ? result.getMessage() : result.getMsg();
					FoxToast.showWarning(getApplicationContext(),
							StringUtils.isEmpty(msg) ? getString(R.string.hw_add_failed) : msg, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				loadingDialog.hide();
				tvPublish.setEnabled(true);
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected boolean hasInput() {
		// Text, pictures, files or a unit count as unsaved input; the score and the deadline alone
		// do not.
		return etContent.getText().length() > 0 || !Bimp.drr.isEmpty() || !filepaths.isEmpty() || readUnit != null;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate; the loading dialog is dismissed so it does
		// not outlive the page.
		unregisterReceiver(unitReceiver);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
