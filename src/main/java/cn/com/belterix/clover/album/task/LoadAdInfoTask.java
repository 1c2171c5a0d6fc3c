/*
 * Fetches advertisements from TweetApi.loadAdInfo and parses them with AdvertisementBuilder. A
 * connection failure is published as progress, and the result stays null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.api.builder.AdvertisementBuilder;
import cn.com.belterix.clover.entity.Advertisement;

import java.util.List;

public class LoadAdInfoTask extends BaseTask<String, List<Advertisement>> {

	@Override
	protected List<Advertisement> doInBackground(String... params) {
		TweetApi service = new TweetApiImpl();
		List<Advertisement> result = null;
		try{
			// Needs at least two params; both are forwarded unchanged.
			String json = service.loadAdInfo(mContext, params[0], params[1]);
			AdvertisementBuilder builder = new AdvertisementBuilder();
			result = builder.build(json);
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return result;
	}

}
