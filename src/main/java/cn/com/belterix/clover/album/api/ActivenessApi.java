/*
 * Declares the class activeness calls: reading this week's per-class activity, adding support
 * points to a class, reading one class's point detail for a day, and paging through last week's
 * overall ranking, each failing with AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;

public interface ActivenessApi {
	//获取本周各班级活跃情况
	public ActivenessMyClassesResult getMyClassActvnsInfo() throws AlbumConnectException;
	//给班级活跃度加分
	public ActivenessClassItem powerClassActvns(String activenessClassId) throws AlbumConnectException;
    //获取某天班级活跃度加分明细
	public ActivenessPowerResult getClassPowerDetail(long clsId, long date) throws AlbumConnectException;
    //获取上周活跃度总排行
	public ActivenessRankResult getActvnsRank(Integer page, Integer outPagerNum) throws AlbumConnectException;
}
