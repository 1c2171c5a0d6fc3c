/*
 * Collects static helpers that read display metrics, switch fragments in R.id.fragment_container
 * and build intents for the app's screens. When the context is not an Activity, the private
 * startActivity adds FLAG_ACTIVITY_NEW_TASK, so most screens can also be opened from the
 * application context. The camera and picker calls record the caller's "from" tag in AppContext
 * before starting for a result with a fixed request code. When done, the picker calls goBack,
 * which relaunches its caller and finishes itself. The picked items travel in Bimp's static lists,
 * not in the intent.
 */
package cn.com.belterix.clover.album.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.ClassesCodeActivity;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GalleryView;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.SignatureActivity;

import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.ImageGridActivity;
import com.google.zxing.CaptureActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for screen metrics and for opening the app's shared screens: the fragment back
 * stack, web view, profile, picture and file pickers, camera, gallery and the common dialogs.
 */
public class UIhelper {

	/** Request codes the callers' onActivityResult read. */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Every picker method, for pictures and for video alike, goes through startPicker and so
	 * shares this one code.
	 */
	private static final int REQUEST_TAKE_PICTURE = 2;
	/**
	 * Used by headerCommonLeftScanClick, whose comment also names the value 4, so change both
	 * together.
	 */
	private static final int REQUEST_SCAN = 4;
	/**
	 * Used only by startSelectFile.
	 */
	private static final int REQUEST_SELECT_FILE = 8;

	// ---------------------------------------------------------------- screen metrics

	private static DisplayMetrics getMetrics() {
		// Reads the application's resources on every call, so the values are app-wide and can
		// change after a configuration change.
		return AppContext.getInstance().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	public static float getDensity() {
		return getMetrics().density;
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 before the cast rounds half up for positive values: 3 dp at density 1.5 is
		// 4.5 + 0.5 = 5.0, giving 5, and 10 dp gives 15.5, giving 15. A negative dp truncates
		// toward zero instead.
		return (int) (dp * getDensity() + 0.5f);
	}

	/** Height of the system status bar, 0 when the system gives none. */
	public static int getNativeBarHeight() {
		android.content.res.Resources res = AppContext.getInstance().getResources();
		// getIdentifier returns 0 when the framework has no dimen by that name, which the next
		// line turns into a height of 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** A tablet: a large or extra-large screen. */
	public static boolean isPad(Context context) {
		// The mask keeps only the size bits; because the size constants rise from small through
		// xlarge, >= LARGE accepts large and xlarge, and an undefined size of 0 gives false.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The icon of a file type (by its suffix): picture, video or document. */
	public static Bitmap getFileBm(Context context, String suffix) {
		// A null suffix becomes empty and so gets the document icon. matches must cover the whole
		// string, so "PNG" (lowercased to "png") gets the picture icon, but ".png" or "a.png" gets
		// the document icon.
		String ext = suffix == null ? "" : suffix.toLowerCase();
		int res;
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			res = R.drawable.icon_attachments_picture;
		} else if (ext.matches("mp4|3gp|avi|mov|wmv|flv|mkv|rmvb")) {
			res = R.drawable.icon_attachments_video;
		} else {
			res = R.drawable.icon_attachments_doc;
		}
		Drawable drawable = context.getResources().getDrawable(res);
		// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
		// so each side is held at 1 or more.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		// A new bitmap is drawn on every call; nothing is cached.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	// ---------------------------------------------------------------- fragment back stack

	/** Replaces what R.id.fragment_container shows with the fragment, on the back stack. */
	public static void addFragmentToStack(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// replace removes every fragment now in the container; popping the back stack entry puts
		// them back.
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		// Allows the commit after onSaveInstanceState without an IllegalStateException, at the
		// cost of losing the change if the activity is restored from that saved state.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Adds the fragment over what R.id.fragment_container shows, on the back stack; the fragments
	 * below keep their views, so a target fragment can still take the result.
	 */
	public static void toAddFragmentToStack(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, fragment);
		// Pressing back pops this entry and removes only the added fragment, leaving the ones
		// below it in place.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	// ---------------------------------------------------------------- screens

	/** Opens the web view on the url with the title. */
	public static void loadDateWithUrl(Context context, String url, String title) {
		Intent intent = new Intent(context, FleafWebView.class);
		intent.putExtra(Constants.KEY_URL, url);
		intent.putExtra(Constants.KEY_TITLE, title);
		startActivity(context, intent);
	}

	/** Opens the web view on the url with the title; shareAble offers sharing the page. */
	public static void goToWebView(Context context, String url, String title, boolean shareAble) {
		Intent intent = new Intent(context, FleafWebView.class);
		intent.putExtra(Constants.KEY_URL, url);
		intent.putExtra(Constants.KEY_TITLE, title);
		intent.putExtra(Constants.KEY_SHARE_ABLE, shareAble);
		startActivity(context, intent);
	}

	/** Opens the web view with each entry of the map as an extra (key_url, key_share_able, ...). */
	public static void goToWebView(Context context, Map<String, Object> extras) {
		Intent intent = new Intent(context, FleafWebView.class);
		// Boolean, Integer and String are tested before Serializable because all three are
		// Serializable and would otherwise be stored through the Serializable overload, which
		// typed getters such as getBooleanExtra do not read. Null values and values of any other
		// non-Serializable type are skipped without notice.
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			Object value = e.getValue();
			if (value instanceof Boolean) {
				intent.putExtra(e.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(e.getKey(), (Integer) value);
			} else if (value instanceof String) {
				intent.putExtra(e.getKey(), (String) value);
			} else if (value instanceof Serializable) {
				intent.putExtra(e.getKey(), (Serializable) value);
			}
		}
		startActivity(context, intent);
	}

	/** Opens the personal page (signature, feed) of the user. */
	public static void toSinature(Context context, String uid, String role, String name) {
		Intent intent = new Intent(context, SignatureActivity.class);
		// This key is a literal, while role and name use SignatureActivity's constants.
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		startActivity(context, intent);
	}

	/** The timetable. */
	public static void jumpToTableView(Context context) {
		startActivity(context, new Intent(context, NewTimeTableView.class));
	}

	/** Without a school the user first joins one; with one, a class (by code). */
	public static void toJoinClassOrSchool(Activity activity) {
		Intent intent = new Intent();
		// A null or empty school id counts as no school.
		if (StringUtils.isEmpty(AppContext.getInstance().getHost().getSchoolId())) {
			intent.setClass(activity, JoinSchoolView.class);
		} else {
			intent.setClass(activity, ClassesCodeActivity.class);
		}
		activity.startActivity(intent);
	}

	/** Opens a downloaded (unzipped) folder in the file browser. */
	public static void startFolderPreview(Context context, String path) {
		Intent intent = new Intent(context, FileExp.class);
		intent.putExtra("root_path", path);
		intent.putExtra("model", 2);
		startActivity(context, intent);
	}

	/** Picks files; the result comes back with REQUEST_SELECT_FILE and "list_data". */
	public static void startSelectFile(Activity activity, int count) {
		Intent intent = new Intent(activity, FileExp.class);
		intent.putExtra("count", count);
		// The result arrives in onActivityResult under REQUEST_SELECT_FILE.
		activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
	}

	/** Shows the pictures (or files) in the gallery, starting at index. */
	public static void showPicInGallery(Context context, String type, int index, GalleryParam... params) {
		Intent intent = new Intent(context, GalleryView.class);
		intent.putExtra("type", type);
		intent.putExtra("index", index);
		intent.putExtra("params", params);
		startActivity(context, intent);
	}

	/** Shows the pictures of a feed item in the gallery: thumbnail first, then the big picture. */
	public static void showPicInGallery(Context context, String type, int index, List<FoxBitmap> bitmaps) {
		// The host is fetched from the httpUtils bean on every call.
		String host = ((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost();
		GalleryParam[] params = new GalleryParam[bitmaps.size()];
		for (int i = 0; i < params.length; i++) {
			FoxBitmap bitmap = bitmaps.get(i);
			GalleryParam param = new GalleryParam();
			param.setThumbUrl(Constants.buildThumbPictureUrl(host, bitmap));
			param.setUrl(Constants.buildPictureUrl(host, bitmap));
			param.setOrgiUrl(Constants.buildOriginPictureUrl(host, bitmap));
			// Subtitles are 1-based while index is 0-based: with 3 pictures they read "1/3", "2/3"
			// and "3/3", and index 0 opens on "1/3".
			param.setSubTitle((i + 1) + "/" + params.length);
			params[i] = param;
		}
		showPicInGallery(context, type, index, params);
	}

	/** Shows the pictures picked so far (Bimp.drr) in the gallery, starting at index. */
	public static void lookPictureAtIndex(Activity activity, int index) {
		// Bimp.drr is read at call time and holds file paths, so each entry fills filePath rather
		// than a URL; an empty list gives an empty gallery.
		GalleryParam[] params = new GalleryParam[Bimp.drr.size()];
		for (int i = 0; i < params.length; i++) {
			GalleryParam param = new GalleryParam();
			param.setFilePath(Bimp.drr.get(i));
			param.setSubTitle((i + 1) + "/" + params.length);
			params[i] = param;
		}
		showPicInGallery(activity, GalleryType.chatImages.getType(), index, params);
	}

	// ---------------------------------------------------------------- camera and pickers

	/**
	 * Takes a photo with the camera app into a new file of the origin pictures folder; the
	 * result comes back with REQUEST_CAMERA. Returns the photo's path.
	 */
	public static String startActionCamera(Activity activity, String from) {
		// AppContext keeps only one camera action, so any later camera or picker call overwrites
		// this tag.
		AppContext.getInstance().setCameraAction(from);
		// The file name comes from the current milliseconds, so two calls in the same millisecond
		// name the same file.
		String path = Constants.buildOriginPictureName("IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The caller keeps this path to find the photo when REQUEST_CAMERA comes back.
		return path;
	}

	/** Picks pictures; they come back in Bimp.drr through the caller's onNewIntent. */
	public static void startTakePicture(Activity activity, String from) {
		startPicker(activity, from, new Intent());
	}

	/** Picks one picture (singleSelect) or several. */
	public static void startTakePicture(Activity activity, String from, boolean singleSelect) {
		Intent intent = new Intent();
		if (singleSelect) {
			intent.putExtra(ImageGridActivity.ALBUM_SELECT_MODEL, ImageGridActivity.SINGLE_SELECT_MODEL);
		}
		startPicker(activity, from, intent);
	}

	/** Picks pictures in a group chat, which may also go to the group's (fieldId 1: class) album. */
	public static void startTakePicture(Activity activity, String from, long gId, long fieldId) {
		Intent intent = new Intent();
		// The field id goes under "sId", the same key startTakeVideo uses.
		intent.putExtra("gId", gId);
		intent.putExtra("sId", fieldId);
		startPicker(activity, from, intent);
	}

	/** Picks videos; they come back in Bimp.videoItems through the caller's onNewIntent. */
	public static void startTakeVideo(Activity activity, String from, long fieldId) {
		Intent intent = new Intent();
		intent.putExtra("sId", fieldId);
		// Opens the same ImageGridActivity as the picture pickers, only without "gId".
		startPicker(activity, from, intent);
	}

	private static void startPicker(Activity activity, String from, Intent intent) {
		// Every picker variant records its tag here before starting, just as startActionCamera
		// does.
		AppContext.getInstance().setCameraAction(from);
		intent.setClass(activity, ImageGridActivity.class);
		activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	/** The picker is done: back to the screen that opened it, with the pictures in Bimp. */
	public static void goBack(Activity activity) {
		backToCaller(activity, new Intent(FleafChatView.PICTURES_ACTION));
	}

	/** The picker is done and the pictures also go to the chosen album. */
	public static void goBack(Activity activity, GroupAlbumListModel albumItem) {
		Intent intent = new Intent(FleafChatView.PICTURES_ACTION);
		// The chosen album rides in the intent, while the pictures stay in Bimp.
		intent.putExtra("albumItem", albumItem);
		backToCaller(activity, intent);
	}

	/** The video picker is done; syn: also save the videos to the class or group files. */
	public static void goBack(Activity activity, boolean syn) {
		// This action is a literal, not a FleafChatView constant like PICTURES_ACTION.
		Intent intent = new Intent("show_video");
		intent.putExtra("syn", syn);
		backToCaller(activity, intent);
	}

	private static void backToCaller(Activity activity, Intent intent) {
		// getCallingActivity is non-null only when this activity was started for a result; when it
		// is null, nothing is relaunched and the activity just finishes.
		ComponentName caller = activity.getCallingActivity();
		if (caller != null) {
			intent.setComponent(caller);
			// CLEAR_TOP with SINGLE_TOP brings back the caller's existing instance and delivers
			// the intent to its onNewIntent, instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}
		// Runs whether or not a caller was found.
		activity.finish();
	}

	// ---------------------------------------------------------------- title bar buttons

	/** The title bar's left button opens the scanner; Main routes its result (request 4). */
	public static void headerCommonLeftScanClick(final Activity activity, View back) {
		back.setVisibility(View.VISIBLE);
		// Only an ImageView gets the scan icon; any other view keeps its look but still gets the
		// click listener.
		if (back instanceof ImageView) {
			((ImageView) back).setImageResource(R.drawable.ic_header_scan);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan result returns to this activity's onActivityResult under REQUEST_SCAN.
				activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN);
			}
		});
	}

	/** A parent has no scanner: the left button stays hidden. */
	public static void headerLeftParentPermission(Activity activity, View back) {
		// The activity argument is not used; the only effect is hiding the view.
		back.setVisibility(View.GONE);
	}

	/** Shows the title bar's plus button only where permitted. */
	public static void headerRivPlusPermission(Activity activity, View plus, boolean permitted) {
		// GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
		plus.setVisibility(permitted ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- dialogs

	/** Tells the user to join a class first; "join" opens the school or class joining screen. */
	public static void showJoinClassDialog(final Activity activity, DialogInterface.OnClickListener onCancel) {
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.join_class_title, R.string.join_class_content);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				toJoinClassOrSchool(activity);
			}
		}).setOnNegativeButtonClickListener(onCancel)
				.setPositiveButtonText(R.string.join_class_now);
		dialog.show();
	}

	/** The content is paid: tells the user to buy it with learning beans first. */
	public static void showNeedPayDialog(Context context) {
		FoxConfirmDialog dialog = new FoxConfirmDialog(context, R.string.need_pay_title, R.string.need_pay_content);
		dialog.setOnPositiveButtonClickListener(null);
		dialog.show();
	}

	/** The account belongs to the other app (parent or teacher and student): log in there. */
	public static void showReloginTips(Activity activity, int role) {
		FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.relogin_tips_title,
				role == 5 ? R.string.relogin_tips_parent : R.string.relogin_tips_not_parent);
		dialog.setOnPositiveButtonClickListener(null);
		dialog.show();
	}

	private static void startActivity(Context context, Intent intent) {
		// A context that is not an Activity, such as the application, has no task to launch into,
		// so the new activity gets a task of its own.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
