package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.TweetItem;

/**
 * Player row for one voice clip: play/stop, a progress bar in seconds, the length, and an
 * optional delete. It plays through the app's shared player, so starting another clip stops
 * this one; only events of its own clip change the row.
 */
public class TweetPlayView extends LinearLayout {

	private ImageView ivPlay;
	private SeekBar seekBar;
	private TextView tvTime;
	private View tvDelete;
	private TweetItem item;
	private View.OnClickListener onDeleteListener;

	public TweetPlayView(Context context) {
		this(context, null);
	}

	public TweetPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.widget_tweet_play, this);
		ivPlay = (ImageView) findViewById(R.id.widget_tweet_play_btn);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		tvTime = (TextView) findViewById(R.id.widget_tweet_play_time);
		tvDelete = findViewById(R.id.widget_tweet_play_delete);
		ivPlay.setImageResource(R.drawable.play_icon);
		seekBar.setEnabled(false);
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == null) {
					return;
				}
				AppContext.IntentMediaPlayer player = AppContext.getInstance().getOpenMediaPlayer();
				if (player.isPlaying() && player.getBindedAudioSource() == item) {
					player.stop();
				} else {
					player.bindAudioSource(item);
					player.play();
				}
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopIfMine();
				setVisibility(View.GONE);
				if (onDeleteListener != null) {
					onDeleteListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Shows the clip of the item (its voice) and follows the shared player for it.
	 */
	public void bindListener(TweetItem item) {
		this.item = item;
		int seconds = (int) (item.getVoice().getDuration() / 1000);
		seekBar.setMax(seconds);
		seekBar.setProgress(0);
		tvTime.setText(formatSeconds(seconds));
		ivPlay.setImageResource(R.drawable.play_icon);
		AppContext.getInstance().bindPlayerListener(playerListener);
	}

	public void unbindListener() {
		AppContext.getInstance().unbindPlayerListener(playerListener);
		stopIfMine();
	}

	public void setDeleteActionVis(boolean visible) {
		tvDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnDeleteListener(View.OnClickListener l) {
		onDeleteListener = l;
	}

	private void stopIfMine() {
		AppContext.IntentMediaPlayer player = AppContext.getInstance().getOpenMediaPlayer();
		if (item != null && player.isPlaying() && player.getBindedAudioSource() == item) {
			player.stop();
		}
	}

	private boolean isMine() {
		return item != null && AppContext.getInstance().getOpenMediaPlayer().getBindedAudioSource() == item;
	}

	private static String formatSeconds(int s) {
		return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
	}

	private final MediaplayerListener<TweetItem> playerListener = new MediaplayerListener<TweetItem>() {
		@Override
		public boolean onVoicePrepare() {
			return true;
		}

		@Override
		public boolean onVoiceStart() {
			if (isMine()) {
				ivPlay.setImageResource(R.drawable.pause_icon);
			}
			return true;
		}

		@Override
		public void onVoiceChanged() {
		}

		@Override
		public void onVoiceProgress(int seconds) {
			if (isMine()) {
				seekBar.setProgress(seconds);
				tvTime.setText(formatSeconds(seconds) + "/" + formatSeconds(seekBar.getMax()));
			}
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			if (t == item) {
				ivPlay.setImageResource(R.drawable.play_icon);
				seekBar.setProgress(0);
				tvTime.setText(formatSeconds(seekBar.getMax()));
			}
		}

		@Override
		public void onVoicePause() {
			if (isMine()) {
				ivPlay.setImageResource(R.drawable.play_icon);
			}
		}

		@Override
		public void onVoiceStreamError() {
			if (isMine()) {
				Toast.makeText(getContext(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
