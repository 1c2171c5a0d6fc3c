/*
 * Controller, not a View, for a chat input bar already in the activity's layout. onCreate must run
 * before any other method, because it looks up the child views and wires their listeners. User
 * actions reach the page through two listeners. OnActionListener takes text changes, sending,
 * voice recording and most attachments; InputAcitonListener takes the "@" mention, cancel-slide
 * changes and video and document uploads. voiceMode and recordCancel are the only state: which of
 * text box and talk button is showing, and whether the current press would cancel.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.model.AttachModel;

/**
 * Input bar of a chat page (layout widget_msg_edit, included in the page with the id
 * widget_chat_layout): a text box with send, a switch to press-and-hold voice recording, and a
 * "+" panel of attachments. Typing "@" asks the page to pick a member; sliding a finger up while
 * recording arms cancelling.
 */
public class MsgEditView {

	/** How far (in dp) the finger slides up from the talk button to cancel a recording. */
	private static final int CANCEL_SLIDE_DP = 50;

	private Activity activity;
	private EditText etContent;
	private TextView tvVoiceSwitch, tvPressToTalk, tvAttach, tvSend;
	private GridView gvAttachments;
	private OnActionListener actionListener;
	private InputAcitonListener inputListener;
	/**
	 * True while the talk button replaces the text box; only showVoice and hideVoiceShowInput
	 * change it.
	 */
	private boolean voiceMode;
	/**
	 * Whether the finger, during the current press, is beyond the cancel distance; every touch
	 * down resets it.
	 */
	private boolean recordCancel;

	public MsgEditView(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		View root = activity.findViewById(R.id.widget_chat_layout);
		etContent = (EditText) root.findViewById(R.id.widget_chat_input_content);
		tvVoiceSwitch = (TextView) root.findViewById(R.id.widget_chat_input_voice_switch);
		tvPressToTalk = (TextView) root.findViewById(R.id.widget_chat_input_press_to_talk);
		tvAttach = (TextView) root.findViewById(R.id.widget_chat_input_attach);
		tvSend = (TextView) root.findViewById(R.id.widget_chat_input_send);
		gvAttachments = (GridView) root.findViewById(R.id.widget_chat_input_attachments);
		tvPressToTalk.setText(R.string.widget_chat_input_press_to_record);

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send and "+" swap places: send shows only when there is text, "+" only when the
				// box is empty.
				boolean empty = TextUtils.isEmpty(s);
				tvSend.setVisibility(empty ? View.GONE : View.VISIBLE);
				tvAttach.setVisibility(empty ? View.VISIBLE : View.GONE);
				if (actionListener != null) {
					actionListener.onMessageChanged(s, start, before, count);
				}
				// count == 1 means exactly one character was inserted at start. So deleting, or
				// pasting several characters that include "@", does not open the member picker.
				// The position of the "@" is passed along.
				if (count == 1 && s.charAt(start) == '@' && inputListener != null) {
					inputListener.onInputListener(InputAction.ACTION_AT, start);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box closes the attachment panel; returning false lets the
				// EditText still take focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					gvAttachments.setVisibility(View.GONE);
					if (actionListener != null) {
						actionListener.onMessageInputBoxSelected();
					}
				}
				return false;
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String words = etContent.getText().toString();
				// The box is cleared before the callback, so the page gets the text while the box
				// is already empty; 0 is always passed as the kind.
				etContent.setText("");
				if (actionListener != null) {
					actionListener.onSendMessageClick(words, 0);
				}
			}
		});
		tvVoiceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceMode) {
					hideVoiceShowInput();
				} else {
					showVoice();
				}
			}
		});
		tvAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decision is made before hiding the keyboard; the panel toggles, and the
				// keyboard is hidden either way.
				boolean show = gvAttachments.getVisibility() != View.VISIBLE;
				hideSoftInput();
				gvAttachments.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
		tvPressToTalk.setOnTouchListener(talkTouchListener);
		initAttachments();
	}

	private void initAttachments() {
		// The entries come from AttachModel for ViewType.CHAT. Each bean's id serves both as the
		// adapter item id and as the resource id that onAttachmentClick matches.
		final List<AttachModel.AttachMentBean> attachs = new AttachModel().load(ViewType.CHAT);
		gvAttachments.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return attachs.size();
			}

			@Override
			public Object getItem(int position) {
				return attachs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return attachs.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused through convertView, and each row's icon and name are bound
				// again every time.
				if (convertView == null) {
					convertView = View.inflate(activity, R.layout.widget_msg_edit_attach_item, null);
				}
				AttachModel.AttachMentBean bean = attachs.get(position);
				((ImageView) convertView.findViewById(R.id.widget_attach_icon)).setImageResource(bean.getResId());
				((TextView) convertView.findViewById(R.id.widget_attach_name)).setText(bean.getName());
				return convertView;
			}
		});
		gvAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gvAttachments.setVisibility(View.GONE);
				onAttachmentClick(attachs.get(position).getId());
			}
		});
	}

	private void onAttachmentClick(int id) {
		// Only these six ids do anything, and any other id is ignored. Picture, camera, shooting
		// and comments go to actionListener; video and document uploads go to inputListener.
		if (id == R.id.widget_input_attachments_picture) {
			actionListener.onPictureAttachmentClick();
		} else if (id == R.id.widget_input_attachments_camera) {
			actionListener.onCameraAttachmentClick();
		} else if (id == R.id.widget_input_attachments_record) {
			actionListener.onCameraShootingAttachmentClick();
		} else if (id == R.id.widget_input_attachments_video) {
			inputListener.onInputListener(InputAction.ACTION_UPLOAD_VIDEO);
		} else if (id == R.id.widget_input_attachments_document) {
			inputListener.onInputListener(InputAction.ACTION_UPLOAD_DOC);
		} else if (id == R.id.widget_input_attachments_comment) {
			actionListener.onCommentsClick();
		}
	}

	/**
	 * Returning true makes the talk button receive the whole gesture, so move, up and cancel
	 * arrive here.
	 */
	private final View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordCancel = false;
				tvPressToTalk.setText(R.string.widget_chat_input_press_end_record);
				actionListener.onVoiceRecordingStart();
				break;
			case MotionEvent.ACTION_MOVE:
				// getY is relative to the button, so a negative value means above its top. With
				// density 2.0 the finger must pass 100 px above to arm cancelling. Only changes
				// are reported, once per crossing.
				boolean cancel = event.getY() < -CANCEL_SLIDE_DP * v.getResources().getDisplayMetrics().density;
				if (cancel != recordCancel) {
					recordCancel = cancel;
					if (inputListener != null) {
						inputListener.onInputListener(InputAction.ACTION_RECORD_MOVE, cancel);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tvPressToTalk.setText(R.string.widget_chat_input_press_to_record);
				// A gesture aborted with ACTION_CANCEL always cancels the recording, whatever
				// recordCancel holds.
				if (recordCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
					actionListener.onVoiceRecordingCancle();
				} else {
					actionListener.onVoiceRecordingComplete();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	private void showVoice() {
		voiceMode = true;
		// Entering voice mode closes the keyboard and panel and shows "+" instead of send,
		// whatever the box holds; the typed text is kept for when the box returns.
		hideSoftInput();
		gvAttachments.setVisibility(View.GONE);
		etContent.setVisibility(View.GONE);
		tvSend.setVisibility(View.GONE);
		tvAttach.setVisibility(View.VISIBLE);
		tvPressToTalk.setVisibility(View.VISIBLE);
		tvVoiceSwitch.setText(R.string.widget_keyboard);
	}

	/** Leaves voice mode and opens the keyboard on the text box. */
	public void hideVoiceShowInput() {
		voiceMode = false;
		tvPressToTalk.setVisibility(View.GONE);
		etContent.setVisibility(View.VISIBLE);
		// Send and "+" are recomputed from the kept text, using the same rule as the text watcher.
		tvSend.setVisibility(TextUtils.isEmpty(etContent.getText()) ? View.GONE : View.VISIBLE);
		tvAttach.setVisibility(TextUtils.isEmpty(etContent.getText()) ? View.VISIBLE : View.GONE);
		tvVoiceSwitch.setText(R.string.widget_voice);
		// The box takes focus first, because showSoftInput opens the keyboard only for the focused
		// view.
		etContent.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etContent, 0);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * The kind of the message just sent (2 voice, others from the "+" panel); the bar stays in
	 * voice mode after a voice message and closes the panel otherwise.
	 */
	public void setMessageClassify(int messageClassify) {
		gvAttachments.setVisibility(View.GONE);
		// The panel closes for every kind; only a voice message switches the bar into voice mode,
		// and only when it is not already there.
		if (messageClassify == 2 && !voiceMode) {
			showVoice();
		}
	}

	public EditText getEtContent() {
		return etContent;
	}

	public void setOnActionListener(OnActionListener l) {
		actionListener = l;
	}

	public void setOnInputListener(InputAcitonListener l) {
		inputListener = l;
	}

	public interface OnActionListener {
		void onMessageChanged(CharSequence s, int start, int before, int count);

		void onMessageInputBoxSelected();

		void onVoiceRecordingStart();

		void onVoiceRecordingCancle();

		void onVoiceRecordingComplete();

		void onPictureAttachmentClick();

		void onCameraAttachmentClick();

		void onCommentsClick();

		void onVideoAttachmentClick();

		void onCameraShootingAttachmentClick();

		void onLocationAttachmentClick();

		void onBusinessCardAttachmentClick();

		void onFacetimeAttachmentClick();

		void onSendMessageClick(String words, int messageClassify);
	}
}
