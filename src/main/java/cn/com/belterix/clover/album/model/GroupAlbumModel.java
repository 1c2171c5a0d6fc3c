/*
 * Wraps the page's albums; getList returns null when nothing set the list.
 */
package cn.com.belterix.clover.album.model;

import java.util.List;

/**
 * A page of group albums.
 */
public class GroupAlbumModel {
	private List<GroupAlbumListModel> list;

	public List<GroupAlbumListModel> getList() {
		return list;
	}
}
