/*
 * Creates one MediaPlayerImpl when the service is created and publishes it on AppContext as the
 * concrete player. A "play" start binds AppContext's current audio source and plays it. Every
 * player event goes to a single fan-out listener, which relays it to each listener bound on
 * AppContext at the moment of the event. onDestroy stops the player and unpublishes it, so
 * AppContext sees no player and the next play starts this service again.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.media.MediaPlayerImpl;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.TweetItem;

import java.util.ArrayList;

/**
 * Holds the app's tweet voice player. AppContext's IntentMediaPlayer starts it with action "play"
 * while no player exists; it then becomes the concrete player, plays the audio source bound on
 * AppContext and passes every event on to the listeners bound there.
 */
public class PlayerService extends Service {

	private AppContext app;
	private MediaPlayerImpl<TweetItem> player;

	@Override
	public void onCreate() {
		super.onCreate();
		app = AppContext.getInstance();
		player = new MediaPlayerImpl<TweetItem>();
		// The listener is set before the player is published, so no event can be lost to a
		// listener-less player.
		player.setListener(listeners);
		// From here AppContext can drive this player directly, without going through the service.
		app.setConcreteMediaPlayer(player);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("play".equals(intent.getAction())) {
			// The source is read again on every "play", so the latest one bound on AppContext is
			// used.
			player.bindAudioSource(app.getCurrentAudioSource());
			player.play();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		player.stop();
		// Clearing the reference is what makes the next play request start this service anew.
		app.setConcreteMediaPlayer(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** A copy of the list is walked, as a listener may unbind itself when called. */
	private ArrayList<MediaplayerListener<TweetItem>> bound() {
		return new ArrayList<MediaplayerListener<TweetItem>>(app.getBindPlayerListener());
	}

	/**
	 * Each callback relays the event to every listener bound at that moment. A listener added or
	 * removed while the event is delivered takes effect from the next event.
	 */
	private final MediaplayerListener<TweetItem> listeners = new MediaplayerListener<TweetItem>() {
		@Override
		public boolean onVoicePrepare() {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoicePrepare();
			}
			// The result is always true; the bound listeners' own return values are ignored.
			return true;
		}

		@Override
		public boolean onVoiceStart() {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoiceStart();
			}
			return true;
		}

		@Override
		public void onVoiceChanged() {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoiceChanged();
			}
		}

		@Override
		public void onVoiceProgress(int seconds) {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoiceProgress(seconds);
			}
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoiceStop(t);
			}
		}

		@Override
		public void onVoicePause() {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoicePause();
			}
		}

		@Override
		public void onVoiceStreamError() {
			for (MediaplayerListener<TweetItem> l : bound()) {
				l.onVoiceStreamError();
			}
		}
	};
}
