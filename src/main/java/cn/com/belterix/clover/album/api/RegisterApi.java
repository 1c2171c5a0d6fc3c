/*
 * Declares the registration-time calls: mobile and username checks, account creation, school
 * search and joining, and phone captcha requests. RegisterApiImpl implements each with positional
 * String arguments and returns the response string.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

public interface RegisterApi {
	
	public String validateMobile(Context context,String... params) throws AlbumConnectException;
	public String validateUsername(Context context,String... params) throws AlbumConnectException;
	public String registerAccout(Context context, boolean isMobile,String... params) throws AlbumConnectException;
	public String searchSchool(Context context,String... params) throws AlbumConnectException;
	public String joinSchoolById(Context context,String... params) throws AlbumConnectException;
	public String getPhoneCaptcha(Context context,String params) throws AlbumConnectException;
	
}
