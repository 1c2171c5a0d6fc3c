/*
 * Drains the manager's send queue on a worker thread and uploads or syncs each chat message, one
 * at a time, until the thread is interrupted. run() takes a message into the shared item field and
 * routes it. Type 99 goes to the shoot-file upload, messages with content go to a class or group
 * album or file sync, and the rest go to a plain attachment upload. Each path writes the outcome
 * to the message's t_message row through update() and reports FINISHED or ERRED to the manager's
 * observers. The shared sendCallback reads item and mProgress, so its progress is reported against
 * the message currently held in item.
 */
package cn.com.belterix.clover.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupNoticePubModel;
import cn.com.belterix.clover.album.model.UploadPicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.entity.XmppDto;
import cn.com.belterix.clover.manager.chat.ChatMessageServiceImpl;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NetWorkUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.lechat.core.service.ChatMessageService;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import http.WebCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class SendMessageTask implements Runnable {
	
    /**
     * Performs the attachment uploads for the shoot-file and plain attachment paths.
     */
    private ChatMessageService service = new ChatMessageServiceImpl();
	
	/**
	 * Message being sent; the helpers and sendCallback all read this field, so it moves on as soon
	 * as run() takes the next message.
	 */
	private volatile XmppMsg item;
	private BlockingQueue<XmppMsg> sendQueue;
	private Context cxt;
	private DbUtils db;
	/**
	 * Last whole percentage computed by sendCallback; it isn't reset between messages, and a
	 * notification fires only when a new value differs from it.
	 */
	private int mProgress;
	private MessageManager<XmppMsg> manager;
	
	public SendMessageTask(Context context, MessageManager<XmppMsg> manager) {
		this.db = DbManager.getChatDbUtils(null);
		this.cxt = context;
		this.manager = manager;
		// run() blocks on this queue, so messages are sent in the order the manager queued them.
		this.sendQueue = this.manager.getSendMsgQueue();
	}
	
	
	@Override
	public void run() {
		try {
		// Thread.interrupted() also clears the flag, so an interrupt seen here ends the loop
		// without reaching the catch.
		while (!Thread.interrupted()) {
			// Blocks until a message is queued; an interrupt during the wait throws
			// InterruptedException, which ends the loop below.
			item = sendQueue.take();
			if(!NetWorkUtils.hasNet(cxt)) {
				// Marked as failed (status 1) in memory only; the database row is left as it was
				// and the message is skipped.
				item.setSendStatus(1);
				manager.notifyObservers(OperatingStatus.ERRED, item);
				continue;
			}
				
			if(item.getMessageType() == 99) {//视频拍摄消息
				uploadShootFiles();
			} else if(item.getContent() != null) {
				// A content map marks a sync of local files to an album or file area; no content
				// means a single attachment upload.
				syncFromServer();
			} else {
				uploadAttachment();
			}
			
		}
		} catch (InterruptedException e) {
			LogUtils.d("SendMessageTask is interrupted");
		}
	}

	
	/**
	 * Shared progress listener, handed to every upload and sync call except the class album task.
	 */
	private WebCallback<Object> sendCallback = new WebCallback.SimpleCallback<Object>() {

		@Override
		public boolean onProgress( long count, long current) {
				int curProgress = mProgress;
				// Integer percentage from long math before the cast, e.g. current 512 of count
				// 2048 gives 51200/2048 = 25; a count of zero throws ArithmeticException.
				mProgress = (int)(current*100/count);
				if (mProgress != curProgress) {
					// Only type 3 messages get RUNNING notifications; shoot uploads still carry
					// type 99 here, since they switch to 3 only after finishing.
					if (item.getMessageType() == 3) {
						manager.notifyObservers(OperatingStatus.RUNNING, item, mProgress);
					}
				}
			return true;
		}
	};
	
	/**
	 * 拍照视频
	 */
	private void uploadShootFiles() {
		XmppDto dto = null;
		try {
			dto = service.uploadAttachment(item, cxt, sendCallback);
		} catch (Exception e) {
			//更新发送状态
			update(item, null, 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
			return;
		}
		// Only the first resource in the response is used; an empty or missing list counts as
		// failure.
		if(dto != null && !CollectionUtils.isEmpty(dto.getResourceList())) {
			XmppBean xb = dto.getResourceList().get(0);
			// First pass fills in the source only. The method then calls itself once more with the
			// source set, and that call uploads the thumbnail and finishes.
			if(StringUtils.isBlank(item.getSource())) {
				item.setSource(xb.getSource());
				uploadShootFiles();
				return;
			}
			// Second pass: take the thumbnail, turn the message into type 3, then store status -2
			// with progress 100.
			item.setThumb(xb.getThumb());
			item.setMessageType(3);
			
			update(item, null, -2, 100);
			manager.notifyObservers(OperatingStatus.FINISHED, item);
		} else {
			//更新发送状态
			update(item, null, 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	/**
	 * 更新消息内容
	 * @param item
	 * @param name
	 * @param sendStatus
	 * @param progress
	 */
	private void update(XmppMsg item, String name, int sendStatus, int progress) {
		SQLiteDatabase take = db.getDatabase();
		ContentValues values = new ContentValues();
		if(name != null) {
			values.put("name", name);
		}
		// Progress is always written; callers pass 100 on success and -1 on failure.
		values.put("progress", progress);
		// A sendStatus of -1 leaves the column untouched; callers here pass -2 for success and 1
		// for failure.
		if(sendStatus != -1)
			values.put("sendStatus", sendStatus);
		
		// Only messages with a content map, i.e. sync messages, get transtime set to the current
		// epoch milliseconds.
		if(item.getContent() != null) {
			values.put("transtime", new Date().getTime());
		}
		// Source and thumb are copied only when non-blank, so a blank value never clears a stored
		// one.
		if(StringUtils.isNotBlank(item.getSource())) {
			values.put("source", item.getSource());
		}
		if(StringUtils.isNotBlank(item.getThumb())) {
			values.put("thumb", item.getThumb());
		}
		// The row is matched by message uuid and the current account id, so the same uuid under
		// another account is not touched; if nothing matches, no row changes.
		String userId = NativeUtils.getInstance(cxt).getXmppAccountId();
		String uuid = item.getUuid();
		String[] args = new String[]{uuid, userId};
		take.update("t_message", values, "uuid = ? and userid = ?", args);
	}
	
	/**
	 * 上传附件
	 */
	private void uploadAttachment() {
		XmppDto dto = null;
		try {
			dto = service.uploadAttachment(item, cxt, sendCallback);
		} catch (Exception e) {
			//更新发送状态
			update(item, null, 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
		if(dto != null && !CollectionUtils.isEmpty(dto.getResourceList())) {
			XmppBean xb = dto.getResourceList().get(0);
			// The first returned resource is attached to the message before the row is marked
			// sent.
			item.setXmppBean(xb);
			update(item, null, -2, 100);
			manager.notifyObservers(OperatingStatus.FINISHED, item);
		} else {
			//更新发送状态
			update(item, null, 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	private void syncFromServer() {
		
		// The content map must hold a Long under fieldId: a missing key throws
		// NullPointerException on unboxing, and another number type throws ClassCastException.
		long fieldId = (Long)item.getContent().get("fieldId");
		
		// PICTURE messages go to an album sync and all other types to a file sync; within each,
		// fieldId 1 picks the class target and any other value the group target, e.g. PICTURE with
		// fieldId 2 runs syncGroupAlbum.
		if(SysType.PICTURE.getSysTypeValue().equals(item.getSysType())) {
			if(fieldId == 1) {
				syncClassAlbum();
			} else {
				syncGroupAlbum();
			}
		} else {
			if(fieldId == 1) {
				syncClassFile();
			} else {
				syncGroupFile();
			}
		}
	}
	
	/**
	 * 班级文件同步到服务器
	 */
	private void syncClassFile() {
		ClassRoomApi service = new ClassRoomApiImpl();
		try {
			String forumId = item.getContent().get("forumId").toString();
			List<File> attachments = new ArrayList<File>();
			// fill throws FileNotFoundException for a missing local file, which lands in the catch
			// below and marks the message failed.
			fill(attachments);
			service.syncClassFile(cxt, forumId, attachments, sendCallback);
			String name = null;
			// The stored name becomes a success text with the file count, worded for documents or,
			// for any other type, for videos.
			if(SysType.DOCUMENT.getSysTypeValue().equals(item.getSysType())) {
				name = cxt.getString(R.string.class_doc_syn_success, attachments.size());
			} else {
				name = cxt.getString(R.string.class_video_syn_success, attachments.size());
			}
			// The row is updated with the new name before the in-memory message is renamed and
			// observers are told.
			update(item, name, -2, 100);
			item.setName(name);
			manager.notifyObservers(OperatingStatus.FINISHED, item);
		} catch (Exception e) {
			update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	/**
	 * 群文件同步到服务器
	 */
	private void syncGroupFile() {
		ClassRoomApi service = new ClassRoomApiImpl();
		try {
			HashMap<String, Object> values = item.getContent();
			String forumId = values.get("forumId").toString();
			String fieldId = values.get("fieldId").toString();
			List<File> attachments = new ArrayList<File>();
			fill(attachments);
			// Unlike the class sync, the group call also takes the fieldId, passed as its string
			// form.
			service.syncGroupFile(cxt, forumId, fieldId, attachments, sendCallback);
			String name = null;
			if(SysType.DOCUMENT.getSysTypeValue().equals(item.getSysType())) {
				name = cxt.getString(R.string.doc_syn_success, attachments.size());
			} else {
				name = cxt.getString(R.string.video_syn_success, attachments.size());
			}
			update(item, name, -2, 100);
			item.setName(name);
			manager.notifyObservers(OperatingStatus.FINISHED, item);
		} catch (Exception e) {
			update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	/**
	 * 同步班级图片
	 */
	private void syncClassAlbum() {
		// Filled below before the task runs; the success callback reads its size for the file
		// count.
		final List<File> attachments = new ArrayList<File>();
		FindUploadPicturesTask mTask = new FindUploadPicturesTask(AppContext.getInstance());
		final XmppMsg msg = item;
		// Runs asynchronously, so the listener may fire after run() has taken the next item. The
		// message is captured here, so a late callback still updates its own message.
		mTask.setTaskListener(new BaseTask.TaskListener<UploadPicturesModle>() {

			@Override
			public void onSucess(UploadPicturesModle result) {
				String name = cxt.getString(R.string.album_syn_success
						, msg.getContent().get("name"), attachments.size());
				update(msg, name, -2, 100);
				msg.setName(name);
				manager.notifyObservers(OperatingStatus.FINISHED, msg);
			}

			@Override
			public void onFailed(AlbumConnectException error) {
				// Failure here only sets status 1 on the captured message; no row update is made.
				msg.setSendStatus(1);
				manager.notifyObservers(OperatingStatus.ERRED, msg);
			}
		});
		HashMap<String, Object> values = item.getContent();
		String albumId = values.get("albumId").toString();
		String description = ""; // the task calls toString() on it
		Object d = values.get("description");
		if(d != null) {
			description = d.toString();
		}

		try {
			// A missing file stops the task from starting at all, and the failure is recorded
			// against item, which is still this message at that point.
			fill(attachments);
			mTask.execute(albumId, description, attachments);
		} catch (FileNotFoundException e) {
			update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	/**
	 * 同步群组图片
	 */
	private void syncGroupAlbum() {
		GroupApi service = new GroupApiImpl();
		Gson gson = new Gson();
		try {
			

			HashMap<String, Object> values = item.getContent();
			String forumId = values.get("forumId").toString();
			String fieldId = values.get("fieldId").toString();
			String albumId = values.get("albumId").toString();
			String name = values.get("name").toString();
			// Left null when there is no description, unlike the class album path, which uses an
			// empty string.
			String description = null;
			Object d = values.get("description");
			if(d != null) {
				description = d.toString();
			}
		
			List<File> attachments = new ArrayList<File>();
			fill(attachments);
			String response = service.groupUpPicture(cxt, forumId, fieldId, albumId, name, description, attachments, sendCallback);
			// The upload response is parsed as JSON; only a non-null model reporting success
			// counts, and a rejected upload sets status 1 in memory without touching the row.
			GroupNoticePubModel model = gson.fromJson(response, GroupNoticePubModel.class);
			if(model != null && model.isSuccess()) {
				// The album name read above is replaced by the success text built from it and the
				// file count.
				name = cxt.getString(R.string.album_syn_success, item.getContent().get("name"), attachments.size());
				update(item, name, -2, 100);
				item.setName(name);
				manager.notifyObservers(OperatingStatus.FINISHED, item);
			} else {
				item.setSendStatus(1);
				manager.notifyObservers(OperatingStatus.ERRED, item);
			}
		} catch (Exception e) {
			update(item, cxt.getString(R.string.class_pictures_upload_fail), 1, -1);
			manager.notifyObservers(OperatingStatus.ERRED, item);
		}
	}
	
	/**
	 * Reads the localPaths list from the message content and keeps each path as a File; the first
	 * missing file throws, leaving attachments partly filled, and a missing localPaths entry
	 * throws NullPointerException.
	 */
	private void fill(List<File> attachments) throws FileNotFoundException {
		 @SuppressWarnings("unchecked")
		ArrayList<String> paths = (ArrayList<String>)item.getContent().get("localPaths");
		 for(String filePath : paths) {
			File f = new File(filePath);
			if(f.exists()) {
				attachments.add(f);
			} else {
				throw new FileNotFoundException(cxt.getString(R.string.ex_file_not_found));
			}
		 }
	}
	
}
