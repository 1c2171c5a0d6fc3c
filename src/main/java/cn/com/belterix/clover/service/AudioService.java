/*
 * Plays, pauses or stops one voice clip at a time, as each start intent asks. The single
 * MediaPlayer and the item id it plays are the shared state. The id decides whether PLAYING
 * resumes the current clip or replaces it. release() is the only place both fields are cleared. It
 * runs before each new clip, when a clip completes or fails, on any other op, and on destroy.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import cn.com.belterix.clover.model.MediaState;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

/**
 * Plays one local voice file for AppContext.startAudioService. Extras: "key_audios_op", the
 * ordinal of the wanted MediaState (PLAYING plays, PAUSED pauses, any other stops),
 * "key_audios_item_id", the item the clip belongs to, and "key_audios_path", the file.
 */
public class AudioService extends Service {

	private MediaPlayer player;
	private String itemId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing op extra defaults to READY, which falls to the last branch and releases the
		// player.
		MediaState op = MediaState.values()[intent.getIntExtra("key_audios_op", MediaState.READY.ordinal())];
		String id = intent.getStringExtra("key_audios_item_id");
		if (op == MediaState.PLAYING) {
			// Resuming needs a live player and the same item id. After completion or an error the
			// player is null, so the same item plays again from its file.
			if (player != null && id != null && id.equals(itemId)) {
				player.start(); // resumes the paused clip
			} else {
				play(id, intent.getStringExtra("key_audios_path"));
			}
		} else if (op == MediaState.PAUSED) {
			// Pausing a stopped or absent player is ignored, so a stray PAUSED is harmless.
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} else {
			release();
		}
		return START_NOT_STICKY;
	}

	private void play(String id, String path) {
		// Any previous clip is released first, so at most one MediaPlayer exists at a time.
		release();
		itemId = id;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing on completion clears itemId, so a later PLAYING for this item starts
				// from the beginning.
				release();
			}
		});
		try {
			player.setDataSource(path);
			// prepare() is synchronous and blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
		} catch (IOException e) {
			LogUtils.e("audio play: " + e.getMessage());
			release();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
			// The id is cleared together with the player, so a stale id can never match a dead
			// player.
			itemId = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
