package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.ActivityListBean;
import cn.com.belterix.clover.bean.AttendListBean;
import cn.com.belterix.clover.bean.BriefReplyBean;
import cn.com.belterix.clover.bean.CheckSucceedBean;
import cn.com.belterix.clover.bean.CommentListBean;
import cn.com.belterix.clover.bean.EditActivityBean;
import cn.com.belterix.clover.bean.OpusListBean;
import cn.com.belterix.clover.bean.OpusPraise;
import cn.com.belterix.clover.bean.ReplyBackBean;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Operations for activities, works, comments and replies. Every network method reports failure as
 * AlbumConnectException, except uploadOpus.
 */
public interface ActivityApi {

    /**
     * 请求法团活动列表
     * @param page
     * @param limit
     * @throws AlbumConnectException
     */
    ActivityListBean requestActivityList(String userId, String orgId,
            String orgType, String type, int page, int limit) throws AlbumConnectException;

    /**
     * 请求法团活动参加列表
     * @throws AlbumConnectException
     */
    AttendListBean requestAttendList(long activityId, int page, int limit) throws AlbumConnectException;

    /**
     * 请求法团活动作品列表
     * @throws AlbumConnectException
     */
    OpusListBean requestOpusList(long activityId, int page, int limit) throws AlbumConnectException;

    /**
     * 请求法团活动成果列表
     * @param activityId
     * @return
     * @throws AlbumConnectException
     */
    OpusListBean requestOpusResultList(long activityId) throws AlbumConnectException;

    /**
     * 请求法团活动评论列表
     * @throws AlbumConnectException
     */
    CommentListBean requestCommentList(long activityId, int page, int limit) throws AlbumConnectException;

    /**
     * 请求法团活动评论下的回复列表
     * @param commentId
     * @param page
     * @param limit
     * @return
     * @throws AlbumConnectException
     */
    List<BriefReplyBean> requestReplyList(long commentId, int page, int limit) throws AlbumConnectException;

    /**
     * 发布/编辑活动
     * @param title
     * @param content
     * @param address
     * @param startTime
     * @param endTime
     * @param remark
     * @param files
     * @return
     * @throws AlbumConnectException
     */
    ActivityListBean publishActivity(String title, String content,
            String address, long startTime, long endTime, String remark,
            Map<String, File> files) throws AlbumConnectException;

    /**
     * 修改活动信息
     * @param activityId
     * @param title
     * @param content
     * @param address
     * @param startTime
     * @param endTime
     * @param remark
     * @param files
     * @return
     * @throws AlbumConnectException
     */
    EditActivityBean editActivity(long activityId, String title, String content,
        String address, long startTime, long endTime, String remark,
        Map<String, File> files) throws AlbumConnectException;

    /**
     * 删除活动
     * @param activityId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean deleteActivity(long activityId) throws AlbumConnectException;

    /**
     * 点赞作品
     * @param id
     * @return
     * @throws AlbumConnectException
     */
    OpusPraise praiseOpus(String id) throws AlbumConnectException;

    /**
     * 签到
     * @param activityId
     * @return
     * @throws AlbumConnectException 
     */
    MsgResult signIn(String activityId) throws AlbumConnectException;

    /**
     * 报名/取消报名
     * @param activityId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean attendActivity(long activityId) throws AlbumConnectException;

    /**
     * 发表评论
     * @param activityId
     * @param comment
     * @param id
     * @param files
     * @return
     * @throws AlbumConnectException
     */
    ActivityListBean publishComment(long activityId, String comment, long id,
            Map<String, File> files) throws AlbumConnectException;

    /**
     * 回复评论
     * @param activityId
     * @param comment
     * @param id
     * @return
     * @throws AlbumConnectException
     */
    ReplyBackBean replyComment(long activityId, String comment, long id)
            throws AlbumConnectException;

    /**
     * 删除作品
     * @param activityId
     * @param opusId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean deleteOpus(long activityId, String opusId) throws AlbumConnectException;

    /**
     * 删除活动成果
     * @param opusResultId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean deleteOpusResult(long opusResultId) throws AlbumConnectException;

    /**
     * 删除评论
     * @param activityId
     * @param replyId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean deleteComment(long activityId, long replyId) throws AlbumConnectException;
    
    /**
     * 删除回复
     * @param replyId
     * @return
     * @throws AlbumConnectException
     */
    CheckSucceedBean deleteReply(long replyId) throws AlbumConnectException;

    /**
     * 上传活动作品
     * @param type
     * @param activityId
     * @param opusId
     * @param classFilePathDTO
     */
    void uploadOpus(boolean type, long activityId,
            int opusId, final ClassFilePathDTO classFilePathDTO);

}
