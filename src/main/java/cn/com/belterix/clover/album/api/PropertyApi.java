/*
 * Declares one lookup of scanned asset data by lsh and page.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;

public interface PropertyApi {
	Object getPropertyInfo(String lsh, String page) throws AlbumConnectException;
}
