/*
 * Talks to the lexin REST endpoints for contacts, login, and friend or group requests, and turns
 * the JSON replies into app models with one shared Gson. Every method calls initBeans first, so
 * the HttpUtils bean is fetched once and reused, then builds a URL from its host, often with the
 * signed-in user's id from AppContext. Login encrypts the credentials into the URL path, saves the
 * returned profile, runs initJXTData, and sets the global Constants.isMatching flag. The friend
 * methods wrap most failures in AlbumConnectException, and several return null when the reply is
 * not JSON.
 */
package cn.com.belterix.clover.manager.chat;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.dto.ReceiversDTO;
import cn.com.belterix.clover.manager.dto.RelativeContactDto;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.model.ApplyListResult;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.utils.CustomPrivateKeyCipher;
import cn.com.belterix.clover.utils.NetWorkUtils;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.controllers.LoginController;
import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactServiceImpl implements ContactService {
    public static final String TAG = "LeChat-ContactServiceImpl";

    /**
     * Shared by every method, both to parse replies and to build the login credential JSON.
     */
    private Gson gsonNormal = new Gson();
    private HttpUtils httpUtils;
    /**
     * Encrypts the credential JSON that login places in the URL path.
     */
    private final CustomPrivateKeyCipher privateKeyCipher = new CustomPrivateKeyCipher("YOUR_CIPHER_KEY");

    /**
     * Fetches httpUtils from the bean factory on first use only; every method must call this
     * before touching httpUtils, or the field would still be null.
     */
    private void initBeans(Context context) {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
    }

    /**
     * Fetches the user's receivers, split into class and friend groups. A transport failure is
     * rethrown as an HttpException with the server-not-responding message. An empty reply or
     * malformed JSON returns a Receivers with neither list set.
     */
    @Override
    public Receivers loadContacts(String userId, Context context) throws HttpException {
        List<ContactItem> clazz = new ArrayList<ContactItem>();
        List<ContactItem> frend = new ArrayList<ContactItem>();
        Receivers receiver = new Receivers();
        initBeans(context);
        String result = "";
        try {
            result = httpUtils.httpGetForString(context,
                    httpUtils.getHost() + "services/lexin/pm/" + userId
                            + "/receivers/classify");
        } catch (HttpException e) {
            // The new exception replaces the caught one, so its cause and message are dropped in
            // favour of the fixed string.
            throw new HttpException(R.string.ex_login_failed_server_not_response, context);
        }

        if (!StringUtils.isEmpty(result)) {
            try {
                ReceiversDTO contactDTOs = gsonNormal.fromJson(result, ReceiversDTO.class);

                // Each group is set only when the server sent entries, so an empty or missing
                // group leaves that Receivers field untouched.
                if (!CollectionUtils.isEmpty(contactDTOs.getClazz())) {
                    for (ContactDTO dto : contactDTOs.getClazz()) {
                        ContactItem contact = dto.toContact();
                        clazz.add(contact);
                    }
                    receiver.setClazz(clazz);
                }

                if (!CollectionUtils.isEmpty(contactDTOs.getFriend())) {
                    for (ContactDTO dto : contactDTOs.getFriend()) {
                        ContactItem contact = dto.toContact();
                        frend.add(contact);
                    }
                    receiver.setFriend(frend);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return receiver;
    }

    /**
     * Signs in and returns the Account, or null when the reply is empty. Errors during the request
     * become ContactLoginException: server-not-responding for HTTP errors and invalid-credentials
     * for anything else. A reply without a userId is rejected with the server's message if it sent
     * one.
     */
    @Override
    public Account login(String username, String password, Context context) throws ContactLoginException {
        initBeans(context);
        String result = "";
        LogUtils.e("1:loginTime:start" + new Date().getTime());
        try {
            // The username and password travel as encrypted JSON in a path segment, not as query
            // parameters.
            String url = httpUtils.getHost() + "services/lexin/login/" + getPrivateCipherAuthKey(username, password);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("noSchoolLogin", "true");
            params.put("noVerifyLogin", "true");
            // Non-NORM builds tell the server which role the app serves, and DAXING builds also
            // tag where the request comes from.
            if (Constants.DEVICE_APP_ROLE != AppType.NORM) {
                params.put("role", Constants.DEVICE_APP_ROLE.toString());
            }
            if (Constants.SCHOOL_TYPE == CustomVersion.DAXING) {
                params.put("from", "daxing");
            }
            url = HttpUtils.formatUrl(url, params);
            result = httpUtils.httpGetForString(context, url);
            LogUtils.e("1:login:end:" + new Date().getTime());
        } catch (HttpException e) {
            throw new ContactLoginException(context,
                    R.string.ex_login_failed_server_not_response);
        } catch (Exception e) {
            // Any non-HTTP failure here, including one from encryption or URL formatting, is
            // reported as invalid credentials.
            throw new ContactLoginException(context,
                    R.string.ex_login_failed_username_or_password_invalide);

        }

        Account contact = null;
        // Reset before parsing so that a false left by an earlier login does not carry over; the
        // role check below may clear it again.
        Constants.isMatching = true;
        // An empty reply skips everything below, and login returns null without throwing.
        boolean empty = StringUtils.isEmpty(result);
        try {
            if (!empty) {
                ContactDTO contactDTO = gsonNormal.fromJson(result, ContactDTO.class);

                //用户名错误或密码错误
                if (TextUtils.isEmpty(contactDTO.getUserId())) {
                    //如果服务器没有传返回信息则显示用户名或密码错误
                    if (StringUtils.isEmpty(contactDTO.getMessage())) {
                        throw new ContactLoginException(context, R.string.ex_login_failed_username_or_password_invalide);
                    } else {
                        //如果有提示信息则显示服务器返回的信息
                        throw new ContactLoginException(contactDTO.getMessage());
                    }
                } else {
                    //保存登录信息
                    AppContext.getInstance().getSettingManager().saveLoginInfos(contactDTO);
                    if (StringUtils.isEmpty(contactDTO.getUserId()))
                        throw new ContactLoginException(context,
                                R.string.ex_login_failed_username_or_password_invalide);
                    // saveLoginInfos has already run at this point, so the profile stays saved
                    // even if initJXTData throws and login fails.
                    LogUtils.e("1:initJXTData:start" + new Date().getTime());
                    //用户 10 不执行第三方平台数据初始化
                    if (!"10".equals(contactDTO.getUserId()))
                        initJXTData(username, password, context, contactDTO);
                    LogUtils.e("2:initJXTData:end" + new Date().getTime());
                    contact = contactDTO.toAccount();

                    //判断用户是否可以切换端
                    if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
                        // A NORM build flags parent accounts, and a role build flags every role
                        // except parent. For example, a NORM build with role "parent" leaves
                        // isMatching false, yet the Account is still returned.
                        if (contactDTO.getRole().equals("parent")) {
                            Constants.isMatching = false;
                        }
                    } else {
                        if (!contactDTO.getRole().equals("parent")) {
                            Constants.isMatching = false;
                        }
                    }
                }

            }
        } catch (JsonSyntaxException e) {
            // A reply that does not parse as ContactDTO JSON is treated as bad credentials rather
            // than as a server fault.
            throw new ContactLoginException(context,
                    R.string.ex_login_failed_username_or_password_invalide);
        } catch (HttpException e) {
            // Failures of the token request in initJXTData are reported as the server not
            // responding.
            throw new ContactLoginException(context,
                    R.string.ex_login_failed_server_not_response);
        }
        return contact;
    }

    /**
     * Does nothing unless the build is JXT. Otherwise it fetches the third-party access token for
     * the user, stores it in AppContext, picks a default child for parents, and passes everything
     * to LoginController. A missing network connection or an incomplete token aborts with
     * ContactLoginException.
     */
    @Override
    public void initJXTData(String username, String password, Context context, ContactDTO contactDTO) throws HttpException {

        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            initBeans(context);
            LoginController loginController = new LoginController(context);
            LogUtils.e("initJXTData:Task start");
			/* 获取第三方平台数据（Token等）数据 */
            String authTokenUrl = httpUtils.getHost() + "services/lexin/iflytek/user/" + contactDTO.getUserId() + "/token";
            // Checked before the token request, and reported with the invalid-credentials message
            // rather than a network message.
            if (!NetWorkUtils.hasNet(context)) {
                throw new ContactLoginException(context,
                        R.string.ex_login_failed_username_or_password_invalide);
            }
            String uthTokenResult = httpUtils.httpGetForString(context, authTokenUrl);
            AuthTokenBean authTokenBean = gsonNormal.fromJson(uthTokenResult, AuthTokenBean.class);
            // The token is accepted only when both the access token and the openId are non-blank;
            // otherwise sign-in is rejected.
            if (authTokenBean != null && StringUtils.isNotBlank(authTokenBean.getAccess_Token())
                    && StringUtils.isNotBlank(authTokenBean.getOpenId())) {

                AppContext.getInstance().setDefaultAuthTokenBean(authTokenBean);

                // Parents default to the first entry of getChildOpenInfo, so the order of that
                // list decides which child becomes current.
                if (contactDTO.getRole().equals("parent") && !CollectionUtils.isEmpty(authTokenBean.getChildOpenInfo())) {
                    AppContext.getInstance().setCurrentChild(authTokenBean.getChildOpenInfo().get(0));
                }
                // Receives the plain username and password, not the encrypted form used for login.
                loginController.initEClassDatas(contactDTO, authTokenBean, username, password);
            } else {
                throw new ContactLoginException(context,
                        R.string.ex_login_failed_username_or_password_invalide);
            }
        }
    }

    /**
     * Fetches the recipient list from the postMessage essay endpoint for userId. A transport
     * failure becomes an HttpException with the server-not-responding message. An empty or
     * malformed reply gives an empty list, never null.
     */
    @Override
    public List<ContactItem> loadRelativeContacts(String userId,
                                                  Context context) throws HttpException {
        List<ContactItem> contacts = new ArrayList<ContactItem>();
        initBeans(context);
        String result = "";
        try {
            result = httpUtils.httpGetForString(context,
                    httpUtils.getHost() + "services/lexin/postMessage/essay/" + userId
                            + "/recipient");
        } catch (HttpException e) {
            throw new HttpException(R.string.ex_login_failed_server_not_response, context);
        }

        if (!StringUtils.isEmpty(result)) {
            try {
                List<RelativeContactDto> relativeContactDTOs = gsonNormal.fromJson(
                        result, new TypeToken<List<RelativeContactDto>>() {
                        }.getType());

                if (!CollectionUtils.isEmpty(relativeContactDTOs)) {
                    for (RelativeContactDto dto : relativeContactDTOs) {
                        ContactItem contact = dto.toContact();
                        contacts.add(contact);
                    }
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }

    /**
     * Serialises the credentials to a JSON object with username and password keys, then encrypts
     * that string; the key order follows HashMap iteration.
     */
    private String getPrivateCipherAuthKey(String username, String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        String authKey = gsonNormal.toJson(map);
        return privateKeyCipher.encrypt(authKey);
    }


    /*************
     * 加好友
     *******************/

    @Override
    public List<NewFriend> getNewFriends(boolean version, String ids) throws AlbumConnectException {
        // Lists incoming friend requests for the signed-in user. The version flag adds version=1
        // to the query, and a non-empty ids adds an ids filter. A non-JSON reply gives an empty
        // list, and any exception from the request or parsing is wrapped in AlbumConnectException.
        AppContext appContext = AppContext.getInstance();
        // AppContext serves as the Context for both the bean lookup and the request.
        initBeans(AppContext.getInstance());
        String leshow = appContext.getHost().getId();
        List<NewFriend> result = new ArrayList<NewFriend>();
        String url = httpUtils.getHost() + "services/lexin/friend/" + leshow + "/apply/list";
        Map<String, Object> params = new HashMap<String, Object>();
        if (version) {
            params.put("version", 1);
        }
        if (!TextUtils.isEmpty(ids)) {
            params.put("ids", ids);
        }
        url = HttpUtils.formatUrl(url, params);
        try {
            String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                result = gsonNormal.fromJson(
                        jsonString, new TypeToken<List<NewFriend>>() {
                        }.getType());
            }
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public ApplyListResult getApplyList(String ids) throws AlbumConnectException {
        // Works like getNewFriends but uses the u path, always sends version=1, and parses a
        // single ApplyListResult. Exceptions from the request or parsing are swallowed, so both
        // those failures and a non-JSON reply return null, and callers must check for it.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String leshow = appContext.getHost().getId();
        ApplyListResult result = null;
        String url = httpUtils.getHost() + "services/lexin/u/" + leshow + "/apply/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", 1);
        if (!TextUtils.isEmpty(ids)) {
            params.put("ids", ids);
        }
        url = HttpUtils.formatUrl(url, params);
        try {
            String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                result = gsonNormal.fromJson(
                        jsonString, ApplyListResult.class);
            }
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public String dealFriendApply(String ids, boolean agree) throws AlbumConnectException {
        // Accepts or rejects the friend requests listed in ids by sending agree in the query.
        // Returns the raw response body without parsing, and wraps failures in
        // AlbumConnectException.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String belterixId = appContext.getHost().getId();
        String url = httpUtils.getHost() + "services/lexin/friend/" + belterixId + "/apply/deel";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", ids);
        params.put("agree", agree);
        url = HttpUtils.formatUrl(url, params);
        try {
            String response = httpUtils.httpGetForString(AppContext.getInstance(), url);
            return response;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public String handleGroupApply(long forumId, String applicantId, boolean agree) throws HttpException {
        // Answers a join request for forumId, sending the forum id, applicant id and decision as
        // query parameters as well as putting ids in the path. It uses the httpGetForString
        // overload that takes no context, so HttpException reaches the caller unwrapped.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String leshow = appContext.getHost().getId();
        String url = httpUtils.getHost() + "services/lexin/forum/" + forumId + "/apply/" + leshow + "/agree";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("forumId", forumId);
        params.put("uids", applicantId);
        params.put("agree", agree);
        url = HttpUtils.formatUrl(url, params);
        String result = "";
        result = httpUtils.httpGetForString(url);
        return result;
    }

    @Override
    public List<Addfriend> searchUsers(String search) throws AlbumConnectException {
        // Posts the search text and the user's id, and returns the matching users, or null when
        // the reply is not JSON; any failure is wrapped in AlbumConnectException.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String leshow = appContext.getHost().getId();
        List<Addfriend> result = null;
        String url = httpUtils.getHost() + "services/lexin/" + leshow + "/search/users";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("search", search);
        params.put("uid", leshow);
        try {
            String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                result = gsonNormal.fromJson(
                        jsonString,
                        new TypeToken<List<Addfriend>>() {
                        }.getType());
            }
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public Result postFriendApply(String fuid, String script) throws AlbumConnectException {
        // Sends a friend request to fuid with the note in script; fuid and uid appear in both the
        // path and the parameters. Returns the parsed Result, or null for a non-JSON reply.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String leshow = appContext.getHost().getId();
        Result result = null;
        String url = httpUtils.getHost() + "services/lexin/" + leshow + "/friend/" + fuid + "/apply";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fuid", fuid);
        params.put("uid", leshow);
        params.put("script", script);
        try {
            String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                result = gsonNormal.fromJson(
                        jsonString,
                        new TypeToken<Result>() {
                        }.getType());
            }

            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public Result removeFriend(String fuid) throws AlbumConnectException {
        // Removes fuid from the user's friends, using the same path-plus-parameters pattern as
        // postFriendApply, and returns null when the reply is not JSON.
        AppContext appContext = AppContext.getInstance();
        initBeans(AppContext.getInstance());
        String belterixId = appContext.getHost().getId();
        Result result = null;
        String url = httpUtils.getHost() + "services/lexin/" + belterixId + "/friend/" + fuid + "/remove";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fuid", fuid);
        params.put("uid", belterixId);
        try {
            String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                result = gsonNormal.fromJson(
                        jsonString, new TypeToken<Result>() {
                        }.getType());
            }
            return result;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }
}
