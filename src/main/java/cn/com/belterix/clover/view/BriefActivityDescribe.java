/*
 * Reads the activity bean from the intent and fills the whole screen once in onCreate, closing at
 * once if the bean is missing. Pictures are built from the bean's attachments, keeping only
 * untyped or image ones, and each picture opens the gallery at its own index in that filtered
 * list. For the creator, a background request loads up to ATTENDERS_LIMIT attenders and adds one
 * row per person under a title with their count.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivityApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ActivityListItemBean;
import cn.com.belterix.clover.bean.AttendListBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;

import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The full description of an activity (extra activity_bean_2): dates, place, who may take part,
 * the text and the attached pictures. Its creator (extra isCreator) also sees who takes part.
 */
public class BriefActivityDescribe extends BaseActivity {

	/**
	 * Attenders are fetched as a single request of page 1 with this size; no later page is ever
	 * requested.
	 */
	private static final int ATTENDERS_LIMIT = 100;

	private ActivityListItemBean bean;
	private LinearLayout llAttenders;
	private TextView tvAttendersTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brief_describe);
		// Without the bean nothing can be shown, so the screen closes, and the return stops the
		// rest of onCreate from running on null.
		bean = (ActivityListItemBean) getIntent().getSerializableExtra("activity_bean_2");
		if (bean == null) {
			finish();
			return;
		}
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.activity_details);

		// The server host from the shared httpUtils bean is the base of the cover URL and of every
		// picture URL below.
		String host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
		ImageView cover = (ImageView) findViewById(R.id.iv_brief_cover);
		// With no cover the cover view is left as the layout has it.
		if (bean.getCover() != null) {
			bitmapManager.displayImage(Constants.buildPictureUrl(host, bean.getCover()), cover);
		}
		((TextView) findViewById(R.id.tv_brief_title)).setText(bean.getTitle());
		((TextView) findViewById(R.id.tv_brief_time)).setText(
				getString(R.string.activity_time_range, bean.getStart(), bean.getEnd()));
		((TextView) findViewById(R.id.tv_brief_location)).setText(bean.getLocation());
		((TextView) findViewById(R.id.tv_brief_roles)).setText(getString(R.string.activity_roles, rolesText(bean.getRoles())));
		((TextView) findViewById(R.id.tv_brief_description)).setText(bean.getDescription());

		LinearLayout pictures = (LinearLayout) findViewById(R.id.ll_brief_pictures);
		final List<FoxBitmap> images = new ArrayList<FoxBitmap>();
		if (bean.getAttachLists() != null) {
			for (FoxBitmap attach : bean.getAttachLists()) {
				// Untyped attachments count as images; any other type is left out of both the
				// picture strip and the gallery list.
				if (attach.getType() == null || "image".equals(attach.getType())) {
					images.add(attach);
				}
			}
		}
		for (int i = 0; i < images.size(); i++) {
			// Copied to a final for the click listener; it indexes the filtered images list, e.g.
			// attachments image, file, image give the two pictures indexes 0 and 1.
			final int index = i;
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.item_brief_picture, pictures, false);
			bitmapManager.displayImage(Constants.buildPictureUrl(host, images.get(i)), image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIhelper.showPicInGallery(BriefActivityDescribe.this, GalleryType.tweetImages.getType(), index, images);
				}
			});
			pictures.addView(image);
		}

		tvAttendersTitle = (TextView) findViewById(R.id.tv_brief_attenders_title);
		llAttenders = (LinearLayout) findViewById(R.id.ll_brief_attenders);
		if (getIntent().getBooleanExtra("isCreator", false)) {
			loadAttenders();
		}
	}

	/** "student,teacher,parent" in words. */
	private String rolesText(String roles) {
		// Null roles give an empty text; unknown role names are skipped, so "student,admin,parent"
		// reads as the student and parent words joined by ", ".
		if (roles == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (String role : roles.split(",")) {
			int res = "student".equals(role) ? R.string.activity_role_student
					: "teacher".equals(role) ? R.string.activity_role_teacher
					: "parent".equals(role) ? R.string.activity_role_parent : 0;
			if (res != 0) {
				// The separator is added only between known roles, never before the first one.
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(getString(res));
			}
		}
		return text.toString();
	}

	private void loadAttenders() {
		BaseTask<Void, AttendListBean> task = new BaseTask<Void, AttendListBean>() {
			@Override
			protected AttendListBean doInBackground(Void... params) {
				try {
					return new ActivityApiImpl().requestAttendList(bean.getId(), 1, ATTENDERS_LIMIT);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AttendListBean>() {
			@Override
			public void onSucess(AttendListBean result) {
				// A refused result or a missing list leaves the attenders title and list exactly
				// as the layout has them.
				if (!result.isSuccess() || result.getList() == null) {
					return;
				}
				tvAttendersTitle.setVisibility(View.VISIBLE);
				tvAttendersTitle.setText(getString(R.string.activity_attenders, result.getList().size()));
				for (AttendListBean.Attender attender : result.getList()) {
					TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_activity_reply_line, llAttenders, false);
					// dateline is treated as seconds: multiplying by 1000L turns it into
					// milliseconds and makes the product a long.
					row.setText(attender.getName() + "  " + DateUtils.getDateToStr(attender.getDateline() * 1000L));
					llAttenders.addView(row);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
			}
		});
		// Runs on the thread pool instead of execute, so it does not queue behind other tasks on
		// AsyncTask's serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
