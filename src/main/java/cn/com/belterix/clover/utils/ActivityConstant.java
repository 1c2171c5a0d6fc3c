package cn.com.belterix.clover.utils;

import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.model.TweetItem;

import java.util.List;

/**
 * State handed between the activity screens: the flags tell a list to reload after a publish,
 * tempTweetItem is the comment opened in CommentDetailActivity and tempList its replies.
 */
public class ActivityConstant {
    public static boolean publishActivitySucceed = false;
    public static boolean publishCommentSucceed = false;
    public static TweetItem tempTweetItem;
    public static List<BriefReplyBean> tempList;
}
