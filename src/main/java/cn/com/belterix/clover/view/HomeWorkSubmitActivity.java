/*
 * Runs the screen where a student writes and submits a homework answer made of text, pictures,
 * picked files and one recorded voice clip, either as a first submission or as a resubmission that
 * starts from an earlier answer. onCreate reads the homework id, type, earlier answer and resubmit
 * flag from the launching intent and wires every widget; initEditView then loads the earlier
 * answer's text, voice clip and attachments. The press-to-talk button moves ros through NONE,
 * START and PAUSE to drive the recorder, and recordComplete turns the finished file into the voice
 * field. Submitting runs filter first; uploadHomeWork then sends everything on a background task
 * and, after success, tells observers and finishes. Picture and attachment state lives in the
 * static Bimp and OnlineFile holders: OnlineFile is cleared in onCreate and onDestroy, and
 * Bimp.clearRecords runs in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.GroupNoticePubAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.OnlineFile;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 上交作业
 * 
 */
public class HomeWorkSubmitActivity extends BaseActivity {
	
	/**
	 * Gson parses the server's JSON reply into this class. Besides the base Result fields it can
	 * carry the reference answer text and its attachments, and after a success the whole object is
	 * handed to observers.
	 */
	class UploadResult extends Result
	{
		String referenceAnswer;
		ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;
	}
	
	/**
	 * States of the press-to-talk button, held in ros: NONE before any recording, START while
	 * recording, PAUSE after a pause.
	 */
	enum RecordOperStatus{
		NONE,START,PAUSE
	}
	
	private String statNotePubViewTitle = "HomeWorkSubmitActivity";
	
	/**
	 * The Butter Knife binder fills these fields; they stay null until binding runs.
	 */
	@Bind(R.id.dialog_picture_selector) View vPictureSelector;
	@Bind(R.id.dialog_picture_selector_from_album) Button btnFromAlbum;
	@Bind(R.id.dialog_picture_selector_from_camara) Button btnFromCamara;
	@Bind(R.id.cancel) Button btnCancel;
	
	@Bind(R.id.view_note_publish_content) View vEditArea;
	@Bind(R.id.view_note_publish_pictures) GridView gvPictures;
	@Bind(R.id.view_note_publish_words) EditText etWords;
	
	@Bind(R.id.view_note_publish_voice) View vAddRecord;
	@Bind(R.id.view_note_publish_record_button_box) View vRecordWidgets;
	@Bind(R.id.view_note_publish_press_to_talk) TextView rivPressToTalk;
	@Bind(R.id.recorder_box) View vRecordEffectWidgets;
	@Bind(R.id.recorder_bmp) ImageView ivRecordEffect;
	@Bind(R.id.confim_to_end_recording) Button endRecording;
	@Bind(R.id.remove_recording) Button removeRecording;
	 
	
	@Bind(R.id.icon_voice_black) ImageView ivVoiceBlack;
	@Bind(R.id.view_note_publish_voice_tag) TextView tvVoiceTag;
	@Bind(R.id.view_note_publish_voice_arrow) ImageView ivVoiceArrow;
	
	@Bind(R.id.view_note_publish_voice_record) TweetPlayView vVoice;
	
	@Bind(R.id.loading_box) View vLoading;
	
	/**
	 * Created on the first tap on the last grid cell and reused after that.
	 */
	private BottomPopuWindow window;
	private String homeWorkId;
	private HWStudentWorksDTO studentWork;
	
	/**
	 * Only "english_read" changes the rules in filter. onCreate replaces this default with the
	 * intent's value, which is null when that extra is absent.
	 */
	private String homeworkType = "ordinary";
	
	private GroupNoticePubAdapter adtPicture;
	/**
	 * Holds the files picked through the file selector (request code 8). The grid adapter shares
	 * this list, its size is passed to the file selector, and its entries are uploaded as extra
	 * files.
	 */
	private List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
	/**
	 * True when editing an earlier submission. It switches filter to the resubmit rules and makes
	 * the upload send the ids of removed attachments.
	 */
	private boolean repartSubmit  = false;
	private HeaderView headerView;
	private EmotionSelector emotionSelector;
	private TextView tvSend;
	
	private FoxAudio voice;//作业录音
	/**
	 * Wraps whichever audio vVoice currently shows, earlier or newly recorded, for playback
	 * binding.
	 */
	private TweetItem mVoiceItem;
	private FoxAudio oldAudio = null;//当重新提交作业时修改语音，这个字段缓存原语音文件信息。
	
	private InputMethodManager imm;
	private BaseTask<Void, UploadResult> mTask;
	
	private AppContext appContext;
	private HttpUtils httpUtils;
	
	private FoxConfirmDialog dialogDeleteWarning;
	private FoxConfirmDialog dialogClearWordsWarning;
	
	/**
	 * Generated once per screen in onCreate and sent with every upload attempt.
	 */
	private String uuid;
	private String voiceId;
	private String voicePath;
	
	private String attachDelId;//the ids of removed attachments
	/**
	 * Recording duration, taken from the recorder or from the earlier answer. setDuration receives
	 * it multiplied by 1000, and it is also sent with the upload.
	 */
	private long mediaLength;
	/**
	 * Output path of the last camera capture. It is returned by UIhelper and read back when
	 * request code 1 comes back.
	 */
	private String path = "";
	private FleafMediaRecorder mRecorder;
	private MediaPlayer mediaPlayer;
	
	private void startActionCamera(){
		path = UIhelper.startActionCamera(this,"start_from_upload_homework");
	}
	private void startTakePicture(){
		UIhelper.startTakePicture(this,"start_from_upload_homework");
	}
	
	/**
	 * Only a tap on the last grid cell opens the upload menu; taps on other cells are ignored. For
	 * example, with an adapter count of 4, only position 3 matches, since 4 == 3 + 1.
	 */
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		
		// Menu rows map by position and must follow the order of R.array.homeworkUploadOps: 0
		// starts the camera, 1 the picture picker, 2 the file selector with the current file
		// count. The menu is dismissed after any row, unknown positions included.
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int actionPosition, long id) {
				switch (actionPosition) {
				case 0:
					startActionCamera();
					break;
				case 1:
					 startTakePicture();
					break;
				case 2:
					UIhelper.startSelectFile(HomeWorkSubmitActivity.this, filepaths.size());
					break;
				default:
					break;
				}
				window.dismiss();
			}
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adtPicture.getCount() == position + 1) {
				// The popup and its option list are built only once.
				if(window==null){
					window = new BottomPopuWindow(HomeWorkSubmitActivity.this,gvPictures);
					List<String> ops =Arrays.asList(getResources().getStringArray(R.array.homeworkUploadOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);			
			}
		}
		
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_homework_pub);
		appContext = (AppContext) getApplication();
		httpUtils =(HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SharedPreferenceUtils.getInstances("account_settings", this);
		// With the dashes stripped, the random UUID becomes a 32-character hex string.
		uuid = UUID.randomUUID().toString().replaceAll("-", "");//GUID
		Bundle bundle =getIntent().getExtras();
		// Without extras the activity calls finish, but onCreate still runs to its end.
		// studentWork then stays null, so initEditView does nothing.
		if(bundle != null){
			homeWorkId = bundle.getString("HomeWorkId");
			homeworkType = bundle.getString("HomeworkType");
			studentWork= (HWStudentWorksDTO) bundle.get("StudentWork");
			repartSubmit = bundle.getBoolean("RepartSubmit");
		}else {
			finish();
		}
		// Drops online attachments left in the static holder by an earlier screen before
		// initEditView refills it.
		OnlineFile.clear();
		FoxBitmap b = new FoxBitmap();
		b.setId("aaccb330b7814688af3b0022fea779e3");
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		headerView = new HeaderView(this,ViewType.TWEET_PUB_NOTE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.do_homework);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.tv_submit);
		dialogClearWordsWarning = new FoxConfirmDialog(this,R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
		
		// Confirming exit discards picture state through Bimp.destory and deletes the recorded
		// voice file, then finishes. The negative button only hides the dialog.
		dialogDeleteWarning = new FoxConfirmDialog(this,R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				if(hasVoice()){
					FileUtils.deleteFile(voice.getUri());
				}
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
		
		// The adapter shares the filepaths list, so entries added in onActivityResult appear after
		// notifyDataSetChanged.
		adtPicture = new GroupNoticePubAdapter(this,filepaths);		
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		
		
		// Opening the recorder panel resets and drops any earlier recorder, so the next press
		// starts a fresh file through initVoiceRecorder. Until recording starts, only the press
		// button is shown.
		vAddRecord.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mRecorder!=null)
				{
					mRecorder.resertMediaRecord();
					mRecorder = null;
				}
				imm.hideSoftInputFromWindow(etWords.getWindowToken(),0);
				emotionSelector.hide();
				vRecordWidgets.setVisibility(View.VISIBLE);
				removeRecording.setVisibility(View.GONE);//一开始不用显示中止按键
				endRecording.setVisibility(View.GONE);
			}
		});
		
		// Finishing keeps the clip first and then returns the button to NONE. recordComplete needs
		// mRecorder, which resertRecordView leaves in place.
		endRecording.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				recordComplete();
				resertRecordView();
			}
		});
		
		// This button is visible only in the START state. It resets the panel, then stops the
		// recorder and deletes the file at voicePath.
		removeRecording.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resertRecordView();
				cancelRecording();
			} 
			
		});
		//按键放开时会调用这段代码
		rivPressToTalk.setOnClickListener(new View.OnClickListener()
		{
			private Drawable voiceImage = null ;
			@Override
			public void onClick(View v)
			{
				// The cycle runs NONE to START (a new recording), START to PAUSE (pause) and PAUSE
				// to START (resume). Only the end or remove buttons, Back, or a recorder error
				// bring ros back to NONE, through resertRecordView. The end button shows only
				// while paused and the remove button only while recording.
				switch(ros)
				{
					case NONE:
					{
						// A disabled view does not deliver clicks, so the panel's own handler
						// cannot hide it during a recording. showAddVoiceTag enables it again.
						vRecordWidgets.setEnabled(false);
						ros = RecordOperStatus.START ;
						voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
						// setCompoundDrawables draws with the bounds already on the drawable, so
						// the bounds are set to its intrinsic size first.
						voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
						rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
						rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
						vRecordEffectWidgets.setVisibility(View.VISIBLE);
						removeRecording.setVisibility(View.VISIBLE);
						endRecording.setVisibility(View.GONE);
						startRecording();
						break;
					}
						case START:
						{
							ros = RecordOperStatus.PAUSE;
							voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
							voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
							rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
							rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
							removeRecording.setVisibility(View.GONE);
							endRecording.setVisibility(View.VISIBLE);
							vRecordEffectWidgets.setVisibility(View.GONE);
							pauseRecording();
							break;
						}
						case PAUSE:
						{
							ros = RecordOperStatus.START;
							voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
							voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
							rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
							rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
							vRecordEffectWidgets.setVisibility(View.VISIBLE);
							removeRecording.setVisibility(View.VISIBLE);
							endRecording.setVisibility(View.GONE);
							startRecording();
							break;
						}
						default:break;
						
				}
			}
		});
		
		// A tap on the panel background closes the panel without touching the recorder.
		vRecordWidgets.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v){
				vRecordWidgets.setVisibility(View.GONE);
			}
		});
		
		etWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showImm();
			}
		});
		
		// Removing the shown clip clears voice. When an earlier clip exists, delete_oldvoice is
		// set, so filter and the upload treat the earlier clip as removed.
		vVoice.setOnDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voice = null;
				showAddVoiceTag();
				if(oldAudio!=null){
					delete_oldvoice = true;
				}
			}
		});
		
		 tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNote();
			}
		});
		 
		 headerView.getRivBack().setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only text, pictures and voice are checked before leaving at once; otherwise the
				// exit warning asks first.
				if(StringUtils.isEmpty(etWords.getText().toString()) && !hasPicture() && !hasVoice())
				{
					finish();
				}else{
					dialogDeleteWarning.show();
				}
			}
		});
		 
		// An empty click handler makes the loading cover consume taps, so they do not reach the
		// widgets beneath it.
		vLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		initEditView();
	}
	
	/**
	 * Count of earlier attachments placed in OnlineFile, not counting the voice clip taken out as
	 * oldAudio. filter compares the number of removals with it.
	 */
	private int oldAttachNum = 0;
	/**
	 * Runs only for an earlier answer. It clones the answer list so removals here leave
	 * studentWork untouched. The first audio attachment with a positive duration becomes the
	 * editable voice clip: it is shown in vVoice and adding another is disabled. Every other
	 * attachment goes into OnlineFile for the grid.
	 */
	@SuppressWarnings("unchecked")
	private void initEditView()
	{
		if(studentWork != null)
		{
			etWords.setText(studentWork.getContent());
			if(CollectionUtils.isEmpty(studentWork.getAnswers()))
				return;
			
			//缓存附件列表，因为从HWStudentWork获得的不能够随便在外面增删管理附件列表。
			ArrayList<HomeWorkAttachDTO> attachs = (ArrayList<HomeWorkAttachDTO>) studentWork.getAnswers().clone();
			if(CollectionUtils.isEmpty(attachs))
				return;
			
			//如果语音文件存在，创建oldAudio对象。
			HomeWorkAttachDTO voiceAttach = null;
			List<HomeWorkAttachDTO> audioWithLength = new ArrayList<>();
			for(HomeWorkAttachDTO hwa : attachs)
			{
				// Audio attachments with zero duration do not qualify as the voice clip and stay
				// in the attachment list.
				if("audio".equals(hwa.getFileType()) && hwa.getDuration() > 0L)
					audioWithLength.add(hwa);
			}
			if(audioWithLength.size() > 0)
			{
				voiceAttach = audioWithLength.get(0);
			}
			
			if(voiceAttach != null)
			{
				oldAudio = new FoxAudio();
				oldAudio.setResSuffix(voiceAttach.getSuffix());
				// getSize must hold a decimal number string; otherwise parseLong throws
				// NumberFormatException inside onCreate.
				oldAudio.setLength(Long.parseLong(voiceAttach.getSize()));
				oldAudio.setSuffix(voiceAttach.getSuffix());
				oldAudio.setId(voiceAttach.getId());
				oldAudio.setFileName(oldAudio.getId()+"."+oldAudio.getResSuffix());
				oldAudio.setDuration(voiceAttach.getDuration());
				String url;
				// A transcoded path selects a CDN address; without one, the file is fetched from
				// the API host by its id.
				if(!StringUtils.isEmpty(voiceAttach.getTransPath()))
				{
					url = Constants.getCDNUrl(voiceAttach.getTransPath());
				}
				else
				{
					url = Constants.buildFileUrl(httpUtils.getHost(),voiceAttach.getId());
				}
				oldAudio.setUrl(url);
				oldAudio.setFilePath(Constants.buildFilePath());
				oldAudio.setUri(Constants.buildFilePath()+oldAudio.getFileName());//filePath + local filename(id.suffix)
				
				vVoice.setVisibility(View.VISIBLE);
				
				mediaLength = voiceAttach.getDuration();
				voicePath = oldAudio.getUrl();
				tvVoiceTag.setVisibility(View.GONE);
				ivVoiceArrow.setVisibility(View.GONE);
				ivVoiceBlack.setVisibility(View.GONE);
				vAddRecord.setEnabled(false);
				// This replaces the duration set above with mediaLength times 1000, the same
				// scaling addVoiceToNote uses. mediaLength is also sent with the upload, so a
				// resubmit that keeps the clip sends the earlier duration.
				oldAudio.setDuration(mediaLength * 1000);
				oldAudio.setUri(Constants.buildFilePath()+oldAudio.getFileName());
				mVoiceItem = new TweetItem();
				mVoiceItem.setId(oldAudio.getId());
				mVoiceItem.setVoice(oldAudio);
				
				vVoice.bindListener(mVoiceItem);
				vVoice.setVisibility(View.VISIBLE);
				// Taking the voice clip out of the copy keeps it out of the OnlineFile list built
				// below.
				attachs.remove(voiceAttach);
			}
			
			for(HomeWorkAttachDTO hwa : attachs)
			{
				FoxMedia currFile = hwa.toFoxMedia();
				currFile.setFileName(hwa.getResourceName());
				if("audio".equals(hwa.getFileType()))
				{
					currFile.setFilePath(Constants.buildFilePath());
					// wma audio gets a CDN address and the suffix mp3. Other audio and all
					// non-audio files get the host address built from currFile.obj, which is cast
					// to a String id.
					if("wma".equalsIgnoreCase(hwa.getSuffix()))
					{
						currFile.setUrl(Constants.buildAttachCDNUrl(hwa));
						currFile.setSuffix("mp3");
					}
					else
					{
						currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(),(String)currFile.obj));
					}
				}
				else
				{
					currFile.setFilePath(Constants.buildFilePath());
					currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(),(String)currFile.obj));
				}
				
				OnlineFile.add(currFile);
			}
			oldAttachNum = OnlineFile.getSize();
			adtPicture.notifyDataSetChanged();
		}
	}
	
	private RecordOperStatus ros = RecordOperStatus.NONE;
	/**
	 * Returns the button to NONE and hides the effect view and the panel. It neither stops nor
	 * drops mRecorder, so the end and remove handlers pair it with recordComplete or
	 * cancelRecording.
	 */
	private void resertRecordView()
	{
		ros = RecordOperStatus.NONE;
		Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
		voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
		rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
		rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
		vRecordEffectWidgets.setVisibility(View.GONE);
		vRecordWidgets.setVisibility(View.GONE);
	}
	
	private void showImm(){
		emotionSelector.hide();
		imm.showSoftInput(etWords, 0);
	}
	
	/**
	 * Each new recording gets a fresh random id, and voicePath is built from the file directory,
	 * that id and ".amr". addVoiceToNote and the deletes on cancel or error all use this path.
	 */
	private void initVoiceRecorder(){
		voiceId = StringUtils.getUUID();
		voicePath = StringUtils.concat(Constants.buildFilePath(),voiceId,".amr");
		mRecorder = new FleafMediaRecorder(ivRecordEffect,voicePath);
	}
	
	 


	/**
	 * Does nothing when no recorder exists.
	 */
	private void pauseRecording(){
			if(mRecorder!=null) {
				mRecorder.pause();
				return ;
			}
	}

	/**
	 * A null recorder means a new recording, so one is created and started. An existing recorder
	 * was paused and is resumed with continueToPlay. Any exception goes to onRecorderError, which
	 * resets the button and deletes the file.
	 */
	private void startRecording(){
		try {
			if(mRecorder==null){
				initVoiceRecorder();
				mRecorder.start();
				return;
			}else{
				mRecorder.continueToPlay();
			}

		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}

	/**
	 * Shows the add-voice prompt again, stops the recorder and then deletes the file at voicePath
	 * whether or not stop threw. mRecorder is not cleared here; the panel's open handler resets
	 * and drops it before the next recording.
	 */
	private void cancelRecording(){
		showAddVoiceTag();
			try {
				mRecorder.stop();
			} catch (IllegalStateException e) {
				onRecorderError(e.getMessage());
			} catch (Exception e) {
				onRecorderError(e.getMessage());
			}
			FileUtils.deleteFile(voicePath);
		}

	/**
	 * The clip is accepted only when getRecordDuration is at least 1. A duration of 0, for
	 * example, shows the too-short error, and onRecorderError deletes the file at voicePath.
	 */
	private void recordComplete(){
		try {
			mRecorder.stop();
			mediaLength=mRecorder.getRecordDuration();
			if(mediaLength>=1){
				addVoiceToNote();
			}else {
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
			}
		} catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	/**
	 * Creates the voice object only once, with voiceId plus the file's extension as its id. Each
	 * call refreshes its upload name, length, size and duration from the file at voicePath and
	 * binds it to vVoice. Size is the file length in KB rounded to a whole number: 2560 bytes
	 * gives 2.5, which Math.round turns into 3.
	 */
	private void addVoiceToNote(){
		if(voice==null){
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(voiceId+"."+FileUtils.getExt(voicePath));
		}
		
		// voice.obj becomes the uploaded file name, a device-info string resource followed by the
		// suffix. init strips its spaces before sending.
		voice.obj =getString(R.string.sys_voice_from_android,appContext.getDevicesInfo())+"."+voice.getSuffix();
		voice.setLength(mediaLength);
		File file = new File(voicePath);
		float voiceSize = Math.round(file.length()/1024.0f);
		voice.setSize(voiceSize);
		voice.setUri(voicePath);
		voice.setUrl(voicePath);
		voice.setDuration(mediaLength * 1000);
		voice.setDownloadState(2);
		vRecordWidgets.setVisibility(View.GONE);
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(voice.getId());
		mVoiceItem.setVoice(voice);
		vVoice.bindListener(mVoiceItem);
		vVoice.setVisibility(View.VISIBLE);
		showVoice();
	}
	/**
	 * Shows the add-voice prompt and re-enables adding a clip and the panel; showVoice does the
	 * reverse.
	 */
	private void showAddVoiceTag(){
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		vRecordWidgets.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceBlack.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
	}
	private void showVoice(){
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		ivVoiceBlack.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		vAddRecord.setEnabled(false);
	}


	/**
	 * Always resets the button. Only when voicePath is non-empty does it delete that file and show
	 * the error toast.
	 */
	private void onRecorderError(String errorMsg){
		resertRecordView();
		if(!StringUtils.isEmpty(voicePath)){
			File file = new File(voicePath);
			FileUtils.deleteFile(file);
			FoxToast.showException(HomeWorkSubmitActivity.this,getString(R.string.ex_record_prefix,errorMsg),Toast.LENGTH_SHORT);
		}
	}

	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {

		@Override
		public void onEmotionSelect(SpannableString emotion) {
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}

		@Override
		public void onBlankEmotionSelect() {

		}

		// With the cursor right after ']', the text back to the nearest '[' is deleted as one
		// emotion tag; otherwise one character goes, and at position 0 nothing happens. For
		// "ab[smile]" with the cursor at 9, the character at 8 is ']' and the '[' is at 2, so
		// delete(2, 9) leaves "ab".
		@Override
		public void onEmotionDelete() {
			int currSelection = etWords.getSelectionStart();
			String txt = etWords.getText().toString();
			if(currSelection>0){
				// Only the character right before the cursor is compared with "]", and the tag
				// start is searched before that character.
				String strEndTag = txt.substring(currSelection-1, currSelection);
				int tagStart = txt.lastIndexOf("[", currSelection-1);
				if("]".equals(strEndTag) && tagStart >= 0){
					etWords.getText().delete(tagStart, currSelection);
				}else {
					etWords.getText().delete(currSelection-1, currSelection);
				}
			}
		}
	};

	/**
	 * Stops the app-wide player from AppContext, and only when it is playing.
	 */
	private void stopAudio(){
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().stop();
		}
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	/**
	 * Passed to the adapter as its action when a new intent arrives; addPictureToNote passes 0
	 * instead.
	 */
	private static final int SELECT_FROM_CAMERA = 1;
	/**
	 * A "finish" command closes the screen. Any other intent, one without the extra included,
	 * refreshes the picture grid and switches from the selector view back to the editor.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String commond = intent.getStringExtra("commond");
		if("finish".equals(commond)){
			finish();
		}else {
			adtPicture.setAction(SELECT_FROM_CAMERA);
			adtPicture.update();
			vPictureSelector.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
			etWords.requestFocus();
		}
	}

	/**
	 * Adds a path only while Bimp.drr holds fewer than 9, so a tenth picture is not added.
	 */
	private void addPictureToNote(String path){
		if(Bimp.drr.size() < 9){
			Bimp.drr.add(path);
			adtPicture.setAction(0);
			adtPicture.update();
		}
	}

	/**
	 * Only RESULT_OK results are handled. Code 1 is the camera return, and the stored path is
	 * added as a picture. Code 8 is the file selector: each non-empty path becomes a
	 * ClassFilePathDTO named without its last extension, so "/x/notes.v2.pdf" gives "notes.v2".
	 * Its size is the length in bytes, which File.length reports as 0 for a missing file.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		if (aResultCode == RESULT_OK)
			switch (aRequestCode){
			case 1:
				if(!StringUtils.isEmpty(path)){
					addPictureToNote(path);
					Bimp.oriCameraPaths.add(path);
					vPictureSelector.setVisibility(View.GONE);
					vEditArea.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				List<String> arylist = (List<String>) aData.getStringArrayListExtra("list_data");
				if(!CollectionUtils.isEmpty(arylist))
				{
					for (String string : arylist) {
						if(!StringUtils.isEmpty(string)){
							ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
							String suffix = FileUtils.getExt(string);
							File file = new File(string);
							String name = file.getName();
							if(name.lastIndexOf(".")>-1)
								name = name.substring(0, name.lastIndexOf("."));
							long size = file.length();
							classFilePathDTO.setPath(string);
							classFilePathDTO.setSize(size);
							classFilePathDTO.setName(name);
							classFilePathDTO.setSuffix(suffix);
							filepaths.add(classFilePathDTO);
						}
					}
				}
				adtPicture.notifyDataSetChanged();
				break;
			default:
						break;
			}
	}
	
	private boolean delete_oldvoice = false;//表明重新提交作业后删除了原始的语音文件。删除原语音必须其余也相应修改才行
	/**
	 * Returns false after a warning toast when submission must not go ahead. A first english_read
	 * submission needs a new voice clip; other first submissions need a voice clip, valid text,
	 * pictures or files. An english_read resubmit is blocked only when the earlier clip was
	 * deleted and none was recorded. Other resubmits are checked only when nothing was added and
	 * the text is empty or unchanged, and then only after a removal or a changed text.
	 */
	private boolean filter()
	{
		boolean canPublish = true;
		boolean hasNewVoice = hasVoice();
		boolean hasNewPic = hasPicture();
		boolean hasNewFile = 
				!CollectionUtils.isEmpty(filepaths)? true:false;
		String content = etWords.getText().toString();
		if(repartSubmit)
		{
			if("english_read".equals(homeworkType))
			{
				if(!hasNewVoice)//当前没有新增语音
				{
					if(delete_oldvoice)//原语音被删除
					{
						FoxToast.showException(this, R.string.warn_upload_english_read_homework,Toast.LENGTH_SHORT);
						canPublish = false;
					}
					else if(!hasNewPic && !hasNewFile && content.equals(studentWork.getContent()) && !CollectionUtils.isEmpty(OnlineFile.getRemoveListCache()))
					{
					}
				}
			}
			else
			{
				if(!hasNewVoice && !hasNewPic && !hasNewFile && (StringUtils.isEmpty(content) || content.equals(studentWork.getContent())))
				{
					if(OnlineFile.getRemoveListCache().size() != 0 || !content.equals(studentWork.getContent()) || delete_oldvoice)
					{
						//至少需要"语音"、"内容"、"附件"中的一种
						boolean canNotNull = true;//"语音"、"文本"、"附件"至少拥有结果中的一个
						
						// Each of newVoice, newWords and newFiles is true when that part would be
						// missing after submitting, and all three true blocks it. For example,
						// take an earlier answer with text "x", one attachment and no voice:
						// clearing the text and removing the attachment makes removals 1 equal to
						// oldAttachNum 1, so the submission is blocked.
						boolean newVoice = true;
						if(hasNewVoice)
						{
							newVoice = false;
						}
						else if(oldAudio != null && !delete_oldvoice)
						{
							newVoice = false;
						}
						
						boolean newWords = true;
						if(StringUtils.isValidInput(content))
						{
							newWords = false;
						}
						
						boolean newFiles = true;
						if(hasNewPic)
						{
							newFiles = false;
						}
						else if(hasNewFile)
						{
							newFiles = false;
						}
						else if(OnlineFile.getRemoveListCache().size()!= oldAttachNum)
						{
							newFiles = false;
						}						
						
						canNotNull = newVoice && newWords && newFiles;
						if(canNotNull)
						{
							FoxToast.showException(this, R.string.warn_upload_homework,Toast.LENGTH_SHORT);
							canPublish = false;
						}
					}
				}
			}
		}
		else
		{
			if("english_read".equals(homeworkType))
			{
				if(!hasNewVoice)
				{
					FoxToast.showException(this, R.string.warn_upload_english_read_homework,Toast.LENGTH_SHORT);
					canPublish = false;
				}
			}
			else
			{
				if(!hasNewVoice && !hasWords() && !hasNewPic && !hasNewFile)
				{
					FoxToast.showException(this, R.string.warn_upload_homework,Toast.LENGTH_SHORT);
					canPublish = false;
				}
			}
		}
		return canPublish;
	}
	
	/**
	 * Playback is stopped and the keyboard and emotion panel closed only when filter passes,
	 * before the upload starts.
	 */
	private void publishNote(){
		if(filter()){
			stopAudio();
			hideBottomWidgets();
			uploadHomeWork();
		}
	}

	private void hideBottomWidgets(){
		emotionSelector.hide();
		imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The text is read on the main thread. The task then builds the files and names in init off
	 * the main thread, calls uploadHomework and parses a JSON reply into UploadResult. A non-JSON
	 * reply leaves the result null, and an exception is reported through publishProgress. Files
	 * and names are added in the same order: pictures, picked files, then the voice clip.
	 */
	private void uploadHomeWork(){
		final String content=etWords.getText().toString();//作业内容
		mTask = new BaseTask<Void, UploadResult>() {
			@Override
			protected UploadResult doInBackground(Void... params) {
				ClassRoomApi service =new ClassRoomApiImpl();
				LinkedHashMap<String, File> files  = new LinkedHashMap<String, File>();
				LinkedList<String> fileNames = new LinkedList<String>();
				init(files,fileNames);
				UploadResult ret = null;
				try {
					String jsonString = service.uploadHomework(mContext,
							homeWorkId, content, files, fileNames,
							mediaLength, null, null,
							repartSubmit,attachDelId, uuid);
					if (StringUtils.isJson(jsonString)) {
						ret = new Gson().fromJson(jsonString, UploadResult.class);
					}
				} catch (Exception aE) {
					publishProgress(new AlbumConnectException(aE.getMessage()));
				}
				return ret;
			}
			
			private void init(final LinkedHashMap<String, File> aFiles,
					final LinkedList<String> aFileNames)
			{
				if(hasPicture()){
					// Picture files come from AlbumFileUtils.fillListInDir and are keyed by uri,
					// and spaces are stripped from each upload name.
					List<FoxBitmap> list = AlbumFileUtils.fillListInDir(appContext);
					for (FoxBitmap foxBitmap : list) {
						aFiles.put(foxBitmap.getUri(),new File(foxBitmap.getUri()));
						aFileNames.add(foxBitmap.obj.toString().replaceAll(" ",""));
					}
				}
				if(!CollectionUtils.isEmpty(filepaths)){
					for (ClassFilePathDTO pathDTO : filepaths) {
						File f = new File(pathDTO.getPath());
						aFiles.put(pathDTO.getPath(),f);
						aFileNames.add(f.getName());
					}
				}
				// attachDelId is rebuilt on every resubmit upload. It holds the ids of the removed
				// online attachments joined by commas, plus the earlier voice id if that clip was
				// deleted; removals a and b with a deleted voice v give "a,b,v".
				if(repartSubmit){
					attachDelId = "";	                                                                                         
					if(!CollectionUtils.isEmpty(OnlineFile.getRemoveListCache())){
						StringBuilder builder = new StringBuilder();
						for (FoxMedia fm : OnlineFile.getRemoveListCache()) {
							builder.append(fm.obj).append(",");//文件id
						}
						// Drops the trailing comma. The removal list is non-empty here, so the
						// builder holds at least one character.
						builder.deleteCharAt(builder.length()-1);
						attachDelId = builder.toString();//以逗号隔开的待删除附件id列表。
					}
					if(delete_oldvoice)
					{
						if(StringUtils.isEmpty(attachDelId))
						{
							attachDelId = oldAudio.getId();
						}
						else
						{
							attachDelId += "," + oldAudio.getId();
						}
					}
				}
				if(hasVoice()){
					aFiles.put(voice.getUri(),new File(voice.getUri()));
					aFileNames.add(voice.obj.toString().replaceAll(" ",""));
				}
			}
		};
		// A success shows the confirmation dialog. A server-side failure or a connection error
		// shows its message as a warning and leaves the screen open.
		mTask.setTaskListener(new BaseTask.TaskListener<UploadResult>() {
			@Override
			public void onSucess(UploadResult aResult) {
				// BaseTask calls onSucess only with a non-null result; a reply that is not JSON
				// gives null, which goes to onFailed.
				if(aResult.isSuccess())
				{
					createDialog(aResult);
				}
				else
				{
					FoxToast.showWarning(getApplicationContext(), aResult.getMessage(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException aException) {
				FoxToast.showWarning(getApplicationContext(), aException.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.setFeedListener(new DefaultFeedListener(etWords));
		// THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing it on
		// the serial default executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
 

	/**
	 * The dialog cannot be cancelled, so confirming is the only way out. Confirming sends the
	 * upload result to MsgObservable observers as message what 16 and finishes the screen.
	 */
	private void createDialog(final UploadResult aResult) {
		
		FoxConfirmDialog dialog = new FoxConfirmDialog(this,R.string.sys_exit_title, R.string.hw_submit_success);
		dialog.setPositiveButtonText(R.string.btn_dialog_confirm).setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Message msg = new Message();
				msg.obj = aResult;
				msg.what = 16;
				MsgObservable.getInstance().notifyMsgObservers(msg);
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Only Bimp.bmp is counted, so earlier online attachments and picked files do not count as
	 * pictures.
	 */
	private boolean hasPicture(){
		return (Bimp.bmp.size()>0);
	}

	private boolean hasVoice(){
		return (voice!=null);
	}

	private boolean hasWords(){
		return StringUtils.isValidInput(etWords.getText().toString());
	}
	/**
	 * The wake lock taken here is released in onPause, which keeps each resume and pause paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appContext.getmWakeLock().acquire();

	}

	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
		stopAudio();
	}

	/**
	 * Unbinds the voice view, dismisses both dialogs, clears the Bimp records and the static
	 * OnlineFile list, and lets an existing recorder tear itself down, so the next screen starts
	 * without this one's picture or attachment state.
	 */
	@Override
	protected void onDestroy() {
		vVoice.unbindListener();
		if(dialogDeleteWarning != null)
		{
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogClearWordsWarning != null)
		{
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}
		Bimp.clearRecords();
		if(mRecorder!=null){
			mRecorder.onDestroy();
		}
		OnlineFile.clear();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Back first closes an open recording panel; if a recorder exists, the button is reset and the
	 * recording is cancelled and deleted. Otherwise, with text, pictures or voice present, it asks
	 * for confirmation. Only in the remaining cases does it fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if(vRecordWidgets.getVisibility() == View.VISIBLE){
				vRecordWidgets.setVisibility(View.GONE);
				if(mRecorder!=null){
					resertRecordView();
					cancelRecording();
				}
				return true;
			}
			if(!StringUtils.isEmpty(etWords.getText().toString()) || hasPicture() || hasVoice())
			{
				dialogDeleteWarning.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
