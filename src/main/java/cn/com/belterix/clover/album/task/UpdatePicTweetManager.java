/*
 * A singleton java.util.Observable that passes an updated TweetItem to every observer through
 * fresh.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.model.TweetItem;

import java.util.Observable;

public class UpdatePicTweetManager extends Observable{

	private static UpdatePicTweetManager instance = new UpdatePicTweetManager();
	
	public static UpdatePicTweetManager getInstance(){
		return instance;
	}
	
	private UpdatePicTweetManager(){}
	
	public void fresh(TweetItem tweetItem){
		// Without setChanged, notifyObservers would notify no one.
		setChanged();
		notifyObservers(tweetItem);
	}
	
}
