/*
 * Reloads a vote or survey result: the first param is sent through TweetApi.refreshVoteResult and
 * the reply is parsed by VoteBuilder. A connection failure is published as progress, and null is
 * returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.api.builder.VoteBuilder;
import cn.com.belterix.clover.entity.VoteBean;

/**
 * 刷新投票和调查信息
 *
 */
public class RefreshVoteTask extends BaseTask<String, VoteBean>{

	public RefreshVoteTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected VoteBean doInBackground(String... id) {
		TweetApi service = new TweetApiImpl();
		VoteBean item = null;
		try{
			String json = service.refreshVoteResult(mContext, id[0]);
			VoteBuilder builder = new VoteBuilder();
			item = builder.build(json);
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return item;
	}

}
