/*
 * Builds and sends either a class-feed note or a mood from one screen, chosen by the menu id in
 * the intent. In note mode the picture grid shows the pictures held in the shared Bimp lists, and
 * its last cell adds more; in mood mode the mood grid sets emotionId. publish checks the input,
 * fills a Tweet through newTweet and picturesJson, and hands it to TweetView.publish. Bimp is
 * cleared on entry and after sending, so picks made on another screen never end up in a note.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.TweetType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.Tweet;

import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.google.gson.Gson;
import com.media.FoxBitmap;
import com.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Writes a class-feed note (key_main_menu_id 11: text and pictures) or a mood
 * (view_main_menu_note_emotion: one of the mood pictures and a text). The note goes to the app's
 * upload queue, which sends it and keeps it for another try when sending fails.
 */
public class NotePubView extends PubBaseActivity {

	private boolean isEmotion;
	/**
	 * 0 while no mood is chosen; otherwise NOTE_EMOTION_BASE_ID plus the grid position, so the
	 * third mood gives base + 2. A plain note always sends 0.
	 */
	private int emotionId;
	private EditText etWords;
	private GridAdapter pictureAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_note_pub);
		isEmotion = getIntent().getIntExtra(Constants.KEY_MAIN_MENU_ID, 0) == R.id.view_main_menu_note_emotion;
		// Clears the shared picture picks first, so the grid starts empty instead of showing
		// another screen's choices.
		Bimp.clearRecords();

		initPubHeader(new HeaderView(this, ViewType.TWEET_PUB_NOTE), savedInstanceState,
				isEmotion ? R.string.note_pub_emotion_title : R.string.note_pub_title);

		etWords = (EditText) findViewById(R.id.note_pub_words);
		etWords.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.NOTE_WORDS_MAX_LENGTH) });
		GridView pictures = (GridView) findViewById(R.id.note_pub_pictures);
		GridView emotions = (GridView) findViewById(R.id.note_pub_emotions);
		if (isEmotion) {
			pictures.setVisibility(View.GONE);
			final EmotionAdapter emotionAdapter = new EmotionAdapter();
			emotions.setAdapter(emotionAdapter);
			emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Redrawing the grid lets getView move the highlight to the new choice;
					// tapping the same mood again keeps it.
					emotionId = Constants.NOTE_EMOTION_BASE_ID + position;
					emotionAdapter.notifyDataSetChanged();
				}
			});
		} else {
			emotions.setVisibility(View.GONE);
			pictureAdapter = new GridAdapter(this);
			pictures.setAdapter(pictureAdapter);
			pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter shows one extra cell after the last picture, at index
					// Bimp.bmp.size(), which opens the attach options; any other cell opens that
					// picture.
					if (position == Bimp.bmp.size()) {
						showAttachOps(parent, false, Constants.CAMERA_NOTE);
					} else {
						UIhelper.lookPictureAtIndex(NotePubView.this, position);
					}
				}
			});
		}
	}

	@Override
	protected void onPicturesAdded(int action) {
		// Null in mood mode, where there is no picture grid, so added pictures change nothing
		// there.
		if (pictureAdapter != null) {
			pictureAdapter.setAction(action);
			pictureAdapter.update();
		}
	}

	@Override
	protected void publish() {
		String words = etWords.getText().toString().trim();
		// A mood needs a chosen mood but may have empty words; a note needs words or at least one
		// picture.
		if (isEmotion && emotionId == 0) {
			FoxToast.showWarning(this, R.string.note_pub_choose_emotion, Toast.LENGTH_SHORT);
			return;
		}
		if (!isEmotion && StringUtils.isEmpty(words) && Bimp.bmp.isEmpty()) {
			FoxToast.showWarning(this, R.string.content_can_not_null, Toast.LENGTH_SHORT);
			return;
		}
		Tweet note = newTweet(TweetType.ESSAY.getType(), words);
		note.setEmotionId(emotionId);
		note.setPicturesJson(picturesJson());
		// Hands the note to the upload queue, which does the sending and retrying, so the screen
		// closes at once without waiting for a reply.
		TweetView.publish(note);
		FoxToast.showToast(getApplicationContext(), R.string.note_pub_sending, Toast.LENGTH_SHORT);
		// The picks are cleared only after picturesJson has read them for the note.
		Bimp.clearRecords();
		finish();
	}

	/** A note of the host with the given type and text, dated now. */
	static Tweet newTweet(String type, String words) {
		ContactItem host = AppContext.getInstance().getHost();
		Tweet note = new Tweet();
		note.setUid(host.getId());
		note.setOwenerName(host.getName());
		note.setRole(host.getRole());
		note.setType(type);
		note.setWords(words);
		note.setModule("feed");
		note.setCreateDate(new Date());
		return note;
	}

	/** The reduced copies of the chosen pictures as the note's pictures (uri: the local file). */
	static String picturesJson() {
		// With no picks the directory is not read at all; an empty directory also gives null
		// rather than an empty JSON array.
		if (Bimp.bmp.isEmpty()) {
			return null;
		}
		List<FoxBitmap> pictures = AlbumFileUtils.fillListInDir(AppContext.getInstance());
		return pictures.isEmpty() ? null : new Gson().toJson(pictures);
	}

	@Override
	protected boolean hasInput() {
		// Any character counts here, spaces too, whereas publish trims the words before checking
		// them.
		return etWords.getText().length() > 0 || !Bimp.drr.isEmpty() || emotionId != 0;
	}

	private class EmotionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EmotionUtils.EMOTIONS_NORMAL.length;
		}

		@Override
		public Object getItem(int position) {
			return EmotionUtils.EMOTIONS_NORMAL[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_note_emotion, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_note_emotion);
			image.setImageResource(EmotionUtils.EMOTIONS_NORMAL[position]);
			// Both the selected state and the background are set on every bind, because a recycled
			// cell may still carry another mood's highlight; colour 0 clears it to transparent.
			convertView.setSelected(emotionId == Constants.NOTE_EMOTION_BASE_ID + position);
			convertView.setBackgroundColor(emotionId == Constants.NOTE_EMOTION_BASE_ID + position
					? getResources().getColor(R.color.orange_normal) : 0);
			return convertView;
		}
	}
}
