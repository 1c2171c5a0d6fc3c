/*
 * Shows one English read-aloud homework item, records the pupil reading it and uploads the
 * recording. onCreate reads the homework id and a JSON resource list from the extras and keeps the
 * first item. initView wires the header and record button, and getData downloads the item's text
 * in the background, one TextView per line. The record button toggles through the shared start
 * flag: the first press begins a fresh AMR recording, the second stops it and offers
 * submitHomework. Evaluator callbacks reset the same flags and can offer submission after showing
 * a scaled score.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.bean.ReadResourceItem;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.HomeWorkSubmitActivity.UploadResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.utils.SpeechEvaluatorProxy;
import cn.com.belterix.xiaona.utils.SpeechEvaluatorProxy.SimpleEvaluatorListener;
import cn.com.belterix.xiaona.utils.XmlResultParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.ioc.view.BaseActivity;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class HomeWorkEnglishReadActivity extends BaseActivity {
	
    // multiplier applied to the evaluator's total score before it is shown
    private final static int RADIO = 20;
    
    private ClassRoomApiImpl api = new ClassRoomApiImpl();
    
	/**
	 * Current text download, kept so a running one can be cancelled before getData starts another.
	 */
	private BaseTask<Void, TxtResult> getDataTask;

	/**
	 * Current upload, kept so a running one can be cancelled before submitHomework starts another.
	 */
	private BaseTask<Void, UploadResult> submitHomeworkTask;
	
	private SpeechEvaluatorProxy evaluator;

	private Activity ctx;

	private Resources res;

	private AnimationDrawable animVoice;

	private LoadingDialog dialogLoading;

	private String readResource;
	
    private String homeworkId;
    
    /**
     * Every non-blank line of the downloaded text joined with newlines; stays empty until a
     * download succeeds.
     */
    private String fullText = "";
    
    /**
     * True between the first and second press of the record button; flipped by its click handler
     * and cleared by both evaluator callbacks.
     */
    private boolean start = false;
    
    /**
     * Generated once in onCreate and sent with every upload made from this screen instance.
     */
    private String uuid;
    
    private FleafMediaRecorder mRecorder;
    
    /**
     * Full .amr path of the current recording; replaced, together with voiceId, each time a new
     * recording begins.
     */
    private String voicePath;

	private String voiceId;

	/**
	 * Duration read from the recorder when a recording stops, sent as the voice duration on
	 * upload.
	 */
	private int mediaLength;
	
	/**
	 * Read from the extras; when true, the upload is marked as a resubmission and carries
	 * oldVoiceId.
	 */
	private boolean repartSubmit = false;
	
	private String oldVoiceId = "";
	
	private Result evaluateResult;
	
	private ReadResourceItem readResourceItem;
	
	@Bind(R.id.header_back) RotateImageView headerBack;
	@Bind(R.id.header_title) TextView headerTitle;
	@Bind(R.id.header_operate) TextView headerOperate;
	@Bind(R.id.rl_show_record) RelativeLayout rlShowRecord;
	@Bind(R.id.ll_txt_content) LinearLayout llTxtContent;
	@Bind(R.id.iv_record) ImageView ivRecord;
	@Bind(R.id.iv_record_anim) ImageView ivRecordAnim;
	@Bind(R.id.tv_name) TextView tvName;	
	
	/**
	 * Tracks whether the recorder is running, apart from start, so the icon and animation are
	 * reset only when a recording is actually on.
	 */
	private boolean isRecording = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_sumbit_english_read_layout);
		ctx = this;
		res = getResources();
		uuid = UUID.randomUUID().toString();
		evaluator = new SpeechEvaluatorProxy(ctx,
				new SimpleEvaluatorListener() {
					@Override
					public void onResult(EvaluatorResult result, boolean isLast) {
						// Both evaluator callbacks end a session the same way: clear start,
						// restore the start icon and stop the animation if recording was on, then
						// hide the loader.
						start = false;
						if (isRecording) {
							ivRecord.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_start_record));
							stopRecordAnim();
							isRecording = false;
						}
						hideLoadingDialog();
						String resultString = result.getResultString();
						// Only the final, non-empty result is parsed; earlier partial results just
						// reset the state above.
						if (isLast && !TextUtils.isEmpty(resultString)) {
							resultString += "";
							XmlResultParser resultXmlParser = new XmlResultParser();
							evaluateResult = resultXmlParser.parse(resultString);
							// The total score is multiplied by RADIO and cast to int, so 4.5 shows
							// as 90 and 4.33 (86.6) shows as 86.
							String tip = res.getString(R.string.homework_english_read_sys_score, 
									(int)(evaluateResult.total_score * RADIO));

							// Submitting here uploads the file at voicePath; evaluateResult is not
							// sent. The negative button does nothing and keeps the file.
							FoxConfirmDialog dialog = new FoxConfirmDialog(
									ctx, res.getString(R.string.sys_exit_title), tip);
							dialog.setPositiveButtonText(R.string.homework_english_dialog_submit)
									.setOnPositiveButtonClickListener(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													submitHomework();
												}
											});
							dialog.setNegativeButtonText(R.string.homework_english_dialog_cancel)
									.setOnNegativeButtonClickListener(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {

												}
											});
							dialog.show();
						}
					}

					@Override
					public void onError(SpeechError error) {
						start = false;
						if (isRecording) {
							ivRecord.setImageDrawable(getResources().getDrawable(
									R.drawable.icon_start_record));
							stopRecordAnim();
							isRecording = false;
						}
						hideLoadingDialog();
						FoxToast.showWarning(getApplication(), R.string.english_read_sdk_error, Toast.LENGTH_SHORT);
					}

					@Override
					public void onBeginOfSpeech() {
						FoxToast.showToast(getApplication(), R.string.start_evaluate_english_voice, Toast.LENGTH_SHORT);
					}
				});
		
		// Both the homework id and the resource JSON are required; without them, or without any
		// extras, the activity is finished.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			homeworkId = bundle.getString("HomeWorkId");
			readResource = bundle.getString("ReadResource");
			repartSubmit = bundle.getBoolean("RepartSubmit");
			oldVoiceId = bundle.getString("OldVoiceId");
			if (StringUtils.isEmpty(homeworkId) || StringUtils.isEmpty(readResource)) {
				finish();
			}
		} else {
			finish();
		}
		
		String jsondata = readResource;
		if(!StringUtils.isEmpty(jsondata)) {
			// The extra holds a JSON array of ReadResourceItem; only the first element is used,
			// and readResourceItem stays null if the array is empty.
			List<ReadResourceItem> list = new Gson().fromJson(jsondata, 
					new TypeToken<List<ReadResourceItem>>() {}.getType());
			if(!CollectionUtils.isEmpty(list))
				readResourceItem = list.get(0);
		}
		// Runs after parsing because initView fills the name from readResourceItem and getData
		// takes its text URL.
		initView();
		getData();
	}

	private void initView() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerTitle.setText(R.string.do_homework);
		dialogLoading = new LoadingDialog(this);
		
		if(readResourceItem != null) {
			tvName.setText(readResourceItem.getOutResourceName());
		}
		ivRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nowStart is always true, so the last line of this handler simply inverts start:
				// the first press sets it, the next clears it.
				boolean nowStart = true;
				if (!start) {
					startRecordAnim();
					// The previous recorder is reset and dropped so startRecording builds a new
					// one with a new file name instead of continuing the old file.
					if (mRecorder != null) {
						mRecorder.resertMediaRecord();
						mRecorder = null;
					}
					startRecording();
					isRecording = true;
					ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop_record));
				} else {
					// Pause, then stop: recordComplete stops the recorder and stores its duration
					// in mediaLength for the upload.
					if (isRecording) {
						ivRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_record));
						stopRecordAnim();
						pauseRecording();
						recordComplete();
						isRecording = false;
					}
					FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, res.getString(R.string.sys_exit_title), 
							res.getString(R.string.homework_english_sumbit_tip));
					dialog.setPositiveButtonText(R.string.homework_english_dialog_submit)
					.setOnPositiveButtonClickListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									submitHomework();
								}
							});
					dialog.setNegativeButtonText(R.string.homework_english_dialog_cancel)
							.setOnNegativeButtonClickListener(
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cancelling deletes the recording file at voicePath.
											if(!StringUtils.isEmpty(voicePath)){
												File file = new File(voicePath);
												FileUtils.deleteFile(file);
											}
										}
									});
					dialog.show();
				}
				start = start ? false : nowStart;
			}
		});
	}
	
	private void startRecordAnim() {
		ivRecordAnim.setVisibility(View.VISIBLE);
		// The animation is ivRecordAnim's background drawable, fetched on the first start and
		// reused after that.
		if(animVoice == null) {
			animVoice = (AnimationDrawable) ivRecordAnim.getBackground();
		}
		animVoice.start();
	}
	
	/**
	 * Requires startRecordAnim to have run at least once, since animVoice is only set there;
	 * selectDrawable(0) rewinds to the first frame so the next start begins cleanly.
	 */
	private void stopRecordAnim() {
		ivRecordAnim.setVisibility(View.GONE);
		animVoice.stop();
		animVoice.selectDrawable(0);
	}
	
	/**
	 * Each call picks a new UUID-based name under Constants.buildFilePath(), so every recording
	 * gets its own .amr file; the ImageView passed to the recorder is created here and never added
	 * to the layout.
	 */
	private void initVoiceRecorder() {
		voiceId = StringUtils.getUUID();
		voicePath = StringUtils.concat(Constants.buildFilePath(), voiceId, ".amr");
		ImageView iv = new ImageView(this);
		mRecorder = new FleafMediaRecorder(iv, voicePath);
	}
	
	/**
	 * With no recorder, a new file is created and recording starts; otherwise the existing
	 * recorder resumes. Any exception goes to onRecorderError, which deletes the file and reports
	 * the message.
	 */
	private void startRecording() {
		try {
			if(mRecorder == null) {
				initVoiceRecorder();
				mRecorder.start();
			} else {
				mRecorder.continueToPlay();
			}
		}catch (Exception e) {
			onRecorderError(e.getMessage());
		}
		
	}
	
	private void pauseRecording() {
		if (mRecorder != null) {
			mRecorder.pause();
		}
	}
	
	/**
	 * If stopping throws, mediaLength keeps its earlier value and onRecorderError deletes the
	 * file.
	 */
	private void recordComplete() {
		try {
			mRecorder.stop();
			mediaLength = mRecorder.getRecordDuration();
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	/**
	 * The file is deleted and the message shown only when a recording path has been set; otherwise
	 * the error produces no toast.
	 */
	private void onRecorderError(String errorMsg) {
		if(!StringUtils.isEmpty(voicePath)){
			File file = new File(voicePath);
			FileUtils.deleteFile(file);
			FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		evaluator.destory();
		if(mRecorder != null)
			mRecorder.onDestroy();
	}

	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	private void hideLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.hide();
		}
	}
	
	/**
	 * Shows the loader, cancels any download still running, then fetches readResourceItem's text
	 * URL on the thread pool; an exception in the background is published as an
	 * AlbumConnectException.
	 */
	private void getData() {
		showLoadingDialog();
		if (getDataTask != null && getDataTask.getStatus() == Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, TxtResult>() {

			@Override
			protected TxtResult doInBackground(Void... params) {
				TxtResult result = null;
				try {
					URL url = new URL(readResourceItem.getOutResourceStr());
					result = getTxtContent(url, "utf-8");
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDataTask.setTaskListener(new TaskListener<TxtResult>() {

			@Override
			public void onSucess(TxtResult result) {
				hideLoadingDialog();
				// On success, the record area is revealed and each kept line becomes its own 16sp
				// TextView with medium padding, appended to llTxtContent. An unsuccessful
				// TxtResult only hides the loader.
				if(result.isSuccess()) {
					rlShowRecord.setVisibility(View.VISIBLE);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
					List<String> txt = result.getTxt();
					fullText = result.getMsg();
					if(!CollectionUtils.isEmpty(txt)) {
						for(int i = 0;i<txt.size();i++) {
							TextView tv = new TextView(ctx);
							tv.setLayoutParams(lp);
							tv.setPadding(padding, padding, padding, padding);
							tv.setTextColor(res.getColor(R.color.main_text));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							tv.setText(txt.get(i));
							llTxtContent.addView(tv);
						}
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Fetches url with 20-second connect and read timeouts and decodes it with the given encoding.
	 * A response code of -1, or any code of 400 or more, gives an unsuccessful result whose msg
	 * states the reason; an IOException does the same with the exception message.
	 */
	private TxtResult getTxtContent(URL url, String encode) {
		StringBuffer contentBuffer = new StringBuffer();
		TxtResult result = new TxtResult();
		int responseCode = -1;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty(
					"User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			responseCode = con.getResponseCode();
			if (responseCode == -1) {
				result.setMsg(url.toString() + " : connection is failure...");
				result.setSuccess(false);
				con.disconnect();
				return result;
			}
			if (responseCode >= 400) {
				result.setMsg("请求失败:"+"get response code: "+responseCode);
				result.setSuccess(false);
				con.disconnect();
				return result;
			}
			InputStream inStr = con.getInputStream();
			InputStreamReader istreamReader = new InputStreamReader(inStr, encode);
			BufferedReader buffStr = new BufferedReader(istreamReader);
			List<String> txt = new ArrayList<String>();
			String str = null;
			// Each line is trimmed and blank lines are skipped: lines " Hello ", "" and " World"
			// give txt [Hello, World] and msg "Hello", newline, "World", newline.
			while ((str = buffStr.readLine()) != null) {
				str = str.trim();
				if(!StringUtils.isEmpty(str)) {
					contentBuffer.append(str).append("\n");
					txt.add(str);
				}
			}
			inStr.close();
			result.setSuccess(true);
			result.setTxt(txt);
			result.setMsg(contentBuffer.toString());
			return result;
		} catch (IOException e) {
			result.setMsg("error: " + e.getMessage());
			result.setSuccess(false);
			return result;
		} finally{
			con.disconnect();
		}
	}
	
	/**
	 * Outcome of getTxtContent: the success flag, the kept lines in txt, and msg holding either
	 * the joined text or the failure reason.
	 */
	class TxtResult {
		String msg;
		
		boolean success;
		
		List<String> txt;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<String> getTxt() {
			return txt;
		}

		public void setTxt(List<String> txt) {
			this.txt = txt;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}
	
	/**
	 * Uploads the current recording on the thread pool; on success it shows a dialog whose confirm
	 * button posts the result and closes the screen.
	 */
	private void submitHomework() {
		showLoadingDialog();
		if (submitHomeworkTask != null
				&& submitHomeworkTask.getStatus() == Status.RUNNING) {
			submitHomeworkTask.cancel(true);
		}

		submitHomeworkTask = new BaseTask<Void, HomeWorkSubmitActivity.UploadResult>() {
			
			@Override
			protected UploadResult doInBackground(Void... params) {
				UploadResult result = null;
				try {
					LinkedHashMap<String, File> params2 = 
							new LinkedHashMap<String, File>();
					// With no recording path, nothing is uploaded and the task returns null.
					if (StringUtils.isEmpty(voicePath))
						return null;
					File file = new File(voicePath);
					// One file keyed by its absolute path, with one display name built from the
					// device info plus ".amr".
					params2.put(file.getAbsolutePath(), file);
					LinkedList<String> fileNames = new LinkedList<String>();
					String name = getString(R.string.sys_voice_from_android, 
							AppContext.getInstance().getDevicesInfo())+".amr";
					fileNames.push(name);
					int voiceDuration = mediaLength;
					String attachDelId = null;
					// Only a resubmission passes oldVoiceId; a first submission sends null.
					if (repartSubmit)
						attachDelId = oldVoiceId;
							String json = api.uploadHomework(ctx, homeworkId, null,
									params2, fileNames, voiceDuration,
									null, null, repartSubmit,attachDelId, uuid);
					// A null response leaves result null; otherwise the JSON is read as an
					// UploadResult.
					if (json != null) {
						result = new Gson().fromJson(json, UploadResult.class);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		submitHomeworkTask.setTaskListener(new TaskListener<UploadResult>() {

			@Override
			public void onSucess(final UploadResult result) {
				hideLoadingDialog();
				if (result.isSuccess()) {
					FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.hw_submit_success);
					dialog.setPositiveButtonText(R.string.btn_dialog_confirm)
					.setOnPositiveButtonClickListener(
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The upload result goes to MsgObservable observers with what
									// 16 before the activity finishes; the dialog cannot be
									// cancelled, so confirming is the only way out.
									Message msg = new Message();
									msg.obj = result;
									msg.what = 16;
									MsgObservable.getInstance().notifyMsgObservers(msg);
									finish();
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// A rejected upload shows the server's message and leaves the screen open for
					// another attempt.
					FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		submitHomeworkTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
