/*
 * Declares profile, honour, user-list, live-info and signature-update calls. Each takes a Context
 * and a variable list of strings, returns a String and reports failure as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

public interface QzoneApi {

	String findProfile(Context context, String... params) throws AlbumConnectException;

	String findHonour(Context context, String... params) throws AlbumConnectException;

	String findUserList(Context context, String... params) throws AlbumConnectException;

	String findUserLiveInfos(Context context, String... params) throws AlbumConnectException;

	String updateSign(Context context, String... params) throws AlbumConnectException;

}
