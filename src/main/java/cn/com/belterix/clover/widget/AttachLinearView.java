/*
 * Each row's click goes through open. open chooses the download URL, hands the file to the shared
 * MediaDownloadManager, and on an existing or freshly downloaded file calls ready, which posts to
 * the handler. ready hides the loading box, then either plays audio in this object's single
 * MediaPlayer or opens the file in a viewer. The interrupted flag, cleared at each open and set by
 * interrupt, is what keeps a late result from acting. playing records which attachment owns the
 * player.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;

/**
 * Fills a layout with one row per homework attachment. Tapping a row downloads the file (the
 * handler gets -1000 to show the loading box and -1001 to hide it) and then opens it; an audio
 * attachment plays instead, and a second tap stops it. With expand support (the default) only
 * the first rows show until "show all" is tapped.
 */
public class AttachLinearView {

	private static final int MSG_SHOW_LOADING = -1000;
	private static final int MSG_HIDE_LOADING = -1001;
	/**
	 * With expand support and 5 attachments, rows 3 and 4 start hidden, and the "show all" row is
	 * added below them.
	 */
	private static final int FOLDED_ROWS = 3;

	private Context context;
	private Handler handler;
	private ArrayList<HomeWorkAttachDTO> attachs;
	private LinearLayout layout;
	private HttpUtils httpUtils;
	private Activity activity;
	private boolean expandSupport = true;
	/**
	 * Set by interrupt and cleared at each open; the posted callbacks check it before doing
	 * anything.
	 */
	private boolean interrupted;
	private MediaDownloadManager downloader;
	private MediaPlayer player;
	private HomeWorkAttachDTO playing;

	public AttachLinearView(Context context, Handler handler, ArrayList<HomeWorkAttachDTO> attachs, LinearLayout layout) {
		this.context = context;
		this.handler = handler;
		this.attachs = attachs;
		this.layout = layout;
		this.downloader = MediaDownloadManager.getInstance(context);
	}

	/**
	 * Read in create, so it must be set before create runs.
	 */
	public void setExpandSupport(boolean expandSupport) {
		this.expandSupport = expandSupport;
	}

	/** The activity that opens downloaded files. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Rebuilds every row, removing whatever the layout held. It also stores httpUtils, which open
	 * needs for URLs, so create must run before any row is tapped.
	 */
	public void create(HttpUtils httpUtils, int iconSize) {
		this.httpUtils = httpUtils;
		layout.removeAllViews();
		final ArrayList<View> hidden = new ArrayList<>();
		for (int i = 0; i < attachs.size(); i++) {
			final HomeWorkAttachDTO attach = attachs.get(i);
			View row = View.inflate(context, R.layout.widget_attach_item, null);
			ImageView icon = (ImageView) row.findViewById(R.id.widget_attach_icon);
			// iconSize is in pixels and is used for both width and height.
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			icon.setImageResource(isAudio(attach) ? R.drawable.btn_play : R.drawable.icon_attachments_doc);
			((TextView) row.findViewById(R.id.widget_attach_name)).setText(attach.getResourceName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(attach);
				}
			});
			layout.addView(row);
			if (expandSupport && i >= FOLDED_ROWS) {
				row.setVisibility(View.GONE);
				hidden.add(row);
			}
		}
		// Added only when some row was hidden, so short lists, or a view with expand support off,
		// get no "show all" row.
		if (!hidden.isEmpty()) {
			final TextView more = (TextView) View.inflate(context, R.layout.widget_bottom_popup_item, null);
			// The label gets the total number of attachments, not the number hidden.
			more.setText(context.getString(R.string.widget_attach_expand, attachs.size()));
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (View row : hidden) {
						row.setVisibility(View.VISIBLE);
					}
					more.setVisibility(View.GONE);
				}
			});
			layout.addView(more, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private static boolean isAudio(HomeWorkAttachDTO attach) {
		return "audio".equals(attach.getFileType());
	}

	private void open(final HomeWorkAttachDTO attach) {
		// Only a second tap on the audio now playing stops it. Tapping another audio row downloads
		// that file, and play then stops the first one.
		if (isAudio(attach) && attach == playing) {
			stopAudio();
			return;
		}
		// Cleared before a new download so that an earlier interrupt does not block this result.
		interrupted = false;
		FoxMedia media = attach.toFoxMedia();
		media.setFileName(attach.getResourceName());
		media.setFilePath(Constants.buildFilePath());
		// An empty transPath builds the URL from the host and attachment id; otherwise the CDN URL
		// is used.
		media.setUrl(TextUtils.isEmpty(attach.getTransPath()) ? Constants.buildFileUrl(httpUtils.getHost(), attach.getId())
				: Constants.buildAttachCDNUrl(attach));
		handler.sendEmptyMessage(MSG_SHOW_LOADING);
		downloader.setOnMediaDownloadListener(new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
			@Override
			public void onMediaAlreadyExist(FoxMedia msg) {
				ready(attach, msg.getUri());
			}

			@Override
			public void onMediaDownloaded(FoxMedia msg) {
				ready(attach, msg.getUri());
			}

			@Override
			public void onVoiceDownloadFailed(FoxMedia msg) {
				// Posted to the handler like ready, so the hide message and the toast run on its
				// thread. An interrupted download fails without a toast.
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_HIDE_LOADING);
						if (!interrupted) {
							FoxToast.showWarning(context, R.string.ex_file_download_fail, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
		downloader.download(media);
	}

	/** Runs on the download thread (or at once when the file is already here). */
	private void ready(final HomeWorkAttachDTO attach, final String path) {
		// The posted runnable hides the loading box before acting, and its interrupted check also
		// catches an interrupt that came after the download finished but before this runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
				if (interrupted) {
					return;
				}
				if (isAudio(attach)) {
					play(attach, path);
				} else {
					openFile(path);
				}
			}
		});
	}

	private void openFile(String path) {
		try {
			// Without an activity set, the file is opened with the plain context.
			FileUtils.openFile(path, activity != null ? activity : context);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(context, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
	}

	private void play(HomeWorkAttachDTO attach, String path) {
		// Any previous player is released first, so only one audio plays at a time.
		stopAudio();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare is synchronous and runs on the handler's thread, reading the downloaded
			// local file.
			player.prepare();
		} catch (IOException | RuntimeException e) {
			stopAudio();
			FoxToast.showException(context, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback finishes on its own, the player is released and playing is
				// cleared, so the next tap plays again instead of stopping.
				stopAudio();
			}
		});
		player.start();
		// Set only after start succeeds; open compares against it by reference.
		playing = attach;
	}

	/**
	 * Releases the player only when one exists, and always clears playing.
	 */
	public void stopAudio() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
	}

	/**
	 * Stops the download in progress; a file that still arrives is not opened.
	 *
	 * @param hideLoading whether to tell the handler to hide the loading box
	 */
	public void interrupt(boolean hideLoading) {
		// Set before destroy, so a result arriving during the call is already ignored.
		interrupted = true;
		downloader.destroy();
		if (hideLoading) {
			handler.sendEmptyMessage(MSG_HIDE_LOADING);
		}
	}

	/** Stops downloads and playback when the page goes away. */
	public void destroyDownload() {
		// Passes false, so no hide message is sent to the handler.
		interrupt(false);
		stopAudio();
	}
}
