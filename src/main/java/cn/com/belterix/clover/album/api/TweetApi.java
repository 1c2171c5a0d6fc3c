/*
 * Declares cover-picture upload, splash image caching, advertisement loading and vote refresh; all
 * but getSplashImage return response text, while getSplashImage reports whether an image was
 * stored.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

import java.io.File;

public interface TweetApi {
	
	public String UpdateBackPicture(Context context,File picture, String... file) throws AlbumConnectException ;
	public boolean getSplashImage(Context context, String... params) throws AlbumConnectException ;
	public String loadAdInfo(Context context, String... params) throws AlbumConnectException ;
	public String refreshVoteResult(Context context, String... param) throws AlbumConnectException ;
}
