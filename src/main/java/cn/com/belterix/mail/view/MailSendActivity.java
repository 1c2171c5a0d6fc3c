package cn.com.belterix.mail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.mail.adapter.MailSendAttachAdapter;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.MailAttachmentFile;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.mail.view.fragment.MailDistrictReceiverListFragment;
import cn.com.belterix.mail.view.fragment.MailReceiverListFragment;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes a mail: recipients (picked from the school's or, with extra isDistrict, the district's
 * contacts in frag_container), subject, text and files; sends it or saves it as a draft. Extra
 * mailInfo is a draft to go on with. The contact trees fetched for the pickers are kept here while
 * the screen is open.
 */
public class MailSendActivity extends BaseActivity {

	private static final int REQUEST_SELECT_FILE = 8;

	private boolean isDistrict;
	private String draftId;
	private List<ReceiverInfo> receivers = new ArrayList<ReceiverInfo>();
	private final List<MailAttachmentFile> attachments = new ArrayList<MailAttachmentFile>();
	private GroupAndTeacherTree schoolContactGroup;
	private final Map<String, LevelWithSchool> districtContactGroup = new HashMap<String, LevelWithSchool>();
	private String schoolId;

	private TextView tvReceivers;
	private EditText etSubject;
	private EditText etContent;
	private MailSendAttachAdapter attachAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_send);
		isDistrict = getIntent().getBooleanExtra("isDistrict", false);
		((TextView) findViewById(R.id.header_title)).setText(R.string.mail_write);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvSend = (TextView) findViewById(R.id.header_operate);
		tvSend.setText(R.string.mail_send);
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(false);
			}
		});
		findViewById(R.id.mail_send_save_draft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(true);
			}
		});
		tvReceivers = (TextView) findViewById(R.id.mail_send_receivers);
		tvReceivers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickReceivers();
			}
		});
		findViewById(R.id.mail_send_add_attach).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.startSelectFile(MailSendActivity.this, 0);
			}
		});
		etSubject = (EditText) findViewById(R.id.mail_send_subject);
		etContent = (EditText) findViewById(R.id.mail_send_content);
		RecyclerView rv = (RecyclerView) findViewById(R.id.mail_send_attachments);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		attachAdapter = new MailSendAttachAdapter(this, attachments);
		attachAdapter.setFileDeleteListener(new MailSendAttachAdapter.FileDeleteListener() {
			@Override
			public void onFileDeleted(MailAttachmentFile attachmentFile) {
				attachments.remove(attachmentFile);
				attachAdapter.notifyDataSetChanged();
			}
		});
		rv.setAdapter(attachAdapter);

		MailInfo draft = (MailInfo) getIntent().getSerializableExtra("mailInfo");
		if (draft != null) {
			draftId = draft.getId();
			etSubject.setText(draft.getSubject());
			etContent.setText(draft.getMessage());
			if (draft.getAttachmentList() != null) {
				attachments.addAll(draft.getAttachmentList());
			}
			if (draft.getReceiverList() != null) {
				setSelected(draft.getReceiverList());
			}
		}
	}

	private void pickReceivers() {
		Fragment fragment = isDistrict ? new MailDistrictReceiverListFragment() : new MailReceiverListFragment();
		Bundle args = new Bundle();
		args.putString("receiverListJson", new Gson().toJson(receivers));
		if (isDistrict && schoolId != null) {
			args.putString("schoolId", schoolId);
		}
		fragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.frag_container, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/** The recipients picked. */
	public void setSelected(List<ReceiverInfo> list) {
		receivers = new ArrayList<ReceiverInfo>(list);
		StringBuilder names = new StringBuilder();
		for (ReceiverInfo receiver : receivers) {
			String name = !TextUtils.isEmpty(receiver.getReceiverName()) ? receiver.getReceiverName() : receiver.getName();
			names.append(names.length() > 0 ? ", " : "").append(name);
		}
		tvReceivers.setText(names);
	}

	public GroupAndTeacherTree getSchoolContactGroup() {
		return schoolContactGroup;
	}

	public void setSchoolContactGroup(GroupAndTeacherTree schoolContactGroup) {
		this.schoolContactGroup = schoolContactGroup;
	}

	/** The district trees fetched so far, by school id. */
	public Map<String, LevelWithSchool> getDistrictContactGroup() {
		return districtContactGroup;
	}

	/** The user's own school, found by the district picker. */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/** A copy of a tree, so the picker's ticks do not reach the kept one; null stays null. */
	@SuppressWarnings("unchecked")
	public <T> T deepClone(T object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_OK && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("list_data");
			if (paths != null) {
				for (String path : paths) {
					attachments.add(new MailAttachmentFile(path));
				}
				attachAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends the mail, or saves it as a draft (status "draft"). Files kept from the draft go as
	 * their ids (attachment), new files are uploaded.
	 */
	private void send(final boolean draft) {
		if (!draft && receivers.isEmpty()) {
			FoxToast.showWarning(this, R.string.mail_no_receiver, 0);
			return;
		}
		final String receiver = new Gson().toJson(receivers);
		final String subject = etSubject.getText().toString();
		final String message = etContent.getText().toString();
		final StringBuilder attachment = new StringBuilder();
		final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		final LinkedList<String> fileNames = new LinkedList<String>();
		for (MailAttachmentFile file : attachments) {
			if (file.getId() != null) {
				attachment.append(attachment.length() > 0 ? "," : "").append(file.getId());
			} else {
				files.put(file.getAbsoluteFilePath(), new File(file.getAbsoluteFilePath()));
				fileNames.add(file.getFileName());
			}
		}
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					String reply = new MailApiImpl().sendMail(receiver, null, subject, message, draftId,
							draft ? "draft" : "send", attachment.toString(), files.isEmpty() ? null : files, fileNames, null);
					return new Gson().fromJson(reply, MsgResult.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSucess(MsgResult result) {
				if (result.isSuccess()) {
					FoxToast.showToast(MailSendActivity.this, draft ? R.string.mail_draft_saved : R.string.mail_send_success, 0);
					finish();
				} else {
					FoxToast.showWarning(MailSendActivity.this, result.getMsg(), 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(MailSendActivity.this, exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}

	/** Back goes to the recipient picker first, when it is open. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frag_container);
		if (f instanceof BaseFragment && ((BaseFragment) f).onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && f != null) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
