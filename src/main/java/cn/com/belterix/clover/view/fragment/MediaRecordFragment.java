/*
 * Runs a voice-recording panel whose single talk button cycles through listeners: StartStatus
 * starts or resumes recording and swaps in PauseStatus, PauseStatus pauses and shows the end
 * button wired to StopStatus, and StopStatus stops, reports the clip and closes. One recorder, a
 * fresh id and an .amr path are created for each view. Each exit path calls close to pop the
 * fragment off the back stack. Failures show as a warning toast.
 */
package cn.com.belterix.clover.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

public class MediaRecordFragment extends BaseFragment{
	
	/**
	 * Built in initRecorder with the effect image view and the target path; start, pause, stop and
	 * cancel all go through this one instance.
	 */
	private FleafMediaRecorder mRecorder;
	/**
	 * Fixed for the life of the view and passed unchanged, with path, to onRecordSuccess.
	 */
	private String id;
	private String path;
	@Bind(R.id.recorder_bmp)
	ImageView ivRecordEffect;
	@Bind(R.id.view_note_publish_press_to_talk)
	TextView rivPressToTalk;
	@Bind(R.id.recorder_box)
	View recordBox;
	@Bind(R.id.remove_recording)
	View removeRecording;
	@Bind(R.id.confim_to_end_recording)
	View endRecording;
	@Bind(R.id.recordPanel)
	View panel;
	/**
	 * Used only when the host activity does not itself implement MediaRecordListener.
	 */
	private MediaRecordListener mRecordListener;
	
	public void setRecorderListener(MediaRecordListener listener){
		this.mRecordListener = listener;
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.view_record_layout, null);
		// The button starts in the start state, and each click replaces its listener, so one
		// button alternates between recording and pausing.
		rivPressToTalk.setOnClickListener(new StartStatus());
		// A tap on the panel closes it before recording begins; StartStatus clears this listener
		// once recording starts.
		panel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});	
		
		initRecorder();
		return parent;
	}

	private void initRecorder() {
		id = StringUtils.getUUID();
		// The path is the build directory, then the UUID, then the ".amr" suffix.
		path = StringUtils.concat(Constants.buildFilePath(), id, ".amr");
		mRecorder = new FleafMediaRecorder(ivRecordEffect, path);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the back key is consumed; any other key returns false so default handling goes on.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			try {
				mRecorder.cancel(); 
			} catch (Exception e) {
				FoxToast.showWarning(getActivity(), e.getMessage(), 0);
			}
			flag = true;
		} 	
		return flag;
	}
	
	/**
	 * If cancel throws, its message is shown in place of msg.
	 */
	private void onFailed(String msg) {
		close();
		try {
			mRecorder.cancel(); 
			FoxToast.showWarning(getActivity(), msg, 0);
		} catch (Exception e) {
			FoxToast.showWarning(getActivity(), e.getMessage(), 0);
		}
	}
	
	private void close() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	public interface MediaRecordListener {
		public void onRecordSuccess(String id, String path, long mediaLength);
	}
	
	private class StartStatus implements OnClickListener {
		@Override
		public void onClick(View v) {	
			Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
			rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null, voiceImage, null, null);
			rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
			rivPressToTalk.setOnClickListener(new PauseStatus());
			
			recordBox.setVisibility(View.VISIBLE);
			removeRecording.setVisibility(View.VISIBLE);
			// Cancel is offered only while recording, and the end button is hidden, so stopping
			// needs a pause first.
			removeRecording.setOnClickListener(new CancelClickListener());
			endRecording.setVisibility(View.GONE);
			endRecording.setOnClickListener(null);
			panel.setOnClickListener(null);
	        
			try {
				mRecorder.start(); // 开始录制
			} catch (Exception e) {
				// onFailed closes the panel and cancels the recorder.
				onFailed(e.getMessage());
			}
		}
	}
	private class PauseStatus implements OnClickListener {
		@Override
		public void onClick(View v) {
			Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
			rivPressToTalk.setCompoundDrawablesWithIntrinsicBounds(null, voiceImage, null, null);
			rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
			rivPressToTalk.setOnClickListener(new StartStatus());
			
			removeRecording.setVisibility(View.GONE);
			removeRecording.setOnClickListener(null);
			endRecording.setVisibility(View.VISIBLE);
			endRecording.setOnClickListener(new StopStatus());
			recordBox.setVisibility(View.GONE);
			
			mRecorder.pause();
		}
	}
	private class StopStatus implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Both listeners are cleared first so further taps while stopping do nothing.
			rivPressToTalk.setOnClickListener(null);
			endRecording.setOnClickListener(null);
			
			try {
				mRecorder.stop();
				long mediaLength = mRecorder.getRecordDuration();
				
				// The activity takes precedence; only one receiver is notified, and none if
				// neither exists.
				if(getActivity() instanceof MediaRecordListener) {
					((MediaRecordListener)getActivity()).onRecordSuccess(id, path, mediaLength);
				} else if(mRecordListener != null) {
					mRecordListener.onRecordSuccess(id, path, mediaLength);
				}
				
			} catch (Exception e) {
				FoxToast.showWarning(getActivity(), e.getMessage(), 0);
			} 
			// Runs whether or not stop succeeded, so the panel always closes after the end button.
			close();
		}
	}
	private class CancelClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The panel closes before cancel, so it is gone even if cancel throws.
			close();
			try {
				mRecorder.cancel();
			} catch (Exception e) {
				FoxToast.showWarning(getActivity(), e.getMessage(), 0);
			}
		}
	}
	
}
