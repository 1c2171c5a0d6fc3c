/*
 * Builds a display-ready class-circle post from a stored Tweet: the constructor copies the plain
 * fields, then parses the JSON fields into a voice clip, picture list, badge, attachments, vote
 * and nested TweetItems for the forwarded and replied posts. toTweet goes the other way, copying
 * fields back into a plain Tweet; it copies the JSON strings, not the parsed objects, so changes
 * made through setPictures or setVoice are not carried back, while setVote does update its JSON.
 * The item also keeps UI state such as voice playback state, cached animations and the comment
 * list.
 */
package cn.com.belterix.clover.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.TweetType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.MediaSource;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.model.ClassActivity;
import cn.com.belterix.tweet.model.Vote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级圈领域对象
 *
 */
public class TweetItem extends Tweet implements MediaSource{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Transient fields are skipped by Java serialization and by Gson's default settings.
	 */
	private transient String content;
	
	//活动实体
	private ClassActivity activityBean;
	
	private transient boolean isShowYear;
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ClassActivity getActivityBean() {
		return activityBean;
	}

	public void setActivityBean(ClassActivity activityBean) {
		this.activityBean = activityBean;
	}

	private boolean isCache;// 是否来自普通缓存

	private transient boolean isTag;
	
	/**
	 * 扩展信息
	 */
	private Map<String, String> extras;

	/**
	 * 类型id
	 */
	private String typeId;
	
	/**
	 * 浏览数
	 */
	private transient long viewCount;
	
	
	private FoxBitmap photo;
	
	private MediaState voiceState = MediaState.READY;
	
	private transient AnimationDrawable animVoicePlay;

	private transient Animation animCircle;

	private List<FoxBitmap> pictures;
	
	private FoxAudio voice;
	/**
	 * 徽章
	 */
	private FoxBitmap metal;
	/**
	 * 评论列表
	 */
	
	private List<TweetCommentItem> tweetCommentItems;
	
	/**
	 * 班级圈附件
	 */
	private List<Attachment> attachments;
	/**
	 * 转发班级圈
	 */
	private TweetItem referedTweet;
	/**
	 * 回复 转发班级圈 
	 */
	private TweetItem replayTweet;
	
	/**
	 * 投票
	 */
	private Vote vote;
	
	private boolean isVoting = false;
	
	public TweetItem(){}

	public TweetItem(Tweet tweet) {
		// relation is an inherited field read directly rather than through a getter.
		this.relation = tweet.getRelation();
		this.setNoticeId(tweet.getNoticeId());
		this.setCreateDate(tweet.getCreateDate());
		this.setId(tweet.getId());
		this.setOwenerName(tweet.getOwenerName());
		this.setPraiseCount(tweet.getPraiseCount());
		this.setVoicePlayCount(tweet.getVoicePlayCount());
		this.setTotalCount(tweet.getTotalCount());
		this.setRole(tweet.getRole());
		this.setClassName(tweet.getClassName());
		this.setReadCount(tweet.getReadCount());
		this.setReadStatus(tweet.getReadStatus());
		this.setNotReadCount(tweet.getNotReadCount());
		this.setReceipt(tweet.getReceipt());
		this.setReceiptStatus(tweet.getReceiptStatus());
		this.setReceiptCount(tweet.getReceiptCount());
		this.setNotReceiptCount(tweet.getNotReceiptCount());
		this.setType(tweet.getType());
		this.setHasSent(tweet.isHasSent());
		this.setWords(tweet.getWords());
		this.setCommentsCount(tweet.getCommentsCount());
		this.setClassesName(tweet.getClassesName());
		this.setVisual(tweet.getVisual());
		this.setMore(tweet.isMore());
		// Course id and none are copied only when non-empty, so otherwise this item keeps its
		// defaults.
		if(!StringUtils.isEmpty(tweet.getCourseId()))
		   this.setCourseId(tweet.getCourseId());
		// An empty module defaults to "feed".
		if(StringUtils.isEmpty(tweet.getModule())){
			this.setModule("feed");
		}else{
			this.setModule(tweet.getModule());
		}
		this.setModuleId(tweet.getModuleId());
		this.setAttachmentsJson(tweet.getAttachmentsJson());
		this.setReferTweetJson(tweet.getReferTweetJson());
		this.setActivityJson(tweet.getActivityJson());
		this.setPhotoJson(tweet.getPhotoJson());
		this.setPictureOriginJson(tweet.getPictureOriginJson());
		this.setPicturesJson(tweet.getPicturesJson());
		this.setPictureThumbsJson(tweet.getPictureThumbsJson());
		this.setVoiceJson(tweet.getVoiceJson());
		this.setMetalJson(tweet.getMetalJson());
		this.setReplyTweetJson(tweet.getReplyTweetJson());
		this.setTweetType(tweet.getTweetType());
		this.setVoteJson(tweet.getVoteJson());
		this.setTitle(tweet.getTitle());
		this.setEmotionId(tweet.getEmotionId());
		if(!StringUtils.isEmpty(tweet.getNone()))
			 this.setNone(tweet.getNone());
		this.setLove(tweet.isLove());
		this.setUid(tweet.getUid());
		this.setLikeUsers(tweet.getLikeUsers());
		// This Gson maps only fields marked with @Expose and is used for voice, pictures and
		// badge; attachments, forwarded and replied posts and votes use a plain Gson that maps
		// every non-transient field.
		GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
     // 头像设置
		photo = new FoxBitmap();
		// The avatar bitmap gets only the poster's uid as its id; no URL is set here.
		photo.setId(this.getUid());
		
		// 班级圈声音
		voice = gson.fromJson(tweet.getVoiceJson(), FoxAudio.class);
		// Gson returns null for null JSON, so the file path is set only when a voice clip was
		// actually parsed.
		if (voice != null) {
			voice.setFilePath(Constants.buildFilePath());
		}
		
		Type typeof = new TypeToken<List<FoxBitmap>>() {
		}.getType();
		// 班级圈图片
		pictures = gson.fromJson(tweet.getPicturesJson(), typeof);
		if(!StringUtils.isEmpty(tweet.getMetalJson())){
			metal = gson.fromJson(tweet.getMetalJson(), FoxBitmap.class);
		}
		//获取班级圈附件
		if(StringUtils.isJson(this.getAttachmentsJson())){
			Gson g = new Gson();
			attachments = g.fromJson(this.getAttachmentsJson(),  new TypeToken<List<Attachment>>() {
			}.getType());
		}
		
		//获取转发的班级圈
		if(StringUtils.isJson(this.getReferTweetJson())){
			Gson g = new Gson();
			Tweet t = g.fromJson(this.getReferTweetJson(), Tweet.class);
			referedTweet = new TweetItem(t);
		}else{
			// Without forwarded JSON the field keeps its current value, which is null for a newly
			// built item.
			referedTweet = this.getReferedTweet();
		}
		//获取回复的班级圈
		if(StringUtils.isJson(this.getReplyTweetJson())){
			Gson g = new Gson();
			Tweet t = g.fromJson(this.getReplyTweetJson(),Tweet.class);
			replayTweet = new TweetItem(t);
		}
		//获取投票
		if(StringUtils.isJson(this.getVoteJson())){
			Gson g = new Gson();
			vote = g.fromJson(this.getVoteJson(),Vote.class);
		}
	}

	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	public boolean isTag() {
		return isTag;
	}

	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	
	
	
	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public FoxBitmap getPhoto() {
		return photo;
	}
	
	public void setPhoto(FoxBitmap photo){
		this.photo = photo;
	}
	
	public List<FoxBitmap> getPictures() {
		return pictures;
	}

	public void setPictures(List<FoxBitmap> pictures) {
		this.pictures = pictures;
	}

	public FoxAudio getVoice() {
		return voice;
	}

	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}

	public List<TweetCommentItem> getTweetCommentItems() {
		// Created on demand each time it is null, so this getter never returns null, even after
		// setTweetCommentItems(null).
		if(tweetCommentItems == null){
			tweetCommentItems = new ArrayList<TweetCommentItem>();
		}
		return tweetCommentItems;
	}

	public void setTweetCommentItems(List<TweetCommentItem> tweetCommentItems) {
		this.tweetCommentItems = tweetCommentItems;
	}

	public void addTweetCommentItem(TweetCommentItem tweetCommentItem){
		if(tweetCommentItems == null){
			tweetCommentItems = new ArrayList<TweetCommentItem>();
		}
		// New comments go to the front. contains relies on TweetCommentItem.equals, so a comment
		// whose id is already listed is ignored, while one with a null id is skipped only if that
		// same instance is already in the list.
		if(!tweetCommentItems.contains(tweetCommentItem)){
			tweetCommentItems.add(0, tweetCommentItem);
		}
	}

	public MediaState getVoiceState() {
		return voiceState;
	}

	public void setVoiceState(MediaState voiceState) {
		this.voiceState = voiceState;
	}

	public Animation getAnimCircle(Context context) {
		// Loaded once and cached per item; the context is used only on the first call.
		if(animCircle == null){
			animCircle = AnimationUtils.loadAnimation(context, R.anim.circle);
		}
		return animCircle;
	}

	public AnimationDrawable getVoicePlayAnimation(Context context,ImageView view) {
		
		// The view's background must be an AnimationDrawable, or the cast throws
		// ClassCastException; each call replaces the cached reference.
		animVoicePlay = (AnimationDrawable) view.getBackground();
		return animVoicePlay;
	}
	
	public FoxBitmap getMetal() {
		return metal;
	}

	public void setMetal(FoxBitmap metal) {
		this.metal = metal;
	}
	
	 public List<Attachment> getAttachments() {
			return attachments;
		}
	 
	public TweetItem getReferedTweet() {
		return referedTweet;
	}

	public void setReferedTweet(TweetItem referedTweet) {
		this.referedTweet = referedTweet;
	}
	
	public void setReplayTweet(TweetItem replayTweet) {
		this.replayTweet = replayTweet;
	}

	public TweetItem getReplayTweet() {
		return replayTweet;
	}

	public Vote getVote() {
		return vote;
	}

	public void setVote(Vote vote) {
		this.vote = vote;
		// Keeping the JSON in step here lets toTweet carry the vote back into a plain Tweet.
		this.setVoteJson(new Gson().toJson(vote));
	}

	public boolean isVoting() {
		return isVoting;
	}

	public void setVoting(boolean isVoting) {
		this.isVoting = isVoting;
	}

	@Override
	public TweetType getTweetType() {
		// A null type is reported as ESSAY, so toTweet, which copies through this getter, writes
		// ESSAY into the plain Tweet instead of null.
		return super.getTweetType() == null ? TweetType.ESSAY : super.getTweetType();
	}
	
	public Tweet toTweet() {
		Tweet tweet = new Tweet();
		tweet.setRelation(relation);
		tweet.setCreateDate(this.getCreateDate());
		tweet.setId(this.getId());
		tweet.setOwenerName(this.getOwenerName());
		tweet.setActivityJson(this.getActivityJson());
		tweet.setPhotoJson(this.getPhotoJson());
		tweet.setPictureOriginJson(this.getPictureOriginJson());
		tweet.setPicturesJson(this.getPicturesJson());
		tweet.setPictureThumbsJson(this.getPictureThumbsJson());
		tweet.setPraiseCount(this.getPraiseCount());
		tweet.setVoiceJson(this.getVoiceJson());
		tweet.setVoicePlayCount(this.getVoicePlayCount());
		tweet.setWords(this.getWords());
		tweet.setCommentsCount(this.getCommentsCount());
		tweet.setAttachmentsJson(this.getAttachmentsJson());
		tweet.setMetalJson(this.getMetalJson());
		tweet.setTitle(this.getTitle());
		tweet.setClassesName(this.getClassesName());
		tweet.setTweetType(this.getTweetType());
		tweet.setVoteJson(this.getVoteJson());
		tweet.setEmotionId(this.getEmotionId());
		tweet.setRole(this.getRole());
		tweet.setClassName(this.getClassName());
		tweet.setReferTweetJson(this.getReferTweetJson());
		tweet.setLove(this.isLove());
		tweet.setUid(this.getUid());
		tweet.setVisual(this.getVisual());
		tweet.setMore(this.isMore());
		tweet.setLikeUsers(this.getLikeUsers());
		tweet.setHasSent(this.isHasSent());
		return tweet;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(obj == null || this.getClass() != obj.getClass()){
			return false;
		}
		TweetItem item = (TweetItem)obj;
		// Two items without ids are never equal unless they are the same instance, though both
		// hash to 31.
		if(this.getId() == null || item.getId() == null){
			return false;
		}
		return this.getId().equals(item.getId());
	}

	@Override
	public int hashCode() {
		return 31 + (getId() == null ? 0 : getId().hashCode());
	}

	@Override
	public FoxAudio getAudioSource() {
		return voice;
	}

	public boolean isShowYear() {
		return isShowYear;
	}

	public void setShowYear(boolean isShowYear) {
		this.isShowYear = isShowYear;
	}
}
