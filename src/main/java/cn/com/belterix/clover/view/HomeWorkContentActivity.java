/*
 * Shows one homework in detail and, for teachers, a paged list of student submissions under it.
 * onCreate reads the homework id and flags from the intent and starts a background load.
 * updateHomeworkContent then fills a list header with text, pictures, a voice clip, attachments,
 * dates, counts and the reference answer, and sets buttons by role. Filter buttons and load-more
 * all go through requestStudentWorks, whose GetDataTaskListener replaces or appends items; they
 * share currentPage, current_list_type and current_list_correct_type. Starring, deleting and
 * submission messages from MsgObservable change the screen, and setResultIfNeed hands star, submit
 * count and a refresh flag back to the caller on exit.
 */
package cn.com.belterix.clover.view;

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
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.HomeWorkPicGridAdapter;
import cn.com.belterix.clover.adapter.HomeWorkStudentListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkStudentListDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.HtmlImageUtils;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MyGridView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.ioc.view.BaseActivity;
import com.media.FoxAudio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HomeWorkContentActivity extends BaseActivity implements Observer{

	/**
	 * Set on every normal exit through setResultIfNeed. RESULT_HW_HAD_DELETE replaces it when the
	 * homework is deleted here or found deleted on load.
	 */
	public static final int RESULT_HW_CONTENT_VIEW = 1004;
	public static final int RESULT_HW_HAD_DELETE = 1008;
	/**
	 * These mirror the int sent to markStar and the "Star" extra: 0 unmarked, 1 marked.
	 */
	private static final int STAR = 1;
	private static final int NO_STAR = 0;
	public static final int HAS_SUBMIT = 1; //是否已交作业
	public static final int NOT_SUBMIT = 0; //是否已交作业
	private Activity ctx;
	private InputMethodManager imm;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private TextView tvHomeworkType ,endDate, referenceAnswerTitle, answerTv, answerAttachTitle, tvHomeworkPubTime, tvHomeworkPublisher;
	@Bind(R.id.tv_owner_homework)
	TextView btnOwnerHomework;
	@Bind(R.id.tv_owner_becorrected)
	TextView btnOwnerBecorrected;
	@Bind(R.id.tv_homework_submit)
	TextView btnHomeworkSubmit;
	@Bind(R.id.listview)
	IXListView listview;
	private HomeWorkService homeWorkService;
	private BottomPopuWindow hwOperateWindow;
	/**
	 * Starts from the "Star" extra and flips only after the server confirms in requestMarkStar;
	 * students hand it back to the caller.
	 */
	private int star;
	/**
	 * Role flags are read once in onCreate. needToRefreshLastPage turns true after a child screen
	 * returns RESULT_OK or a submission message arrives, and is then passed back as
	 * NeedToRefreshPage.
	 */
	private boolean isStudent, isParent, isTeacher, needToRefreshLastPage;
	private FoxConfirmDialog dialogDel;
	private String homeworkScore;
	private RotateImageView headerBack, headerMore;
	private TextView tvHwContent, homeworkDesTv;
	private HomeWorkStudentListAdapter adapter;
	private MyGridView gridView, answerGridView;
	private ImageView ivPortrait, imgStar, ivGridOnlyOne, ivAnswerGridOnlyOne;
	private HomeWorkPicGridAdapter gridAdapter, answerGridAdapter;
	/**
	 * submitCount and stdCount hold the counts from the loaded content, and their difference is
	 * the not-submitted count; teachers return submitCount to the caller.
	 */
	private int attachIconSize, submitCount, stdCount, HasCorrected;
	/**
	 * Each field keeps the last started task so a still-running one can be cancelled before the
	 * next starts.
	 */
	private BaseTask<Void, HomeWorkContentDTO> requestHomeworkTask;
	private BaseTask<Void, Boolean> markStarTask;
	private BaseTask<Void, Result> deleteHomeworkTask;
	private LinearLayout attachLayout, answerAttachLayout, llSubmitBox, llSubmitSelect;
	private RelativeLayout rlPictureGallery;
	@Bind(R.id.rl_bottom_box)
	RelativeLayout rlBottomBox;
	private Resources res;
	/**
	 * picLists and answerpicLists feed the single-image views, grids and gallery; attachLists and
	 * answerAttachLists hold what AttachLinearView shows. All are rebuilt whenever content or the
	 * answer area is reloaded.
	 */
	private ArrayList<HomeWorkAttachDTO> attachLists, picLists, answerpicLists, answerAttachLists, audioWithLength;
	AttachLinearView attachLinearView, answerAttachLinearView;
	private HeaderView headerView;
	private Button btnAlreadySubmit, btnNotSubmit, btnSubmitAll, btnSubmitHasCorrect,btnSubmitNotCorrect;
	private HomeWorkAttachDTO audioWithLength_first;
	private String homeWorkId ,subCountStr;
	private long dateline;
	private LoadingWindow mLoading;
	private HttpUtils httpUtils;
	TextView emptyText;
	/**
	 * 1-based page of the student list. Every refresh resets it to 1, load-more advances it before
	 * requesting, and a failed load-more steps it back.
	 */
	private int currentPage = 1;
	/**
	 * Page size. GetDataTaskListener compares against the literal 20, so any page shorter than 20
	 * is taken as the last.
	 */
	private static final int limit = 20;
	/**
	 * Passed through to GetDataTaskListener to choose between appending a page and replacing
	 * items.
	 */
	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;
	private HomeWorkContentDTO homeworkContent;
	private int current_list_type = 1;//1 :已交;0:未交l;
	private int current_list_correct_type = 2;// 2:全部  1:已批  0:未批
	/**
	 * Backing list of the student adapter. A refresh swaps in the server's list, later pages are
	 * appended to it, and row clicks index into it.
	 */
	private List<HomeWorkStudentListDTO> items = new ArrayList<HomeWorkStudentListDTO>();
	private TweetPlayView vVoice;
	private TweetItem mVoiceItem;
	private LinearLayout view_voice_container;
	/**
	 * A long press on the homework text opens a copy popup; choosing copy puts the pressed
	 * TextView's text on the clipboard. Returning true consumes the press so no click follows.
	 */
	private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean onLongClick(final View tv) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(HomeWorkContentActivity.this, tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
				
				@Override
				public void dismiss() {
					
				}
			});
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(((TextView) tv).getText());
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};
	/**
	 * Set when the end date is "-1" and late submission is not allowed. The submit buttons then
	 * show a toast instead of opening a submit screen.
	 */
	private boolean isTimeOut = false;
	/**
	 * Options for the two single-image views: one placeholder for loading, empty URI and failure,
	 * plus memory and disk caching and EXIF rotation. RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.half_rect_bg)
			.showImageForEmptyUri(R.drawable.half_rect_bg)
			.showImageOnFail(R.drawable.half_rect_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	/**
	 * Pixel distance used with setSelectionFromTop after a refresh returns rows.
	 */
	private int heightTop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_content_new);

		appContext = AppContext.getInstance();
		ctx = this;
		// The cast applies to density before the multiply, so a density of 2.75 gives 2 * 200 =
		// 400 pixels.
		heightTop = (int)appContext.getResources().getDisplayMetrics().density*200;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");//获取对象
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		res = appContext.getResources();
		bitmapManager = appContext.getBitmapManager();
		isStudent = appContext.getHost().isStudent();
		isParent = appContext.getHost().isParent();
		isTeacher = appContext.getHost().isTeacher();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		// Without extras homeWorkId stays null, star stays NO_STAR and HasCorrected stays 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.homeWorkId = b.getString("HomeWorkId");
			this.star = b.getInt("Star");
			this.dateline = b.getLong("dateline");
			this.HasCorrected = b.getInt("HasCorrected");
		}
		// The request runs on a background executor; its result is applied to the header views
		// that initListHeader assigns below.
		requestHomeWorks(); //请求作业内容
		adapter = new HomeWorkStudentListAdapter(this, bitmapManager,httpUtils);
		// The inflated header carries the homework details, attachments, answer area and filter
		// buttons, so they scroll together with the student rows.
		View view = View.inflate(this, R.layout.homework_content_header, null);
		//获取view传参数
		initListHeader(view);
		this.listview.addHeaderView(view);
		this.listview.setDivider(null);
		this.listview.setAdapter(adapter);
		initHeader(savedInstanceState); //设置头信息
		// Only teachers get the submission list and load-more; for other roles the list shows just
		// the header.
		if(isTeacher){
			this.listview.setPullLoadEnable(new LoadMoreListener());
			requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH); //如果角色为教师
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions count header rows first, so subtracting getHeaderViewsCount maps a
				// click into items, and header taps are ignored. With 2 header rows, position 5 is
				// items[3]. Only rows of the submitted list open a student's work.
				if(position >= listview.getHeaderViewsCount()){
					HomeWorkStudentListDTO item = items.get(position- listview.getHeaderViewsCount());
					if(current_list_type==1){
						Intent intent = new Intent(HomeWorkContentActivity.this, HomeWorkStdWorkActivity.class);
						Bundle b = new Bundle();
						b.putString("HomeWorkId", homeWorkId);
						b.putString("ReadResource", homeworkContent != null ? homeworkContent.getReadResource() : null);
						b.putString("homeworkScore", homeworkScore);
						b.putBoolean("correct", item.getHasCorrected()==1);
						b.putString("StudentUid", item.getUid());
						b.putString("StudentName", item.getName());
						long dateline = item.getDateline();
						b.putLong("StudentDateline", dateline);
						b.putString("stuHid", item.getStuHid());
						intent.putExtras(b);
						// Request code 0; onActivityResult looks only at the result code.
						startActivityForResult(intent,0);
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK reloads page 1 of the current filter and the homework content so the counts
		// stay in step. It also records that the caller's list must refresh too.
		switch (resultCode) {
			case Activity.RESULT_OK:
				currentPage = 1;
				requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH);
				needToRefreshLastPage = true;
				requestHomeWorks();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initListHeader(View view) {
		tvHwContent = (TextView) view.findViewById(R.id.tv_hw_content);
		tvHomeworkType = (TextView) view.findViewById(R.id.tv_homework_type);
		attachLayout = (LinearLayout) view.findViewById(R.id.attach_layout);
		endDate = (TextView) view.findViewById(R.id.end_date);
		referenceAnswerTitle = (TextView) view.findViewById(R.id.referenceAnswer);
		answerTv = (TextView) view.findViewById(R.id.answerTv);
		answerAttachLayout = (LinearLayout) view.findViewById(R.id.answer_attach_layout);
		answerAttachTitle = (TextView) view.findViewById(R.id.answer_attach_title);
		imgStar = (ImageView)view.findViewById(R.id.img_star);
		llSubmitSelect = (LinearLayout)view.findViewById(R.id.ll_submit_select);
		//   已提交，未提交
		btnAlreadySubmit = (Button)view.findViewById(R.id.btn_already_submit);
		btnNotSubmit = (Button)view.findViewById(R.id.btn_not_submit);
		homeworkDesTv = (TextView) view.findViewById(R.id.tv_des_info);
		tvHomeworkPubTime = (TextView) view.findViewById(R.id.tv_homework_pub_time);
		tvHomeworkPublisher = (TextView) view.findViewById(R.id.tv_homework_teacher);
		ivPortrait =(ImageView) view.findViewById(R.id.iv_portrait);
		btnSubmitAll = (Button)view.findViewById(R.id.btn_submit_all);
		btnSubmitHasCorrect = (Button)view.findViewById(R.id.btn_submit_hasCorrect);
		btnSubmitNotCorrect = (Button)view.findViewById(R.id.btn_submit_notCorrect);
		llSubmitBox = (LinearLayout)view.findViewById(R.id.ll_submit_box);
		gridView = (MyGridView)view.findViewById(R.id.widget_class_pics_album_gridview);
		ivGridOnlyOne = (ImageView)view.findViewById(R.id.grid_only_one);
		answerGridView = (MyGridView)view.findViewById(R.id.answer_widget_class_pics_album_gridview);
		ivAnswerGridOnlyOne = (ImageView)view.findViewById(R.id.answer_grid_only_one);
		emptyText = (TextView)view.findViewById(R.id.empty_text);
		vVoice = (TweetPlayView)view.findViewById(R.id.view_note_publish_voice_record);
		view_voice_container = (LinearLayout)view.findViewById(R.id.view_voice_container);

		// The initial state is the submitted list with every correction state, matching
		// current_list_type 1 and current_list_correct_type 2.
		llSubmitBox.setVisibility(View.VISIBLE);
		//默认选中已提交
		btnAlreadySubmit.setSelected(true);
		btnSubmitAll.setSelected(true);
		btnSubmitHasCorrect.setSelected(false);
		btnSubmitNotCorrect.setSelected(false);

		btnAlreadySubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				current_list_type = 1;
				currentPage = 1;
				requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH);

			}
		});

		btnNotSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The not-submitted list has no correction filter, so the correction box and empty
				// text are hidden and 2 is sent. current_list_correct_type is left unchanged for
				// when the submitted list is picked again.
				emptyText.setVisibility(View.GONE);
				llSubmitBox.setVisibility(View.GONE);
				btnAlreadySubmit.setSelected(false);
				btnNotSubmit.setSelected(true);
				current_list_type = 0;
				currentPage = 1;
				requestStudentWorks(current_list_type, 2, LOAD_REFREASH);
			}
		});

		btnSubmitAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each correction filter also forces the submitted list, since only submitted work
				// can be corrected: 2 all, 1 corrected, 0 uncorrected.
				current_list_correct_type = 2;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				btnSubmitAll.setSelected(true);
				btnSubmitHasCorrect.setSelected(false);
				btnSubmitNotCorrect.setSelected(false);
				current_list_type = 1;
				currentPage = 1;
				requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH);
			}
		});
		btnSubmitHasCorrect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				current_list_correct_type = 1;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);

				btnSubmitAll.setSelected(false);
				btnSubmitHasCorrect.setSelected(true);
				btnSubmitNotCorrect.setSelected(false);
				current_list_type = 1;
				currentPage = 1;
				requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH);
			}
		});

		btnSubmitNotCorrect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				current_list_correct_type = 0;
				btnAlreadySubmit.setSelected(true);
				btnNotSubmit.setSelected(false);
				btnSubmitAll.setSelected(false);
				btnSubmitHasCorrect.setSelected(false);
				btnSubmitNotCorrect.setSelected(true);
				current_list_type = 1;
				currentPage = 1;
				requestStudentWorks(current_list_type, current_list_correct_type, LOAD_REFREASH);
			}
		});

		// Opens the viewer's own submitted work with the read resource, end date and late-submit
		// flag. It reads homeworkContent, which the content load sets; updateSubmitStatus later
		// installs an equivalent listener.
		btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				b.putString("ReadResource", homeworkContent.getReadResource());
				if(homeworkContent.getEnd()!=null){
					b.putString("getEnd", homeworkContent.getEnd());
				}
				b.putBoolean("isCanEndUp",homeworkContent.isCanEndUp());
				intent.putExtras(b);
				intent.setClass(getApplicationContext(),HomeWorkStdWorkActivity.class);
				startActivity(intent);
			}
		});
		tvHwContent.setOnLongClickListener(copyLongClickListener);
	}

	/**
	 * The header bar's back and more buttons come from HeaderView. Parents see no star, filters or
	 * more menu; students see only the star; teachers see the more menu and the filters.
	 */
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerBack = headerView.getRivBack();//返回按钮
		headerMore = headerView.getRivPlus();//显示更多按钮
		headerMore.setImageResource(R.drawable.point_more); //设置显示更多的图标
		headerView.setTitle(R.string.hw_homework_content_title);
		if (isParent) { //家长
			imgStar.setVisibility(View.GONE);//当为家长时隐藏星星
			llSubmitSelect.setVisibility(View.GONE);
			headerMore.setVisibility(View.GONE);
		}else if(isStudent){
			headerMore.setVisibility(View.GONE);//当为学生时切隐藏
			imgStar.setVisibility(View.VISIBLE);
			llSubmitSelect.setVisibility(View.GONE);
			if (star == NO_STAR) {
				imgStar.setBackgroundResource(R.drawable.hw_star_default);
			} else {
				imgStar.setBackgroundResource(R.drawable.hw_star_selected);
			}
		} else {
			headerMore.setVisibility(View.VISIBLE);
			imgStar.setVisibility(View.GONE);
			llSubmitSelect.setVisibility(View.VISIBLE);
		}
		headerMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBottomWindow(v);
			}
		});

		// Sends the opposite of the current star value; star itself changes only in the task
		// callback once the server confirms.
		imgStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (star == NO_STAR) {
					requestMarkStar(homeWorkId, 1);
				} else {
					requestMarkStar(homeWorkId, 0);
				}
			}
		});
		// Same exit path as the hardware back key, so the caller receives the result extras either
		// way.
		headerBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResultIfNeed();
				HomeWorkContentActivity.this.finish();
			}
		});
	}

	/**
	 * 富文本
	 * @param tv
	 * @param sources
	 */
	void buildImageGetter(TextView tv,String sources){
		HtmlImageUtils.setHtmlText(tv, sources);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed only in onDestroy, so submission messages sent while
		// another screen is on top still reach update.
		MsgObservable.getInstance().addObserver(this);
	}

	private void showBottomWindow(View view) {
		// The menu is built once and reused; its items come from the operate_homework array. Only
		// position 0, delete, has an action, and it asks for confirmation first. Every pick
		// dismisses the menu.
		if (hwOperateWindow == null) {
			hwOperateWindow = new BottomPopuWindow(this, view);
			List<String> ops = Arrays.asList(getResources().getStringArray(R.array.operate_homework));
			hwOperateWindow.setInitAdapter(ops);

			hwOperateWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.homework_delete_confirm_tip);
							dialog.setPositiveButtonText(R.string.confirm).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doDeleteHomework();
								}
							});
							dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(null);
							dialog.show();
							break;
						default:
							break;
					}
					hwOperateWindow.dismiss();
				}
			});
		}
		hwOperateWindow.show();
		// Hides any open soft keyboard so it does not cover the menu.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//加载作业内容
	private void requestHomeWorks() {
		// Both callbacks hide the loading window. An earlier load still running is cancelled
		// before the new task is created.
		showLoadingDialog();
		if (requestHomeworkTask != null && requestHomeworkTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestHomeworkTask.cancel(true);
		}
		requestHomeworkTask = new BaseTask<Void, HomeWorkContentDTO>() {
			@Override
			protected HomeWorkContentDTO doInBackground(Void... params) {
				HomeWorkContentDTO data = null;
				try {
					data = homeWorkService.loadHomeWorkContent(appContext.getHost().getId(), homeWorkId, appContext);
				} catch (Exception e) {
					// On an exception the task reports it through publishProgress and returns
					// null; onSucess treats a null result as a network error.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		//获取作业内容的状态
		requestHomeworkTask.setTaskListener(new BaseTask.TaskListener<HomeWorkContentDTO>() {
			@Override
			public void onSucess(HomeWorkContentDTO result) { //成功后返回
				hideLoadingDialog();
				homeworkContent = result;
				if (result != null) {
					// A non-empty message on the result is treated as the homework having been
					// deleted. The dialog then closes the screen instead of filling the header.
					if(!StringUtils.isEmpty(result.getMessage())) {
						showHWDeleted(getResources().getString(
								R.string.hw_result_deleted));
					}else {

						updateHomeworkContent(result);
					}
				} else {
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error,0);//当result为空时提示
				}
			}
			public void onFailed(AlbumConnectException exception) { //加载失败提示
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,0);
			}
		});
		requestHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/*作业被删除后弹出的提示*/
	private void showHWDeleted(String msg) {
		// Confirming sets RESULT_HW_HAD_DELETE and finishes. Cancelling only drops the dialog
		// reference and leaves the screen open with an unfilled header.
		dialogDel = new FoxConfirmDialog(this,
				getResources().getString(R.string.sys_exit_title), msg);
		dialogDel.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						setResult(RESULT_HW_HAD_DELETE,intent);
						dialogDel.hide();
						HomeWorkContentActivity.this.finish();
					}
				}).setPositiveButtonText(R.string.btn_dialog_confirm);
		dialogDel.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != dialogDel) {
					dialogDel = null;
				}
			}
		});
		dialogDel.show();
	}

	/**
	 * hasSubmit is 1 or 0, hasCorrected is 2, 1 or 0, and type is LOAD_REFREASH or LOAD_MORE.
	 * currentPage is read when the background call runs, so callers set it first. Every call
	 * builds a new task.
	 */
	private void requestStudentWorks(int hasSubmit , int hasCorrected,int type) {
		BaseTask<Void, HWStudentWorksList> mTask = new BaseTask<Void, HWStudentWorksList>() {
			@Override
			protected HWStudentWorksList doInBackground(Void... params) {
				HWStudentWorksList data = null;
				try {
					data = homeWorkService.newLoadStudentWorks(appContext.getHost().getId(), homeWorkId,currentPage,limit,hasSubmit,hasCorrected,appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask.setTaskListener(new GetDataTaskListener(type));  ////获取学生信息的状态
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Applies one page of the student list; type decides whether items is replaced or extended.
	 */
	class GetDataTaskListener implements BaseTask.TaskListener<HWStudentWorksList>{
		int type;

		public GetDataTaskListener(int type) {
			this.type = type;
		}
		@Override
		public void onSucess(HWStudentWorksList result) { //成功后回调
			// Stops whichever spinner triggered the load. loadCompleted is reset to false and set
			// true again when a page is shorter than the limit.
			listview.stopRefresh();
			listview.stopLoadMore();
			adapter.loadCompleted = false;
			List<HomeWorkStudentListDTO> list = null;
			// A null list is handled as an empty page.
			if(result.getList() == null){
				list = new ArrayList<HomeWorkStudentListDTO>();
			}else{
				list = result.getList();
			}
			int dataCount = list.size();
			if(type == LOAD_REFREASH){
				items = list;
				// A full page of 20 rows keeps load-more on, while a page of 7 marks the list
				// complete and disables pull-load below.
				if(dataCount < 20){//总数据量小于20 表示没有更多数据了
					adapter.loadCompleted = true;
				}
				// On an empty page under filter 2 (all, or the not-submitted list) the correction
				// box is hidden. Under the corrected and uncorrected filters it stays, so the user
				// can switch back. The empty text is shown in all three handled cases.
				if(dataCount==0){
					if(current_list_correct_type ==2){//已交 未交
						llSubmitBox.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);

					}else if(current_list_correct_type ==1){//已批
						emptyText.setVisibility(View.VISIBLE);
						llSubmitBox.setVisibility(View.VISIBLE);

					}else if(current_list_correct_type==0){//未批
						emptyText.setVisibility(View.VISIBLE);
						llSubmitBox.setVisibility(View.VISIBLE);
					}else{//已交 未交全部
						llSubmitBox.setVisibility(View.VISIBLE);
					}
					adapter.setList(items, current_list_type);
				}else{//有数据
					emptyText.setVisibility(View.GONE);
					// A page with rows re-enables load-more, since an earlier short page may have
					// turned it off.
					listview.setPullLoadEnable(new LoadMoreListener());
					adapter.setList(items, current_list_type);
					if(current_list_type==1){///已交 未交全部 已批 未批
						llSubmitBox.setVisibility(View.VISIBLE);
					}
				}
				if(dataCount<20){
					listview.disablePullLoad();
				}

				// Places list position 3, counting header rows, at screen height minus heightTop,
				// e.g. 1920 - 400 = 1520 pixels from the top.
				if(dataCount>0){
					listview.setSelectionFromTop(3, UIhelper.getScreenHeight() - heightTop);
				}
			}else{//加载更多
				// A short page ends paging. An empty one adds nothing; otherwise its rows are
				// appended and the adapter is refreshed.
				if(dataCount<20){ //保证数据小于20时
					listview.disablePullLoad();
					adapter.loadCompleted = true;
					if(dataCount == 0){ //说明数据已没有
					}else{
						items.addAll(list);
						adapter.setList(items, current_list_type);
					}
				}else{
					items.addAll(list);
					adapter.setList(items, current_list_type);
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Only a failed load-more steps currentPage back, so the next pull asks for the same
			// page again; a failed refresh stays on page 1.
			if(type == LOAD_MORE){
				currentPage--;
			}
			Toast.makeText(HomeWorkContentActivity.this, getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT).show();
			listview.stopLoadMore();
			listview.setLoadFailed();
		}
	}
	//数据
	private void updateHomeworkContent(HomeWorkContentDTO hw) {
		// The type label is shown only for english_read, the same type gotoSubmitHomework checks.
		// The uncorrected count below is submitCount minus correctCount, e.g. 30 submitted and 12
		// corrected shows 18.
		if("english_read".equals(hw.getHomeworkType())){
			tvHomeworkType.setVisibility(View.VISIBLE);
		}
		///已提交全部
		btnSubmitAll.setText(res.getString(R.string.homework_submit_all)+" "+hw.getSubmitCount());
		///未批
		btnSubmitNotCorrect.setText(res.getString(R.string.homework_not_correct)+" "+(hw.getSubmitCount()-hw.getCorrectCount()));
		///已批
		btnSubmitHasCorrect.setText(res.getString(R.string.homework_has_corrected)+" "+hw.getCorrectCount());
		// The lists are recreated on every load, so a reload after RESULT_OK does not keep stale
		// entries.
		picLists = new ArrayList<HomeWorkAttachDTO>();
		attachLists = new ArrayList<HomeWorkAttachDTO>();
		audioWithLength = new ArrayList<HomeWorkAttachDTO>();
		audioWithLength_first = new HomeWorkAttachDTO();

		// Every resource goes into attachLists. Audio with a positive duration also goes to
		// audioWithLength, and images to picLists. Audio with zero or negative duration stays only
		// an attachment.
		if (hw.getResList() != null) {
			for (int i = 0; i < hw.getResList().size(); i++) {
				if ("audio"
						.equals(hw.getResList().get(i).getFileType()) && hw.getResList().get(i).getDuration()!=0L) {
					if ( hw.getResList().get(i).getDuration() > 0)
						audioWithLength.add(hw.getResList().get(i));
				}else if("image"
						.equals(hw.getResList().get(i).getFileType())){
					picLists.add(hw.getResList().get(i));
				}
				attachLists.add(hw.getResList().get(i));
			}
		}

		// Only the first timed audio is shown in the voice player and removed from attachLists;
		// further timed audio stays among the attachments. Size goes through Long.parseLong, so a
		// non-numeric size throws NumberFormatException. Duration is stored in milliseconds, so 15
		// seconds becomes 15000.
		if(audioWithLength.size()>0){
			view_voice_container.setVisibility(View.VISIBLE);
			audioWithLength_first=audioWithLength.get(0);
			HomeWorkAttachDTO ss = audioWithLength_first;
			FoxAudio voiceAnswer = new FoxAudio();
			voiceAnswer.setResSuffix(ss.getSuffix());
			voiceAnswer.setLength(Long.parseLong(ss.getSize()));
			voiceAnswer.setSuffix(ss.getSuffix());
			voiceAnswer.setId(ss.getId());
			voiceAnswer.setFileName(voiceAnswer.getId() + "." + voiceAnswer.getResSuffix());
			voiceAnswer.setDuration(ss.getDuration() * 1000L);
			String url = "" ;
			// A non-empty transcoded path selects the CDN URL; otherwise the file URL is built
			// from the host and the attachment id.
			if(!StringUtils.isEmpty(ss.getTransPath())) { ////转码后的地址
				url = Constants.buildAttachCDNUrl(ss);

			}else {
				url = Constants.buildFileUrl(httpUtils.getHost(), ss.getId());
			}
			voiceAnswer.setUrl(url);
			voiceAnswer.setFilePath(Constants.buildFilePath());
			// The local file name is the id plus the suffix, placed under buildFilePath.
			voiceAnswer.setUri(Constants.buildFilePath() + voiceAnswer.getFileName());
			mVoiceItem = new TweetItem();
			mVoiceItem.setId(voiceAnswer.getId());
			mVoiceItem.setVoice(voiceAnswer);
			vVoice.bindListener(mVoiceItem);
			vVoice.setDeleteActionVis(false);
			attachLists.remove(audioWithLength_first);
		}else{
			view_voice_container.setVisibility(View.GONE);
		}

		// A single picture goes to its own image view. Zero or several go to the grid adapter,
		// which receives an empty list when there are none.
		if (picLists.size() == 1) {
			ivGridOnlyOne.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().cancelDisplayTask(ivGridOnlyOne);
			String picUrl = Constants.buildFileUrl(httpUtils.getHost(), picLists.get(0).getResourceId());
			ImageLoader.getInstance().displayImage(picUrl, ivGridOnlyOne, defaultOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				// Only an image wider than the screen is replaced. Height is scaled by
				// screenWidth/width: a 2160x1440 image on a 1080-pixel screen gives 1440 * 0.5 =
				// 720, and createBitmap takes the 1080x720 region at the top-left of the original.
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					int imageWidth = bitmap.getWidth();
					float screenWidth = UIhelper.getScreenWidth();
					if(imageWidth > screenWidth){
						imageWidth = (int) screenWidth;
						int imageHeight = (int) (bitmap.getHeight() * (screenWidth / bitmap.getWidth()));
						Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
						ivGridOnlyOne.setImageBitmap(bm);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
			ivGridOnlyOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					origeView(0, picLists);
				}
			});
		} else {
			ivGridOnlyOne.setVisibility(View.GONE);
			gridAdapter = new HomeWorkPicGridAdapter(this);
			gridView.setAdapter(gridAdapter);
			gridAdapter.setGrid(picLists);
			gridAdapter.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
				@Override
				public void onImgClick(View view, int position) {
					origeView(position, picLists);
				}
			});
		}

		// publishDate is in seconds and is multiplied by 1000 for DateUtils.
		String dateStr = DateUtils.getDateToStr(hw.getPublishDate() * 1000L);

		tvHomeworkPubTime.setText(dateStr);
		tvHomeworkPublisher.setText(hw.getPublishName());
		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),hw.getPublishUid()), ivPortrait);
		ivPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIhelper.toSinature(HomeWorkContentActivity.this, hw.getPublishUid(), null, hw.getPublishName());
			}
		});
		buildImageGetter(tvHwContent, hw.getContent());
		submitCount = hw.getSubmitCount();
		stdCount = hw.getStdCount();

		// Not-submitted is stdCount minus submitCount, e.g. 40 students and 30 submitted shows 10.
		btnAlreadySubmit.setText("已提交"+submitCount);
		btnNotSubmit.setText("未提交"+(stdCount-submitCount));
		// attachLists still holds the images here, and removeAll drops them so AttachLinearView
		// gets only non-image files. mHandler lets that view show and hide this screen's loading
		// window.
		if (!CollectionUtils.isEmpty(attachLists)) {
			attachLists.removeAll(picLists);
			attachLayout.setVisibility(View.VISIBLE);
			attachLinearView = new AttachLinearView(appContext,mHandler, attachLists,attachLayout);
			attachLinearView.create(httpUtils, attachIconSize);
			attachLinearView.setActivity(this);
		}
		boolean showSubmit = true;
		// A real end date is shown as text. "-1" shows the timeout string and, unless late
		// submission is allowed, sets isTimeOut. A null end hides the date.
		if(hw.getEnd()!=null && !"-1".equals(hw.getEnd())){
			endDate.setText(hw.getEnd());
		}else if("-1".equals(hw.getEnd())){
			if(!hw.isCanEndUp()) {
				showSubmit = false;
				isTimeOut = true;
			}
			endDate.setText(R.string.timeout);
		}else {
			endDate.setVisibility(View.GONE);
		}
		if(showSubmit && hw.getIsAnswered()==0){

		}


		// Students always get the submit handler, and the button is hidden if the homework is
		// already answered. Parents get it only while unanswered, with the upload-for-child text.
		// The block below then fixes the final visibility for every role.
		if (isStudent){
			btnHomeworkSubmit.setVisibility(View.VISIBLE);
			btnHomeworkSubmit.setText(R.string.do_homework);
			btnHomeworkSubmit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(isTimeOut) {
						FoxToast.showException(HomeWorkContentActivity.this,R.string.time_out_submit_exception,0);
					}else {
						gotoSubmitHomework(hw);
					}
				}
			});
			if(HAS_SUBMIT == hw.getIsAnswered()){ //如果已提交
				btnHomeworkSubmit.setVisibility(View.GONE);
			}
		}else if(isParent && hw.getIsAnswered()==0){
			btnHomeworkSubmit.setVisibility(View.VISIBLE);
			btnHomeworkSubmit.setText(R.string.upload_homework_4_child);
			btnHomeworkSubmit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(isTimeOut) {
						FoxToast.showException(HomeWorkContentActivity.this,R.string.time_out_submit_exception,0);
					}else {
						gotoSubmitHomework(hw);
					}
				}

			});
		}

		//如果不是学生和家长
		if(!isStudent && !isParent){
			btnOwnerHomework.setVisibility(View.GONE);//不显示已完成作业
			btnOwnerBecorrected.setVisibility(View.GONE); //不显示已批改的
			btnHomeworkSubmit.setVisibility(View.GONE); //不显示提交作业
		}
		//否则显示提交作业按钮
		else {
			if(isStudent){         //如果为学生
				btnOwnerHomework.setText(R.string.tv_owner_homework);
			}else { 		   //否则为家长
				btnOwnerHomework.setText(R.string.tv_owner_homework);
			}

			// For students and parents, answered homework swaps the submit button for the own-work
			// button. The corrected button additionally needs HasCorrected to equal 1.
			if(HAS_SUBMIT == hw.getIsAnswered()){
				btnOwnerHomework.setVisibility(View.VISIBLE);
				btnHomeworkSubmit.setVisibility(View.GONE);
				// HasCorrected comes from the launching intent, not from the content result. The
				// value 1 marks the work as corrected (10 is returned, HomeworkConstants).
				if(HasCorrected==1) {     //说明作业是已批
					btnOwnerBecorrected.setVisibility(View.VISIBLE);

				}
			}else {
				btnOwnerHomework.setVisibility(View.GONE);
				btnOwnerBecorrected.setVisibility(View.GONE);
				btnHomeworkSubmit.setVisibility(View.VISIBLE);
			}
		}

		//设置分数说明
		if(!TextUtils.isEmpty(hw.getScore())) {
			// The score is kept so it can be passed to the student-work screen opened from the
			// list.
			homeworkScore = hw.getScore() ;
			homeworkDesTv.setText(Html.fromHtml(getString(R.string.homework_des,hw.getScore())));
		}

		// The reference answer is shown to every role; update redraws it after a submission.
		uploadAnswerArea(hw.getReferenceAnswer(),hw.getReferenceAnswerAttachs());
	}
	/**
	 * English reading homework with a read resource opens the reading screen. Any other homework,
	 * including english_read without a resource, opens the general submit screen with the id and
	 * type.
	 */
	private void gotoSubmitHomework(HomeWorkContentDTO hw){
		if("english_read".equals(hw.getHomeworkType())
				&& !StringUtils.isEmpty(hw.getReadResource())){ //英语朗读作业
			Intent intent = new Intent(HomeWorkContentActivity.this, HomeWorkEnglishReadActivity.class);
			intent.putExtra("HomeWorkId", homeWorkId);
			intent.putExtra("ReadResource", hw.getReadResource());
			intent.putExtra("HomeworkType", hw.getHomeworkType());
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("HomeWorkId", homeWorkId);
			b.putString("HomeworkType", hw.getHomeworkType());
			intent.putExtras(b);
			intent.setClass(HomeWorkContentActivity.this,HomeWorkSubmitActivity.class);
			startActivity(intent);
		}
	}
	/**
	 *  显示参考答案
	 */
	private void uploadAnswerArea(String referenceAnswer, ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs){
		// Images go to answerpicLists and every other file type to answerAttachLists. Both lists
		// are rebuilt on each call, since update calls this again after a submission.
		answerpicLists = new ArrayList<HomeWorkAttachDTO>();
		answerAttachLists = new ArrayList<HomeWorkAttachDTO>();
		if (referenceAnswerAttachs != null){
			for (int i = 0;i < referenceAnswerAttachs.size();i++){
				if("image".equals(referenceAnswerAttachs.get(i).getFileType())){
					answerpicLists.add(referenceAnswerAttachs.get(i));
				}else{
					answerAttachLists.add(referenceAnswerAttachs.get(i));
				}
			}
		}

		// One image is shown alone and several in the grid. With none the title is hidden here;
		// the text check below can show it again, so it must stay after this block.
		if (answerpicLists.size() > 0){
			if(answerpicLists.size() == 1){
				if (referenceAnswerTitle.getVisibility()==View.GONE){
					referenceAnswerTitle.setVisibility(View.VISIBLE);
					referenceAnswerTitle.setVisibility(View.VISIBLE);
				}
				ivAnswerGridOnlyOne.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().cancelDisplayTask(ivAnswerGridOnlyOne);
				String picUrl = Constants.buildFileUrl(httpUtils.getHost(), answerpicLists.get(0).getResourceId());
				ImageLoader.getInstance().displayImage(picUrl, ivAnswerGridOnlyOne, defaultOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						int imageWidth = bitmap.getWidth();
						float screenWidth = UIhelper.getScreenWidth();
						if(imageWidth > screenWidth){
							imageWidth = (int) screenWidth;
							int imageHeight = (int) (bitmap.getHeight() * (screenWidth / bitmap.getWidth()));
							Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
							ivAnswerGridOnlyOne.setImageBitmap(bm);
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
				ivAnswerGridOnlyOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						origeView(0, answerpicLists);
					}
				});
			}else{
				if (referenceAnswerTitle.getVisibility()==View.GONE){
					referenceAnswerTitle.setVisibility(View.VISIBLE);
				}
				ivAnswerGridOnlyOne.setVisibility(View.GONE);
				answerGridAdapter = new HomeWorkPicGridAdapter(this);
				answerGridAdapter.setGrid(answerpicLists);
				answerGridView.setAdapter(answerGridAdapter);
				answerGridAdapter.setListener(new HomeWorkPicGridAdapter.ItemClickListener() {
					@Override
					public void onImgClick(View view, int position) {
						origeView(position, answerpicLists);
					}
				});
			}
		} else {
			referenceAnswerTitle.setVisibility(View.GONE);
		}

		// The answer text goes through StringUtils.replacePTag and is rendered as rich text.
		// Having text forces the title visible even when there are no answer images.
		if (!TextUtils.isEmpty(referenceAnswer)) {
			referenceAnswerTitle.setVisibility(View.VISIBLE);
			answerTv.setVisibility(View.VISIBLE);
			String s1 = StringUtils.replacePTag(referenceAnswer);
			buildImageGetter(answerTv, s1);
		}

		// Non-image answer files get their own title and AttachLinearView, which is stopped in
		// onDestroy.
		if(!CollectionUtils.isEmpty(answerAttachLists)){
			answerAttachTitle.setVisibility(View.VISIBLE);
			answerAttachLayout.setVisibility(View.VISIBLE);
			answerAttachLinearView = new AttachLinearView(appContext,mHandler, answerAttachLists, answerAttachLayout);
			answerAttachLinearView.create(httpUtils, attachIconSize);
			answerAttachLinearView.setActivity(this);
		}

	}
	/**
	 * starFlag 1 marks and 0 unmarks. The local star flips only when markStar returns true; a
	 * false result changes nothing and shows no message.
	 */
	private void requestMarkStar(String hwId,int starFlag) { //当在点击星星时，设置对星星的操作
		if (markStarTask != null && markStarTask.getStatus() == AsyncTask.Status.RUNNING) {
			markStarTask.cancel(true);
		}
		markStarTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = false;
				try {
					data = homeWorkService.markStar(appContext.getHost().getId(),hwId, starFlag, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		markStarTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					if (star == NO_STAR) {//如果没有被设置为星星
						imgStar.setBackgroundResource(R.drawable.hw_star_selected); //设置为已被选中
						star = 1;
					} else {
						star = 0;
						imgStar.setBackgroundResource(R.drawable.hw_star_default); //设置为默认样式
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(),R.string.ex_network_error,0);
			}
		});
		markStarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Runs after the user confirms in the more menu. Success closes the screen with
	 * RESULT_HW_HAD_DELETE, a server refusal shows its message, and a null result shows a network
	 * error.
	 */
	private void doDeleteHomework() {
		showLoadingDialog();
		if (deleteHomeworkTask != null && deleteHomeworkTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteHomeworkTask.cancel(true);
		}
		deleteHomeworkTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = homeWorkService.deleteHomework(appContext.getHost().getId(),homeWorkId, appContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		deleteHomeworkTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				hideLoadingDialog();
				if (result != null) {
					if (result.isSuccess()) {
						Intent intent = new Intent();
						setResult(RESULT_HW_HAD_DELETE,intent);
						HomeWorkContentActivity.this.finish();
					} else {
						FoxToast.showException(getApplicationContext(),result.getMsg(),0);
					}
				} else {
					FoxToast.showException(getApplicationContext(),R.string.ex_network_error,0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(),R.string.ex_network_error,0);
			}
		});
		deleteHomeworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * The window is created once on the decor view and reused. Hiding it before it exists does
	 * nothing.
	 */
	private void showLoadingDialog() {
		if (mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}

	private void hideLoadingDialog() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	/**
	 * Always sets RESULT_HW_CONTENT_VIEW. Students add Star, teachers add SubmitCount and parents
	 * add neither; NeedToRefreshPage is included only when true.
	 */
	private void setResultIfNeed() {
		Intent intent = new Intent();
		Bundle b = new Bundle();

		if(isStudent){
			b.putInt("Star", star); //传参数
		}else if(isTeacher){
			b.putInt("SubmitCount", submitCount);
		}
		if(needToRefreshLastPage){
			b.putBoolean("NeedToRefreshPage", needToRefreshLastPage);
		}
		intent.putExtras(b);
		setResult(RESULT_HW_CONTENT_VIEW, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player comes from the application context, so audio started here would keep playing
		// on other screens unless it is stopped on pause.
		stopAudio();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the result is set before finishing, the same as the header back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultIfNeed();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A static class with a weak reference, so pending messages do not hold on to a finished
	 * activity. -1000 shows the loading window, -1001 hides it, and other codes are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<HomeWorkContentActivity> reference;

		public MyHandler(HomeWorkContentActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeWorkContentActivity activity = reference.get();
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

	/**
	 * Field initialisers run in the constructor, so mHandler exists before onCreate even though it
	 * is declared here.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes onResume's registration, unbinds the voice view and stops downloads in either
		// attachment view.
		MsgObservable.getInstance().deleteObserver(this);
		vVoice.unbindListener();

		if (null != attachLinearView) {
			attachLinearView.destroyDownload();
		}
		if (null != answerAttachLinearView) {
			answerAttachLinearView.destroyDownload();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Code 16 carries an UploadResult in obj. It marks the work submitted, hides the corrected
		// button, flags a caller refresh and redraws the answer area from the result.
		if (data instanceof Message) {
			if (((Message) data).what == 16) {
				updateSubmitStatus();
				HomeWorkSubmitActivity.UploadResult result = (HomeWorkSubmitActivity.UploadResult) ((Message) data).obj;
				needToRefreshLastPage = true;
				btnOwnerBecorrected.setVisibility(View.GONE);
				uploadAnswerArea(result.referenceAnswer, result.referenceAnswerAttachs);
			}
		}
	}
	/**
	 * Puts the screen into the submitted state without a reload, and hides the header's operate
	 * text and removes its click action.
	 */
	private void updateSubmitStatus(){
		//更新状态
		btnOwnerHomework.setVisibility(View.VISIBLE);
		btnHomeworkSubmit.setVisibility(View.GONE);
		btnOwnerHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("HomeWorkId", homeWorkId);
				b.putString("ReadResource", homeworkContent.getReadResource());
				if(homeworkContent.getEnd()!=null){
					b.putString("getEnd", homeworkContent.getEnd());
				}
				b.putBoolean("isCanEndUp",homeworkContent.isCanEndUp());
				intent.putExtras(b);
				intent.setClass(HomeWorkContentActivity.this,HomeWorkStdWorkActivity.class);
				startActivity(intent);
			}
		});

		TextView tv = headerView.getOperateTextView();
		tv.setVisibility(View.GONE);
		tv.setOnClickListener(null);
	}
	private void showAddVoiceTag(){
		view_voice_container.setVisibility(View.GONE);
	}

	private void stopAudio() {

		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	//查看图片
	private void origeView(int position, ArrayList<HomeWorkAttachDTO> lists) {
		// Builds one gallery entry per image with a subtitle such as 2/5 for i = 1 of 5, then
		// opens the gallery at position.
		GalleryParam[] params = new GalleryParam[lists.size()];
		for (int i = 0 ; i < lists.size() ; i++){
			HomeWorkAttachDTO item = lists.get(i);
			GalleryParam param = new GalleryParam();
			param.setSubTitle((i+1) + "/" + lists.size());
			String url = Constants.buildFileUrl(httpUtils.getHost(), item.getResourceId());
			param.setUrl(url);
			params[i] = param;
		}
		UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(),position,params);
	}

	/**
	 * currentPage is advanced before the request and read in the background call. The
	 * not-submitted list always asks for correction filter 2.
	 */
	class LoadMoreListener implements IXListViewLoadMore {

		@Override
		public void onLoadMore() {
			currentPage++;
			requestStudentWorks(current_list_type, current_list_type == 1 ? current_list_correct_type : 2, LOAD_MORE);
		}
	}

}
