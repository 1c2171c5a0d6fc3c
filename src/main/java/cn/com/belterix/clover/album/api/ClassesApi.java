/*
 * Declares class calls that return the server's reply as text and report a failure as
 * AlbumConnectException. Most take their arguments as positional strings, and each implementation
 * fixes their order.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * Class lookup, joining and creation. Every call returns the raw reply text.
 */
public interface ClassesApi {

	/**
	 * Takes the user id and a version as named arguments, unlike the varargs calls below.
	 */
	public String findClassesByUid(Context context,String uId,String version) throws AlbumConnectException;

	public String getJoinClassString(Context ctx, String... parms)throws AlbumConnectException;

	public String getJoinGradeString(Context ctx, String... parms)throws AlbumConnectException;

	public String getJoinLevelString(Context ctx, String... parms)throws AlbumConnectException;

	public String JoinClassByCode(Context ctx, String... parms)throws AlbumConnectException;

	public String JoinClassById(Context ctx, String... parms)throws AlbumConnectException;

	public String createClass(Context ctx, String... parms)throws AlbumConnectException;

	public String getClassLevel(Context ctx, String... parms)throws AlbumConnectException;

	public String getClassNameByCode(Context ctx, String... parms)throws AlbumConnectException;

	public String getClassNamesByCode(Context ctx, String... parms)throws AlbumConnectException;
}
