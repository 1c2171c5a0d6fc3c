/*
 * Static navigation helpers that build Intents for the chat, tweet detail and tweet publishing
 * screens and start them from the given context. The target screens read back the string keys
 * placed here, so a key renamed in one place must be renamed in the other. A small helper also
 * HTML-escapes text.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.HomeWorkAddActivity;
import cn.com.belterix.clover.view.TweetCommentView;
import cn.com.belterix.clover.view.TweetPubView;
import cn.com.belterix.clover.widget.ViewType;

import com.lidroid.xutils.util.LogUtils;
import com.utils.StringUtils;

public class UIUtils {
    public static final String TAG = "Clover-UIUtils";
    
    /**
     * One-to-one chat: passes the contact id and display name.
     */
    public static void toChatView(Context context, String friendId, String friendName) {
        Intent intent = new Intent(context, FleafChatView.class);
        intent.putExtra("key_contact_id", friendId);
        intent.putExtra("key_contact_name", friendName);
        context.startActivity(intent);
    }

    /**
     * Forum chat reuses the key_contact_id extra for the forum id and adds the whole ForumDTO, so
     * the chat screen gets the forum details without a second lookup.
     */
    public static void toChatView(Context context, String forumId, ForumDTO forumDTO) {
        Intent intent = new Intent(context, FleafChatView.class);
        intent.putExtra("key_forum_dto", forumDTO);
        intent.putExtra("key_contact_id", forumId);
        context.startActivity(intent);
    }

    /**
     * The extras depend on the screen the user came from. MAIN passes only the list index.
     * TWEET_AT_ME passes the tweet's own id. The comment and praise notices pass getModuleId as
     * the tweet id. CLASS_PICTURE passes the whole item. Any other type gets no tweet extras.
     * tweetItem is only read outside the MAIN branch. fromViewType must be non-null, because its
     * toString is always added.
     */
    public static void toTweetDetailView (int index, TweetItem tweetItem, ViewType fromViewType, Context context) {
        Intent intent = new Intent(context, TweetCommentView.class);
        if (fromViewType == ViewType.MAIN) {
            intent.putExtra("key_tweet_index", index);
        } else if (fromViewType == ViewType.TWEET_AT_ME) {
            intent.putExtra("key_tweet_id", tweetItem.getId());
            intent.putExtra("key_tweet_module", tweetItem.getModule());
        } else if (fromViewType == ViewType.TWEET_COMMENT_AT_ME) {
            LogUtils.d("tweetItem.getModuleId() = " + tweetItem.getModuleId());
            intent.putExtra("key_tweet_id", tweetItem.getModuleId());
            intent.putExtra("key_tweet_module", tweetItem.getModule());
        } else if (fromViewType == ViewType.TWEET_PRAISE_ME ) {
            intent.putExtra("key_tweet_id", tweetItem.getModuleId());
            intent.putExtra("key_tweet_module", tweetItem.getModule());
        }  else  if(fromViewType == ViewType.CLASS_PICTURE){
            intent.putExtra("key_tweet_entry", tweetItem);
        }
        intent.putExtra("key_view_type", fromViewType.toString());
        context.startActivity(intent);
    }

    /**
     * Opens TweetPubView by default. TWEET_PUB_HOMEWORK replaces the Intent with one for
     * HomeWorkAddActivity, which drops nothing because no extras were added yet.
     */
    public static void toTweetPubView(Context context, ViewType viewType, boolean isSchoolNotice) {
        Intent intent = new Intent(context, TweetPubView.class);
        if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
            intent = new Intent(context, HomeWorkAddActivity.class);
        } else if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            // The school-notice flag is only sent for the notification type and is ignored for
            // every other type.
            intent.putExtra("hasSchoolNotice", isSchoolNotice);
        }
        // Passes the enum itself rather than its string form, unlike key_view_type in
        // toTweetDetailView.
        intent.putExtra("key_tweet_type", viewType);
        context.startActivity(intent);
    }

    /**
     * Null or blank input comes back as given. On API 16 and later, for example, "a<b" becomes
     * "a&lt;b". Below API 16, where Html.escapeHtml does not exist, the text is returned
     * unescaped.
     */
    public static String getEscapeHtml(String str) {
        if(StringUtils.isNotBlank(str)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                return Html.escapeHtml(str);
        }
        return str;
    }
}
