package cn.com.belterix.courseelective.api;

import android.widget.ImageView;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.bean.CourseDetailResult;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.ServerTimeResult;

/**
 * Client for the course elective service. Every call is blocking and network-bound, so keep it off
 * the UI thread. Request failures come out as AlbumConnectException. A reply that is not JSON
 * comes back as null rather than as an error.
 */
public interface CourseElectiveApi {

    /**
     * 获得服务器当前时间
     */
    ServerTimeResult getServerTime() throws AlbumConnectException;

    /**
     * 获得选课动态信息
     */
    ElectiveDynamicResult getElectiveDynamic() throws AlbumConnectException;

    /**
     * 获得课程列表
     * 
     * @param status 课程状态
     */
    CourseListResult getCourseList(int status) throws AlbumConnectException;

    /**
     * 获得课程详细信息
     * 
     * @param courseId 课程id
     */
    CourseDetailResult getCourseDetail(String courseId) throws AlbumConnectException;

    /**
     * 获得用户已选课程列表信息
     */
    CourseListResult getElectiveResult() throws AlbumConnectException;

    /**
     * 获得绑定课程列表
     * 
     * @param courseId 课程id
     */
    CourseBindingListResult getBindingCourse(String courseId) throws AlbumConnectException;

    /**
     * 选择课程
     * 
     * @param courseId 课程id
     */
    BaseResult saveSelectCourse(String courseId) throws AlbumConnectException;

    /**
     * 选择绑定课程
     * 
     * @param courseId 课程id
     */
    BaseResult saveSelectBindingCourse(String courseId) throws AlbumConnectException;

    /**
     * 取消选课
     * 
     * @param courseId 课程id
     */
    BaseResult cancelSelectCourse(String courseId) throws AlbumConnectException;

    /**
     * 取消选绑定课程
     * 
     * @param courseId 课程id
     */
    BaseResult cancelSelectBindingCourse(String courseId) throws AlbumConnectException;

    /**
     * 展示课程封面
     * 
     * @param url 图片相对地址
     * @param iv 目标控件
     */
    void displayCourseCoverImage(String url, ImageView iv);

    /**
     * 展示课程图册
     * 
     * @param url 图片相对地址
     * @param iv 目标控件
     */
    void displayCoursePhotoImage(String url, ImageView iv);

    /**
     * 展示老师头像
     * 
     * @param url 图片相对地址
     * @param iv 目标控件
     */
    void displayTeacherPhotoImage(String url, ImageView iv);
}
