/*
 * Shows one mail folder as a paged list and applies single-row or bulk operations to it. onCreate
 * reads the folder flag. onCreateView wires the header, the edit bar's four buttons and the row
 * star listener, then shows any cached page. onRefresh and onLoadMore set page and run load, which
 * picks the folder's API call in getServerDataInBackground and hands the result to the base
 * class's TaskListenerAdapter. datas, page and the adapter are shared by all of these. operate
 * joins the mails' ids, calls the matching API, parses the reply with Gson, then patches the shown
 * rows in place instead of reloading. Subclasses may override the two cache hooks.
 */
package cn.com.belterix.mail.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.adapter.MailListAdapter;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailMainActivity;

import com.google.gson.Gson;
import com.ioc.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mails of one folder (argument mailTypeFlag: inbox, groupbox, sendbox, draftbox or
 * garbagebox; argument title), page by page. A star on a row stars or unstars it; "edit" ticks
 * rows to mark them read or unread, star them or delete them (to the deleted folder, or for good
 * from there). A tap opens the mail.
 */
public class MailListFragment extends ListFragment<ArrayList<MailInfo>, MailInfo> {

	/**
	 * Cast from the host activity, so this fragment must be hosted by MailMainActivity.
	 */
	protected MailMainActivity baseActivity;
	protected TextView titleTv;
	protected MailListAdapter mAdapter;
	protected MailApi api = new MailApiImpl();
	protected String mailTypeFlag;
	private TextView editTv;
	private View editBar;
	private boolean shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = (MailMainActivity) getActivity();
		// The arguments must be set before creation; a missing flag leaves null, which
		// getServerDataInBackground reads as the inbox.
		mailTypeFlag = getArguments().getString("mailTypeFlag");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.mail_list_fragment;
	}

	@Override
	protected MailListAdapter getAdapter() {
		if (mAdapter == null) {
			// Built once and bound to datas, so changes to that list show after
			// notifyDataSetChanged.
			mAdapter = new MailListAdapter(baseActivity, mailTypeFlag);
			mAdapter.setList(datas);
		}
		return mAdapter;
	}

	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View contentView) {
		// Cleared for each new view so that the first onResume after it does not read the folder a
		// second time.
		shown = false;
		titleTv = (TextView) contentView.findViewById(R.id.header_title);
		// title is a string resource id, not text.
		titleTv.setText(getArguments().getInt("title"));
		contentView.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseActivity.getSupportFragmentManager().popBackStack();
			}
		});
		editBar = contentView.findViewById(R.id.mail_edit_bar);
		editTv = (TextView) contentView.findViewById(R.id.header_operate);
		editTv.setText(R.string.mail_edit);
		editTv.setVisibility(View.VISIBLE);
		editTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEdit(!getAdapter().isEdit());
			}
		});
		contentView.findViewById(R.id.mail_mark_read).setOnClickListener(new OperateClick(OPERATE_READ));
		contentView.findViewById(R.id.mail_mark_unread).setOnClickListener(new OperateClick(OPERATE_UNREAD));
		contentView.findViewById(R.id.mail_mark_star).setOnClickListener(new OperateClick(OPERATE_STAR));
		contentView.findViewById(R.id.mail_delete).setOnClickListener(new OperateClick(OPERATE_DELETE));
		getAdapter().setItemMarkStarListener(new MailListAdapter.ItemMarkStarListener() {
			@Override
			public void markStar(boolean isMarkStar, MailInfo item) {
				// isMarkStar gives the current state, so a starred row is unstarred and an
				// unstarred row is starred.
				operate(isMarkStar ? OPERATE_UNSTAR : OPERATE_STAR, Collections.singletonList(item));
			}
		});
		showCachedMailList();
	}

	/**
	 * Ticks are cleared whichever way edit changes, so a new edit session starts with nothing
	 * picked.
	 */
	private void setEdit(boolean edit) {
		for (MailInfo mail : datas) {
			mail.setChecked(false);
		}
		getAdapter().setEdit(edit);
		getAdapter().notifyDataSetChanged();
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
		editTv.setText(edit ? R.string.cancel : R.string.mail_edit);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position counts header rows; with one header, position 1 is datas index 0, and taps on a
		// header or footer fall outside the range and are ignored.
		int index = position - l.getHeaderViewsCount();
		if (index < 0 || index >= datas.size()) {
			return;
		}
		MailInfo mail = datas.get(index);
		if (getAdapter().isEdit()) {
			mail.setChecked(!mail.isChecked());
			getAdapter().notifyDataSetChanged();
		} else {
			toMailDetail(mail);
		}
	}

	/** Back from writing (a draft sent or saved again), the folder is read again; a new view reads it itself. */
	@Override
	public void onResume() {
		super.onResume();
		if (shown) {
			onRefresh();
		}
		shown = true;
	}

	@Override
	public void onRefresh() {
		page = 1;
		load(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// page moves forward before the request, so the API is asked for the next page.
		page++;
		load(LOAD_MORE);
	}

	private void load(int type) {
		BaseTask<Void, ArrayList<MailInfo>> task = new BaseTask<Void, ArrayList<MailInfo>>() {
			@Override
			protected ArrayList<MailInfo> doInBackground(Void... params) {
				try {
					return getServerDataInBackground();
				} catch (HttpException e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		};
		task.setTaskListener(new TaskListenerAdapter(type));
		task.asynExecute();
	}

	@Override
	protected void afterExec(int code, Object result) {
		// Only a successful first page is cached; for example, loading page 3 leaves the cache as
		// it was.
		if (code == EXEC_SUCCESS && page == 1) {
			cacheMailList(datas);
		}
	}

	protected ArrayList<MailInfo> getServerDataInBackground() throws HttpException {
		// Each literal is compared against the flag, so a null or unknown flag falls through to
		// the inbox.
		if ("groupbox".equals(mailTypeFlag)) {
			return api.getMailGroupboxList(page);
		} else if ("sendbox".equals(mailTypeFlag)) {
			return api.getMailSendboxList(page);
		} else if ("draftbox".equals(mailTypeFlag)) {
			return api.getMailDraftboxList(page);
		} else if ("garbagebox".equals(mailTypeFlag)) {
			return api.getMailGarbageboxList(page);
		}
		return api.getMailInboxList(page);
	}

	/** Shows the stored first page before the server answers; only folders that cache do so. */
	protected void showCachedMailList() {
	}

	/** Keeps the first page to show next time; only folders that cache do so. */
	protected void cacheMailList(List<MailInfo> list) {
	}

	protected void toMailDetail(MailInfo info) {
		MailDetailFragment f = new MailDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mailInfo", info);
		bundle.putSerializable("mailTypeFlag", mailTypeFlag);
		f.setArguments(bundle);
		UIhelper.addFragmentToStack(baseActivity, f);
	}

	/** isStar: the mails were starred before, so they are unstarred now. */
	protected void onMailMarkStarSuccess(boolean isStar, List<MailInfo> selectedMailList) {
		for (MailInfo mail : selectedMailList) {
			// isStar true sets 0 (unstarred); false sets 1 (starred).
			mail.setStar(isStar ? 0 : 1);
		}
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Codes passed to operate; READ and UNREAD share one API call, as do STAR and UNSTAR, each
	 * pair differing only by a flag.
	 */
	private static final int OPERATE_READ = 1;
	private static final int OPERATE_UNREAD = 2;
	private static final int OPERATE_STAR = 3;
	private static final int OPERATE_UNSTAR = 4;
	private static final int OPERATE_DELETE = 5;

	private class OperateClick implements View.OnClickListener {
		private final int operate;

		OperateClick(int operate) {
			this.operate = operate;
		}

		@Override
		public void onClick(View v) {
			List<MailInfo> selected = new ArrayList<MailInfo>();
			for (MailInfo mail : datas) {
				if (mail.isChecked()) {
					selected.add(mail);
				}
			}
			// With nothing ticked, nothing is sent and edit mode stays on.
			if (!selected.isEmpty()) {
				operate(operate, selected);
				// Edit mode ends as soon as the request starts; selected still holds the same
				// MailInfo objects, so the later reply updates those rows.
				setEdit(false);
			}
		}
	}

	private void operate(final int operate, final List<MailInfo> mails) {
		StringBuilder builder = new StringBuilder();
		for (MailInfo mail : mails) {
			// Comma-joined without a leading comma; for example, ids 7 and 9 give "7,9".
			builder.append(builder.length() > 0 ? "," : "").append(mail.getId());
		}
		final String ids = builder.toString();
		BaseTask<Void, MsgResult> task = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				try {
					String reply;
					switch (operate) {
					case OPERATE_READ:
					case OPERATE_UNREAD:
						reply = api.markRead(ids, operate == OPERATE_READ);
						break;
					case OPERATE_STAR:
					case OPERATE_UNSTAR:
						// The flag is true for unstar, the same sense as isStar in
						// onMailMarkStarSuccess.
						reply = api.markMailStar(ids, operate == OPERATE_UNSTAR);
						break;
					default:
						// Only OPERATE_DELETE reaches here: in the deleted folder it deletes for
						// good, and elsewhere it moves the mails to that folder.
						reply = "garbagebox".equals(mailTypeFlag) ? api.deleteMail(ids) : api.removeMail2Garbage(ids);
						break;
					}
					// The reply is MsgResult JSON; a parse error lands in the catch below, the
					// same as a network error.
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
				// A refused request only shows the server's message, and the rows stay as they
				// were.
				if (!result.isSuccess()) {
					FoxToast.showWarning(baseActivity, result.getMsg(), 0);
				} else if (operate == OPERATE_STAR || operate == OPERATE_UNSTAR) {
					onMailMarkStarSuccess(operate == OPERATE_UNSTAR, mails);
				} else if (operate == OPERATE_DELETE) {
					// Deleted rows leave the list locally, and the empty state is shown if none
					// remain.
					datas.removeAll(mails);
					getAdapter().notifyDataSetChanged();
					updateEmptyStatus(datas.isEmpty());
				} else {
					for (MailInfo mail : mails) {
						// readed is set to 1 for read and 0 for unread.
						mail.setReaded(operate == OPERATE_READ ? 1 : 0);
					}
					getAdapter().notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(baseActivity, exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}
}
