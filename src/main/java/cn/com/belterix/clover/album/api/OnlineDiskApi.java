/*
 * Declares the online-disk operations: paging a folder's content or the received list, reading one
 * received item's detail, copying received items into the disk, removing them from the received
 * list, building a download URL, and sharing files or folders. Every method except getDownloadURL
 * can throw AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;

public interface OnlineDiskApi {
	OnlineDiskFileListResult getAllFileList(String parentId, int page, int rows) throws AlbumConnectException;
	OnlineDiskFileListResult getReceiveFileList(int page, int rows) throws AlbumConnectException;
	OnlineDiskReceiveDetail getReceiveDetail(String objectId, String objectType) throws AlbumConnectException;
	OnlineDiskMsgResult saveFileToOnlineDisk(String objectIds, String objectType) throws AlbumConnectException;
	OnlineDiskMsgResult deleteFileFromMyReceive(String objectIds, String objectType) throws AlbumConnectException;
	String getDownloadURL(String fileId);
	OnlineDiskMsgResult shareFile(String fileIds, String folderIds, String uids, String remark) throws AlbumConnectException;
}
