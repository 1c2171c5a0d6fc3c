/*
 * Wraps the course-elective server for the app: the ten data methods each append a fixed endpoint
 * path (plus an optional courseId or status parameter) to baseUrl, fetch the response text through
 * httpUtils with the token, and turn it into a result bean with Gson. Parsing happens only when
 * StringUtils.isJson accepts the text; otherwise the method returns null. Any exception on the way
 * is rethrown as AlbumConnectException. The three image methods resolve a relative path with
 * getPicUrl and pass it to bitmapManager, together with display options built once per image kind.
 * Those options carry requestHeader, so image downloads send the same Authorization token as the
 * data calls.
 */
package cn.com.belterix.courseelective.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.bean.CourseDetailResult;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.ServerTimeResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CourseElectiveApiImpl implements CourseElectiveApi {
    /**
     * Both values are read from Constants once, when the instance is built. A later change to
     * Constants does not reach an existing instance.
     */
    private String baseUrl = Constants.xkHost;
    private String token = Constants.leXueToken;

    private HttpUtils httpUtils;
    private BitmapManager bitmapManager;

    /**
     * The header map is used only by the image loader, through extraForDownloader. The data
     * methods pass the token to httpUtils directly instead.
     */
    private Map<String, String> requestHeader;

    /**
     * Each option set stays null until the first display call of its kind. It is then built and
     * kept for the life of this instance.
     */
    DisplayImageOptions defaultCourseCoverOptions;
    DisplayImageOptions defaultCoursePhotoOptions;
    DisplayImageOptions defaultTeacherOptions;

    /**
     * Both helpers are fetched here, so every other method depends on this constructor having run
     * against an initialised AppContext and bean factory.
     */
    public CourseElectiveApiImpl() {
        // The bean is looked up by the name "httpUtils" and cast. If the registered bean has
        // another type, construction fails with a ClassCastException.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        bitmapManager = AppContext.getInstance().getBitmapManager();

        requestHeader = new HashMap<String, String>();
        requestHeader.put("Connection", "Keep-Alive");
        requestHeader.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        // Sending the same token used by the data requests lets image downloads reach resources
        // that need authorisation.
        requestHeader.put("Authorization", token);

    }

    @Override
    public ServerTimeResult getServerTime() throws AlbumConnectException {
        // The result stays null when the body is not JSON, so callers must handle both a null
        // return and AlbumConnectException.
        ServerTimeResult result = null;
        String url = baseUrl + "/mobile/courseElective/getSystemDate.do";
        try {
            // The request is a GET that carries the token and the application context. The method
            // blocks until the response text is returned or an exception is thrown.
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass records the target type. For a non-generic bean
                // this parses the same as passing the class itself.
                result = gson.fromJson(jsonString, new TypeToken<ServerTimeResult>() {
                }.getType());

            }

        } catch (Exception e) {
            // The catch also covers Gson failures, for example text that passes isJson but does
            // not match the bean. Callers therefore see one exception type for transport and parse
            // problems.
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public ElectiveDynamicResult getElectiveDynamic() throws AlbumConnectException {
        ElectiveDynamicResult result = null;
        String url = baseUrl + "/mobile/courseElective/getElectiveDynamic.do";
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<ElectiveDynamicResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public CourseListResult getCourseList(int status) throws AlbumConnectException {
        CourseListResult result = null;
        // The int is appended in decimal, so status 2 gives ".../getCourseList.do?status=2".
        String url = baseUrl + "/mobile/courseElective/getCourseList.do?status=" + status;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<CourseListResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public CourseDetailResult getCourseDetail(String courseId) throws AlbumConnectException {
        CourseDetailResult result = null;
        // The id is appended exactly as given, with no encoding. A null id becomes the literal
        // text "null" in the query.
        String url = baseUrl + "/mobile/courseElective/getCourseDetail.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<CourseDetailResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public CourseListResult getElectiveResult() throws AlbumConnectException {
        CourseListResult result = null;
        // This parses into the same CourseListResult type as getCourseList, but calls a different
        // endpoint and sends no parameter.
        String url = baseUrl + "/mobile/courseElective/getElectiveResult.do";
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<CourseListResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    /**
     * 获得绑定课程列表
     * 
     * @param courseId 课程id
     */
    @Override
    public CourseBindingListResult getBindingCourse(String courseId) throws AlbumConnectException {
        CourseBindingListResult result = null;
        // The courseId names the course whose bound courses are requested. The response is parsed
        // as CourseBindingListResult.
        String url = baseUrl + "/mobile/courseElective/getBindingCourse.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<CourseBindingListResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public BaseResult saveSelectCourse(String courseId) throws AlbumConnectException {
        BaseResult result = null;
        // Selecting a course goes through the same GET path as the queries. Whether the server
        // accepted the change is reported only inside the returned BaseResult.
        String url = baseUrl + "/mobile/courseElective/saveSelectCourse.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<BaseResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public BaseResult saveSelectBindingCourse(String courseId) throws AlbumConnectException {
        BaseResult result = null;
        // This works like saveSelectCourse but uses the binding-course endpoint. The same null and
        // exception rules apply.
        String url = baseUrl + "/mobile/courseElective/saveSelectBindingCourse.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<BaseResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    /**
     * 取消选课
     * 
     * @param courseId 课程id
     */
    @Override
    public BaseResult cancelSelectCourse(String courseId) throws AlbumConnectException {
        BaseResult result = null;
        // Cancelling works like selecting: a GET with the id, and the outcome is reported in
        // BaseResult.
        String url = baseUrl + "/mobile/courseElective/cancelSelectCourse.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<BaseResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public BaseResult cancelSelectBindingCourse(String courseId) throws AlbumConnectException {
        BaseResult result = null;
        // This cancels a bound-course selection, with the same URL building and result handling as
        // the methods above.
        String url = baseUrl + "/mobile/courseElective/cancelSelectBindingCourse.do?courseId=" + courseId;
        try {
            String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString, new TypeToken<BaseResult>() {
                }.getType());

            }

        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }

        return result;
    }

    @Override
    public void displayCourseCoverImage(String url, ImageView iv) {
        // The relative path is resolved first. For example, "cover/1.jpg" becomes baseUrl +
        // "/cover/1.jpg".
        String realUrl = getPicUrl(url);
        // The placeholder drawable for this image kind is shown while the image loads, when the
        // URI is empty and when the download fails. Memory and disk caching are both on.
        if (defaultCourseCoverOptions == null) {
            defaultCourseCoverOptions = new DisplayImageOptions.

            Builder().showImageOnLoading(R.drawable.course_default_cover) // 下载时展示的图片
                    .showImageForEmptyUri(R.drawable.course_default_cover) // uri为空展示的图片
                    .showImageOnFail(R.drawable.course_default_cover) // 下载错误展示的图片
                    .cacheInMemory(true) // 是否使用内存缓存
                    .cacheOnDisk(true) // 是否使用磁盘缓存
                    .extraForDownloader(requestHeader) // 请求头
                    .considerExifParams(true) // 是否考虑Exif参数
                    .bitmapConfig(Bitmap.Config.RGB_565) // 图片格式RGB_565内存减少一半，但是没有透明度
                    .imageScaleType(ImageScaleType.EXACTLY)// 完全填充imageview
                    .build(); // 构建完成

        }
        // The cached options decide the placeholders, the caching and the request headers that
        // bitmapManager uses for this view.
        bitmapManager.displayImage(realUrl, iv, defaultCourseCoverOptions);
    }

    @Override
    public void displayCoursePhotoImage(String url, ImageView iv) {
        String realUrl = getPicUrl(url);
        // This uses the same settings as the cover options, except for the course_introduction
        // placeholder drawable.
        if (defaultCoursePhotoOptions == null) {
            defaultCoursePhotoOptions = new DisplayImageOptions.

            Builder().showImageOnLoading(R.drawable.course_introduction) // 下载时展示的图片
                    .showImageForEmptyUri(R.drawable.course_introduction) // uri为空展示的图片
                    .showImageOnFail(R.drawable.course_introduction) // 下载错误展示的图片
                    .cacheInMemory(true) // 是否使用内存缓存
                    .cacheOnDisk(true) // 是否使用磁盘缓存
                    .extraForDownloader(requestHeader) // 请求头
                    .considerExifParams(true) // 是否考虑Exif参数
                    .bitmapConfig(Bitmap.Config.RGB_565) // 图片格式RGB_565内存减少一半，但是没有透明度
                    .imageScaleType(ImageScaleType.EXACTLY)// 完全填充imageview
                    .build(); // 构建完成

        }
        // Course gallery images share one cached option set across every call on this instance.
        bitmapManager.displayImage(realUrl, iv, defaultCoursePhotoOptions);
    }

    @Override
    public void displayTeacherPhotoImage(String url, ImageView iv) {
        String realUrl = getPicUrl(url);
        // This uses the same settings as the cover options, except for the teacher_introduction
        // placeholder drawable.
        if (defaultTeacherOptions == null) {
            defaultTeacherOptions = new DisplayImageOptions.

            Builder().showImageOnLoading(R.drawable.teacher_introduction) // 下载时展示的图片
                    .showImageForEmptyUri(R.drawable.teacher_introduction) // uri为空展示的图片
                    .showImageOnFail(R.drawable.teacher_introduction) // 下载错误展示的图片
                    .cacheInMemory(true) // 是否使用内存缓存
                    .cacheOnDisk(true) // 是否使用磁盘缓存
                    .extraForDownloader(requestHeader) // 请求头
                    .considerExifParams(true) // 是否考虑Exif参数
                    .bitmapConfig(Bitmap.Config.RGB_565) // 图片格式RGB_565内存减少一半，但是没有透明度
                    .imageScaleType(ImageScaleType.EXACTLY)// 完全填充imageview
                    .build(); // 构建完成

        }
        // Teacher photos are loaded through the same bitmapManager and header map as the course
        // images.
        bitmapManager.displayImage(realUrl, iv, defaultTeacherOptions);
    }

    /**
     * The three display methods use this to resolve paths. It is public, so other code can build
     * the same absolute image URLs.
     */
    public String getPicUrl(String url) {

        // A slash is always inserted between baseUrl and the path. A path that already starts with
        // "/" therefore ends up with a double slash, and a null path becomes baseUrl + "/null".
        return baseUrl + "/" + url;
    }
}
