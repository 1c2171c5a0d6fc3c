/*
 * Lets the user write a reply to the item whose id arrives in the launching intent's extras and
 * send it in a background task. A reply can combine up to 1000 characters of text with emotions,
 * pictures and one voice recording. Pictures live as paths in the shared Bimp lists; the grid, the
 * camera result and the publish step all read these lists. A voice counts as attached only once
 * addVoiceToComment sets mVideo. Recording is driven by ros: NONE goes to START, START goes to
 * PAUSE and PAUSE goes back to START, and finish, remove, cancel or a recorder error all return it
 * to NONE through resetRecordView. On a successful result the screen finishes.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyActivityActivity extends BaseActivity implements View.OnClickListener {

    private HeaderView mHeaderView;
    private InputMethodManager imm;
    private LoadingDialog mLoadingDialog;
    /**
     * Id of the item being replied to. It stays 0 when the intent carries no extras or no "id"
     * entry, and it is passed unchanged to the publish call.
     */
    private long id = 0;
    private ActivityApiImpl api = new ActivityApiImpl();
    private AppContext appContext;
    /**
     * Kept so that a new publish can cancel the previous task while that task is still running.
     */
    private BaseTask<Void, ActivityListBean> publishCommentTask;
    @Bind(R.id.et_reply_main_content)
    EditText et_reply_main_content;// 发表互动评论内容
    @Bind(R.id.iv_reply_main_emotion)
    ImageView iv_reply_main_emotion;// 表情选择
    @Bind(R.id.iv_reply_main_keybroad)
    ImageView iv_reply_main_keybroad;// 键盘输入
    @Bind(R.id.tv_reply_main_wordNum)
    TextView tv_reply_main_wordNum;// 剩余文字数量
    @Bind(R.id.mgv_reply_main_picture)
    MyGridView mgv_reply_main_picture;// 添加图片
    @Bind(R.id.tv_reply_main_record)
    TextView tv_reply_main_record;
    @Bind(R.id.rl_reply_main_record)
    RelativeLayout rl_reply_main_record;//录音视图容器
    private TextView tvRight;//发布按钮
    private EmotionSelector mEmotionSelector;//表情选择控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity_main);
        initHeaderView(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            id = bundle.getLong("id", 0);
        appContext = (AppContext) getApplication();
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEmotionSelector = new EmotionSelector(this);
        mEmotionSelector.onCreate(savedInstanceState);
        mEmotionSelector.setEmotionActionListener(mEmotionActionListener);
        iv_reply_main_emotion.setOnClickListener(this);
        iv_reply_main_keybroad.setOnClickListener(this);
        et_reply_main_content.setOnClickListener(this);
        tv_reply_main_wordNum.setText("1000字");
        // The length filter and the counter use the same limit. The filter rejects input beyond
        // 1000 characters, and the watcher shows 1000 minus the current length: after typing 37
        // characters the counter shows 963 left.
        int maxLenght = 1000;
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLenght)};
        et_reply_main_content.setFilters(filters);
        et_reply_main_content.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Runs on every edit, including setText("") from a counter click, so clearing the
                // text also resets the display to 1000 left.
                tv_reply_main_wordNum.setText(getString(R.string.view_note_publish_words_left, 1000 - et_reply_main_content.getText().toString().length()));
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        tv_reply_main_wordNum.setOnClickListener(this);
        mGridViewAdapter = new GridAdapter(this);
        mgv_reply_main_picture.setAdapter(mGridViewAdapter);
        // Grid clicks are interpreted against Bimp.bmp: a position equal to its size is the
        // add-picture cell, and any lower position is an existing picture.
        mgv_reply_main_picture.setOnItemClickListener(picsItemListener);
        rl_reply_main_record.setOnClickListener(this);
        tv_reply_main_recorder_desc.setOnClickListener(this);
        ll_reply_main_record_icon_box.setOnClickListener(this);
        btn_reply_main_remove_record.setOnClickListener(this);
        btn_reply_main_finish_record.setOnClickListener(this);
        rl_reply_main_recorder_box.setOnClickListener(this);
        // Deleting the attached voice brings back the record button and clears mVideo, so
        // publishComment sends no voice. It also removes the recording file from disk.
        vVoice.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除了录音
                showPlayRecord(false);
                mVideo = null;
                if (!StringUtils.isEmpty(mVoicePath))
                    FileUtils.deleteFile(mVoicePath);
            }
        });
    }

    /**
     * 初始化主视图头部信息
     */
    private void initHeaderView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.view_title_tweet_comments));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

            // The header button calls Bimp.destory before returning false; the same call is made
            // on back press and in onDestroy.
            @Override
            public boolean onClick(View view) {
                Bimp.destory();
                return false;
            }
        });

        tvRight = mHeaderView.getOperateTextView();
        tvRight.setText(getString(R.string.group_notice_pub));
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishComment();//发布
            }
        });
    }

    /**
     * 开启或者隐藏加载对话框
     */
    private void showLoadingDialog() {
        // Both helpers check for a null dialog, which is only null before onCreate creates it.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
        }
    }

    private GridAdapter mGridViewAdapter;
    /**
     * Recorded length read from the recorder. It must be at least 1 before a voice is attached,
     * and it is sent as the duration on publish.
     */
    private long mMediaLength;
    private BottomPopuWindow window;

    /**
     * Handles taps in the picture grid. The bottom popup is created on first use and reused
     * afterwards.
     */
    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

        private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the options list: 0 starts the camera and 1 the
                // picture picker. Any other entry only dismisses the popup.
                switch (position) {
                    case 0:
                        startActionCamera();
                        break;
                    case 1:
                        startTakePicture();
                        break;
                    default:
                        break;
                }
                window.dismiss();
            }
        };

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With 3 pictures, Bimp.bmp.size() is 3, so position 3 is the cell after the last
            // picture and opens the add popup. Positions 0 to 2 open the viewer at that index.
            if (position == Bimp.bmp.size()) {
                if (window == null) {
                    window = new BottomPopuWindow(ReplyActivityActivity.this, mgv_reply_main_picture);
                    List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
                    window.setInitAdapter(ops);
                    window.setListViewItemListener(popItemClickListener);
                }
                window.show();
                imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else
                UIhelper.lookPictureAtIndex(ReplyActivityActivity.this, position);
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in onCreate. Both the text field and the
        // keyboard icon lead to showKeybroad.
        switch (v.getId()) {
            case R.id.et_reply_main_content:
                showKeybroad();
                break;
            case R.id.iv_reply_main_emotion://打开表情选择器
                showEmotionSelector();
                break;
            case R.id.iv_reply_main_keybroad:
                showKeybroad();
                break;
            case R.id.tv_reply_main_wordNum://清除文字
                et_reply_main_content.setText("");
                break;
            case R.id.rl_reply_main_record://开启录音
                initRecord();
                break;
            case R.id.rl_reply_main_recorder_box://如果是NONE,则关闭录音视图并取消录音
                // While recording is running or paused, taps on the recorder box are ignored.
                if (ros != RecordOperStatus.NONE)
                    return;
                resetRecordView();
                cancelRecording();
                break;
            case R.id.tv_reply_main_recorder_desc://判断录音状态,是否开始录音还是结束录音
                checkRecordingStatus();
                break;
            case R.id.btn_reply_main_finish_record://确认录音,按钮视图显示播放录音效果,下一步就是发表评论
                // recordComplete runs first so the voice gets attached; resetRecordView then
                // returns ros to NONE and hides the recorder box.
                recordComplete();
                resetRecordView();
                break;
            case R.id.btn_reply_main_remove_record://取消录音
                resetRecordView();
                cancelRecording();
                break;
            case R.id.ll_reply_main_record_icon_box:
                // Cancels only in NONE; during START or PAUSE a tap on the recording indicator
                // does nothing.
                if (ros == RecordOperStatus.NONE)
                    cancelRecording();
                break;
        }
    }

    /**
     * 新增评论
     */
    private void publishComment() {
        // Playback is stopped and the keyboard and emotion panel are closed before anything is
        // sent.
        stopAudio();
        imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
        mEmotionSelector.hide();
        String content = et_reply_main_content.getText().toString();
        // Sending is refused only when all three are missing: the text is empty, no voice is
        // attached (mVideo is null) and Bimp.drr holds no picture paths. Any one of them is enough
        // to publish.
        boolean flag = StringUtils.isEmpty(content) && mVideo ==  null && Bimp.drr.isEmpty();
        if(flag)
            FoxToast.showToast(this, getString(R.string.content_can_not_null), Toast.LENGTH_SHORT);
        else {
            showLoadingDialog();//开启对话框
            long duration = -1;
            Map<String, File> annexMap = null;
            File file;
            // Picture paths whose files no longer exist are skipped. If none remain and no voice
            // is attached, annexMap stays null and only the text is sent.
            for (String path : Bimp.drr) {
                file = new File(path);
                if (!file.exists())
                    continue;
                if (annexMap == null)
                    annexMap = new HashMap<>();
                // Keys are absolute paths, so a file listed twice is sent only once.
                annexMap.put(file.getAbsolutePath(), file);
            }
            // The voice file is added only when a recording is attached. duration stays -1
            // otherwise and becomes mMediaLength when a voice is present.
            if(mVideo != null){
                file = new File(mVoicePath);
                if (annexMap == null)
                    annexMap = new HashMap<>();
                annexMap.put(file.getAbsolutePath(), file);
                duration = mMediaLength;
            }
            executePublishCommentTask(content, duration, annexMap);
        }
    }

    private void executePublishCommentTask(final String content, final long duration, final Map<String, File> annexMap) {
        // A still-running earlier publish is cancelled, with interruption, before a new task
        // replaces it in publishCommentTask.
        if (publishCommentTask != null && publishCommentTask.getStatus() == AsyncTask.Status.RUNNING)
            publishCommentTask.cancel(true);

        publishCommentTask = new BaseTask<Void, ActivityListBean>() {
            @Override
            protected ActivityListBean doInBackground(Void... params) {
                // If the API call throws, its message is wrapped in an AlbumConnectException and
                // passed through publishProgress, and tempDatas stays null as the return value.
                ActivityListBean tempDatas = null;
                try {
                    tempDatas = api.publishComment(id, content, duration, annexMap);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }

                return tempDatas;
            }
        };

        publishCommentTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
            @Override
            public void onSucess(ActivityListBean result) {
                hideLoadingDialog();
                // A null result, or one whose isSuccess is false, shows the error warning and
                // leaves the screen open with the draft intact.
                if (result != null && result.isSuccess()) {
                    FoxToast.showToast(getApplicationContext(), R.string.send_weike_comment_success, Toast.LENGTH_SHORT);
                    // The static publishCommentSucceed flag is set to true before the screen
                    // finishes, and nothing here resets it.
                    ActivityConstant.publishCommentSucceed = true;
                    finish();
                } else {
                    FoxToast.showWarning(getApplicationContext(), R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Runs on the shared thread pool instead of the serial default executor, so the task does
        // not queue behind other AsyncTasks.
        publishCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 停止语音播放
     */
    private void stopAudio() {
        // The player is the app-wide one from AppContext, so this stops whatever that player is
        // playing, not only audio started on this screen.
        if (getMediaPlayerInstance().isPlaying())
            getMediaPlayerInstance().stop();
    }

    private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
        return AppContext.getInstance().getOpenMediaPlayer();
    }

    /**
     * NONE means not recording, START means recording, and PAUSE means the recording is paused and
     * can be resumed.
     */
    enum RecordOperStatus {NONE, START, PAUSE}

    private RecordOperStatus ros = RecordOperStatus.NONE;
    @Bind(R.id.iv_reply_main_record_icon)
    ImageView iv_reply_main_record_icon;
    @Bind(R.id.ll_reply_main_record_icon_box)
    LinearLayout ll_reply_main_record_icon_box;
    private AnimationDrawable mAnimVoiceIcon;
    private FleafMediaRecorder mRecorder;
    private MediaPlayer mediaPlayer;
    @Bind(R.id.rl_reply_main_recorder_box)
    RelativeLayout rl_reply_main_recorder_box;
    @Bind(R.id.tv_reply_main_recorder_desc)
    TextView tv_reply_main_recorder_desc;
    @Bind(R.id.btn_reply_main_finish_record)
    Button btn_reply_main_finish_record;
    @Bind(R.id.btn_reply_main_remove_record)
    Button btn_reply_main_remove_record;

    /**
     * 检查当前录音的状态,如果是NONE,那么开始录音,如果是START,则暂停录音,如果是PAUSE,继续录音
     */
    private void checkRecordingStatus() {
        Drawable voiceImage;
        switch (ros) {
            case NONE:
                // From NONE to START: the end-recording icon and the recording indicator are
                // shown, remove is the only button offered, and startRecording runs.
                ros = RecordOperStatus.START;
                voiceImage = this.getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
                tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
                ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
                btn_reply_main_remove_record.setVisibility(View.VISIBLE);
                btn_reply_main_finish_record.setVisibility(View.GONE);
                startRecording();
                break;
            case START:
                // From START to PAUSE: the indicator and the remove button are hidden and finish
                // is shown, so a recording can only be finished while it is paused.
                ros = RecordOperStatus.PAUSE;
                voiceImage = this.getResources().getDrawable(R.drawable.btn_press_to_talk);
                voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
                tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_continue_record);
                btn_reply_main_remove_record.setVisibility(View.GONE);
                btn_reply_main_finish_record.setVisibility(View.VISIBLE);
                ll_reply_main_record_icon_box.setVisibility(View.GONE);
                pauseRecording();
                break;
            case PAUSE:
                // From PAUSE back to START uses the same view setup as NONE. startRecording
                // resumes here because mRecorder already exists.
                ros = RecordOperStatus.START;
                voiceImage = this.getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
                tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
                tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
                ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
                btn_reply_main_remove_record.setVisibility(View.VISIBLE);
                btn_reply_main_finish_record.setVisibility(View.GONE);
                startRecording();
                break;
            default:
                break;
        }
    }

    /**
     * 结束录音
     */
    private void recordComplete() {

        try {
            mRecorder.stop();
            mMediaLength = mRecorder.getRecordDuration();
            // A duration of 0 is too short: it goes to onRecorderError, which deletes the file and
            // shows the too-short message.
            if (mMediaLength >= 1)
                addVoiceToComment();
            else
                onRecorderError(getString(R.string.ex_audio_not_length_enough));
        } catch (IllegalStateException e) {
            this.onRecorderError(e.getMessage());
        } catch (Exception e) {
            this.onRecorderError(e.getMessage());
        }
    }

    private void pauseRecording() {

        // Does nothing if no recorder has been created yet.
        if (mRecorder != null)
            mRecorder.pause();
    }

    /**
     * 开始或者继续录音
     */
    private void startRecording() {
        try {
            // The first start after initRecord creates a recorder with a fresh file path; later
            // calls resume the existing recorder. Any failure goes to onRecorderError, which
            // resets the view.
            if (mRecorder == null) {
                initVoiceRecorder();
                mRecorder.start();
            } else
                mRecorder.continueToPlay();
        } catch (Exception e) {
            this.onRecorderError(e.getMessage());
        }
    }

    /**
     * 取消录音
     */
    private void cancelRecording() {
        // The file at mVoicePath is deleted even when stopping throws, because the delete sits
        // after the try block. mVideo is cleared here only when stop succeeds, but onRecorderError
        // also clears it when a path exists.
        ll_reply_main_record_icon_box.setVisibility(View.GONE);
        try {
            if (mRecorder != null)
                mRecorder.stop();
            mVideo = null;
        } catch (IllegalStateException e) {
            this.onRecorderError(e.getMessage());
        } catch (Exception e) {
            this.onRecorderError(e.getMessage());
        }
        if (!StringUtils.isEmpty(mVoicePath))
            FileUtils.deleteFile(mVoicePath);
    }

    private FoxAudio mVideo;
    private String mVoicePath;
    private String mVoiceId;

    /**
     * Each recorder gets a new UUID-based .amr file under Constants.buildFilePath(). mVoiceId is
     * later reused as the base of the voice's id.
     */
    private void initVoiceRecorder() {
        mVoiceId = StringUtils.getUUID();
        mVoicePath = StringUtils.concat(Constants.buildFilePath(), mVoiceId, ".amr");
        mRecorder = new FleafMediaRecorder(iv_reply_main_record_icon, mVoicePath);
    }

    private TweetItem mVoiceItem;
    @Bind(R.id.rl_reply_main_play_record_box)
    RelativeLayout rl_reply_main_play_record_box;//录音播放视图容器
    @Bind(R.id.view_note_publish_voice_record)
    TweetPlayView vVoice;

    /**
     * 添加录音到评论
     */
    private void addVoiceToComment() {
        // mVideo is created once per attached voice. If it already exists, its id and suffix are
        // kept and only the other properties are refreshed.
        if (mVideo == null) {
            mVideo = new FoxAudio();
            mVideo.setSuffix("amr");
            // The id is mVoiceId followed by the file's extension taken from mVoicePath.
            mVideo.setId(mVoiceId + "." + FileUtils.getExt(mVoicePath));
        }
        // The display name is the localized voice label filled with device info, followed by "."
        // and the suffix.
        mVideo.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + "." + mVideo.getSuffix();//文件名称
        mVideo.setLength(mMediaLength);
        File file = new File(mVoicePath);
        // Size in KB, rounded to the nearest value: 2560 bytes gives 2.5, which Math.round turns
        // into 3.
        float voiceSize = Math.round(file.length() / 1024.0F);
        mVideo.setSize(voiceSize);//文件大小KB
        mVideo.setUri(mVoicePath);
        mVideo.setUrl(mVoicePath);
        // setDuration gets mMediaLength times 1000, so 4 becomes 4000, while setLength keeps the
        // raw value.
        mVideo.setDuration(mMediaLength * 1000);
        mVideo.setDownloadState(2);
        rl_reply_main_recorder_box.setVisibility(View.GONE);
        mVoiceItem = new TweetItem();
        mVoiceItem.setId(mVideo.getId());
        mVoiceItem.setVoice(mVideo);
        vVoice.bindListener(mVoiceItem);//播放声音
        vVoice.setVisibility(View.VISIBLE);
        showPlayRecord(true);
    }

    /**
     * true swaps the record button for the playback box. false restores the record button and
     * hides playback, but leaves the recorder box as it was.
     */
    private void showPlayRecord(boolean flag) {

        if (flag) {
            rl_reply_main_record.setVisibility(View.GONE);
            rl_reply_main_recorder_box.setVisibility(View.GONE);
            rl_reply_main_play_record_box.setVisibility(View.VISIBLE);
        } else {
            rl_reply_main_record.setVisibility(View.VISIBLE);
            rl_reply_main_play_record_box.setVisibility(View.GONE);
        }
    }

    private void initRecord() {
        // An earlier recorder is reset and dropped, so the next start creates a new recorder with
        // a new file path.
        if (mRecorder != null) {
            mRecorder.resertMediaRecord();
            mRecorder = null;
        }
        imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
        mEmotionSelector.hide();
        // Opens the recorder panel with neither finish nor remove showing. They appear only after
        // a tap on the description changes ros.
        rl_reply_main_recorder_box.setVisibility(View.VISIBLE);
        btn_reply_main_finish_record.setVisibility(View.GONE);
        btn_reply_main_remove_record.setVisibility(View.GONE);
    }

    /**
     * 处理录音异常
     */
    private void onRecorderError(String errorMsg) {
        // An empty message is replaced by the device-banned string. The file delete, mVideo reset
        // and toast happen only when mVoicePath is set; otherwise only the view is reset.
        if (StringUtils.isEmpty(errorMsg))
            errorMsg = getString(R.string.ex_device_has_banned);
        resetRecordView();
        if (!StringUtils.isEmpty(mVoicePath)) {
            File file = new File(mVoicePath);
            FileUtils.deleteFile(file);
            mVideo = null;
            FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
        }
    }

    private void resetRecordView() {
        // Returns ros to NONE and restores the start-recording icon and text. The recorder itself
        // is not stopped here.
        ros = RecordOperStatus.NONE;
        Drawable voiceImage = this.getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
        tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
        tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_to_record);
        ll_reply_main_record_icon_box.setVisibility(View.GONE);
        rl_reply_main_recorder_box.setVisibility(View.GONE);
    }

    private EmotionSelector.EmotionActionListener mEmotionActionListener = new EmotionSelector.EmotionActionListener() {

        @Override
        public void onEmotionSelect(SpannableString emotion) {

            et_reply_main_content.getText().insert(et_reply_main_content.getSelectionStart(), emotion);
        }

        @Override
        public void onEmotionDelete() {

            int selection = et_reply_main_content.getSelectionStart();
            String content = et_reply_main_content.getText().toString();
            // Deletes either one character before the cursor or a whole bracketed code. With
            // "hi[ab]" and the cursor at 6, the character before is "]" and lastIndexOf("[", 5)
            // gives 2, so 2..6 is removed and "hi" is left. At cursor 0 nothing is deleted.
            if (selection > 0) {
                // 光标前的字符是"]"时整体删除该表情
                String strEndTag = content.substring(selection - 1, selection);
                int start = content.lastIndexOf("[", selection - 1);
                if ("]".equals(strEndTag) && start >= 0) {
                    int end = selection;
                    et_reply_main_content.getText().delete(start, end);
                } else {
                    et_reply_main_content.getText().delete(selection - 1, selection);
                }
            }
        }

        @Override
        public void onBlankEmotionSelect() {
            //空白表情的回调，可根据情况自行处理
        }
    };

    /**
     * Shows the emotion icon while the keyboard is up; showEmotionSelector does the reverse swap.
     */
    private void showKeybroad() {
        // 显示软件盘，隐藏表情盘
        iv_reply_main_emotion.setVisibility(View.VISIBLE);
        iv_reply_main_keybroad.setVisibility(View.GONE);
        mEmotionSelector.hide();
        imm.showSoftInput(et_reply_main_content, 0);
    }


    /**
     * 打开表情选择器
     */
    private void showEmotionSelector() {
        iv_reply_main_emotion.setVisibility(View.GONE);
        iv_reply_main_keybroad.setVisibility(View.VISIBLE);
        imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 2);
        mEmotionSelector.show();
    }

    /**
     * 添加图片到说说
     */
    private void addPictureToNote(String imgPath) {
        // Caps the picture list at 9: when 9 paths are already held, a further camera picture is
        // not added to the grid.
        if (Bimp.drr.size() < 9) {
            Bimp.drr.add(imgPath);
            mGridViewAdapter.setAction(0);
            mGridViewAdapter.update();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops shared playback whenever the screen leaves the foreground.
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp.destory runs here as well as on back press and on the header button, so each of
        // these exits calls it.
        Bimp.destory();
        if (mRecorder != null)
            mRecorder.onDestroy();
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        vVoice.unbindListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the grid with action 1 when a new intent is delivered to this activity,
        // whereas addPictureToNote uses action 0.
        mGridViewAdapter.setAction(1);
        mGridViewAdapter.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the camera. The path is only added when the capture returned
            // RESULT_OK and mPhotoPath is set.
            case 1: // 拍摄图片
                if (resultCode == RESULT_OK && !StringUtils.isEmpty(mPhotoPath)) {
                    addPictureToNote(mPhotoPath);
                    Bimp.oriCameraPaths.add(mPhotoPath);
                }
                break;
        }
    }


    private String mPhotoPath;

    private void startActionCamera() {
        // Keeps the path returned by the camera helper; onActivityResult reads it for the camera
        // request.
        mPhotoPath = UIhelper.startActionCamera(this, "start_from_comment");
    }


    private void startTakePicture() {
        UIhelper.startTakePicture(this, "start_from_comment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press calls Bimp.destory and finish, and the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.destory();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
