/*
 * Builds every request URL from a base of host + "services/lexin", sends it through the shared
 * HTTP helper and parses the JSON reply with one Gson instance. Every public method calls
 * initBeans first. On the first use, initBeans fetches the helper from the bean factory and
 * derives the base URL from its host, and both values are kept for the life of the object. Calls
 * that change state post form parameters, and uploads add files to the same post. Methods that
 * return String hand back the trimmed reply body. The others return what Gson parses, which is
 * null for an empty body.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.NoticeVoteUserBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.WeiKeCommentDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed, group (forum), micro-lesson comment and vote calls under host + "services/lexin". The
 * user id is passed in by the callers, except for the calls that take none, which use the host's.
 */
public class TweetServiceImpl implements TweetService {

	/**
	 * A single Gson instance is reused for every reply, since Gson keeps no per-call state.
	 */
	private Gson gson = new Gson();
	private HttpUtils httpUtils;
	/**
	 * Set together with httpUtils in initBeans and null before that. It has no trailing slash, so
	 * every path appended to it starts with "/".
	 */
	private String baseUrl;

	/**
	 * Guarded by the null check, so the bean lookup and the base URL computation each happen once.
	 * baseUrl is assigned only in that same branch.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
		}
	}

	@Override
	public String publishNote(String uid, Tweet note, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/feed/" + uid + "/publish";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", note.getType());
		params.put("title", note.getTitle());
		params.put("words", note.getWords());
		params.put("emotionId", note.getEmotionId());
		params.put("module", note.getModule());
		params.put("moduleId", note.getModuleId());
		params.put("visual", note.getVisual());
		params.put("receipt", note.getReceipt());
		// A notice's vote: its title and answers.
		if (StringUtils.isJson(note.getVoteJson())) {
			params.put("vote", note.getVoteJson());
		}
		// Local pictures and the voice are uploaded from their uri (the full local path).
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		// Pictures are decoded from their JSON list. Files are keyed by absolute path, so a file
		// that is listed twice is uploaded once. The LinkedHashMap keeps the pictures in list
		// order, and the voice is added after them.
		if (StringUtils.isJson(note.getPicturesJson())) {
			List<FoxBitmap> pictures = gson.fromJson(note.getPicturesJson(), new TypeToken<List<FoxBitmap>>() {
			}.getType());
			// A null or empty picture list adds no files.
			if (!CollectionUtils.isEmpty(pictures)) {
				for (FoxBitmap picture : pictures) {
					File file = new File(picture.getUri());
					files.put(file.getAbsolutePath(), file);
				}
			}
		}
		if (StringUtils.isJson(note.getVoiceJson())) {
			FoxAudio voice = gson.fromJson(note.getVoiceJson(), FoxAudio.class);
			// The voice file goes into the same upload map under its absolute path. The voice form
			// field carries only the file's name.
			File file = new File(voice.getUri());
			files.put(file.getAbsolutePath(), file);
			params.put("voice", file.getName());
			// The duration is sent divided by 1000. With an integral duration the remainder is
			// dropped, so 4500 is sent as 4.
			params.put("duration", voice.getDuration() / 1000);
		}
		// trim removes whitespace around the reply, such as a trailing newline, before it reaches
		// the caller.
		return httpUtils.httpPostForString(context, url, params, files).trim();
	}

	@Override
	public ForumDTO createGroupChat(String uid, String memberIds, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/create";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uids", memberIds);
		String result = httpUtils.httpPostForString(context, url, params, null);
		return gson.fromJson(result, ForumDTO.class);
	}

	@Override
	public AddGroupMemResult forumMemberOperate(String uid, long forumId, String uids, boolean remove,
			boolean manager, Context context) throws HttpException {
		initBeans();
		// Adding and removing members share this one call. remove and manager are sent as booleans
		// next to the uids list.
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/members";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uids", uids);
		params.put("remove", remove);
		params.put("manager", manager);
		String result = httpUtils.httpPostForString(context, url, params, null);
		return gson.fromJson(result, AddGroupMemResult.class);
	}

	@Override
	public ForumMemberDTO loadForumInfo(String uid, long forumId, long fieldId, Context context) throws HttpException {
		initBeans();
		// fieldId adds a further path segment after forumId. For example, uid 7, forum 3 and field
		// 5 give /forum/7/3/5/info.
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/" + fieldId + "/info";
		String result = httpUtils.httpGetForString(context, url);
		return gson.fromJson(result, ForumMemberDTO.class);
	}

	@Override
	public ArrayList<Long> loadForumMemberIds(String uid, long forumId, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/member/ids";
		String result = httpUtils.httpGetForString(context, url);
		// The reply must be a JSON array of numbers. Gson fills it into an ArrayList of Long.
		return gson.fromJson(result, new TypeToken<ArrayList<Long>>() {
		}.getType());
	}

	@Override
	public String leaveForum(String uid, long forumId, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/leave";
		// Posts an empty form and returns the reply text trimmed, without parsing it.
		return httpUtils.httpPostForString(context, url, new HashMap<String, Object>(), null).trim();
	}

	@Override
	public MsgResult renameForumName(String uid, long forumId, String name, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/rename";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		String result = httpUtils.httpPostForString(context, url, params, null);
		return gson.fromJson(result, MsgResult.class);
	}

	@Override
	public Map<String, String> sendForumSetting(String uid, long forumId, long fieldId, int set, Context context)
			throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/" + fieldId + "/setting";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("set", set);
		String result = httpUtils.httpPostForString(context, url, params, null);
		// set is posted as an int. The reply is parsed as a flat JSON object with string values.
		return gson.fromJson(result, new TypeToken<Map<String, String>>() {
		}.getType());
	}

	@Override
	public boolean changeForumAvatar(String uid, long forumId, String filePath, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/forum/" + uid + "/" + forumId + "/avatar/upload";
		Map<String, File> files = new HashMap<String, File>();
		// The single file is keyed by the path the caller gave.
		files.put(filePath, new File(filePath));
		String result = httpUtils.httpPostForString(context, url, new HashMap<String, Object>(), files);
		MsgResult msg = gson.fromJson(result, MsgResult.class);
		// Returns true only when the reply parses and reports success. An empty reply parses to
		// null and gives false, not an exception.
		return msg != null && msg.isSuccess();
	}

	@Override
	public ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String weikeId, int weikeFlag, Context context)
			throws HttpException {
		initBeans();
		// This call takes no uid parameter. The path uses the host's id from AppContext.
		String uid = AppContext.getInstance().getHost().getId();
		String url = baseUrl + "/coursemicro/comment/" + uid + "/" + weikeId + "/list";
		// As on sending, flag 1 marks a global micro-lesson; the others send no module type.
		if (weikeFlag == 1) {
			url = url + "?moduleType=global_micro";
		}
		String result = httpUtils.httpGetForString(context, url);
		return gson.fromJson(result, new TypeToken<ArrayList<WeiKeCommentDTO>>() {
		}.getType());
	}

	@Override
	public WeiKeCommentDTO sendCommentOfWeike(String uid, String weikeId, String replyId, String moduleType,
			String message, Context context) throws HttpException {
		initBeans();
		// replyId and moduleType are put into the form exactly as given, null included. The saved
		// comment is parsed back from the reply.
		String url = baseUrl + "/coursemicro/comment/" + uid + "/" + weikeId + "/save";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("message", message);
		params.put("replyId", replyId);
		params.put("moduleType", moduleType);
		String result = httpUtils.httpPostForString(context, url, params, null);
		return gson.fromJson(result, WeiKeCommentDTO.class);
	}

	@Override
	public boolean deleteCommentOfWeike(String uid, String commentId, Context context) throws HttpException {
		initBeans();
		String url = baseUrl + "/coursemicro/comment/" + uid + "/" + commentId + "/delete";
		String result = httpUtils.httpPostForString(context, url, new HashMap<String, Object>(), null);
		MsgResult msg = gson.fromJson(result, MsgResult.class);
		// As with the avatar upload, only a parsed reply that reports success gives true.
		return msg != null && msg.isSuccess();
	}

	@Override
	public NoticeVoteUserBean loadNoticeVoteUser(Context context, String noticeId, String voteAnswerId)
			throws HttpException {
		initBeans();
		// Like the micro-lesson comment list, this call takes its uid from the host. The notice id
		// and the answer id pick the list of users.
		String uid = AppContext.getInstance().getHost().getId();
		String url = baseUrl + "/clazz/" + uid + "/notice/" + noticeId + "/vote/" + voteAnswerId + "/users";
		String result = httpUtils.httpGetForString(context, url);
		return gson.fromJson(result, NoticeVoteUserBean.class);
	}
}
