/*
 * Talks to the online-disk service at Constants.leXueHost, sending every request as a POST with
 * the fixed leXueToken through the shared HttpUtils bean. Each request method builds a parameter
 * map, posts it, and, if the reply is JSON, parses it with Gson into the result type. A non-JSON
 * reply returns the empty bean created at the start of the method rather than null. Any exception,
 * from the transport or from Gson, comes out as AlbumConnectException. getDownloadURL only builds
 * a string and sends no request.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.OnlineDiskFileBean;
import cn.com.belterix.clover.entity.OnlineDiskFileListResult;
import cn.com.belterix.clover.entity.OnlineDiskMsgResult;
import cn.com.belterix.clover.entity.OnlineDiskReceiveDetail;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OnlineDiskApiImpl implements OnlineDiskApi {
    /**
     * baseUrl and token are copied from Constants once in the constructor, so later changes to
     * those constants do not reach an existing instance.
     */
    private String baseUrl;
    private String token;
    private HttpUtils httpUtils;

    public OnlineDiskApiImpl() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * 获取所有文件(文件夹)列表
     */
    public OnlineDiskFileListResult getAllFileList(String parentId, int page, int rows) throws AlbumConnectException {
        // Starts as an empty result so that a non-JSON reply still returns a non-null object.
        OnlineDiskFileListResult resultBean = new OnlineDiskFileListResult();
        String url = baseUrl + "/resource/personal/folder/content.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // parentId selects the folder, and page and limit pass through unchanged.
        params.put("folderId", parentId);
        params.put("page", page);
        params.put("limit", rows);
        params.put("mobile", true);
        params.put("orderBy", "xgrq"); // 排序 修改日期-xgrq

        try {
            // The token-first overload of httpPostForString is used here, and the request always
            // runs against the AppContext singleton.
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskFileListResult>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    /**
     * 获取接收文件列表
     */
    public OnlineDiskFileListResult getReceiveFileList(int page, int rows) throws AlbumConnectException {
        OnlineDiskFileListResult resultBean = new OnlineDiskFileListResult();
        // Only page and limit are sent; the received list has no folder parameter.
        String url = baseUrl + "/resource/rcvd/list.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("limit", rows);

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskFileListResult>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    /**
     * 获取接收详情
     */
    public OnlineDiskReceiveDetail getReceiveDetail(String objectId, String objectType) throws AlbumConnectException {
        OnlineDiskReceiveDetail resultBean = new OnlineDiskReceiveDetail();
        String url = baseUrl + "/desktop/resource/getDesktopShareDetail.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // The constant is the receiver of equals, so a null objectType does not throw. It falls to
        // the fileId branch, as does any value other than FILE_TYPE_FOLDER.
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(objectType)) {
            params.put("folderId", objectId);
        } else {
            params.put("fileId", objectId);
        }

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskReceiveDetail>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    /**
     * 转存到我的网盘
     */
    public OnlineDiskMsgResult saveFileToOnlineDisk(String objectIds, String objectType) throws AlbumConnectException {
        OnlineDiskMsgResult resultBean = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/shift.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // objectType picks the key: FILE_TYPE_FOLDER sends objectIds as folderIds, and anything
        // else, including null, sends fileIds.
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(objectType)) {
            params.put("folderIds", objectIds);
        } else {
            params.put("fileIds", objectIds);
        }
        // The target folder is always the fixed value "document".
        params.put("folderId", "document");

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskMsgResult>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    /**
     * 从[我的接收]中删除文件或目录
     */
    public OnlineDiskMsgResult deleteFileFromMyReceive(String objectIds, String objectType) throws AlbumConnectException {
        OnlineDiskMsgResult resultBean = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/rcvd/delete.do";
        Map<String, Object> params = new HashMap<String, Object>();
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(objectType)) {
            params.put("folderIds", objectIds);
        } else {
            params.put("fileIds", objectIds);
        }
        // The current host's user name goes with the ids. A null host would throw here, before the
        // try block, so the exception is not wrapped.
        params.put("username", AppContext.getInstance().getHost().getUserName());

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskMsgResult>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    /**
     * 获取下载链接
     */
    public String getDownloadURL(String fileId) {
        // fileId is concatenated without encoding, and no token is added. For example, "42" gives
        // baseUrl + "/resource/file/download.do?type=downLoad&fileId=42".
        String url = baseUrl + "/resource/file/download.do?type=downLoad&fileId=" + fileId;
        return url;
    }

    /**
     * 文件、目录共享
     *
     */
    public OnlineDiskMsgResult shareFile(String fileIds, String folderIds, String uids, String remark) throws AlbumConnectException {
        OnlineDiskMsgResult resultBean = new OnlineDiskMsgResult();
        String url = baseUrl + "/resource/share.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // fileIds, folderIds and remark are sent only when non-empty.
        if (!StringUtils.isEmpty(fileIds)) {
            params.put("fileIds", fileIds);
        }
        if (!StringUtils.isEmpty(folderIds)) {
            params.put("folderIds", folderIds);
        }
        // uids is always put in the map, even when null or empty.
        params.put("uids", uids);
        if (!StringUtils.isEmpty(remark)) {
            params.put("remark", remark); // 分享的备注
        }

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                resultBean = gson.fromJson(jsonString,
                        new TypeToken<OnlineDiskMsgResult>() {
                        }.getType());
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }
}
