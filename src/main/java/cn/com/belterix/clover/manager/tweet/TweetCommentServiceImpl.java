/*
 * Posts one comment or reply on a feed item and returns the new comment's id as text. Every
 * failure reaches the caller as AlbumConnectException. That covers a request that fails, a reply
 * that cannot be parsed and a reply that reports no success.
 */
package cn.com.belterix.clover.manager.tweet;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.ReplyBackBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.service.TweetCommentService;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts feed comments through the same "feedcomment" call as activity replies, with the comment's
 * module (e.g. "feed") and the item id in the path.
 */
public class TweetCommentServiceImpl implements TweetCommentService {

	/**
	 * Fetched from the bean factory on the first publish and kept for all later ones.
	 */
	private HttpUtils httpUtils;

	@Override
	public String publishComment(String uid, TweetComment comment) throws AlbumConnectException {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
		// The path carries both the user and the feed item, so the item is chosen by the URL and
		// not by a form field.
		String url = httpUtils.getHost() + "services/lexin/user/" + uid + "/" + comment.getTweetId() + "/feedcomment";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("module", comment.getModule());
		params.put("msg", comment.getContent());
		// A non-empty parent id makes the post a reply to that comment. A null or empty parent id
		// leaves replyId out of the form, so the post becomes a top-level comment.
		if (!StringUtils.isEmpty(comment.getParentId())) {
			params.put("replyId", comment.getParentId());
		}
		ReplyBackBean result;
		// Request errors and parsing errors are wrapped in the same exception type, so callers
		// need only one catch.
		try {
			String json = httpUtils.httpPostForString(AppContext.getInstance(), url, params, null);
			result = new Gson().fromJson(json, ReplyBackBean.class);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		// A reply that parses but reports failure becomes an exception that carries the server's
		// message. Only a successful reply reaches the id below.
		if (!result.isSuccess()) {
			throw new AlbumConnectException(result.getMessage());
		}
		return String.valueOf(result.getComment().getId());
	}
}
