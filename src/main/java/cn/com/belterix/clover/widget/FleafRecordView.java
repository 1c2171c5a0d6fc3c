/*
 * Press-and-hold audio recorder panel built on MediaRecorder. A touch down on the record button
 * calls startRecord, which makes a fresh id and file path and starts a recorder built by
 * Constants. A touch up or cancel calls finishRecord, which stops the recorder through
 * stopRecorder and then either hands the result to the listener or deletes the file. The recorder
 * field is the shared state: it is non-null only while a recording runs, so finishRecord and
 * releaseRecord do nothing when it is null.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

/**
 * Press-and-hold voice recorder panel. Holding the button records an .amr file; letting go ends
 * it and, when it lasted at least a second, hands the id, path and length in seconds to the
 * listener and closes the panel. Shorter recordings are thrown away.
 */
public class FleafRecordView extends LinearLayout {

	private TextView btnRecord;
	private MediaRecorder recorder;
	private String recordId, recordPath;
	/**
	 * Wall-clock time at which recorder.start succeeded; finishRecord subtracts it from the
	 * release time.
	 */
	private long startTime;
	private RecordListener listener;

	public FleafRecordView(Context context) {
		this(context, null);
	}

	public FleafRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.widget_record_view, this);
		btnRecord = (TextView) findViewById(R.id.widget_record_button);
		btnRecord.setText(R.string.widget_chat_input_press_to_record);
		findViewById(R.id.widget_record_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops any recording in progress before the panel hides.
				releaseRecord();
				setVisibility(View.GONE);
			}
		});
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					finishRecord();
					break;
				default:
					break;
				}
				// Returning true keeps the button receiving the rest of the gesture, so the up or
				// cancel that ends the recording arrives here.
				return true;
			}
		});
	}

	public void setRecordListener(RecordListener l) {
		listener = l;
	}

	/** Shows the panel ready for a new recording. */
	public void openRecord() {
		// Releasing first means reopening the panel mid-recording drops that recording.
		releaseRecord();
		btnRecord.setText(R.string.widget_chat_input_press_to_record);
		setVisibility(View.VISIBLE);
	}

	private void startRecord() {
		// With the dashes removed the id is 32 hex characters, and it also serves as the file
		// name.
		recordId = UUID.randomUUID().toString().replace("-", "");
		recordPath = Constants.buildFilePath() + recordId + ".amr";
		try {
			recorder = Constants.buildMediaRecorder(recordPath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			btnRecord.setText(R.string.widget_chat_input_press_end_record);
		} catch (Exception e) {
			// releaseRecord deletes the file only when a recorder exists; the explicit delete
			// covers buildMediaRecorder itself throwing. A null recorder then makes the later
			// touch up return early.
			releaseRecord();
			new File(recordPath).delete();
		}
	}

	private void finishRecord() {
		if (recorder == null) {
			return;
		}
		// Measured before stopping; integer division truncates, so a 1999 ms hold gives 1 and a
		// 999 ms hold gives 0, which is rejected below.
		long seconds = (System.currentTimeMillis() - startTime) / 1000;
		boolean saved = stopRecorder();
		btnRecord.setText(R.string.widget_chat_input_press_to_record);
		// A failed stop and a sub-second hold take the same path: the file is deleted and the
		// too-short toast is shown.
		if (!saved || seconds < 1) {
			new File(recordPath).delete();
			Toast.makeText(getContext(), R.string.ex_audio_not_length_enough, Toast.LENGTH_SHORT).show();
			return;
		}
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onRecordComplete(recordId, recordPath, seconds);
		}
	}

	/** @return whether the recorder stopped with a file written */
	private boolean stopRecorder() {
		boolean saved = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
			// with a very quick tap; that counts as not saved.
			recorder.stop();
		} catch (RuntimeException e) {
			saved = false;
		}
		// Release runs whether or not stop succeeded, and nulling the field marks that no
		// recording is in progress.
		recorder.release();
		recorder = null;
		return saved;
	}

	/** Ends a recording in progress and drops it. */
	public void releaseRecord() {
		if (recorder != null) {
			stopRecorder();
			new File(recordPath).delete();
		}
	}

	public interface RecordListener {
		void onRecordComplete(String id, String path, long audioLength);
	}
}
