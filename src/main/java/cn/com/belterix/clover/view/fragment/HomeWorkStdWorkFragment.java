/*
 * Shows one student's homework submission and, for teachers, the tools to grade it. Loading starts
 * in onCreateView: requestHomeWorks fetches either a named student's work or the next uncorrected
 * one. Each success callback stores the result in dto and then, in order, refreshes the header,
 * the student info, the submitted content, the correction area and the bottom buttons, all of
 * which read dto. A teacher's input (text comment, score, recorded voice, id of a deleted voice)
 * collects in fields until correctHomework sends it through CorrectHomeworkTask. After a
 * correction, a reject or an excellent mark, the host activity is flagged, and a fresh instance
 * can replace this one to load the next student. Students and parents instead get a resubmit
 * action that opens an editing activity and finishes this one.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.HomeWorkPicGridAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.view.HomeWorkEnglishReadActivity;
import cn.com.belterix.clover.view.HomeWorkStdWorkActivity;
import cn.com.belterix.clover.view.HomeWorkSubmitActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.FleafRecordView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;
import com.media.FoxAudio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.MathUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Must be hosted by HomeWorkStdWorkActivity: onCreate casts getActivity() to that class, and the
 * header view, the next-student step and the corrected flag all go through it.
 */
public class HomeWorkStdWorkFragment extends BaseFragment {
	
    private HomeWorkStdWorkActivity ctx;
	private AppContext appContext;
	/**
	 * Filled from the arguments in onCreate. An empty stuUid makes a teacher's instance load the
	 * next uncorrected work instead of a named student's work.
	 */
	private String homeWorkId,stuUid,stuName;
	/**
	 * Replaces dto's dateline after a load for a specific student, so the header date comes from
	 * the arguments and not from the response.
	 */
	private long stuDateline;
	/**
	 * Pixel size read from R.dimen.icon_size_medium. It is passed to AttachLinearView.create for
	 * the list of attachment icons.
	 */
	private int attachIconSize;
	
	private TextView tvContent;
	private AttachLinearView attachLinearView;
	private BitmapManager bitManager;
	private Resources res;
	private HomeWorkService homeWorkService;
	/**
	 * Read once from the logged-in host in onCreate. These flags decide which request runs,
	 * whether student info is shown, and whether the teacher-only controls appear.
	 */
	private boolean isTeacher,isStudent,isParent;
	private HttpUtils httpUtils;
	private View view;
	/**
	 * Null until a load callback succeeds. Every update method and most click handlers dereference
	 * it, so they can only run after that callback.
	 */
	private HWStudentWorksDTO dto;

	private LoadingDialog dialogLoading;
	
	/**
	 * Handed to AttachLinearView. It keeps only a weak reference to this fragment, so a queued
	 * message cannot keep a finished fragment in memory.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Voice comment length sent to the server by correctHomework together with voicePath. It is
	 * set by a new recording, or from the loaded voice in updateCorrectArea.
	 */
	private long length;
	private long voiceAnswerlength;
	/**
	 * voicePath is the local file of a new recording, or null when no recording is pending.
	 * textComment starts as the server's comment and is replaced by the text dialog.
	 */
	private String voicePath,textComment;
	/**
	 * Starts as "" so it counts as empty. The score dialog or the server's myScore fills it in.
	 */
	private String score = "";
	/**
	 * Maximum score as a string. When it is null the score action is hidden; otherwise it is
	 * parsed as the upper limit when the teacher enters a score.
	 */
	private String homeworkScore;
	@Bind(R.id.recordView)
	FleafRecordView mRecordView;
	@Bind(R.id.ll_bottom_operate)
	LinearLayout llBottomOperate;
	@Bind(R.id.tv_operate_excellent)
	TextView tvOperateExcellent;
	@Bind(R.id.tv_operate_voice)
	TextView tvOperateVoice;
	@Bind(R.id.tv_operate_word)
	TextView tvOperateWord;
	@Bind(R.id.tv_operate_reject)
	TextView tvOperateReject;
	@Bind(R.id.tv_operate_score)
	TextView tvOperateScore;
	/**
	 * True when the shown work already has a correction on the server (hasCorrected is not 0), or
	 * after an excellent mark or reject made here. It makes correctHomework switch between
	 * checking for changes and enforcing the first-correction rule.
	 */
	private boolean isCorrected;
	
	@Bind(R.id.tv_show_correct_title)
	TextView tvShowCorrectTitle;
	@Bind(R.id.ll_show_correct_score)
	LinearLayout llShowCorrectScore;
	@Bind(R.id.tv_show_correct_score)
	TextView tvShowCorrectScore;
	@Bind(R.id.rl_show_correct_comment)
	RelativeLayout rlShowCorrectComment;
	@Bind(R.id.tv_show_correct_text_comment)
	TextView tvShowCorrectTextComment;
	@Bind(R.id.ll_show_correct_audio_commment)
	LinearLayout llShowCorrectAudioCommment;
	@Bind(R.id.record_view)
	TweetPlayView vVoice;//提交的语音作业批改回复
	@Bind(R.id.rl_show_correct_reject)
	RelativeLayout rlShowCorrectReject;
	@Bind(R.id.tv_show_correct_reject_title)
	TextView tvShowCorrectRejectTitle;
	@Bind(R.id.tv_show_correct_reject_content)
	TextView tvShowCorrectRejectContent;
	
	@Bind(R.id.header_layout_info)
	View headerLayoutInfo;
	@Bind(R.id.img_photo)
	ImageView imgPhoto;
	@Bind(R.id.tv_name)
	TextView tvName;
	@Bind(R.id.tv_date)
	TextView tvDate;
	@Bind(R.id.iv_youxiu)
	ImageView ivYouxiu;
	@Bind(R.id.tv_homework_content_title)
	TextView tvHomeworkContentTitle;
	
	@Bind(R.id.rl_picture_gallery)
	RelativeLayout rlPictureGallery;
	@Bind(R.id.grid_only_one)
	ImageView ivGridOnlyOne;
	@Bind(R.id.widget_class_pics_album_gridview)
	MyGridView gridView;//显示图片 
	
	private HomeWorkPicGridAdapter gridAdapter;
	
	@Bind(R.id.attach_layout)
	LinearLayout attachLayout;
	private TweetItem mVoiceItem;
	private TweetItem mVoiceAnswerItem;
	private TweetItem activeTweetItem;
	
	@Bind(R.id.homework_audio_answer)
	TweetPlayView homeworkAudioAnswer;
	private MediaplayerListener<TweetItem> playListener;// 语音播放控制监听
	
	@Bind(R.id.tv_show_english_read_sys_comment)
	TextView tvShowEnglishReadSysComment;
	@Bind(R.id.ll_show_english_read_score)
	LinearLayout llShowEnglishReadScore;
	@Bind(R.id.tv_show_english_read_score)
	TextView tvShowEnglishReadScore;
	@Bind(R.id.tv_show_english_read_score_title)
	TextView tvShowEnglishReadScoreTitle;
	/**
	 * Combined with the english_read homework type, a non-empty value hides the system comment
	 * rows and routes resubmission to HomeWorkEnglishReadActivity.
	 */
	private String readResource;
	
	@Bind(R.id.sl_homework_container)
	ScrollView slHomeworkContainer;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// A host of any other class throws ClassCastException here.
		this.ctx = (HomeWorkStdWorkActivity) getActivity();
		this.appContext = AppContext.getInstance();
		homeWorkService=(HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
		httpUtils=(HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitManager = appContext.getBitmapManager();
		res = appContext.getResources();
		isTeacher = appContext.getHost().isTeacher();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		attachIconSize = res
                .getDimensionPixelSize(R.dimen.icon_size_medium);
		Bundle bundle = getArguments();
		// Without arguments, as with instances made by toCorrectNextStuHomework, every value keeps
		// its default: null ids, dateline 0, getEnd "" and isCanEndUp false. A teacher's instance
		// then loads the next uncorrected work.
		if (bundle != null) {
			homeWorkId = bundle.getString("HomeWorkId");
			stuUid = bundle.getString("StudentUid");
			stuName = bundle.getString("StudentName");
			stuDateline = bundle.getLong("StudentDateline");
			readResource = bundle.getString("ReadResource");
			getEnd = bundle.getString("getEnd");
			isCanEndUp = bundle.getBoolean("isCanEndUp", false);
			homeworkScore = bundle.getString("homeworkScore");
			stuHid = bundle.getString("stuHid");
		}
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		// Panning, rather than resizing, keeps the layout fixed when a dialog's input field takes
		// focus, and the keyboard stays hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		view = inflater.inflate(R.layout.homework_std_submit_layout,null);
		tvContent = (TextView) view.findViewById(R.id.homework_content);
		
		dialogLoading = new LoadingDialog(getActivity());
        dialogLoading.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog stops attachment downloads. The null check is needed
        // because attachLinearView exists only when the work has attachments that are neither
        // images nor the first playable audio.
        dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (attachLinearView != null) {
					attachLinearView.interrupt(false);
				}
			}
		});
        // The dialog is shown before the request, and every success and failure callback of both
        // load requests hides it again.
        showLoadingDialog();
        requestHomeWorks();
        
		return view;
	}
	
	/**
	 * The two setters prepare a fresh instance in toCorrectNextStuHomework before it is added,
	 * which stands in for the argument bundle.
	 */
	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}
	
	public void setHomeworkScore( String homeworkScore) {
		this.homeworkScore = homeworkScore;
	}
	
	public void setCorrect(boolean isCorrect) {
		this.isCorrected = isCorrect;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// hideSoftInput depends on imm. The dialogs that call it can only open after this point.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	
	private InputMethodManager imm;
	
    private void hideSoftInput(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
    }
	
	/**
	 * The confirm button sets RESULT_OK and finishes the current activity through ActivityManager.
	 * It is used when the next-uncorrected request returns a failure message, so the caller can
	 * treat the list as done.
	 */
	public void showCorrectTips(String text){
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(),
        		appContext.getString(R.string.notice_msg),text);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Activity activity = getActivity();
            	// The dialog can outlive the fragment's attachment. Without an activity, the click
            	// does nothing.
            	if(activity != null){
            	    activity.setResult(Activity.RESULT_OK);
            	    ActivityManager.getInstance().finishActivity();
            	}
            }
        });
        foxDialog.setPositiveButtonText(R.string.confirm);
        foxDialog.show();
	}
	
	/**
	 * Builds one gallery entry per image, with a subtitle such as "2/5" for index 1 of 5.
	 * currentItem picks the page the gallery opens on.
	 */
	private void origeView(int currentItem, ArrayList<HomeWorkAttachDTO> duplicateDatas) {
    	GalleryParam gp[] = new GalleryParam[duplicateDatas.size()];
    	for (int i = 0; i < duplicateDatas.size(); i++) {
    		HomeWorkAttachDTO item = duplicateDatas.get(i);
    		GalleryParam g = new GalleryParam();
		    g.setSubTitle((i + 1) +"/"+ duplicateDatas.size());
		    g.setUrl(Constants.buildFileUrl(httpUtils.getHost(),item.getResourceId()));
		    gp[i] = g;
    	}
    	UIhelper.showPicInGallery(getActivity(), GalleryType.tweetImages.getType(), currentItem, gp);
    }
	
	/**
	 * Sends the teacher's pending correction. Example: with homeworkScore "100", score "" and no
	 * comment or recording, a first correction only shows a warning. After the score dialog sets
	 * "85", the same call sends it.
	 */
	private void correctHomework(){
		stopAudio();
		boolean contentNotNull = false,audioNotNull = false,requireNotNull = false, scoreNotNull = false;
		String repeatMark="";
		if(!StringUtils.isEmpty(textComment)){
			contentNotNull = true;
		}
		if(!StringUtils.isEmpty(voicePath)){
			audioNotNull = true;
		}
		if(!StringUtils.isEmpty(homeworkScore)){
			requireNotNull = true;
		}
		if(!StringUtils.isEmpty(score)){
			scoreNotNull = true;
		}
		if(isCorrected){
			// Only re-corrections send a non-empty repeatMark. A first correction sends an empty
			// string.
			repeatMark = "aa";
			boolean hasNewComment = false,hasNewVoice=false,hasDel=false,hasNewScore=false;
			// A comment counts as new only if it differs from the stored one. textComment is
			// seeded with dto's comment on load, so leaving it untouched does not count.
			if(contentNotNull && !textComment.equals(dto.getComment())){
				hasNewComment = true;
			}
			if(audioNotNull){
				hasNewVoice = true;
			}
			if(!StringUtils.isEmpty(attachDelId)){
				hasDel=true;
			}
			// A score change counts only for scored homework. Example: stored myScore "80" and
			// score "80" is no change; "90" is a change.
			if(requireNotNull && scoreNotNull && !score.equals(dto.getMyScore())){
				hasNewScore = true;
			}
			// Nothing changed, so no request is sent and the screen moves straight to the next
			// student.
			if(!hasNewComment && !hasNewVoice && !hasNewScore && !hasDel){
				toCorrectNextStuHomework();
				return;
			}
		}else if(!(contentNotNull || audioNotNull || (requireNotNull && scoreNotNull))){
			FoxToast.showWarning(appContext, R.string.warn_fill_in_comments, Toast.LENGTH_SHORT);
			return;
		}
		showLoadingDialog();
		CorrectHomeworkTask correctTask = new CorrectHomeworkTask();
		correctTask.setTaskListener(new TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				hideLoadingDialog();
				if(result){
					toCorrectNextStuHomework();
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showWarning(appContext, exception.getMessage(),Toast.LENGTH_SHORT);
			}
		});
		// The eight values follow the order CorrectHomeworkTask passes to the service. Without a
		// recording, both the path and the length go as null.
		if(voicePath!=null){
			correctTask.execute(dto.getUid(),homeWorkId,textComment,voicePath,String.valueOf(length),score,repeatMark,attachDelId);
		}else{
			correctTask.execute(dto.getUid(),homeWorkId,textComment, null, null, score,repeatMark,attachDelId);
		}
	}
	
	private void toCorrectNextStuHomework(){
		// Flags the host, then adds a new instance with no arguments, carrying only the homework
		// id and the maximum score. Its null stuUid makes it request the next uncorrected work.
		HomeWorkStdWorkActivity hwActivity = remarkHomeworkCorrected();//executed next correct student
		if(hwActivity != null){
			HomeWorkStdWorkFragment fragment = new HomeWorkStdWorkFragment();
			fragment.setHomeWorkId(homeWorkId);
			fragment.setHomeworkScore(homeworkScore);
			hwActivity.addFragment(fragment);
		}
	}
	
	/**
	 * Sets the host's corrected_just_now flag. It returns null when the fragment is detached, and
	 * then toCorrectNextStuHomework adds nothing.
	 */
	private HomeWorkStdWorkActivity remarkHomeworkCorrected(){
		HomeWorkStdWorkActivity hwActivity = (HomeWorkStdWorkActivity) getActivity();
		if(hwActivity != null){
			hwActivity.corrected_just_now = true;
		}
		return hwActivity;
	}
	
	/**
	 * The player is the single shared one from AppContext, so this also stops playback started
	 * elsewhere. It does nothing when nothing is playing.
	 */
	private void stopAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return  AppContext.getInstance().getOpenMediaPlayer();
	}
	
	private void updateStuHomeworkContent(){
		tvHomeworkContentTitle.setVisibility(View.VISIBLE);
		String content = dto.getContent();
		if(!StringUtils.isEmpty(content)){
			tvContent.setVisibility(View.VISIBLE);
			// Line breaks become <br/> tags before the text goes to HtmlImageUtils.setHtmlText.
			content = content.replaceAll("\n", "<br/>");
			buildImageGetter(tvContent, content);
		}else{
			tvContent.setVisibility(View.GONE);
		}
		ArrayList<HomeWorkAttachDTO> answer = dto.getAnswers();
		
		// Reading homework with a read resource hides the system comment and score rows.
		if("english_read".equals(dto.getHomeworkType()) && !StringUtils.isEmpty(readResource)){
			tvShowEnglishReadSysComment.setVisibility(View.GONE);
			llShowEnglishReadScore.setVisibility(View.GONE);
		}
		if(!CollectionUtils.isEmpty(answer)){
			ArrayList<HomeWorkAttachDTO> audioWithLength = new ArrayList<HomeWorkAttachDTO>();
			HomeWorkAttachDTO audioWithLength_first = new HomeWorkAttachDTO();
			final ArrayList<HomeWorkAttachDTO> picLists = new ArrayList<HomeWorkAttachDTO>();
			// Sorts the answers: audio with a duration above 0 goes to one list, and images go to
			// another. Other types and zero-duration audio stay for the attachment list below.
			for(HomeWorkAttachDTO attach : answer){
				if("audio".equals(attach.getFileType())){
					if(attach.getDuration() > 0)
						audioWithLength.add(attach);
				}else if("image".equals(attach.getFileType())){
					picLists.add(attach);
				}
			}
			//处理语音
			if(audioWithLength.size() > 0){
				audioWithLength_first = audioWithLength.get(0);
				homeworkAudioAnswer.setVisibility(View.VISIBLE);
				
				final HomeWorkAttachDTO ss = audioWithLength_first;
				FoxAudio voiceAnswer = new FoxAudio();
				voiceAnswer.setResSuffix(ss.getSuffix());
				// The size string is parsed as a long, and the duration is scaled by 1000, so 7
				// becomes 7000.
				voiceAnswer.setLength(Long.parseLong(ss.getSize()));
				voiceAnswer.setSuffix(ss.getSuffix());
				voiceAnswer.setId(ss.getId());
				voiceAnswer.setFileName(voiceAnswer.getId()+"."+voiceAnswer.getResSuffix());
				voiceAnswer.setDuration(ss.getDuration()*1000L);
				String url="";
				// A non-empty trans path selects the CDN URL. Otherwise the file is fetched from
				// the API host by its id.
				if(!StringUtils.isEmpty(ss.getTransPath()))
	        		url=Constants.buildAttachCDNUrl(ss);
	        	else 
	        		url=Constants.buildFileUrl(httpUtils.getHost(),ss.getId());
	            voiceAnswer.setUrl(url);
	            Log.d("devuser",ss.getSuffix()+"-----------"+ss.getDuration()+"-----"+ss.getId()+"-----"+ss.getResourceId());
	            voiceAnswer.setFilePath(Constants.buildFilePath());
	            mVoiceAnswerItem = new TweetItem();
				mVoiceAnswerItem.setId(voiceAnswer.getId());
				mVoiceAnswerItem.setVoice(voiceAnswer);
				homeworkAudioAnswer.bindListener(mVoiceAnswerItem);
				homeworkAudioAnswer.setDeleteActionVis(false);
			}else{
				homeworkAudioAnswer.setVisibility(View.GONE);
			}
			//处理图片
			if(picLists.size() > 0){
				rlPictureGallery.setVisibility(View.VISIBLE);
				// A single image gets the large view; two or more go into the grid through
				// HomeWorkPicGridAdapter.
				if(picLists.size() == 1){
					ivGridOnlyOne.setVisibility(View.VISIBLE);
					// Cancels any earlier load still bound to this ImageView, so a late result
					// cannot overwrite the new image.
					ImageLoader.getInstance().cancelDisplayTask(ivGridOnlyOne);
					String picUrl = Constants.buildFileUrl(httpUtils.getHost(),picLists.get(0).getResourceId());
					DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.half_rect_bg)
	                .showImageForEmptyUri(R.drawable.half_rect_bg)
	                .showImageOnFail(R.drawable.half_rect_bg).cacheInMemory(true)
	                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
	                .build();
					
					ImageLoader.getInstance().displayImage(picUrl, ivGridOnlyOne,defaultOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							
						}
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// Only images wider than the screen are rescaled, keeping the aspect
							// ratio. Example: 2000x1500 on a 1080-wide screen gives
							// 1080x(1500*1080/2000) = 1080x810. The multiplication comes first, so
							// integer division does not lose the ratio.
							int imageWidth = bitmap.getWidth();
							int screenWidth = UIhelper.getScreenWidth();

							if( imageWidth > screenWidth )
							{
								int newWidth = screenWidth;
								int newHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();
								Bitmap bm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
								ivGridOnlyOne.setImageBitmap(bm);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
					
					ivGridOnlyOne.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							origeView(0,picLists);
						}
					});
				}else{
					ivGridOnlyOne.setVisibility(View.GONE);
					gridAdapter = new HomeWorkPicGridAdapter(getActivity());
					gridView.setAdapter(gridAdapter);
					gridAdapter.setGrid(picLists);
					gridAdapter.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
						@Override
						public void onImgClick(View view,int position) {
							origeView(position,picLists);
						}
					});
				}
			}
			
			// Works on a copy so dto's own answer list is not changed. The first playable audio
			// and all images are removed by equals, and what remains, including later or
			// zero-duration audio, goes to AttachLinearView.
			ArrayList<HomeWorkAttachDTO>attachs=(ArrayList<HomeWorkAttachDTO>)answer.clone();
			attachs.remove(audioWithLength_first);
			attachs.removeAll(picLists);
			if(attachs.size()!=0)
			{
				attachLinearView = new AttachLinearView(appContext, mHandler, attachs,attachLayout);
				attachLinearView.setExpandSupport(false);
				attachLinearView.create(httpUtils, attachIconSize);
				attachLinearView.setActivity(getActivity());
			}
			
		}
	}
	
	/**
	 * getEnd comes from the arguments and affects only the resubmit button. attachDelId holds the
	 * id of a stored voice comment the teacher deleted, and it is sent with the next correction.
	 */
	private String getEnd = "", attachDelId = "";
	private boolean isCanEndUp;
	private void updateBottomOperate(){
		if(isTeacher){
			llBottomOperate.setVisibility(View.VISIBLE);
			boolean operateExcellentAvailable,operateVoiceAvailable,operationWordAvailable,operateScoreAvailable,operateRejectAvailable,scoreOpShow;
			// 10 is the state rejectHomework stores after a successful reject.
			boolean isReject = dto.getHasCorrected() == 10;
			operateExcellentAvailable = !isReject && dto.getExcellent() != 1;//标记优秀后不显示“评优”操作。被打回的作业不能“标记优秀”（同一个作业不能同时被标记优秀和打回）
			if(operateExcellentAvailable){
				tvOperateExcellent.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setExcellentHomework(1);
					}
				});
			}else{
				// A disabled action has its listener removed and its text greyed. The same pattern
				// is used for each action below.
				tvOperateExcellent.setOnClickListener(null);
				tvOperateExcellent.setTextColor(getResources().getColor(R.color.gray));
			}
			operateVoiceAvailable = !isReject;
			if(operateVoiceAvailable){
				tvOperateVoice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Recording again deletes the previous pending file first, so at most one
						// recording waits to be sent.
						stopAudio();
						mRecordView.setVisibility(View.VISIBLE);
						if(voicePath != null){
							FileUtils.deleteFile(new File(voicePath));
							voicePath = null;
						}
						mRecordView.openRecord();
					}
				});
			}else{
				tvOperateVoice.setOnClickListener(null);
				tvOperateVoice.setTextColor(getResources().getColor(R.color.gray));
			}
			operationWordAvailable = !isReject;
			if(operationWordAvailable){
				tvOperateWord.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						String title = res.getString(R.string.homework_operate_word);
						final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), title,"");
						dialog.setEditTextVisbile();
						dialog.setDismissDisable();
						dialog.hideContentTextView();
						final EditText et = dialog.getEditView();
						dialog.setPositiveButtonText(R.string.confirm).setOnPositiveButtonClickListener( new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								textComment = et.getText().toString();
								// An empty entry only warns and leaves the dialog open; the dialog
								// closes only through the explicit dismiss calls.
								if(StringUtils.isEmpty(textComment)){
									FoxToast.showException(ctx, R.string.classfile_search_content, Toast.LENGTH_SHORT);
								}else{
									hideSoftInput(et);
									showCorrectText(textComment);//先显示
									dialog.dismiss();
								}
							}
						});
						dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								hideSoftInput(et);
								dialog.dismiss();
							}
						});
						// Reopening the dialog shows the pending comment, with the cursor at its
						// end.
						String oldComment = textComment;
						
						// Gives the input field a fixed height of 100 dp. The reject dialog below
						// does the same.
						int etHeight = MathUtils.dip2px((Activity)getActivity(), 100);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, etHeight); 
						et.setLayoutParams(lp);
						if(!StringUtils.isEmpty(oldComment)){
							et.setText(oldComment);
							et.setSelection(oldComment.length());
						}
						dialog.show();
					}
				});
			}else{
				tvOperateWord.setOnClickListener(null);
				tvOperateWord.setTextColor(getResources().getColor(R.color.gray));
			}
			// The action is shown only for scored homework, and it is disabled on rejected work.
			scoreOpShow = homeworkScore != null;
			operateScoreAvailable = !isReject;
			if(scoreOpShow){
				tvOperateScore.setVisibility(View.VISIBLE);
				if(operateScoreAvailable){
    				tvOperateScore.setOnClickListener(new View.OnClickListener() {
    					 
    					@Override
    					public void onClick(View v) {
    						String title = res.getString(R.string.homework_operate_score) + getString(R.string.full_mark, homeworkScore);
    						final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), title,"");
    						dialog.setEditTextVisbile();
    						dialog.hideContentTextView();
    						dialog.setDismissDisable();
    						final EditText et = dialog.getEditView();
    						dialog.setPositiveButtonText(R.string.confirm).setOnPositiveButtonClickListener( new DialogInterface.OnClickListener(){
    							@Override
    							public void onClick(DialogInterface dialogInterface, int which) {
    								hideSoftInput(et);
    								String tScore = et.getText().toString();
    								boolean isValid = true;
    								// Rejects empty, non-numeric or over-limit entries. Example:
    								// with maximum "100", "105" and "abc" are refused and "85" is
    								// accepted. A maximum that cannot be parsed refuses every
    								// entry.
    								try {
    									int max = Integer.parseInt(homeworkScore);
    									if(StringUtils.isEmpty(tScore)){
    										isValid = false;
    									}else if(Integer.parseInt(tScore) > max){
    										isValid = false;
    									}
    								} catch (Exception e) {
    									isValid = false;
    								}
    								if(!isValid){
    									FoxToast.showException(ctx, R.string.homewrok_score_warning, Toast.LENGTH_SHORT);
    								}else{
    									// The score is only stored and displayed here. It reaches
    									// the server with the next correctHomework call.
    									score = tScore;
    									showCorrectScore(score);
    									dialog.dismiss();
    								}
    							}
    						});
    						dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener( null);
    						
    						String oldScore = score;
    						if(!StringUtils.isEmpty(oldScore)){
    							et.setText(oldScore);
    							et.setSelection(oldScore.length());
    						}
    						dialog.show();
    					}
    				});
				}else{
					tvOperateScore.setOnClickListener(null);
					tvOperateScore.setTextColor(getResources().getColor(R.color.gray));
				}
			}else{
				tvOperateScore.setVisibility(View.GONE);
			}
			// Reject is unavailable once the state is 10 or 1.
			operateRejectAvailable = !(dto.getHasCorrected()==10 || dto.getHasCorrected()==1) ;
			if(operateRejectAvailable){
				tvOperateReject.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), res.getString(R.string.homework_reject_reason),"");
						dialog.setEditTextVisbile();
						dialog.hideContentTextView();
						dialog.setDismissDisable();
						final EditText et = dialog.getEditView();
						int etHeight = MathUtils.dip2px((Activity)getActivity(), 100);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, etHeight); 
						et.setLayoutParams(lp);
						dialog.setPositiveButtonText(R.string.homework_reject_confirm).setOnPositiveButtonClickListener( new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								hideSoftInput(et);
								String reason = et.getText().toString();
								if(StringUtils.isEmpty(reason)){
									FoxToast.showException(ctx, R.string.group_notice_input_content, Toast.LENGTH_SHORT);
								}else{
									dialog.dismiss();
									// The dialog closes before the request starts, so repeated
									// taps cannot send the reason twice.
									rejectHomework(reason);
								}
							}
						});
						dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialog.dismiss();
								hideSoftInput(et);
							}
						});
						dialog.show();
					}
				});
			}else{
				tvOperateReject.setOnClickListener(null);
				tvOperateReject.setTextColor(getResources().getColor(R.color.gray));
			}
		}else{
			llBottomOperate.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示老师的批改内容
	 * */
	private void showCorrectScore(String score){
		// The shared correction title is made visible by each of these show methods, whichever of
		// them runs first.
		if(tvShowCorrectTitle.getVisibility() != View.VISIBLE){
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		}
		llShowCorrectScore.setVisibility(View.VISIBLE);
		tvShowCorrectScore.setTextColor(res.getColor(R.color.green));
		tvShowCorrectScore.setText(appContext.getString(R.string.socre_suffix, score));
	}
	private void showCorrectText(String comment){
		if(tvShowCorrectTitle.getVisibility() != View.VISIBLE){
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		}
		if(rlShowCorrectComment.getVisibility() != View.VISIBLE){
			rlShowCorrectComment.setVisibility(View.VISIBLE);
		}
		tvShowCorrectTextComment.setVisibility(View.VISIBLE);
		buildImageGetter(tvShowCorrectTextComment, comment);
	}
	private void showCorrectReject(String backReason){
		if(tvShowCorrectTitle.getVisibility() != View.VISIBLE){
			tvShowCorrectTitle.setVisibility(View.VISIBLE);
		}
		rlShowCorrectReject.setVisibility(View.VISIBLE);
		tvShowCorrectRejectContent.setText(backReason);
	}
	/**
	 * Restores the stored correction, shows a reject reason, and for teachers installs the
	 * recording callback.
	 */
	private void updateCorrectArea(){
		if(isCorrected){
			if(!StringUtils.isEmpty(homeworkScore)){
				String score = dto.getMyScore();
				if(!StringUtils.isEmpty(score)){
					showCorrectScore(score);
				}
			}
			
			String comment = dto.getComment();
			if(!StringUtils.isEmpty(comment)){
				showCorrectText(comment);
			}
			// mVoiceItem is set in requestHomework when the server returns audio comments.
			if(mVoiceItem != null){
				if(tvShowCorrectTitle.getVisibility() != View.VISIBLE){
					tvShowCorrectTitle.setVisibility(View.VISIBLE);
				}
				if(rlShowCorrectComment.getVisibility() != View.VISIBLE){
					rlShowCorrectComment.setVisibility(View.VISIBLE);
				}
				final FoxAudio voice = mVoiceItem.getVoice();
				
				if (voice != null) {
					llShowCorrectAudioCommment.setVisibility(View.VISIBLE);
					length = voice.getDuration();
					if (!isTeacher) {
						vVoice.setDeleteActionVis(false);
					} else {
						vVoice.setDeleteActionVis(true);
						// Deleting the stored voice only records its id. correctHomework treats a
						// non-empty attachDelId as a change and sends it.
						vVoice.setOnDeleteListener(new View.OnClickListener() {
							public void onClick(View view) {
								attachDelId = voice.getId();
							}
						});
					}
					
				}
			}
		}
		// The reject reason is shown whether or not isCorrected is set.
		if(dto.getHasCorrected()==10){
			String backReason = dto.getBackReason();
			showCorrectReject(backReason);
		}
		
		if(isTeacher){
			mRecordView.setRecordListener(new FleafRecordView.RecordListener() {
    			@Override
    			public void onRecordComplete(String id, String path, long audioLength) {
    				
    				// Resets the shared player's seek bar, so a new recording starts from the
    				// beginning.
    				SeekBar vVoiceSeekBar = (SeekBar) vVoice.findViewById(R.id.seekbar);
    				vVoiceSeekBar.setProgress(0);
    				if(tvShowCorrectTitle.getVisibility() != View.VISIBLE){
    					tvShowCorrectTitle.setVisibility(View.VISIBLE);
    				}
    				if(rlShowCorrectComment.getVisibility() != View.VISIBLE){
    					rlShowCorrectComment.setVisibility(View.VISIBLE);
    				}
    				llShowCorrectAudioCommment.setVisibility(View.VISIBLE);
    				length = audioLength;//单位是秒
					voicePath = path;
    				FoxAudio voice = new FoxAudio();
    				voice.setSuffix("amr");
    				voice.setFileName(id+".amr");
    				voice.setUrl(voicePath);
    				voice.setUri(voicePath);
    				mVoiceItem = new TweetItem();
    				mVoiceItem.setId(id);
    				voice.obj = appContext.getString(R.string.sys_voice_from_android,appContext.getDevicesInfo())+".amr";
    				voice.setLength(length);
    				File file = new File(path);
    				// Size is rounded to whole kilobytes: a 5632-byte file gives 5.5, which rounds
    				// to 6.
    				float voiceSize = Math.round(file.length() / 1024f);
    				voice.setSize(voiceSize);
    				// Duration is scaled by 1000, so a 12 s recording gets 12000.
    				voice.setDuration(length * 1000);
    				voice.setFilePath(Constants.buildFilePath());
    				mVoiceItem.setVoice(voice);
    				vVoice.bindListener(mVoiceItem);
    				
    				// Deleting a fresh recording clears voicePath, so correctHomework no longer
    				// counts it.
    				vVoice.setOnDeleteListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						voicePath = null;
    					}
    				});
    				
    				vVoice.setVisibility(View.VISIBLE);
    				vVoice.setDeleteActionVis(true);
    			}
			});
		}
	}
	
	/**
	 * Sets the header action by role and state: teachers submit, or move to the next student on
	 * rejected work. Students and parents get resubmit.
	 */
	private void updateHeader(){
		final HeaderView header = ctx.getHeaderView();
		TextView operateView = header.getOperateTextView();
		if(isTeacher){//教师
			 if(dto.getHasCorrected() != 10){
				 operateView.setVisibility(View.VISIBLE);
				 operateView.setText(R.string.corrects_submit);
				 operateView.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			correctHomework();
		        		}
		        	});
			 }else{
				 operateView.setVisibility(View.VISIBLE);
				 operateView.setText(R.string.homework_correct_next);
				 operateView.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			toCorrectNextStuHomework();
		        		}
		        	});
			 }
		}else if(dto.getHasCorrected() == 10 || dto.getHasCorrected() == 0){//家长与学生
			// The button is hidden only when getEnd is "-1" and isCanEndUp is false; in every
			// other case it is visible.
			if ("-1".equals(getEnd)) {
				if (isCanEndUp) {
					operateView.setVisibility(View.VISIBLE);
				}else {
					operateView.setVisibility(View.GONE);
				}
			} else {
				operateView.setVisibility(View.VISIBLE);
			}
			operateView.setText(R.string.homework_submit_again);
			operateView.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			// Reading homework with a resource reopens the reading screen and passes
	        			// the old answer voice id, if any.
	        			if("english_read".equals(dto.getHomeworkType()) && !StringUtils.isEmpty(readResource)){
	        				Intent intent = new Intent(getActivity(),HomeWorkEnglishReadActivity.class);
	        				intent.putExtra("HomeWorkId", homeWorkId);
	        				intent.putExtra("RepartSubmit", true);
	        				intent.putExtra("ReadResource", readResource);
	        				intent.putExtra("StudentWork", dto);
	        				if(mVoiceAnswerItem != null && mVoiceAnswerItem.getVoice() != null){
	        					intent.putExtra("OldVoiceId", mVoiceAnswerItem.getVoice().getId());
	        				}
	        				
		                	startActivity(intent);
		                	getActivity().finish();
		                }else{//直接评论或者英语模块在没有指定朗读资源的情况下最终走带图版作业编辑
		                	// Content containing paragraph tags triggers a confirmation first, and
		                	// the content is cleared before it is passed to the editor.
		                	if(checkHasHtmlContent(dto.getContent())){
	            				final FoxConfirmDialog dialog = new FoxConfirmDialog(ctx,R.string.notice_msg,R.string.homework_unable_edit_by_htmltag_inphone) ;
	            				dialog.setPositiveButtonText(R.string.homework_submit_again);
	            				dialog.setNegativeButtonText(R.string.cancel);
	            				dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
	            	                @Override
	            	                public void onClick(DialogInterface dialog, int which) {
	            	                	Intent intent = new Intent(getActivity(),HomeWorkSubmitActivity.class);
			        	        		intent.putExtra("HomeWorkId", homeWorkId);
			        	        		intent.putExtra("HomeworkType", dto.getHomeworkType());
			        	        		intent.putExtra("RepartSubmit", true);
			        	        		dto.setContent("");
			        	                intent.putExtra("StudentWork", dto);
			        	                startActivity(intent);
			        	                getActivity().finish();
	            	                }
	            	            });
	            				dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                	dialog.dismiss();
					                }
					            });
	            				dialog.show();
	            			}else{
	            				Intent intent = new Intent(getActivity(),HomeWorkSubmitActivity.class);
		        	    		intent.putExtra("HomeWorkId", homeWorkId);
		        	    		intent.putExtra("HomeworkType", dto.getHomeworkType());
		        	    		intent.putExtra("RepartSubmit", true);
		        				intent.putExtra("StudentWork", dto);
		        		    	startActivity(intent);
		        		    	getActivity().finish();
	            			}
		                }
	        		}
	        });
		}
		String title = dto.getName();
		// Only a teacher with a known name gets the formatted title; everyone else gets the fixed
		// one.
		if(title != null && appContext.getHost().isTeacher()){
			header.setTitle(getString(R.string.format_submit_homework, title));
		}else{
			header.setTitle(R.string.hw_homework_content_title2);
		}
	}
	
	private String stuHid;
	/**
	 * Both tags only have to appear somewhere, in any order: "<p>hi</p>" is true, and "a<p>b" is
	 * false.
	 */
	private boolean checkHasHtmlContent(String content){
		return !StringUtils.isEmpty(content) && content.indexOf("<p>") != -1 && content.indexOf("</p>") != -1;
	}
	
	private void updateUserInfo(){
		// Student info is shown only to users who are neither a student nor a parent.
		if(!isStudent && !isParent){
			View divider = view.findViewById(R.id.header_divider);
			bitManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),dto.getUid()),imgPhoto);
			imgPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UIhelper.toSinature(ctx,dto.getUid(),null,dto.getName());
				}
			});
			tvName.setText(dto.getName());
			// The dateline is multiplied by 1000 before formatting, so 1500000000 becomes
			// 1500000000000.
			String dateStr = DateUtils.getDateToStr(dto.getDateline()*1000);
			tvDate.setText(dateStr);
			if(dto.getExcellent()==1){
				ivYouxiu.setVisibility(View.VISIBLE);
			}else{
				ivYouxiu.setVisibility(View.GONE);
			}
			headerLayoutInfo.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}
	
	private Gson gson = new Gson();
	/**
	 * Teachers load a named student's work or the next uncorrected one. Everyone else loads their
	 * own work by host id.
	 */
	private void requestHomeWorks(){
		//实际返回数据时，uid与name要根据其他方式获取，并非从返回结果处获取
		if(isTeacher){
			if(!StringUtils.isEmpty(stuUid)){
				requestHomework(stuUid);
			}else{//获取待批改的作业（stuUid为空）
				requestUncorrectHomework();
			}
		}else{
			requestHomework(appContext.getHost().getId());
		}
	}
	
	private void requestUncorrectHomework(){
    	BaseTask<Void,UncorrectHomework> mTask = new BaseTask<Void,UncorrectHomework>(){
			@Override
			protected UncorrectHomework doInBackground(Void... params) {
				UncorrectHomework data = null;
				try {
					String result = homeWorkService.nextNncorrect(homeWorkId + "");
					// Gson fills UncorrectHomework from the JSON response. A parse error goes to
					// the exception path like a network error.
					data = gson.fromJson(result,UncorrectHomework.class);
				}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		mTask.setTaskListener(new TaskListener<UncorrectHomework>(){
			@Override
			public void onSucess(UncorrectHomework result) {
				hideLoadingDialog();
				if(result != null && result.isSuccess()){
					// The work comes nested in homeworkLogMap. Its answers and original dateline
					// are copied into the fields that the update methods read.
					dto = result.homeworkLogMap;
					dto.setHomeworkScore(homeworkScore);
					dto.setAnswer(dto.getAnswers());
					dto.setDateline(dto.getOrgiDateline());
					// A fetched uncorrected work is always treated as a first correction.
					isCorrected = false;
					updateHeader();
					updateUserInfo();
					slHomeworkContainer.setVisibility(View.VISIBLE);
					updateStuHomeworkContent();
					updateCorrectArea();
					updateBottomOperate();
				}else if(result != null && !result.isSuccess()){
					// A failure with a message opens the tip dialog, and confirming it finishes
					// the activity.
					showCorrectTips(result.getMsg());
				}else{
					FoxToast.showException(getActivity().getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getActivity().getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// executeOnExecutor with the thread pool lets this load run alongside other AsyncTasks
		// instead of queuing behind them on the serial default.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	private void requestHomework(final String uid){
    	BaseTask<Void,HWStudentWorksDTO> mTask = new BaseTask<Void,HWStudentWorksDTO>(){
			@Override
			protected HWStudentWorksDTO doInBackground(Void... params) {
				HWStudentWorksDTO data = null;
				try {
					data = homeWorkService.loadHomeWorkAttach(uid, homeWorkId,appContext);
				}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		mTask.setTaskListener(new TaskListener<HWStudentWorksDTO>(){
			@Override
			public void onSucess(HWStudentWorksDTO result) {
				if(result != null){
					dto = result;
					dto.setHomeworkScore(homeworkScore);
					dto.setAnswers(dto.getAnswer());
					dto.setStuHid(stuHid);
					dto.setDateline(stuDateline);
					if(isStudent){
						// A student has no maximum in the arguments, so it is taken from the work
						// itself.
						homeworkScore = dto.getScore();
						dto.setUid(appContext.getHost().getId());
						dto.setName(appContext.getHost().getName());
					}else{
						dto.setUid(stuUid);
						dto.setName(stuName);
					}
					dto.setCorrect(true);
					// Any state other than 0, including a reject, counts as already corrected.
					isCorrected = dto.getHasCorrected() != 0;
					// The score and comment are seeded from the server, so re-corrections can
					// compare new input against them.
					if(!StringUtils.isEmpty(homeworkScore)){
						score = dto.getMyScore();
					}
					textComment = dto.getComment();
					List<FoxAudio> t = result.getAudioComment();
					
					if (!CollectionUtils.isEmpty(t)) {
						// Only the last audio comment in the list is shown.
						FoxAudio voice = t.get(t.size() - 1);
						voice.setSuffix(voice.getResSuffix());
						voice.setFilePath(Constants.buildFilePath());
			    		voice.setFileName(voice.getId()+voice.getResSuffix());
			    		voice.setUrl(voice.getUrl());
			    		voice.setUri(voice.getUri());
			    		// Duration is scaled by 1000, the same factor used when a recording is
			    		// bound.
			    		voice.setDuration(voice.getDuration() * 1000);
						mVoiceItem = new TweetItem();
						mVoiceItem.setId(voice.getId());
						mVoiceItem.setVoice(voice);
						vVoice.bindListener(mVoiceItem);
						vVoice.setVisibility(View.VISIBLE);
					}
					if(isStudent && dto.getExcellent() == 1){
    					FoxToast.showToast(appContext, R.string.homework_is_operated_excellent, Toast.LENGTH_SHORT);
					}
					updateHeader();
					updateUserInfo();
					slHomeworkContainer.setVisibility(View.VISIBLE);
					updateStuHomeworkContent();
					updateCorrectArea();
					updateBottomOperate();
				}else{
					FoxToast.showToast(appContext, R.string.no_data_msg, Toast.LENGTH_SHORT);
				}
				hideLoadingDialog();
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * 设置优秀作业
	 * */
	private void setExcellentHomework(final int excellent){
		showLoadingDialog();
    	BaseTask<Void,MsgResult> mTask = new BaseTask<Void,MsgResult>(){
			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult data = null;
				try {
					data = homeWorkService.setExcellentHomework(getActivity(),appContext.getHost().getId(),homeWorkId,dto.getUid(),excellent);
				}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new TaskListener<MsgResult>(){
			@Override
			public void onSucess(MsgResult result) {
				hideLoadingDialog();
				// BaseTask calls onSucess only with a non-null result; a null one goes to onFailed.
				if(result.isSuccess()){
					remarkHomeworkCorrected();
					if(excellent == 1){
						//提示优秀作业设置成功
						FoxToast.showToast(getActivity().getApplicationContext(), R.string.homework_operate_excellent_success_tip, Toast.LENGTH_SHORT);
						isCorrected = true;
						dto.setExcellent(1);
						tvOperateExcellent.setTextColor(getResources().getColor(R.color.gray));
						tvOperateExcellent.setOnClickListener(null);
						// An excellent work cannot also be rejected, so the reject action is
						// disabled along with the excellent one.
						tvOperateReject.setOnClickListener(null);
						tvOperateReject.setTextColor(getResources().getColor(R.color.gray));
						ivYouxiu.setVisibility(View.VISIBLE);
					}
				}else{
					String s = StringUtils.isEmpty(result.getMsg()) ? res.getString(R.string.ex_network_error) : result.getMsg();
					FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * 分享优秀作业
	 * */
	private void shareExcellentHomework(){
    	BaseTask<Void,Result> mTask = new BaseTask<Void,Result>(){
			@Override
			protected Result doInBackground(Void... params) {
				return null;
			}
		};
		mTask.setTaskListener(new TaskListener<Result>(){
			@Override
			public void onSucess(Result result) {
				hideLoadingDialog();
				if(result.isSuccess()){
					FoxToast.showException(appContext, R.string.homework_share_success_tip, Toast.LENGTH_SHORT);
				}else{
					String s = StringUtils.isEmpty(result.getMessage()) ? res.getString(R.string.ex_network_error) : result.getMessage();
					FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sends the reject reason for dto's stuHid. On success it switches the screen to the rejected
	 * state without reloading.
	 */
	private void rejectHomework(final String rejectReason){
    	BaseTask<Void,MsgResult> mTask = new BaseTask<Void,MsgResult>(){
			@Override
			protected MsgResult doInBackground(Void... params) {
				MsgResult data = null;
				try {
					data = homeWorkService.fallbackHomework(getActivity(),appContext.getHost().getId(), homeWorkId, dto.getStuHid(), rejectReason);
				}catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new TaskListener<MsgResult>(){
			@Override
			public void onSucess(MsgResult result) {
				hideLoadingDialog();
				if(result.isSuccess()){
					remarkHomeworkCorrected();
					FoxToast.showToast(appContext, R.string.homework_reject_success_tip, Toast.LENGTH_SHORT);
					dto.setBackReason(rejectReason);
					isCorrected = true;
					// Setting state 10 and rerunning updateBottomOperate disables the voice, text,
					// score, excellent and reject actions.
					dto.setHasCorrected(10);
					ctx.getHeaderView().getOperateTextView().setText(R.string.homework_correct_next);
					ctx.getHeaderView().getOperateTextView().setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			toCorrectNextStuHomework();
		        		}
		        	});
					updateBottomOperate();
					showCorrectReject(rejectReason);
					if(ivYouxiu.getVisibility() == View.VISIBLE)
						ivYouxiu.setVisibility(View.GONE);
				}else{
					String s = StringUtils.isEmpty(result.getMsg()) ? res.getString(R.string.ex_network_error) : result.getMsg();
					FoxToast.showException(appContext, s, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		if (attachLinearView != null) {
			attachLinearView.interrupt(false);
			attachLinearView.stopAudio();
		}
		stopAudio();
	}

	/**
	 * params holds the student uid, homework id, comment, voice path, length, score, repeat mark
	 * and deleted voice id, in the order correctHomework passes them.
	 */
	private class CorrectHomeworkTask extends BaseTask<String, Boolean> {
		
        @Override
        protected Boolean doInBackground(String... params) {
            try {
            	String result = homeWorkService.correctHomework(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7]);
				if(result != null){
					JSONObject json = new JSONObject(result);
					// optBoolean returns false when "success" is absent. A null response returns
					// false without publishing anything.
					if(json.optBoolean("success")){
						return true;
					}else{
						// A response without "msg" makes getString throw. The catch below then
						// publishes that exception's message instead.
						publishProgress(new AlbumConnectException(json.getString("msg")));
					}
				}
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}  
            return false;
        }
    }
	
	/**
	 * Gson fills homeworkLogMap by its field name, so renaming the field breaks parsing of the
	 * next-uncorrected response.
	 */
	private class UncorrectHomework extends MsgResult{
		HWStudentWorksDTO homeworkLogMap;
	}
	
	/**
	 * Both helpers check for null because dialogLoading is created only in onCreateView. hide
	 * keeps the same dialog object, so later show calls reuse it.
	 */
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
    
	private static class MyHandler extends Handler {
		 
        WeakReference<HomeWorkStdWorkFragment> reference;
 
        public MyHandler(HomeWorkStdWorkFragment activity) {
            reference = new WeakReference<HomeWorkStdWorkFragment>(activity);
        }
 
        @Override
        public void handleMessage(Message msg) {
        	HomeWorkStdWorkFragment activity = reference.get();
            if (activity != null) {
	           // What -1000 shows the loading dialog and -1001 hides it. Any other value is
	           // ignored, as is any message that arrives after the fragment has been collected.
	           switch (msg.what) {
		            case -1000:
		            	activity.showLoadingDialog();
		            	break;
		            case -1001:
		            	activity.hideLoadingDialog();
		            	break;
	           }
            }
        }
    }
	
	private void buildImageGetter(TextView tv,String sources){
    	 HtmlImageUtils.setHtmlText(tv, sources);
    }
	
	@Override
    public void onDestroyView(){
		super.onDestroyView();
		mRecordView.releaseRecord();
		if(attachLinearView != null){
    		attachLinearView.destroyDownload();
    	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		homeworkAudioAnswer.unbindListener();
		vVoice.unbindListener();
	}
}
