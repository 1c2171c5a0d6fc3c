/*
 * Collects a notice in one form and, on publish, validates it, builds a Tweet, hands it to
 * TweetView.publish and closes. Pictures live in the static Bimp lists shared with the picker and
 * the viewer, so they are cleared when the form opens and again after publishing. Receivers load
 * once in onCreate; groups and chosen are index-aligned, and chooseReceivers edits a copy that is
 * kept only on confirm. publish, hasInput and onPicturesAdded are the hooks this class overrides
 * from PubBaseActivity.
 */
package cn.com.belterix.clover.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.NoticeApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.entity.Tweet;

import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.widget.NoticeRepeatList;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a class notice (UIUtils.toTweetPubView with TWEET_PUB_NOTIFACATION; hasSchoolNotice
 * marks a school notice): title, text, pictures, the receiving classes (NoticeApi receivers), a
 * read receipt and an optional vote with its answers (NoticeRepeatList). The notice goes to the
 * app's upload queue like a note.
 */
public class TweetPubView extends PubBaseActivity {

	/**
	 * Chooses both the header title and the module written into the notice.
	 */
	private boolean isSchoolNotice;
	private EditText etTitle, etWords, etVoteTitle;
	private TextView tvReceivers;
	private CheckBox cbReceipt, cbVote;
	private View voteBox;
	private NoticeRepeatList voteOptions;
	private GridAdapter pictureAdapter;
	/**
	 * Null until receivers load; chosen[i] is the selection for groups.get(i), and the two always
	 * have the same length.
	 */
	private List<ClassNoticeGroup> groups;
	private boolean[] chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_pub);
		isSchoolNotice = getIntent().getBooleanExtra("hasSchoolNotice", false);
		// Clears picture selections left over from an earlier form before this one shows any.
		Bimp.clearRecords();

		initPubHeader(new HeaderView(this), savedInstanceState,
				isSchoolNotice ? R.string.notice_pub_school_title : R.string.notice_pub_title);

		etTitle = (EditText) findViewById(R.id.notice_pub_title);
		etWords = (EditText) findViewById(R.id.notice_pub_words);
		etVoteTitle = (EditText) findViewById(R.id.notice_pub_vote_title);
		tvReceivers = (TextView) findViewById(R.id.notice_pub_receivers);
		cbReceipt = (CheckBox) findViewById(R.id.notice_pub_receipt);
		cbVote = (CheckBox) findViewById(R.id.notice_pub_vote);
		voteBox = findViewById(R.id.notice_pub_vote_box);
		voteOptions = (NoticeRepeatList) findViewById(R.id.notice_pub_vote_options);
		cbVote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding the box keeps what was typed, but publish reads the vote only while the
				// box is checked.
				voteBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		tvReceivers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the first load failed, a tap retries it; the dialog opens only on a later
				// tap, after a load has succeeded.
				if (groups == null) {
					loadReceivers();
				} else {
					chooseReceivers();
				}
			}
		});

		GridView pictures = (GridView) findViewById(R.id.notice_pub_pictures);
		pictureAdapter = new GridAdapter(this);
		pictures.setAdapter(pictureAdapter);
		pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last picture is the add cell: with 3 pictures, positions 0 to
				// 2 open the viewer and position 3 opens the attach options.
				if (position == Bimp.bmp.size()) {
					showAttachOps(parent, false, Constants.CAMERA_PUB);
				} else {
					UIhelper.lookPictureAtIndex(TweetPubView.this, position);
				}
			}
		});

		loadReceivers();
	}

	/** The classes (and groups) the host may send a notice to. */
	private void loadReceivers() {
		BaseTask<Void, List<ClassNoticeGroup>> task = new BaseTask<Void, List<ClassNoticeGroup>>() {
			@Override
			protected List<ClassNoticeGroup> doInBackground(Void... params) {
				try {
					String json = new NoticeApiImpl().getNoticeReceiver();
					return new Gson().fromJson(json, new TypeToken<ArrayList<ClassNoticeGroup>>() {
					}.getType());
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<ClassNoticeGroup>>() {
			@Override
			public void onSucess(List<ClassNoticeGroup> result) {
				groups = result;
				// Every flag starts unchecked; this runs again only after an earlier failure,
				// because a tap reloads only while groups is null.
				chosen = new boolean[result.size()];
				AppContext.getInstance().setClassNoticeGroupList(new ArrayList<ClassNoticeGroup>(result));
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void chooseReceivers() {
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = groups.get(i).getName();
		}
		// The dialog edits a copy, so Cancel or dismissing leaves chosen unchanged.
		final boolean[] picked = chosen.clone();
		new AlertDialog.Builder(this).setTitle(R.string.notice_pub_receivers_hint)
				.setMultiChoiceItems(names, picked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						picked[which] = isChecked;
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen = picked;
						StringBuilder text = new StringBuilder();
						for (int i = 0; i < chosen.length; i++) {
							if (chosen[i]) {
								// Names are joined with "、" for display only; publish sends ids
								// instead.
								text.append(text.length() > 0 ? "、" : "").append(groups.get(i).getName());
							}
						}
						tvReceivers.setText(text.toString());
					}
				}).show();
	}

	@Override
	protected void onPicturesAdded(int action) {
		pictureAdapter.setAction(action);
		pictureAdapter.update();
	}

	@Override
	protected void publish() {
		String title = etTitle.getText().toString().trim();
		String words = etWords.getText().toString().trim();
		// Title and text are both required after trimming.
		if (StringUtils.isEmpty(title) || StringUtils.isEmpty(words)) {
			FoxToast.showWarning(this, R.string.notice_pub_need_text, Toast.LENGTH_SHORT);
			return;
		}
		StringBuilder visual = new StringBuilder();
		// Ids of the chosen groups are joined with commas: flags {true, false, true} with ids a,
		// b, c give "a,c". When receivers never loaded, chosen is null and the result is empty,
		// which triggers the warning below.
		for (int i = 0; chosen != null && i < chosen.length; i++) {
			if (chosen[i]) {
				visual.append(visual.length() > 0 ? "," : "").append(groups.get(i).getId());
			}
		}
		if (visual.length() == 0) {
			FoxToast.showWarning(this, R.string.notice_pub_need_receivers, Toast.LENGTH_SHORT);
			return;
		}
		String voteJson = null;
		if (cbVote.isChecked()) {
			List<String> options = voteOptions.getOptionList();
			String voteTitle = etVoteTitle.getText().toString().trim();
			// A vote needs a title and at least two options.
			if (StringUtils.isEmpty(voteTitle) || options.size() < 2) {
				FoxToast.showWarning(this, R.string.notice_pub_need_vote, Toast.LENGTH_SHORT);
				return;
			}
			// Builds {"title": ..., "answers": [{"content": ...}, ...]}, with the options in list
			// order.
			JsonObject vote = new JsonObject();
			vote.addProperty("title", voteTitle);
			JsonArray answers = new JsonArray();
			for (String option : options) {
				JsonObject answer = new JsonObject();
				answer.addProperty("content", option);
				answers.add(answer);
			}
			vote.add("answers", answers);
			voteJson = vote.toString();
		}
		Tweet notice = NotePubView.newTweet("notice", words);
		notice.setTitle(title);
		notice.setModule(isSchoolNotice ? "school_notice" : "notice");
		notice.setVisual(visual.toString());
		// The receipt flag is sent as 1 or 0.
		notice.setReceipt(cbReceipt.isChecked() ? 1 : 0);
		notice.setVoteJson(voteJson);
		notice.setPicturesJson(NotePubView.picturesJson());
		TweetView.publish(notice);
		FoxToast.showToast(getApplicationContext(), R.string.note_pub_sending, Toast.LENGTH_SHORT);
		// Bimp is cleared only after picturesJson has read it for the notice.
		Bimp.clearRecords();
		finish();
	}

	@Override
	protected boolean hasInput() {
		// Any text at all, even spaces, or any picture counts as input; the receivers and the vote
		// fields are not checked.
		return etTitle.getText().length() > 0 || etWords.getText().length() > 0 || !Bimp.drr.isEmpty();
	}
}
