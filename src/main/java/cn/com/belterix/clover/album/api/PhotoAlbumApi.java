/*
 * Declares the class photo album calls: listing, creating, editing and deleting albums; listing,
 * uploading and deleting pictures; and listing albums by power and courses. Every call takes a
 * Context and reports failures as AlbumConnectException. Ids and paging values are Strings here,
 * unlike the Long ids of GroupApi.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

import java.io.File;
import java.util.List;

/**
 * Class photo albums and their pictures. Every call returns the raw reply text.
 */
public interface PhotoAlbumApi {

	public String findAlbumList(Context context, String... params) throws AlbumConnectException;

	public String findCreatAlbum(Context context, String classId, String power, String name, String description) throws AlbumConnectException;

	public String findPictures(Context context, String albumId, String page, String limit) throws AlbumConnectException;

	public String findDeletePictures(Context context, String albumId, String moduleTypeId) throws AlbumConnectException;

	public String findEditAlbum(Context context, String albumId, String power, String name, String description) throws AlbumConnectException;

	public String findDeleteAlbum(Context context, String albumId) throws AlbumConnectException;

	public String findPowerAlbumList(Context context) throws AlbumConnectException;

	public String findCourseList(Context context, String... params) throws AlbumConnectException;

	/**
	 * Upload takes one description for all the files and, unlike GroupApi.groupUpPicture, neither
	 * a name nor a callback.
	 */
	public String findUploadPictures(Context context, String albumId, String description, List<File> files) throws AlbumConnectException;

	public String deleteClassAlbum(Context context, String albumId) throws AlbumConnectException;
}
