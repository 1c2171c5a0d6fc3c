/*
 * Adds a voice clip and its playback state to a comment, with the state starting at READY.
 * Equality and hashing use only the id, so list contains checks, such as the one in
 * TweetItem.addTweetCommentItem, treat comments that share an id as the same comment.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.TweetComment;

import com.media.FoxAudio;

public class TweetCommentItem extends TweetComment {
	private static final long serialVersionUID = 1L;

	private FoxAudio voice;
	
	private MediaState voiceState = MediaState.READY;

	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}
	
	public FoxAudio getVoice() {
		return voice;
	}
	
	public MediaState getVoiceState() {
		return voiceState;
	}

	public void setVoiceState(MediaState voiceState) {
		this.voiceState = voiceState;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null || getClass() != o.getClass()){
			return false;
		}
		
		TweetCommentItem tweetCommentItem = (TweetCommentItem) o;
		// An item without an id matches only itself, while hashCode treats a null id as 0.
		if(getId() != null && getId().equals(tweetCommentItem.getId())){
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return 31 + (getId() == null ? 0 : getId().hashCode());
	}
}
