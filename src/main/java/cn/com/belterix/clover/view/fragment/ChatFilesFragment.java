/*
 * Loads the conversation's stored messages on a BaseTask, keeps only the file-like kinds, sorts
 * them by transfer time and fills an adapter backed by the files list. The list is replaced only
 * in onSucess, and the gallery is built from that same list, so a tapped row index maps straight
 * to a gallery page.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.widget.FoxToast;

import com.ioc.view.BaseFragment;
import com.tools.FileUtils;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pictures, files, folders and videos sent in a chat, newest first, from the stored messages:
 * a group's (argument "groupId") or a friend's (argument "friendId", the uid). A tap shows them in
 * the file gallery, which downloads and opens them.
 */
public class ChatFilesFragment extends BaseFragment {

	/**
	 * Filled only when a load succeeds; adapter positions and gallery indexes both index into it.
	 */
	private final List<XmppMsg> files = new ArrayList<XmppMsg>();
	private FilesAdapter adapter;
	/**
	 * Shown only after a load finds no files.
	 */
	private TextView emptyView;

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_files_fragment, null);
		((TextView) view.findViewById(R.id.header_title)).setText(R.string.chat_files);
		view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		ListView lv = (ListView) view.findViewById(R.id.chat_files_list);
		adapter = new FilesAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showInGallery(position);
			}
		});
		load();
		return view;
	}

	/** Back closes the page (its hosts hand keys to the page on top). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops this fragment and returns true to consume the key; other keys return false and
		// stay with the host.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	private void load() {
		Bundle args = getArguments();
		// When groupId is present the group's messages are read and friendId is ignored; otherwise
		// friendId becomes an account through ServiceBuilder and the query gets a null groupId.
		final String groupId = args.getString("groupId");
		final String friendId = args.getString("friendId");
		BaseTask<Void, List<XmppMsg>> task = new BaseTask<Void, List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {
				List<XmppMsg> result = new ArrayList<XmppMsg>();
				try {
					String friendAccount = groupId == null ? new ServiceBuilder().buildFriendAccount(friendId) : null;
					for (XmppMsg msg : XmppDbTool.getInstance(AppContext.getInstance()).selectConversion(friendAccount, groupId)) {
						// Kept are message types 1, 3, 4 and 99 that are not system messages (sys
						// 0) and whose sysType is not in Constants.filters; the adapter shows type
						// 3 with a file icon, type 4 as a folder and the rest with a thumbnail.
						int type = msg.getMessageType();
						// messages that only report files saved to the group carry a sysType
						if ((type == 1 || type == 3 || type == 4 || type == 99) && msg.getSys() == 0
								&& !Constants.filters.contains(msg.getSysType())) {
							result.add(msg);
						}
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				// Comparing b before a sorts newest first; a message without transtime counts as
				// time 0 and sinks to the end.
				Collections.sort(result, new Comparator<XmppMsg>() {
					@Override
					public int compare(XmppMsg a, XmppMsg b) {
						return Long.compare(time(b), time(a));
					}
				});
				return result;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<XmppMsg>>() {
			@Override
			public void onSucess(List<XmppMsg> result) {
				// The list is cleared and refilled rather than replaced, because the adapter reads
				// this same object.
				files.clear();
				files.addAll(result);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), 0);
			}
		});
		task.asynExecute();
	}

	/**
	 * A missing transfer time counts as 0.
	 */
	private static long time(XmppMsg msg) {
		return msg.getTranstime() == null ? 0 : msg.getTranstime().getTime();
	}

	private void showInGallery(int index) {
		// Every kept file becomes a GalleryParam in list order, so index selects the tapped one;
		// subtitles count from 1, giving "3/10" for index 2 of 10 files.
		GalleryParam[] params = new GalleryParam[files.size()];
		for (int i = 0; i < params.length; i++) {
			XmppMsg msg = files.get(i);
			GalleryParam param = new GalleryParam();
			param.setId(msg.getUuid());
			// Directories get gallery type 4, the same as folder messages; others keep their
			// message type.
			param.setType(msg.isDirectory() ? 4 : msg.getMessageType());
			param.setName(msg.getName());
			param.setSize(msg.getLength());
			param.setWidth(msg.getW());
			param.setHeight(msg.getH());
			param.setThumbUrl(msg.getThumb());
			param.setUrl(msg.getSource());
			param.setFilePath(msg.getLocalPath());
			param.setSubTitle((i + 1) + "/" + params.length);
			params[i] = param;
		}
		UIhelper.showPicInGallery(getActivity(), GalleryType.fileType.getType(), index, params);
	}

	private class FilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_chat_file, null);
			}
			XmppMsg msg = files.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
			// Folders get a fixed icon, type 3 an icon by file extension, and the rest a
			// thumbnail: the local thumbnail file when it exists, otherwise the thumb URL.
			if (msg.isDirectory() || msg.getMessageType() == 4) {
				icon.setImageResource(R.drawable.icon_file_folder);
			} else if (msg.getMessageType() == 3) {
				icon.setImageBitmap(UIhelper.getFileBm(getActivity(), FileUtils.getExt(msg.getName())));
			} else if (!TextUtils.isEmpty(msg.getThumbPath()) && FileUtils.isFileExist(msg.getThumbPath())) {
				AppContext.getInstance().getBitmapManager().displayImage("file://" + msg.getThumbPath(), icon);
			} else {
				AppContext.getInstance().getBitmapManager().displayImage(msg.getThumb(), icon);
			}
			// An unnamed message is labelled as a picture for type 1 and as a video for any other
			// type.
			String name = msg.getName() != null ? msg.getName()
					: getString(msg.getMessageType() == 1 ? R.string.picture : R.string.video);
			((TextView) convertView.findViewById(R.id.chat_file_name)).setText(name);
			// The info line is the transfer date, then two spaces and the formatted size when the
			// length is positive; either part may be empty.
			String info = (msg.getTranstime() != null ? DateUtils.getDateToStr(msg.getTranstime().getTime()) : "")
					+ (msg.getLength() > 0 ? "  " + FileUtils.formatFileSize(msg.getLength()) : "");
			((TextView) convertView.findViewById(R.id.chat_file_size)).setText(info);
			return convertView;
		}
	}
}
