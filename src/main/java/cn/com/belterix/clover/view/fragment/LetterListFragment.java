/*
 * Lists the letters as a paged ListFragment page. Each load fetches one page through
 * LettersApiImpl, parses it into a LetterList with Gson and converts every entry to an XmppMsg.
 * The rows go to TaskListenerAdapter, which fills the datas list that LetterAdapter draws. The
 * flag from setNeedUpdateStatus must be set before onCreate, since onCreate is the only place it
 * is read.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.utils.DateUtils;

import java.util.ArrayList;

/**
 * The letters (private messages from the school), newest first, page by page. Opened with
 * setNeedUpdateStatus(true) it also clears the letters' unread count, as the messages tab does when
 * it opens the letters itself.
 */
public class LetterListFragment extends ListFragment<ArrayList<XmppMsg>, XmppMsg> {

	private boolean needUpdateStatus;
	private LetterAdapter adapter;

	public void setNeedUpdateStatus(boolean needUpdateStatus) {
		this.needUpdateStatus = needUpdateStatus;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (needUpdateStatus) {
			// When the flag is set, the controller calls resert with SysType.LETTER and then
			// refresh, once for each creation of the fragment.
			XmppMsgController controller = XmppMsgController.Factory.create(0);
			controller.resert(SysType.LETTER);
			controller.refresh();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.letter_list;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (adapter == null) {
			adapter = new LetterAdapter();
			adapter.setList(datas);
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		((TextView) container.findViewById(R.id.header_title)).setText(R.string.conversation_letter);
		container.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops the activity's support back stack; nothing here finishes the activity.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		load(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore() {
		page++;
		load(LOAD_MORE);
	}

	private void load(int type) {
		// The page number is copied when the load starts, so the background thread asks for that
		// page even if page changes before the task runs.
		final int p = page;
		BaseTask<Void, ArrayList<XmppMsg>> task = new BaseTask<Void, ArrayList<XmppMsg>>() {
			@Override
			protected ArrayList<XmppMsg> doInBackground(Void... params) {
				ArrayList<XmppMsg> letters = new ArrayList<XmppMsg>();
				try {
					String json = new LettersApiImpl().loadLetters(p, pageLimit, -1);
					LetterList list = new Gson().fromJson(json, LetterList.class);
					// A reply with no list, or an empty one, gives no rows rather than an error.
					if (list != null && list.getList() != null) {
						for (LetterList.Letter letter : list.getList()) {
							letters.add(letter.convert());
						}
					}
				} catch (Exception e) {
					// On failure the error goes out through publishProgress. Any letters converted
					// before the failure are still returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return letters;
			}
		};
		task.setTaskListener(new TaskListenerAdapter(type));
		task.asynExecute();
	}

	/** A letter: sender, time, text; a letter the server marks new (isread 1) has a dot. */
	private class LetterAdapter extends ArrayListAdapter<XmppMsg> {

		LetterAdapter() {
			super(getActivity());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no view is recycled. Every field below is set on
				// each call, so a reused view keeps no text from an earlier letter.
				convertView = View.inflate(mContext, R.layout.item_letter, null);
			}
			XmppMsg letter = mList.get(position);
			((TextView) convertView.findViewById(R.id.letter_sender)).setText(letter.getName());
			((TextView) convertView.findViewById(R.id.letter_time)).setText(
					letter.getTranstime() == null ? "" : DateUtils.getDateToStr(letter.getTranstime().getTime()));
			((TextView) convertView.findViewById(R.id.letter_content)).setText(letter.getMessage());
			convertView.findViewById(R.id.letter_new).setVisibility(letter.getIsread() == 1 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
