/*
 * Declares textbook lookups: a filter list, a book list for a grade, volume and edition, and one
 * book's resources by code, all failing with AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.BookFilterListResult;
import cn.com.belterix.clover.bean.BookListResult;
import cn.com.belterix.clover.bean.BookResResult;

public interface BookApi {

	BookFilterListResult getFilterList(String key, String grade, String volumn,
			String edition) throws AlbumConnectException;

	BookListResult getBookList(String grade, String volumn, String edition) throws AlbumConnectException;

	BookResResult getBookRes(String bookcode) throws AlbumConnectException;

}
