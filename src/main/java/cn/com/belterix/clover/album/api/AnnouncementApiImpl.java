/*
 * Implements the announcement calls by posting form parameters to fixed paths under
 * Constants.leXueHost and turning the JSON reply into beans with Gson. Every request goes through
 * postAsString, which adds Constants.leXueToken and the app context. The detail-style methods
 * parse a reply only when StringUtils.isJson accepts it and otherwise return null.
 * getAnnouncementClassify parses without that check. Parse errors are wrapped in HttpException,
 * while an HttpException from the request itself passes through unchanged, because each post
 * happens before its try block.
 */
package cn.com.belterix.clover.album.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.ClassifyWithNoread;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementApiImpl implements AnnouncementApi{

    private String baseUrl;
    private HttpUtils httpUtils;

    /**
     * Both fields are looked up eagerly here. postAsString repeats the lookups if either field is
     * null.
     */
    public AnnouncementApiImpl() {
        this.baseUrl = Constants.leXueHost;
        this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * Refills httpUtils and baseUrl when they are null, then sends the token-bearing POST and
     * returns the body as a string.
     */
    private String postAsString(String url, Map<String, Object> params) throws HttpException {
        if (httpUtils == null)
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        if (baseUrl == null)
            baseUrl = Constants.leXueHost;

        return httpUtils.httpPostForString(Constants.leXueToken, AppContext.getInstance(), url, params);
    }

    @Override
    public String buildFileDownloadUrl(String filePath) {
        // filePath is appended exactly as given; this builds a string only and sends nothing.
        String url = baseUrl + "/ios/common/downloadFile.do?path=" + filePath;
        return url;
    }

    @Override
    public List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud) throws HttpException {
        String url = baseUrl + "/mobile/infomation/sorts.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // Exactly one of two fixed identifiers is sent: appIds when isCloud is true and menuIds
        // otherwise. Both values are kept exactly as they stand.
        if(isCloud){
            params.put("appIds", "8a6984104982479da8db222552a860c0");
        } else {
            params.put("menuIds", "65a53b0c460241eb84d8a48e45748f26");
        }

        // There is no isJson check here, so a reply Gson cannot read as a list throws inside
        // fromJson and comes out as HttpException.
        String data = postAsString(url, params);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AnnouncementOneClassify>>(){}.getType();
            List<AnnouncementOneClassify> classify = gson.fromJson(data, type);
            return classify;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public List<SchoolAnnouncement> getSchoolAnnouncement(String code, String columnId, String start, String pageSize) throws HttpException {
        String url = baseUrl + "/mobile/infomation/news.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // start and pageSize are always put, even when null, whereas code and columnId are added
        // only when TextUtils finds them non-empty.
        params.put("start", start);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        if (!TextUtils.isEmpty(columnId)) {
            params.put("columnId", columnId);
        }
        String data = postAsString(url, params);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<SchoolAnnouncement>>(){}.getType();
            List<SchoolAnnouncement> classify = null;
            // A reply that isJson rejects gives null instead of an exception, so callers have to
            // handle a null list.
            if (StringUtils.isJson(data)) {
                classify = gson.fromJson(data, type);
            }
            return classify;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public ClassifyWithNoread getAnnouncementColumn(String code) throws HttpException {
        String url = baseUrl + "/mobile/infomation/columnTree.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // code is put even when it is null or empty, unlike the optional code in
        // getSchoolAnnouncement.
        params.put("code", code);
        String data = postAsString(url, params);
        Type type = new TypeToken<ClassifyWithNoread>(){}.getType();
        ClassifyWithNoread classifyWithNoread = null;
        try {
            Gson gson = new Gson();
            if (StringUtils.isJson(data)) {
                classifyWithNoread = gson.fromJson(data, type);
            }
            return classifyWithNoread;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public AnnouncementDetail getAnnouncementDetail(String id) throws HttpException {
        String url = baseUrl + "/mobile/infomation/infomation.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // The id travels under the key infomationId, the same key the statistics and comment
        // requests use.
        params.put("infomationId", id);
        String data = postAsString(url, params);
        Type type = new TypeToken<AnnouncementDetail>(){}.getType();
        AnnouncementDetail announcementDetail = null;
        try {
            Gson gson = new Gson();
            if (StringUtils.isJson(data)) {
                announcementDetail = gson.fromJson(data, type);
            }
            return announcementDetail;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public AnnouncementStatistics getAnnouncementStatistics(String id) throws HttpException {
        String url = baseUrl + "/mobile/infomation/readStatus.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("infomationId", id);
        String data = postAsString(url, params);
        Type type = new TypeToken<AnnouncementStatistics>(){}.getType();
        AnnouncementStatistics announcementStatistics = null;
        try {
            Gson gson = new Gson();
            if (StringUtils.isJson(data)) {
                announcementStatistics = gson.fromJson(data, type);
            }
            return announcementStatistics;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public AnnouncementComment getAnnouncementComment(String id) throws HttpException {
        String url = baseUrl + "/mobile/infomation/comments.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("infomationId", id);
        String data = postAsString(url, params);
        Type type = new TypeToken<AnnouncementComment>(){}.getType();
        AnnouncementComment announcementComment = null;
        try {
            Gson gson = new Gson();
            if (StringUtils.isJson(data)) {
                announcementComment = gson.fromJson(data, type);
            }
            return announcementComment;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    @Override
    public String replyAnnouncementComment(String commentDetailId, String replyId, String content) throws HttpException {
        String url = baseUrl + "/mobile/infomation/addComment.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // commentDetailId is sent as infomationId and replyId as parentId. The reply text is
        // returned without parsing.
        params.put("infomationId", commentDetailId);
        params.put("content", content);
        params.put("parentId", replyId);
        return postAsString(url, params);
    }

    @Override
    public String praiseAnnouncementComment(String id) throws HttpException {
        String url = baseUrl + "/mobile/infomation/supportComment.do";
        Map<String, Object> params = new HashMap<String, Object>();
        // Posts the comment id under commentId and returns the raw reply text.
        params.put("commentId", id);
        return postAsString(url, params);
    }
}
