package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * Declares settings reads: a notice configuration, a password-change address and a preload of
 * named configuration values.
 */
public interface SettingApi {
	@Deprecated
	public String loadNoticeConfig(Context context) throws HttpException ;
	public String getDxingPwChangeUri() throws HttpException ;
	public String preLoadConfig(String params)throws HttpException;
	
}
