/*
 * Lets the user fill in a form to create a new activity or, when started with the isEdit extra, to
 * change an existing one passed as the activity_bean extra. Date pickers fill mStartTime and
 * mEndTime, the role views toggle their selected state, and a cover image from the camera result
 * or the shared Bimp picker list ends up in tempPath. The header's right button runs
 * publisActivity, which validates through sumbitFilter, converts the dates to seconds and starts a
 * background task that calls ActivityApiImpl to publish or edit. On success the screen sets
 * ActivityConstant.publishActivitySucceed and finishes; an edit also broadcasts the updated bean
 * through MsgObservable.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.EditActivityBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.Bimp;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreateActivityActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.et_create_activity_name)     EditText et_create_activity_name;
    @Bind(R.id.iv_create_activity_cover)    ImageView iv_create_activity_cover;
    @Bind(R.id.tv_create_activity_begintime)TextView  tv_create_activity_begintime;
    @Bind(R.id.tv_create_activity_endtime)  TextView  tv_create_activity_endtime;
    @Bind(R.id.et_create_activity_location) EditText et_create_activity_location;
    @Bind(R.id.et_create_activity_describle) EditText et_create_activity_describle;
    @Bind(R.id.cb_teacher) TextView cbTeacher;
    @Bind(R.id.cb_student) TextView cbStudent;
    @Bind(R.id.cb_parent) TextView cbParent;
    private ActivityApiImpl api = new ActivityApiImpl();
    private HeaderView mHeaderView;
    private LoadingDialog mLoadingDialog;
    private FoxConfirmDialog dialogBackWarning;
    private BottomPopuWindow bottomWindow;
    private InputMethodManager imm;
    private Activity ctx;
    
    /**
     * Local path of the cover picked in this session, set by initCoverImager or by a camera
     * result; it drives both the upload in publisActivity and the discard check in
     * checkFinishCondition.
     */
    private String tempPath;
    /**
     * Path returned when the camera is launched, kept until onActivityResult sees request code 1.
     */
    private String photoPath;
    
    /**
     * Start and end dates as yyyy-MM-dd strings, filled by the date picker or by the edited bean;
     * they stay null until set, which sumbitFilter rejects.
     */
    private String mStartTime;
    private String mEndTime;
    private String DATE_FORMAT = "yyyy-MM-dd";
    private HttpUtils httpUtils;
    /**
     * Chooses between edit and create mode, and it must be read before initHeader because the
     * header title and button text depend on it.
     */
    private boolean isEdit = false;
    /**
     * The activity being edited; onEditSuccess writes the new values back into it before
     * broadcasting it.
     */
    private ActivityListItemBean itemBean;

    /**
     * The last started tasks are kept so that a second tap can cancel one still running before
     * starting another.
     */
    private BaseTask<Void, ActivityListBean> publishActivityTask;
    private BaseTask<Void, EditActivityBean> editActivityTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.create_activity_main);
    	this.ctx = this;
        // Set before initHeader, which picks the title and button label from isEdit.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // httpUtils has to exist before initEditData, which builds the cover thumbnail URL from
        // its host.
        this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        initHeader(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        initBackDialog();
        iv_create_activity_cover.setOnClickListener(this);
        tv_create_activity_begintime.setOnClickListener(this);
        tv_create_activity_endtime.setOnClickListener(this);
        if(isEdit){
            initEditData();
        }
        cbParent.setOnClickListener(this);
        cbStudent.setOnClickListener(this);
        cbTeacher.setOnClickListener(this);
    }

    /**
     * 标题处理
     * @param savedInstanceState
     */
    private void initHeader(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.CREATE_ACTIVITY);
        mHeaderView.onCreate(savedInstanceState);
        // The header's own button goes through the same empty-form check as the back key, and
        // returning true marks the click as handled.
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                checkFinishCondition();
                return true;
            }
        });
        TextView tvRight = mHeaderView.getOperateTextView();

        if(isEdit){
            mHeaderView.setTitle(getString(R.string.edit_activity));
            tvRight.setText(getString(R.string.tv_ok));
        }else{
            mHeaderView.setTitle(getString(R.string.create_activity));
            tvRight.setText(getString(R.string.group_notice_pub));
        }
        // The right button submits in both modes; publisActivity decides whether to create or
        // edit.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	publisActivity();
            }
        });
        tvRight.setVisibility(View.VISIBLE);
    }
    
    /**
     * 初始化编辑数据
     */
    private void initEditData(){
        // If the extra is missing, itemBean stays null, the form stays empty and publisActivity
        // later creates a new activity instead of editing.
        itemBean = (ActivityListItemBean) getIntent().getSerializableExtra("activity_bean");
        if(itemBean != null){
            et_create_activity_name.setText(itemBean.getTitle());
            // Times are copied only when present, so a missing date leaves mStartTime or mEndTime
            // null and sumbitFilter asks for it.
            if(!StringUtils.isEmpty(itemBean.getStart())){
                tv_create_activity_begintime.setText(itemBean.getStart());
                mStartTime = itemBean.getStart();
            }
            if(!StringUtils.isEmpty(itemBean.getEnd())){
                tv_create_activity_endtime.setText(itemBean.getEnd());
                mEndTime = itemBean.getEnd();
            }
            et_create_activity_location.setText(itemBean.getLocation());
            et_create_activity_describle.setText(itemBean.getDescription());
            setRoles(itemBean.getRoles());
            // The existing cover is only displayed from its URL and tempPath stays null, so an
            // unchanged cover is not uploaded again and does not count as input when leaving.
            if(itemBean.getCover() != null){
                String thumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(),itemBean.getCover());
                AppContext.getInstance().getBitmapManager().displayImage(thumbPictureUrl, iv_create_activity_cover);
            }
        }
    }
    
    /**
     * 设置角色
     */
    private void setRoles(String rolesString) {
        if(!StringUtils.isEmpty(rolesString)){
            String[] roles = rolesString.split(",");
            for(int i = 0; i < roles.length; i++){
                if("student".equals(roles[i])){
                    cbStudent.setSelected(true);
                }else if("teacher".equals(roles[i])){
                    cbTeacher.setSelected(true);
                }else if("parent".equals(roles[i])){
                    cbParent.setSelected(true);
                }
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// A new cover is read only when the shared Bimp.drr list holds at least one path.
    	if(!Bimp.drr.isEmpty()){
    		initCoverImager();
    	}
    }
    
    private void initBackDialog() {
        dialogBackWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
        dialogBackWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateActivityActivity.this.finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialogBackWarning.hide();
            }
        }).setPositiveButtonText(R.string.sys_exit_now)
                .setNegativeButtonText(R.string.sys_continue_edit);
    }

    private void initCoverImager() {
        // Only the last path in the shared list is used; with three picked images the third
        // becomes the cover.
        String path = Bimp.drr.get(Bimp.drr.size()-1);
        try {
            Bitmap bitmap = Bimp.revitionImageSize(path);
            //根据图片旋转角度生成相应的位图
            int degree = PhoneUtils.readPictureDegree(path);
            // A degree of 0 needs no rotation, so the decoded bitmap is kept as it is.
            if(degree != 0){
                bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
            }
            // A null bitmap leaves the previous preview in place, but tempPath is still moved to
            // the new path below.
            if(bitmap!=null){
                iv_create_activity_cover.setImageBitmap(bitmap);
            }
            tempPath = path;
            // Both shared lists are cleared so that a later onNewIntent does not pick the same
            // image again; on IOException they are left as they were and tempPath keeps its old
            // value.
            Bimp.drr.clear();
            Bimp.bmp.clear();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_create_activity_cover://点击添加图片
                // The soft keyboard is hidden first so that it does not cover the bottom popup.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                addCoverView();
                break;
            case R.id.tv_create_activity_begintime://点击开始时间
                showDatePicker(1);
                break;
            case R.id.tv_create_activity_endtime://点击结束时间
                showDatePicker(2);
                break;
            // Each role view acts as a checkbox by toggling its selected state; sumbitFilter and
            // getAttends read that state later.
            case R.id.cb_teacher:
                cbTeacher.setSelected(!cbTeacher.isSelected());
                break;
            case R.id.cb_student:
                cbStudent.setSelected(!cbStudent.isSelected());
                break;
            case R.id.cb_parent:
                cbParent.setSelected(!cbParent.isSelected());
                break;
            default:
                break;
        }
    }
    
    /**
     * 显示日期选择框
     * @param time 1 开始时间 2 结束时间
     */
    private void showDatePicker(final int time){
    	DateTimeDialog dateTimeDialog = new DateTimeDialog(CreateActivityActivity.this);
		dateTimeDialog.init();
        dateTimeDialog.setOnlyShowYearMonthDay();
		dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
			@Override
			public void onDateTimeChange(String dateTime) {
				// The last eight characters are cut off and the rest trimmed. For example, a
				// 19-character value such as "2013-12-01 10:30:00" becomes "2013-12-01", the
				// format date2Long parses. Shorter or empty values leave both the field and the
				// label unchanged.
				if (!StringUtils.isEmpty(dateTime) && dateTime.length() >= 9) {
                    String s = dateTime.substring(0, dateTime.length() - 8).trim();
                    if (time == 1) {//开始时间
                        mStartTime = s.substring(0);
                        tv_create_activity_begintime.setText(s);
                    } else if (time == 2) {//结束时间
                        mEndTime = s;
                        tv_create_activity_endtime.setText(s);
                    }
                }
			}
		});
    }

    /**
     * 把时间转为时间戳
     * @param date '2013-12-01'
     */
    private long date2Long(String date){
        // Returns 0 for an empty date or one that does not parse, so a bad start date compares as
        // the earliest possible time.
        long time = 0;
        if(!StringUtils.isEmpty(date)){
            // Parsing uses the device's default time zone, so the result is the millisecond value
            // of that day's midnight in local time.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            try {
                time = sdf.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
    
    /**
     * Roles are always listed in the order student, teacher, parent, whatever order they were
     * toggled in. For example, teacher and parent give "teacher,parent," and the trailing comma is
     * cut off to leave "teacher,parent". At least one role must be selected; sumbitFilter checks
     * this before either caller runs.
     */
    private String getAttends(){
        String result = "";
        if(cbStudent.isSelected()){
            result = "student,";
        }
        if(cbTeacher.isSelected()){
            result = result + "teacher,";
        }
        if(cbParent.isSelected()){
            result = result + "parent,";
        }
        return result.substring(0, result.length()-1);
    }
    
    /**
     * 发布活动
     */
    private void publisActivity(){
        // Nothing is sent unless every required field passes; sumbitFilter already shows the toast
        // for the first missing one.
        if(sumbitFilter()){
        	long startTime = date2Long(mStartTime);//时间戳单位：毫秒
            long endTime = date2Long(mEndTime);

            // The same day for start and end is allowed; only a start after the end is rejected.
            if(startTime > endTime){
                FoxToast.showToast(this, getString(R.string.create_activity_confine7), Toast.LENGTH_SHORT);
            }else{
                String title = et_create_activity_name.getText().toString();
                String description = et_create_activity_describle.getText().toString();
                String location = et_create_activity_location.getText().toString();
                String roles = getAttends();
                // Integer division drops the milliseconds, so 1385856000123 becomes 1385856000
                // seconds.
                startTime = startTime / 1000;//后台单位：秒
                endTime = endTime / 1000;
                // annexMap stays null when no new cover was picked in this session or its file no
                // longer exists, and the request is then sent without a file. Otherwise it holds
                // one entry keyed by the file's absolute path.
                Map<String, File> annexMap = null;
                if(!StringUtils.isEmpty(tempPath) ){
                    File file = new File(tempPath);
                    if(file.exists()){
                        annexMap = new HashMap<>();
                        annexMap.put(file.getAbsolutePath(), file);
                    }
                }
                // The loading dialog is shown here, and each task listener hides it on both
                // success and failure.
                showLoadingDialog();
                // Edit mode without a bean falls through to creating a new activity.
                if(isEdit && itemBean != null){

                    editActivity(itemBean.getId(), title, description, location, startTime, endTime, roles, annexMap);
                }else{
                    publishActivity(title, description, location, startTime, endTime, roles, annexMap);
                }
            }
        }
    }
    
    /**
     * 发布活动
     */
    private void publishActivity(final String title, final String description, final String location,
                                 final long start, final long end, final String roles, final Map<String, File> annexMap){
        // An earlier publish task still running is cancelled before the field is pointed at the
        // new one.
        if (null != publishActivityTask &&
                publishActivityTask.getStatus() == AsyncTask.Status.RUNNING){
            publishActivityTask.cancel(true);
        }
        publishActivityTask = new BaseTask<Void, ActivityListBean>() {
            @Override
            protected ActivityListBean doInBackground(Void... params) {
                ActivityListBean data = null;
                try {
                    data = api.publishActivity(title, description, location, start, end, roles, annexMap);
                } catch (Exception e) {
                    // On an exception the error is handed to publishProgress as an
                    // AlbumConnectException and null is returned.
                    this.publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        publishActivityTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
                    @Override
                    public void onSucess(ActivityListBean bean) {
                        hideLoadingDialog();
                        // A null bean or one that reports no success gets the generic
                        // publish-failed warning and the screen stays open.
                        if (null != bean && bean.isSuccess()) {
                            FoxToast.showToast(getApplicationContext(), R.string.publish_activity_success, Toast.LENGTH_SHORT);
                            // Sets the shared static flag before finishing, so other code can tell
                            // that an activity was published.
                            ActivityConstant.publishActivitySucceed = true;//标记发布成功
                            ctx.finish();
                        } else {
                            FoxToast.showWarning(getApplicationContext(), R.string.publish_activity_fail, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailed(AlbumConnectException exception) {
                        hideLoadingDialog();
                        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                    }
                });
        publishActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 编辑活动
     */
    private void editActivity(final long activityId, final String title, final String description, final String location,
                              final long start, final long end, final String roles, final Map<String, File> annexMap) {
        // An earlier edit task still running is cancelled before a new one takes its place.
        if (null != editActivityTask &&
                editActivityTask.getStatus() == AsyncTask.Status.RUNNING){
            editActivityTask.cancel(true);
        }
        editActivityTask = new BaseTask<Void, EditActivityBean>() {
            @Override
            protected EditActivityBean doInBackground(Void... params) {
            	EditActivityBean data = null;
                try {
                    data = api.editActivity(activityId, title, description, location, start, end, roles, annexMap);
                } catch (Exception e) {
                    this.publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return data;
            }
        };
        editActivityTask.setTaskListener(new BaseTask.TaskListener<EditActivityBean>() {

            @Override
            public void onSucess(EditActivityBean bean) {
                hideLoadingDialog();
                if (null != bean && bean.isSuccess()) {
                    // The bean is updated and broadcast before the toast and finish, while the
                    // form views still hold the submitted values.
                    onEditSuccess(bean);
                    FoxToast.showToast(getApplicationContext(), R.string.edit_activity_success, Toast.LENGTH_SHORT);
                    ActivityConstant.publishActivitySucceed = true;//标记发布成功
                    ctx.finish();
                } else if(null != bean && !StringUtils.isEmpty(bean.getMsg())) {
                    FoxToast.showWarning(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        editActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onEditSuccess(EditActivityBean bean){
        // Form values are read again here rather than passed in; they are the ones that were just
        // submitted. Dates are stored as the yyyy-MM-dd strings, not as the second values sent to
        // the server.
        itemBean.setTitle(et_create_activity_name.getText().toString());
        itemBean.setStart(mStartTime);
        itemBean.setEnd(mEndTime);
        itemBean.setLocation(et_create_activity_location.getText().toString());
        itemBean.setRoles(getAttends());
        itemBean.setDescription(et_create_activity_describle.getText().toString());
        // The cover is replaced only when the reply lists at least one cover, and then the first
        // entry is used.
        if(bean != null && bean.getCover() != null && bean.getCover().size() >0){
            itemBean.setCover(bean.getCover().get(0));
        }
        Message msg = new Message();
        // Observers registered with MsgObservable receive the updated bean under what code 256.
        msg.what = 256;
        msg.obj = itemBean;
        MsgObservable.getInstance().notifyMsgObservers(msg);
    }

    private void showLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.show();
        }
    }

    /**
     * hide is used rather than dismiss, so the same dialog can be shown again on the next submit.
     */
    private void hideLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.hide();
        }
    }
    
    /**
     * 添加图片
     */
    private void addCoverView() {
        // The popup and its listener are built once, on first use, and reused on later taps.
        if(bottomWindow == null) {
            bottomWindow = new BottomPopuWindow(this, iv_create_activity_cover);
            List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
            bottomWindow.setInitAdapter(ops);
            bottomWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0://拍照
                            // Only the camera choice stores a path; onActivityResult reads
                            // photoPath when request code 1 returns.
                            photoPath = UIhelper.startActionCamera(ctx, "start_from_create_activity");
                            break;
                        case 1://相册
                            UIhelper.startTakePicture(ctx, "start_from_create_activity", true);
                            break;
                        default:
                            break;
                    }
                    // The popup is dismissed after any row, including positions that start
                    // nothing.
                    bottomWindow.dismiss();
                }
            });
        }
        bottomWindow.show();
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either finishes an empty form or shows the discard dialog, which decides.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            checkFinishCondition();
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		// Request code 1 is the camera result. photoPath was set when the camera was launched; it
		// becomes the new cover only when the capture returned RESULT_OK.
		case 1://拍照后的
			if(resultCode == RESULT_OK && !StringUtils.isEmpty(photoPath)) {
				tempPath = photoPath;
				Bitmap bm;
				try {
					bm = Bimp.revitionImageSize(photoPath);
					//根据图片旋转角度生成相应的位图
					int degree = PhoneUtils.readPictureDegree(photoPath);
					if(degree != 0){
						bm = BitmapUtils.rotateBitmap(bm, degree);
					}
					// tempPath was already set before decoding, so an IOException here still
					// leaves the photo queued for upload even though no preview is shown.
					iv_create_activity_cover.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			break;
		default:
			break;
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Bimp.destory();
    }

    private void checkFinishCondition() {
        // Only the name, location, description and a newly picked cover count. Dates and roles are
        // ignored, so a form with just a date chosen closes without a prompt, while an edit form
        // pre-filled with text always asks.
        boolean descriptionEmpty = StringUtils.isEmpty(et_create_activity_describle.getText().toString());
        boolean locationEmpty = StringUtils.isEmpty(et_create_activity_location.getText().toString());
        boolean nameEmpty = StringUtils.isEmpty(et_create_activity_name.getText().toString());
        boolean coverEmpty = StringUtils.isEmpty(tempPath);
        if(descriptionEmpty && locationEmpty && nameEmpty && coverEmpty) {
            finish();
        } else {
            if (null != dialogBackWarning) {
                dialogBackWarning.show();
            }
        }
    }
    
    /**
     * 提交发布任务之前
     */
    private boolean sumbitFilter(){
        boolean valid = true;
        if(StringUtils.isEmpty(et_create_activity_name.getText().toString())) {
        	valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine1), Toast.LENGTH_SHORT);
        } else if(StringUtils.isEmpty(mStartTime)) {
        	valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine5), Toast.LENGTH_SHORT);
        } else if(StringUtils.isEmpty(mEndTime)) {
        	valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine6), Toast.LENGTH_SHORT);
        } else if(StringUtils.isEmpty(et_create_activity_location.getText().toString())) {
        	valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine2), Toast.LENGTH_SHORT);
        } else if(StringUtils.isEmpty(et_create_activity_describle.getText().toString())) {
        	valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine3), Toast.LENGTH_SHORT);
        } else if(!cbTeacher.isSelected() && !cbStudent.isSelected() && !cbParent.isSelected()) {
            valid = false;
            FoxToast.showToast(this, getString(R.string.create_activity_confine8), Toast.LENGTH_SHORT);
        }
        return valid;
    }
}
