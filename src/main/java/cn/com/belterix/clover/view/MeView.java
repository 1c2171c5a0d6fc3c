/*
 * Builds the "Me" tab: on view creation it shows role-dependent credit info, hides rows according
 * to the app list and school, and attaches click handlers that open other screens or push
 * fragments. onCreate caches the hosting activity, and onCreateView sets up appContext, host and
 * msgController, which the click handlers, onResume and the result handling all rely on later. On
 * each resume while the ME tab is current, freshSignature runs a background request whose parsed
 * SignatureModel goes to setSignature, which stores credit values in shared preferences and
 * redraws the credit views. Results from the profile fragment and the learn-beans fragment come
 * back through onActivityResult, keyed by the request codes set as target codes.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.aipay.LearnBeansFragment;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.upload.UploadManager;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.Tweet;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;
import com.media.FoxBitmap;
import com.tools.SharedPreferenceUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

/**
 * @name 设置主视图
 * 
 */
public class MeView extends BaseFragment {

	public static final String TAG = "Clover-SettingsView";

	@Bind(R.id.view_settings_user)
	LinearLayout llUser;
	private BaseActivity activity;
	@Bind(R.id.view_settings_photo)
	ImageView ivPhoto;
	@Bind(R.id.view_settings_username)
	TextView tvUserName;
	@Bind(R.id.view_settings_class_code_ll)
	LinearLayout llClassCode;
	@Bind(R.id.view_settings_related_me_ll)
	LinearLayout llRelatedMe;
	@Bind(R.id.view_settings_draft_box)
	LinearLayout draftBox;
	@Bind(R.id.view_class_file_ll)
	LinearLayout llClassFile;
	@Bind(R.id.view_group_ll)
	LinearLayout llGroup;
	@Bind(R.id.view_class_album_ll)
	LinearLayout llClassAlbum;
	@Bind(R.id.view_class_timetable_ll)
	LinearLayout llClassTimetable;
	@Bind(R.id.view_activeness_ll)
	View activenessV;
	@Bind(R.id.relatede_me_new_msg_count)
	TextView relatedCountView;
	@Bind(R.id.dropbox_msg_count)
	TextView dropBoxCountView;
	@Bind(R.id.setting_score_tv)
	TextView scoreTextView;
	@Bind(R.id.setting_level_tv)
	TextView levelTextView;
	@Bind(R.id.iv_level)
	ImageView ivLevel;
	@Bind(R.id.iv_role)
	ImageView ivRole;
	@Bind(R.id.level_bar)
	TextProgressBar levelBar;

	@Bind(R.id.beanView)
	View beanView;
	@Bind(R.id.metalView)
	View metalView;
	@Bind(R.id.beansCount)
	TextView beansCount;
	@Bind(R.id.metalText)
	TextView metalCount;
	@Bind(R.id.learningView)
	View learningView;

	private XmppMsgController msgController;

	private ContactItem host;
	private AppContext appContext;
	private UploadManager<Tweet> mManager;
	private BitmapManager bitmapManager;
	/**
	 * Request code for the learn-beans fragment; it is the target code in the bean click handler
	 * and a case in onActivityResult, so both must keep the same value.
	 */
	private static final int requstPay = 1;
	/**
	 * Bean count from the last setSignature call, 0 until one arrives; it is assigned before the
	 * success check, so a failed model still overwrites it.
	 */
	private float lbCount;

	/**
	 * Returns true unless the app list contains both "homeSquare" and "classSquare"; the draft box
	 * is shown only when this is true. For example, "homeSquare,classSquare" gives false and hides
	 * it, while "homeSquare" alone gives true.
	 */
	private boolean filter() {
		String apps = AppContext.getInstance().getApps();
		boolean hasHomeSquare = apps.contains("homeSquare");
		boolean hasClassSquare = apps.contains("classSquare");
		return !hasHomeSquare || !hasClassSquare;
	}

	/**
	 * True when "kebiao" is absent from the app list; listing it hides the timetable row in
	 * setListeners.
	 */
	private boolean hasClassTimeTable() {

		String apps = AppContext.getInstance().getApps();
		return !(apps.contains("kebiao"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_me, null);
		view.setFadingEdgeLength(0);
		appContext = (AppContext) getActivity().getApplication();
		bitmapManager = appContext.getBitmapManager();

		if ("teacher".equals(appContext.getHostRole())) {
			scoreTextView.setVisibility(View.VISIBLE);
			ivLevel.setVisibility(View.VISIBLE);
			scoreTextView.setText(getString(R.string.level_score)
					+ appContext.creditGet());
			ivRole.setImageResource(R.drawable.icon_role_teacher);
		} else if ("student".equals(appContext.getHostRole())) {
			levelTextView.setVisibility(View.VISIBLE);
			levelTextView.setText("LV." + appContext.creditLevel());
			levelBar.setVisibility(View.VISIBLE);
			// current and last are summed into the bar maximum: creditGet "30" and creditLast "70"
			// give max 100, progress 30 and the label "30/100". A non-numeric credit string makes
			// parseInt throw NumberFormatException.
			int current = Integer.parseInt(appContext.creditGet());
			int last = Integer.parseInt(appContext.creditLast());
			int total = current + last;
			levelBar.setMax(total);
			levelBar.setProgress(current);
			levelBar.setText(current + "/" + total, Gravity.CENTER);
			ivRole.setImageResource(R.drawable.icon_role_student);
		} else if ("parent".equals(appContext.getHostRole())) {
			ivRole.setImageResource(R.drawable.icon_role_parent);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Settings.ACCOUNT_CHANGED");
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Message.AT_HAS_NO");

		mManager = appContext.getUploadManager();
		mManager.getUploadJobProvider();

		// The header's plus button is reused as the entry to system settings, and the back button
		// is hidden.
		HeaderView headerView = new HeaderView(view);
		headerView.onCreate(null);

		headerView.setTitle(R.string.widget_footer_me);
		RotateImageView settingView = headerView.getRivPlus();
		settingView.setImageResource(R.drawable.person_setting);
		settingView.setVisibility(View.VISIBLE);
		headerView.getRivBack().setVisibility(View.GONE);
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SystemSettingsView.class);
				startActivity(intent);
			}
		});

		// setListeners reads appContext and activity, so it must run after both are assigned
		// above.
		setListeners();

		// msgController is attached to the inflated view; the album and related-me handlers later
		// call resert on it with their SysType.
		msgController = XmppMsgController.Factory.create(3);
		msgController.attachView(view);
		host = appContext.getHost();
		FoxBitmap photo = host.getPhoto();
		if (photo == null) {
			ivPhoto.setImageResource(R.drawable.photo_default);
		} else {
			bitmapManager.displayAvatarImage(photo.getUrl(), ivPhoto);
		}
		// This runs after setListeners, which makes learningView visible for students, so this
		// school-id and Constants check overrides that and hides it.
		if("7652".equals(host.getSchoolId())||!Constants.isLoadLearningView()){
			learningView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Returns true only when appContext.OperAuthorVerify() passes; otherwise it shows the
	 * join-class dialog and returns false, so the file, album and timetable screens open only for
	 * verified users.
	 */
	private boolean operAuthorVerify() {

		boolean flag = false;

		if (!appContext.OperAuthorVerify()) {
			UIhelper.showJoinClassDialog(activity, null);
		} else {
			flag = true;
		}

		return flag;
	}

	private void setListeners() {

		// An app-list entry named here hides its row instead of attaching a handler;
		// "banjixiangce" below does the same for the album row.
		if (!appContext.getApps().contains("banjiwenjian")) {

			llClassFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (operAuthorVerify()) {
						Intent intent = new Intent();
						intent.setClass(activity, ClassFileView.class);
						startActivity(intent);
					}
				}
			});
		} else {
			llClassFile.setVisibility(View.GONE);
		}

		if (!appContext.getApps().contains("banjixiangce")) {

			llClassAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (operAuthorVerify()) {

						Intent intent = new Intent();
						intent.setClass(activity, ClassPictureView.class);
						startActivity(intent);
						// resert is called after the album screen starts, and only when the
						// verification check passed.
						msgController.resert(SysType.NEW_CLASS_ALBUM);
					}
				}
			});
		} else {

			llClassAlbum.setVisibility(View.GONE);
		}

		if (!hasClassTimeTable()) {
			llClassTimetable.setVisibility(View.GONE);
		} else {

			llClassTimetable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (operAuthorVerify()) {
						Intent intent = new Intent();
						intent.setClass(activity, TimeTableActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		activenessV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						ActivenessMainView.class));
			}
		});

		llGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent studentGroup = new Intent(activity,
						StudentsGroupActivity.class);
				startActivityForResult(studentGroup, 5);
			}
		});

		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", host.getId());
				intent.putExtra(SignatureActivity.ROLE, host.getRole());
				intent.putExtra(SignatureActivity.NAME, host.getName());
				intent.setClass(activity, SignatureActivity.class);
				startActivity(intent);
			}
		});

		llUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = appContext.getUserMobile();
				PerfectInfoFragment perfectFragment = PerfectInfoFragment
						.newInstance(tel, appContext.getHost().getUserName());
				// Target request code -1 matches the first case in onActivityResult, which redraws
				// the name and photo after a profile edit.
				perfectFragment.setTargetFragment(MeView.this, -1);

				UIhelper.toAddFragmentToStack(activity, perfectFragment);
			}
		});

		llRelatedMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						RelatedMeActivity.class);
				startActivity(intent);
				msgController.resert(SysType.NEW_RELATIVE);
			}
		});

		llClassCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ClassesCodeActivity.class);
				startActivity(intent);
			}
		});

		if (!filter()) {
			draftBox.setVisibility(View.GONE);
		} else {
			draftBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The draft badge is hidden as soon as the row is tapped, before the draft
					// screen opens.
					dropBoxCountView.setVisibility(View.GONE);

					Intent intent = new Intent(getActivity(),
							ViewDraftBox.class);
					startActivity(intent);
				}
			});
		}

		// The beans and medal section is wired only for student hosts and is hidden for every
		// other role.
		if (appContext.getHost().isStudent()) {
			learningView.setVisibility(View.VISIBLE);
			beanView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LearnBeansFragment fragment = new LearnBeansFragment();
					// lbCount is passed only when positive; otherwise the fragment gets no
					// arguments bundle at all.
					if (lbCount > 0) {
						Bundle args = new Bundle();
						args.putFloat("lbCount", lbCount);
						fragment.setArguments(args);
					}
					// requstPay as target code returns the new "amount" to onActivityResult.
					fragment.setTargetFragment(MeView.this, requstPay);
					UIhelper.toAddFragmentToStack(activity, fragment);
				}
			});

			metalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							HonourWallActivity.class);
					intent.putExtra("key_user_center_id", appContext
							.getHost().getId());
					startActivity(intent);
				}
			});
		} else {
			learningView.setVisibility(View.GONE);
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onResume() {

		// The signature refresh and message refresh run only while the ME tab is current, so
		// resuming under another tab does not start a network task.
		if (appContext.currViewType == ViewType.ME) {
			msgController.refresh();
			freshSignature();
		}
		// Falls back to the user name when the display name is null or empty.
		String name = TextUtils.isEmpty(host.getName()) ? host.getUserName()
				: host.getName();
		tvUserName.setText(name);

		super.onResume();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/******************** request data **********************/
	private BaseTask<Void, SignatureModel> freshSignatureTask;

	/**
	 * Starts a fresh signature request each time, cancelling the previous task only if it is still
	 * RUNNING, so an older in-flight result does not finish after a newer one. It runs on the
	 * thread pool executor, so it can run in parallel with other AsyncTasks.
	 */
	private void freshSignature() {
		final GroupApiImpl groupApiImpl = new GroupApiImpl();
		if (freshSignatureTask != null
				&& freshSignatureTask.getStatus() == AsyncTask.Status.RUNNING) {
			freshSignatureTask.cancel(true);
		}
		freshSignatureTask = new BaseTask<Void, SignatureModel>() {
			@Override
			protected SignatureModel doInBackground(Void... params) {
				// On any exception the error is published as an AlbumConnectException and the
				// method returns null.
				SignatureModel model = null;
				try {
					Gson gson = new Gson();
					String jsonStr = groupApiImpl
							.freshSinature(appContext);
					model = gson.fromJson(jsonStr, SignatureModel.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return model;
			}
		};
		freshSignatureTask
				.setTaskListener(new BaseTask.TaskListener<SignatureModel>() {
					@Override
					public void onSucess(final SignatureModel result) {
						setSignature(result);
					}

					@Override
					public void onFailed(AlbumConnectException e) {
					}
				});
		freshSignatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("ResourceAsColor")
	private void setSignature(SignatureModel model) {
		lbCount = model.getLbCount();
		if (model.isSuccess()) {
			SharedPreferenceUtils spUtils = AppContext
					.getSharedPreferenceUtils();
			AppContext.getInstance().getHost().setStatus(model.getStatus());
			if (model.getCreditGet() == null) {
				spUtils.remove("key_creditGet");
			} else {
				spUtils.put("key_creditGet", model.getCreditGet());
			}

			if (model.getCreditLast() == null) {
				spUtils.remove("key_creditLast");
			} else {
				spUtils.put("key_creditLast", model.getCreditLast());
			}

			if (model.getCreditLevel() == null) {
				spUtils.remove("key_creditLevel");
			} else {
				spUtils.put("key_creditLevel", model.getCreditLevel());
			}

			if (host != null) {
				if ("teacher".equals(appContext.getHostRole())) {
					scoreTextView.setVisibility(View.VISIBLE);
					ivLevel.setVisibility(View.VISIBLE);
					scoreTextView.setText(getString(R.string.level_score)
							+ appContext.creditGet());
					ivRole.setImageResource(R.drawable.icon_role_teacher);
				} else if ("student".equals(appContext.getHostRole())) {
					levelTextView.setVisibility(View.VISIBLE);
					levelTextView.setText("LV." + appContext.creditLevel());
					levelBar.setVisibility(View.VISIBLE);
					int current = Integer.parseInt(appContext.creditGet());
					int last = Integer.parseInt(appContext.creditLast());
					int total = current + last;
					levelBar.setMax(total);
					levelBar.setProgress(current);
					levelBar.setText(current + "/" + total, Gravity.CENTER);
					ivRole.setImageResource(R.drawable.icon_role_student);

					beansCount.setText( String.valueOf(model.getLbCount()));
					String dCount = model.getDecorationCount();
					// An empty decoration count leaves the medal text as it was.
					if(!TextUtils.isEmpty(dCount)){
					metalCount.setText(model.getDecorationCount());
					}

				} else if ("parent".equals(appContext.getHostRole())) {
					ivRole.setImageResource(R.drawable.icon_role_parent);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled results leave the views untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Profile edit result; a missing photo falls back to the default avatar, as in onCreateView.
			case -1:
				// A null host name keeps the current text.
				if (appContext.getHost().getName() != null) {
					tvUserName.setText(appContext.getHost().getName());
				}
				FoxBitmap newPhoto = appContext.getHost().getPhoto();
				if (newPhoto == null) {
					ivPhoto.setImageResource(R.drawable.photo_default);
				} else {
					bitmapManager.displayAvatarImage(newPhoto.getUrl(), ivPhoto);
				}
				break;
			case requstPay:
				// Reads the "amount" string extra from the returned data and shows it as the new
				// bean count.
				String amount=data.getStringExtra("amount");
				beansCount.setText( amount);
				break;
			}
		}
	}
}
