/*
 * Sends HTTP requests for activities, their comments and replies, attendance, opus and achievement
 * lists, and sign-in to the lexin service, and turns each JSON reply into a bean with Gson. Every
 * public method first calls initBeans, which fills the shared httpUtils, baseUrl, uid, app and
 * gson fields on the first call; later calls reuse them. Most paths embed the cached uid, and list
 * queries pass their parameters through HttpUtils.formatUrl before the GET. Any exception from the
 * request or the parsing is rethrown as AlbumConnectException. uploadOpus instead builds a file
 * descriptor and hands it to the remote manager without reading a reply here.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bean.AttendListBean;
import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.bean.CommentListBean;
import cn.com.belterix.clover.bean.EditActivityBean;
import cn.com.belterix.clover.bean.OpusListBean;
import cn.com.belterix.clover.bean.OpusPraise;
import cn.com.belterix.clover.bean.ReplyBackBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityApiImpl implements ActivityApi {
    private HttpUtils httpUtils;
    private Gson gson;
    private String baseUrl;
    /**
     * Host id read once in initBeans and then reused, so every later path is built with the id
     * that was current on the first call.
     */
    private String uid;
    private AppContext app;

    /**
     * The body runs only while httpUtils is null, so the null check on httpUtils acts as the flag
     * for all five fields and they are assigned together. The host string is joined to
     * services/lexin with no separator added.
     */
    private void initBeans() {
        if(httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            baseUrl = httpUtils.getHost() + "services/lexin";
            app = AppContext.getInstance();
            uid = app.getHost().getId();
            gson = new Gson();
        }
    }

    @Override
    public ActivityListBean requestActivityList(String range, String status, String date, String order, int page, int limit) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/list";
        Map<String, Object> params = new HashMap<>();
        // Each text filter is sent only when it is non-empty, while page, limit and uid are always
        // sent. For example, range null, status "1", date and order empty, page 2 and limit 10
        // give the keys status, page, limit and uid.
        if(!StringUtils.isEmpty(range)) {
            params.put("range", range);
        }
        if(!StringUtils.isEmpty(status)) {
            params.put("status", status);
        }
        if(!StringUtils.isEmpty(date)) {
            params.put("date", date);
        }
        if(!StringUtils.isEmpty(order)) {
            params.put("order", order);
        }
        params.put("page", page);
        params.put("limit", limit);
        params.put("uid", uid);
        url = HttpUtils.formatUrl(url, params);

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            ActivityListBean result = gson.fromJson(jsonString, new TypeToken<ActivityListBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public ActivityListBean publishActivity(String title, String description, String location, long start, long end, String roles, Map<String, File> annexMap) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/save";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("title", title);
        params.put("description", description);
        params.put("location", location);
        params.put("start", start);
        params.put("end", end);
        params.put("roles", roles);

        try {
            String jsonString = httpUtils.httpPostForString(app, url, params, annexMap);
            ActivityListBean result = gson.fromJson(jsonString, ActivityListBean.class);
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public EditActivityBean editActivity(long activityId, String title, String description, String location, long start, long end, String roles, Map<String, File> annexMap) throws AlbumConnectException {
        initBeans();
        // The activity id is carried twice, once in the path and once as the activityId form
        // field.
        String url = baseUrl + "/activity/" + uid + "/edit/" + activityId;
        Map<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);
        params.put("title", title);
        params.put("uid", uid);
        params.put("description", description);
        params.put("location", location);
        params.put("start", start);
        params.put("end", end);
        params.put("roles", roles);

        try {
            String jsonString = httpUtils.httpPostForString(app, url, params, annexMap);
            EditActivityBean result = gson.fromJson(jsonString, EditActivityBean.class);
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean deleteActivity(long id) throws AlbumConnectException {
        initBeans();
        // Deletion is a plain GET with no parameters; for uid u1 and id 7 the path is baseUrl +
        // /activity/u1/7/delete.
        String url = baseUrl + "/activity/" + uid + "/" + id + "/delete";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean attendActivity(long id) throws AlbumConnectException {
        initBeans();
        // Attends as the cached uid, with the activity id placed at the end of the path.
        String url = baseUrl + "/activity/" + uid + "/attend/" + id;

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CommentListBean requestCommentList(long id, int page, int limit) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/discuss/" + id + "/list";
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        // noHtml is always sent with the constant value 1 on this list request.
        params.put("noHtml", 1);
        url = HttpUtils.formatUrl(url, params);

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CommentListBean result = gson.fromJson(jsonString, new TypeToken<CommentListBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public AttendListBean requestAttendList(long id, int page, int limit) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/attend/" + id + "/list";
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        url = HttpUtils.formatUrl(url, params);

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            AttendListBean result = gson.fromJson(jsonString, new TypeToken<AttendListBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public ActivityListBean publishComment(long id, String content, long duration, Map<String, File> annexMap) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/discuss/" + id + "/save";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("id", id);
        // content is left out when null or empty, and duration when zero or negative. A comment
        // with only an attachment can therefore omit content, and duration 0 adds no key at all.
        if(!StringUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if(duration > 0) {
            params.put("duration", duration);
        }

        try {
            String jsonString = httpUtils.httpPostForString(app, url, params, annexMap);
            ActivityListBean result = gson.fromJson(jsonString, ActivityListBean.class);
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean deleteComment(long activityId, long id) throws AlbumConnectException {
        initBeans();
        // Both the activity id and the comment id are needed to build this path.
        String url = baseUrl + "/activity/" + uid + "/" + activityId + "/discuss/" + id + "/delete";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean deleteReply(long replyId) throws AlbumConnectException {
        initBeans();
        // Replies are deleted under the /user/ path rather than /activity/.
        String url = baseUrl + "/user/" + uid + "/comment/" + replyId + "/delete";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public ReplyBackBean replyComment(long moduleId, String msg, long replyId) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/user/" + uid + "/" + moduleId + "/feedcomment";
        Map<String, Object> params = new HashMap<>();
        // module is always "activity". replyId is added only when it is positive, so passing 0
        // leaves it out of the post. No files are attached: the annex map is null.
        params.put("module", "activity");
        params.put("msg", msg);
        if(replyId > 0) {
            params.put("replyId", replyId);
        }

        try {
            String jsonString = httpUtils.httpPostForString(app, url, params, null);
            ReplyBackBean result = gson.fromJson(jsonString, ReplyBackBean.class);
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public List<BriefReplyBean> requestReplyList(long id, int page, int limit) throws AlbumConnectException {
        initBeans();
        // This path has no uid and puts page into the path as well as the query. For id 5 and page
        // 2 the path ends in /activity_forum/5/comments/2. The reply is read as a bare JSON array,
        // hence the List type token.
        String url = baseUrl + "/activity_forum/" + id + "/comments/" + page;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        url = HttpUtils.formatUrl(url, params);

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            List<BriefReplyBean> result = gson.fromJson(jsonString, new TypeToken<List<BriefReplyBean>>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public OpusPraise praiseOpus(String resourceModuleId) throws AlbumConnectException {
        initBeans();
        // The praise is a GET keyed by the string module id.
        String url = baseUrl + "/activity/" + uid + "/" + resourceModuleId + "/love";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            OpusPraise result = gson.fromJson(jsonString, new TypeToken<OpusPraise>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public OpusListBean requestOpusList(long id, int page, int limit) throws AlbumConnectException {
        initBeans();
        // The result list is paged through page and limit, unlike the achievement request below,
        // which sends no parameters.
        String url = baseUrl + "/activity/" + uid + "/result/" + id + "/list";
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        url = HttpUtils.formatUrl(url, params);

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            OpusListBean result = gson.fromJson(jsonString, new TypeToken<OpusListBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public OpusListBean requestOpusResultList(long id) throws AlbumConnectException {
        initBeans();
        String url = baseUrl + "/activity/" + uid + "/achievement/" + id;

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            OpusListBean result = gson.fromJson(jsonString, new TypeToken<OpusListBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean deleteOpus(long activityId, String moduleId) throws AlbumConnectException {
        initBeans();
        // Needs both the activity id and the string module id of the opus to build the delete
        // path.
        String url = baseUrl + "/activity/" + uid + "/" + activityId + "/result/" + moduleId + "/delete";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CheckSucceedBean deleteOpusResult(long activityId) throws AlbumConnectException {
        initBeans();
        // Removes the achievement entry of an activity, using the activity id alone.
        String url = baseUrl + "/activity/" + uid + "/achievement/" + activityId + "/remove";

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            CheckSucceedBean result = gson.fromJson(jsonString, new TypeToken<CheckSucceedBean>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public void uploadOpus(boolean isResult, long activityId, int fileType, ClassFilePathDTO classFilePathDTO) {
        initBeans();
        String url;
        // isResult chooses the achievement endpoint here and model id 5 below; otherwise it
        // chooses the result endpoint and model id 3. Both if statements must keep the same
        // pairing.
        if(isResult) {
            url = baseUrl + "/activity/" + uid + "/achievement/" + activityId + "/save";
        } else {
            url = baseUrl + "/activity/" + uid + "/result/" + activityId + "/save";
        }

        Map<String, Object> commonMap = new HashMap<>();
        // uid and the activity id are attached to the upload as its extra parameters.
        commonMap.put("uid", uid);
        commonMap.put("id", activityId);
        ClassFileDTO bean = new ClassFileDTO();
        if(isResult) {
            bean.setModelId(5);//上传文件所属的模型id
        } else {
            bean.setModelId(3);
        }
        bean.setUrl(url);//文件上传的url
        bean.setFilePath(classFilePathDTO.getPath());
        bean.setAction("upload");//操作类型
        bean.setResName(classFilePathDTO.getName());//资源的名字
        bean.setSuffix(classFilePathDTO.getSuffix());
        // A new random UUID on every call gives each upload descriptor its own id.
        UUID uuid = UUID.randomUUID();
        bean.setId(uuid.toString());
        bean.setSize(classFilePathDTO.getSize());
        bean.setFileType(fileType);
        bean.setUid(uid);
        //传递的参数
        bean.setParamas(commonMap);
        AppContext.getInstance().getRemoteManager().remoteLoad(bean);
    }

    @Override
    public MsgResult signIn(String activityId) throws AlbumConnectException {
        initBeans();
        // Sign-in uses the /career/ path and takes the activity id as a string; the reply is
        // parsed as MsgResult.
        String url = baseUrl + "/career/" + uid + "/qiandao/" + activityId;

        try {
            String jsonString = httpUtils.httpGetForString(app, url);
            MsgResult result = gson.fromJson(jsonString, new TypeToken<MsgResult>() {}.getType());
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }
}
