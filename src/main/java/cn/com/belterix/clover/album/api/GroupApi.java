/*
 * Declares the group calls a screen needs: paged lists of albums, pictures and files, picture
 * upload, and removal of albums, files and pictures, plus the host's profile summary. Failures
 * arrive as AlbumConnectException. Listing and album removal take Long ids, while upload and the
 * multi-deletes take Strings.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

import http.WebCallback;

import java.io.File;
import java.util.List;

/**
 * Group (forum) albums, pictures and files, and the host's own profile summary. Every call
 * returns the raw reply text.
 */
public interface GroupApi {

	public String getGroupAlbum(Context context, Long forumId, Long fieldId, Long page, Long limit) throws AlbumConnectException;

	public String getGroupPic(Context context, Long forumId, Long fieldId, Long albumId, Long page, Long limit) throws AlbumConnectException;

	public String groupUpPicture(Context context, String forumId, String fieldId, String albumId, String name,
			String description, List<File> files, WebCallback<Object> callback) throws AlbumConnectException;

	public String groupDeleteAlbum(Context context, Long forumId, Long fieldId, Long albumId) throws AlbumConnectException;

	public String getGroupFiles(Context context, Long forumId, Long fieldId, Long page, Long limit) throws AlbumConnectException;

	/**
	 * fileIds is one string that holds every id to remove; the implementation sends it unchanged
	 * as the single "ids" value.
	 */
	public String groupDelFile(Context context, String forumId, String fieldId, String fileIds) throws AlbumConnectException;

	public String groupDelPictures(Context context, String forumId, String fieldId, String albumId, String pictureIds) throws AlbumConnectException;

	public String freshSinature(Context context) throws AlbumConnectException;
}
