/*
 * Declares two RSS reads, the user's feed list and one feed's content by id, returned as parsed
 * objects.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;

import java.util.List;

public interface RssApi {
	
	public List<RssItem> getRssList() throws AlbumConnectException ;
	
	public RssContentDTO getRssContentList(String id) throws AlbumConnectException;
	
}
