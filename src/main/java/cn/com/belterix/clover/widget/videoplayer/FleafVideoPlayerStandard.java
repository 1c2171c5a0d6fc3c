package cn.com.belterix.clover.widget.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player with its title line shown over the picture.
 */
public class FleafVideoPlayerStandard extends FleafVideoPlayer {

	public FleafVideoPlayerStandard(Context context) {
		super(context);
	}

	public FleafVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the title and starts playing the address at once. */
	public void autoSetupAndPlay(String url, String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		play(url);
	}
}
