/*
 * Declares the app-store operations: listing categories, paging through filtered app lists for a
 * family, adding or removing an app by id, and fetching its details, each reporting failures as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

public interface AppApi {

    AppCategoryResult getAppCategoryList(String family) throws AlbumConnectException;

    AppListResult getAppList(String searchKeyword, String family, String categoryId, int current, int pageSize) throws AlbumConnectException;

    MsgResult addApp(String appId) throws AlbumConnectException;

    MsgResult removeApp(String appId) throws AlbumConnectException;

    AppDetailsResult appDetails(String appId) throws AlbumConnectException;
}
