/*
 * Hands out shared service instances by string key, creating each on first request and returning
 * the same object afterwards. getBean casts to whatever type the caller assigns it to, so a key
 * paired with the wrong type fails with ClassCastException at the call site, and an unknown key
 * returns null.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.manager.chat.ContactServiceImpl;
import cn.com.belterix.clover.manager.tweet.HomeWorkImpl;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;

import com.tools.HttpUtils;

public class BeanFactoryProxy {

	/**
	 * Key for the shared HTTP helper, which is built once with a fixed REST base URL.
	 */
	public static final String HTTP_U = "httpUtils";
	
	public static final String ContactService = "contactService";
	public static final String TweetService = "tweetService";
	public static final String HomeWorkService = "homeWorkService";

	private static HttpUtils httpUtils;

	private static ContactServiceImpl contactServiceImpl;
	private static HomeWorkImpl homeWorkImpl;
	private static TweetServiceImpl tweetServiceImpl;

	
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		Object object = null;
		switch (name) {
		case HTTP_U:
			if (httpUtils == null) {
				httpUtils = new HttpUtils("http://rest.example:10030/");
			}
			object = httpUtils;
			break;

		case ContactService:
			if (contactServiceImpl == null) {
				contactServiceImpl = new ContactServiceImpl();
			}
			object = contactServiceImpl;
			break;
		case TweetService:
			if (tweetServiceImpl == null) {
				tweetServiceImpl = new TweetServiceImpl();
			}
			object = tweetServiceImpl;
			break;
		case HomeWorkService:
			if (homeWorkImpl == null) {
				homeWorkImpl = new HomeWorkImpl();
			}
			object = homeWorkImpl;
			break;
		}

		return (T) object;
	}

}
