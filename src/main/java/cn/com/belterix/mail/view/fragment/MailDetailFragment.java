package cn.com.belterix.mail.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.mail.adapter.MailSendAttachAdapter;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.bean.ReceiverInfo;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.mail.view.MailSendActivity;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;

/**
 * One mail (arguments mailInfo and mailTypeFlag, the folder it is shown from): subject, sender,
 * receivers, time, text and attachments. An unread received mail is marked read, and when its
 * sender asks for a read receipt the reader is asked whether to send one. A draft can be edited;
 * other mails deleted (to the deleted folder, or for good from there).
 */
public class MailDetailFragment extends BaseFragment {

	private final MailApi api = new MailApiImpl();
	private MailInfo mailInfo;
	private String mailTypeFlag;
	private MailInfo detail;
	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mailInfo = (MailInfo) getArguments().getSerializable("mailInfo");
		mailTypeFlag = (String) getArguments().getSerializable("mailTypeFlag");
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.mail_detail_fragment, null);
		((TextView) root.findViewById(R.id.header_title)).setText(R.string.mail_detail);
		root.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		final boolean draft = "draftbox".equals(mailTypeFlag);
		TextView operate = (TextView) root.findViewById(R.id.header_operate);
		operate.setText(draft ? R.string.mail_edit : R.string.delete);
		operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (draft) {
					edit();
				} else {
					delete();
				}
			}
		});
		load();
		return root;
	}

	private boolean received() {
		return "inbox".equals(mailTypeFlag) || "groupbox".equals(mailTypeFlag);
	}

	private void load() {
		BaseTask<Void, MailInfo> task = new BaseTask<Void, MailInfo>() {
			@Override
			protected MailInfo doInBackground(Void... params) {
				try {
					MailInfo info = api.getMailDetail(mailInfo.getId());
					if (info != null && received() && mailInfo.getReaded() == 0) {
						api.markRead(mailInfo.getId(), true);
					}
					return info;
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<MailInfo>() {
			@Override
			public void onSucess(MailInfo result) {
				boolean unread = mailInfo.getReaded() == 0;
				mailInfo.setReaded(1);
				show(result);
				if (received() && unread && result.getReceipt() == 1) {
					askReceipt();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}

	private void show(MailInfo info) {
		detail = info;
		root.findViewById(R.id.header_operate).setVisibility(View.VISIBLE);
		String subject = TextUtils.isEmpty(info.getSubject()) ? getString(R.string.mail_no_subject) : info.getSubject();
		((TextView) root.findViewById(R.id.mail_detail_subject)).setText(subject);
		String sender = !TextUtils.isEmpty(info.getSenderName()) ? info.getSenderName() : info.getSender();
		((TextView) root.findViewById(R.id.mail_detail_sender)).setText(getString(R.string.mail_from, sender != null ? sender : ""));
		StringBuilder receivers = new StringBuilder();
		if (info.getReceiverList() != null) {
			for (ReceiverInfo receiver : info.getReceiverList()) {
				String name = !TextUtils.isEmpty(receiver.getName()) ? receiver.getName() : receiver.getReceiverName();
				receivers.append(receivers.length() > 0 ? ", " : "").append(name);
			}
		}
		((TextView) root.findViewById(R.id.mail_detail_receivers)).setText(getString(R.string.mail_to, receivers));
		((TextView) root.findViewById(R.id.mail_detail_time)).setText(info.getSendDate());
		((TextView) root.findViewById(R.id.mail_detail_content)).setText(
				info.getMessage() == null ? "" : Html.fromHtml(info.getMessage()));
		boolean files = info.getAttachmentList() != null && !info.getAttachmentList().isEmpty();
		RecyclerView rv = (RecyclerView) root.findViewById(R.id.mail_detail_attachments);
		rv.setVisibility(files ? View.VISIBLE : View.GONE);
		if (files) {
			rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
			rv.setAdapter(new MailSendAttachAdapter(getActivity(), info.getAttachmentList()));
		}
	}

	private void askReceipt() {
		FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), R.string.mail_receipt_title, R.string.mail_receipt_content);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendReceipt(true);
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendReceipt(false);
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialog.show();
	}

	private void sendReceipt(final boolean send) {
		new BaseTask<Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return api.sendMailReceipt(mailInfo.getId(), send);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		}.asynExecute();
	}

	private void edit() {
		Intent intent = new Intent(getActivity(), MailSendActivity.class);
		intent.putExtra("mailInfo", detail);
		intent.putExtra("isDistrict", ((MailMainActivity) getActivity()).isDistrict());
		startActivity(intent);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	private void delete() {
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					String reply = "garbagebox".equals(mailTypeFlag) ? api.deleteMail(mailInfo.getId())
							: api.removeMail2Garbage(mailInfo.getId());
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
					FoxToast.showToast(getActivity(), R.string.delete_success, 0);
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					FoxToast.showWarning(getActivity(), result.getMsg(), 0);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}
}
