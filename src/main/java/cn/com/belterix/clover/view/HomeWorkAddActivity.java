package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BookUnitBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWClassesDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.OnlineFile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Publishes a homework (UIUtils.toTweetPubView with TWEET_PUB_HOMEWORK): the receiver classes
 * (HomeWorkReceiverActivity), the text, pictures and files, an optional English-reading unit (the
 * book chooser broadcasts the chosen unit), the deadline and the full mark.
 */
public class HomeWorkAddActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_SELECT_FILE = 8;

	private EditText etContent, etScore;
	private TextView tvReceivers, tvReadUnit, tvEnd, tvPublish;
	private GridView gvAttach;
	private GroupNoticePubAdapter adapter;
	private BottomPopuWindow window;
	private LoadingDialog loadingDialog;
	private FoxConfirmDialog exitDialog;

	private ArrayList<HWClassesDTO> receivers = new ArrayList<HWClassesDTO>();
	private ArrayList<HWClassesDTO> cacheClassDatas = new ArrayList<HWClassesDTO>();
	private List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
	private BookUnitBean readUnit;
	private String end;
	private String cameraPath;
	private HttpUtils httpUtils;
	private AppContext appContext;

	/** The unit picked in the book chooser (BookDetailSimpleActivity). */
	private BroadcastReceiver unitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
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

		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_add_title);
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
				if (position == adapter.getCount() - 1) {
					showAttachOps();
				}
			}
		});
		tvReceivers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeWorkAddActivity.this, HomeWorkReceiverActivity.class);
				Bundle b = new Bundle();
				b.putParcelableArrayList("Receivers", receivers);
				b.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
				intent.putExtras(b);
				startActivityForResult(intent, Constants.REQUEST_HOMEWORK_RECEIVER_VIEW);
			}
		});
		tvReadUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		exitDialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		exitDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.clearRecords();
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

		IntentFilter filter = new IntentFilter(Constants.ACTION_HOMEWORK_CHOOSE_UNIT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(unitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(unitReceiver, filter);
		}
	}

	private void showAttachOps() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (window == null) {
			window = new BottomPopuWindow(this, gvAttach);
			window.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.homeworkUploadOps)));
			window.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						cameraPath = UIhelper.startActionCamera(HomeWorkAddActivity.this, Constants.CAMERA_HOME_WORK);
						break;
					case 1:
						UIhelper.startTakePicture(HomeWorkAddActivity.this, Constants.CAMERA_HOME_WORK);
						break;
					case 2:
						UIhelper.startSelectFile(HomeWorkAddActivity.this, filepaths.size());
						break;
					default:
						break;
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
		adapter.setAction(1);
		adapter.update();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constants.REQUEST_HOMEWORK_RECEIVER_VIEW:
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
			break;
		case REQUEST_CAMERA:
			if (!StringUtils.isEmpty(cameraPath) && Bimp.drr.size() < 9) {
				Bimp.drr.add(cameraPath);
				Bimp.oriCameraPaths.add(cameraPath);
				adapter.setAction(0);
				adapter.update();
			}
			break;
		case REQUEST_SELECT_FILE:
			List<String> paths = data.getStringArrayListExtra("list_data");
			if (!CollectionUtils.isEmpty(paths)) {
				for (String path : paths) {
					File file = new File(path);
					String name = file.getName();
					ClassFilePathDTO dto = new ClassFilePathDTO();
					dto.setPath(path);
					dto.setSize(file.length());
					dto.setName(name.lastIndexOf(".") > -1 ? name.substring(0, name.lastIndexOf(".")) : name);
					dto.setSuffix(FileUtils.getExt(path));
					filepaths.add(dto);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void publish() {
		final String content = etContent.getText().toString().trim();
		final String score = etScore.getText().toString().trim();
		if (CollectionUtils.isEmpty(receivers)) {
			FoxToast.showWarning(this, R.string.hw_add_no_receiver, Toast.LENGTH_SHORT);
			return;
		}
		if (StringUtils.isEmpty(content) && Bimp.bmp.isEmpty() && filepaths.isEmpty() && readUnit == null) {
			FoxToast.showWarning(this, R.string.hw_add_no_content, Toast.LENGTH_SHORT);
			return;
		}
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
		if (!StringUtils.isEmpty(end)) {
			params.put("end", end);
		}
		if (!StringUtils.isEmpty(score)) {
			params.put("score", score);
		}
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
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		tvPublish.setEnabled(false);
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... voids) {
				LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
				LinkedList<String> names = new LinkedList<String>();
				if (!Bimp.bmp.isEmpty()) {
					for (FoxBitmap bitmap : AlbumFileUtils.fillListInDir(appContext)) {
						files.put(bitmap.getUri(), new File(bitmap.getUri()));
						names.add(bitmap.obj.toString().replaceAll(" ", ""));
					}
				}
				for (ClassFilePathDTO dto : filepaths) {
					File file = new File(dto.getPath());
					files.put(dto.getPath(), file);
					names.add(file.getName());
				}
				try {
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
				loadingDialog.hide();
				tvPublish.setEnabled(true);
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.hw_add_success, Toast.LENGTH_SHORT);
					Bimp.clearRecords();
					finish();
				} else {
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

	/** True (and the discard dialog shown) when something has been entered. */
	private boolean confirmExit() {
		if (etContent.getText().length() > 0 || !Bimp.drr.isEmpty() || !filepaths.isEmpty() || readUnit != null) {
			exitDialog.show();
			return true;
		}
		Bimp.clearRecords();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && confirmExit()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(unitReceiver);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		exitDialog.dismiss();
		super.onDestroy();
	}
}
