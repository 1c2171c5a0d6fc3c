/*
 * Plays a video on a SurfaceView and implements MediaPlayerControl so a MediaController can drive
 * it. setVideoURI builds a fresh MediaPlayer, wires the stored listeners into it and prepares it
 * asynchronously. The surface callback and setVideoURI each attach the display when the other half
 * already exists, so the order of the two does not matter. The prepared flag gates every control
 * call, and a seek made before preparation waits in pendingSeek until onPrepared applies it.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * A video surface in the manner of VideoView, except that setVideoURI hands back the MediaPlayer
 * it creates so the screen can keep (and release) it. The player is prepared asynchronously and
 * shown on the surface once both exist; a seek asked for before it is prepared is applied when it
 * is.
 */
public class CustomerVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private MediaPlayer player;
	/**
	 * True only from onPrepared until the next setVideoURI. The control methods check it so they
	 * never reach into a player that is still preparing.
	 */
	private boolean prepared;
	/**
	 * Milliseconds to seek to once prepared. 0 means nothing is pending, which matches where
	 * playback begins anyway.
	 */
	private int pendingSeek;
	/**
	 * The live surface holder, null before the surface exists and after it is destroyed.
	 */
	private SurfaceHolder holder;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;

	public CustomerVideoView(Context context) {
		this(context, null);
	}

	public CustomerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder h) {
				// Keeps the holder for a player created later, and attaches it now to a player
				// that already exists.
				holder = h;
				if (player != null) {
					player.setDisplay(h);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder h) {
				// Detaching on destroy keeps the player from drawing into a surface that no longer
				// exists. It is reattached when surfaceCreated fires again.
				holder = null;
				if (player != null) {
					player.setDisplay(null);
				}
			}
		});
	}

	public void setMediaController(MediaController controller) {
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/**
	 * The completion, error and info listeners are copied into the player only in setVideoURI, so
	 * set them before that call. The prepared listener is read when preparation ends, so it may be
	 * set later.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	/**
	 * Starts preparing the video and returns its player; null when the address cannot be opened
	 * (the error listener is told).
	 */
	public MediaPlayer setVideoURI(Uri uri) {
		// Resets the state for the new video. The caller owns each returned player and its
		// release.
		prepared = false;
		pendingSeek = 0;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setScreenOnWhilePlaying(true);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The flag is set before the pending seek and the caller's listener, so a start or
				// seek from that listener goes straight to the player.
				prepared = true;
				if (pendingSeek > 0) {
					mp.seekTo(pendingSeek);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		player.setOnCompletionListener(onCompletionListener);
		player.setOnErrorListener(onErrorListener);
		player.setOnInfoListener(onInfoListener);
		try {
			player.setDataSource(getContext(), uri);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (holder != null) {
				player.setDisplay(holder);
			}
			player.prepareAsync();
		} catch (Exception e) {
			// On failure the player is released and cleared, so the method returns null. The error
			// listener is then called with a null player and MEDIA_ERROR_UNKNOWN.
			player.release();
			player = null;
			if (onErrorListener != null) {
				onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
		return player;
	}

	@Override
	public void start() {
		if (prepared) {
			player.start();
		}
	}

	@Override
	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		} else {
			// Only the last seek before preparation is kept; earlier ones are overwritten.
			pendingSeek = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Buffering is not tracked, so a controller always sees 0 percent.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return player != null ? player.getAudioSessionId() : 0;
	}
}
