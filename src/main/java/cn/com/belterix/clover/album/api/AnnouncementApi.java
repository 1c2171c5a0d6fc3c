/*
 * Declares the announcement operations: fetching classification lists, column trees, paged school
 * announcements, detail, read statistics and comments, and posting comment replies and praise.
 * Every method except buildFileDownloadUrl declares HttpException, and the reply and praise
 * methods return the raw response text.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.bean.AnnouncementComment;
import cn.com.belterix.clover.bean.AnnouncementDetail;
import cn.com.belterix.clover.bean.AnnouncementOneClassify;
import cn.com.belterix.clover.bean.AnnouncementStatistics;
import cn.com.belterix.clover.bean.ClassifyWithNoread;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.exception.HttpException;

import java.util.List;

public interface AnnouncementApi {

    List<AnnouncementOneClassify> getAnnouncementClassify(boolean isCloud) throws HttpException;

    List<SchoolAnnouncement> getSchoolAnnouncement(String code, String columnId, String start, String pageSize) throws HttpException;

    /**
     * Only builds a URL string and makes no request, which is why it declares no exception.
     */
    String buildFileDownloadUrl(String filePath);

    ClassifyWithNoread getAnnouncementColumn(String code) throws HttpException;

    AnnouncementDetail getAnnouncementDetail(String id) throws HttpException;

    AnnouncementStatistics getAnnouncementStatistics(String id) throws HttpException;

    AnnouncementComment getAnnouncementComment(String id) throws HttpException;

    String replyAnnouncementComment(String commentDetailId, String replyId, String content) throws HttpException;

    String praiseAnnouncementComment(String id) throws HttpException;

}
