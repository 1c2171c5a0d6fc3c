/*
 * Calls the class-notice and vote endpoints found under the shared HttpUtils host plus
 * "services/lexin". Most methods return the response text unchanged. Every NoticeApi method first
 * runs initBeans, which fetches httpUtils, baseUrl and uid on first use. Query parameters go
 * through doGet, and vote posts a form and turns the reply into a Vote. The Context-taking lookups
 * wrap HttpException in AlbumConnectException, while leakPm and getNoticeReceiver pass
 * HttpException through and use the AppContext singleton.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.VoteResultDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.model.Vote;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class NoticeApiImpl implements NoticeApi {
	/**
	 * All three fields stay null until initBeans succeeds, so doGet must not be called first.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	@Override
	public String getNoticeClasses(Context context, String id) throws AlbumConnectException {
		initBeans(context);
		// The notice id goes both into the path and into the "same" query parameter, and uid goes
		// into the path and the "uid" parameter.
		String url = baseUrl + "/clazz/" + uid + "/notice/" + id + "/read/class/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("same", id);
		mapParams.put("uid", uid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	@Override
	public String getNoticeDetail(Context context, String id) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/clazz/" + uid + "/notice/simple/" + id + "/detail";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("id", id);
		mapParams.put("title", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	@Override
	public String leakPm(String noticeId) throws HttpException {
		initBeans(AppContext.getInstance());
		// This path has no uid segment, and with null params doGet sends the URL exactly as built.
		String url = baseUrl + "/clazz/notice/"+noticeId+"/leak/pm";
		
		return doGet(AppContext.getInstance(), url, null);
	}
	@Override
	public String getNoticeReceiver() throws HttpException{
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/user/"+uid+"/class/user/receivers";
		
		return doGet(AppContext.getInstance(), url, null);
	}
	/**
	 * The fields are filled only while httpUtils is null. After the first successful call, baseUrl
	 * and uid keep their first values, even if the host user changes. The context argument is not
	 * read.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	/**
	 * With null or empty params the URL is sent as given. Otherwise the URL is replaced by what
	 * HttpUtils.formatUrl builds from it and params.
	 */
	public String doGet(Context context,String url,Map<String, Object> params) throws HttpException{
		if(params != null && params.size()>0){
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}
	@Override
	public Vote vote(String noticeId,String voteId,String answerIds,Context context) throws HttpException, AlbumConnectException {
		Vote vote = null;
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/clazz/"+uid+"/save/"+noticeId+"/"+voteId+"/answer";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", noticeId);
		params.put("voteId", voteId);
		// answerIds is left out of the form when StringUtils.isEmpty reports it empty.
		if(!StringUtils.isEmpty(answerIds))
			params.put("answerIds", answerIds);
		// The caller's context is used for the POST and the error strings, while initBeans used
		// AppContext.
		String result = httpUtils.httpPostForString(context, url, params, null);
		if(StringUtils.isJson(result)){
			try{
				VoteResultDTO dto = new Gson().fromJson(result, VoteResultDTO.class);
				// A success flag yields dto.getVote(). A failure throws the server's message. A
				// null dto or a non-JSON body throws the ex_response_illegal string.
				if(dto != null)
					if(dto.getSuccess())
						vote = dto.getVote();
					else 
						throw new AlbumConnectException(dto.getMessage());
				else
					throw new AlbumConnectException(context.getString(R.string.ex_response_illegal));
			}catch(JsonSyntaxException e){
				// On a JsonSyntaxException the trace is printed and vote is still null, so the
				// method returns null.
				e.printStackTrace();
			}
		}else{
			throw new AlbumConnectException(context.getString(R.string.ex_response_illegal));
		}
		return vote;
	}
}
