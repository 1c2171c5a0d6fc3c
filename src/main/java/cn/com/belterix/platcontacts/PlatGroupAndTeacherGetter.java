/*
 * Fetches platform contact data (school and teacher trees, the current account, district schools
 * and department lists) on background tasks. Each one POSTs with the stored token and parses the
 * JSON reply with Gson. Every getter first cancels its own earlier task if that task is still
 * running, then keeps the new task in a field, attaches the listener, starts it on the shared
 * thread pool and returns it. On any failure the error is sent through publishProgress as an
 * AlbumConnectException and the task returns null.
 */
package cn.com.belterix.platcontacts;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;
import cn.com.belterix.platcontacts.bean.SchoolTeacherTree;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PlatGroupAndTeacherGetter {

	/**
	 * Both values are read from Constants when the object is created, so later changes to
	 * Constants do not reach this instance.
	 */
	private String baseUrl = Constants.leXueHost;
	private String token = Constants.leXueToken;
	private HttpUtils httpUtils;
	private BaseTask<String, SchoolTeacherTree> getSchoolTreeTask;
	private BaseTask<String, PlatUserInfo> getPlatUserInfoTask;
	private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;
	private BaseTask<String, TreeNodeDTO> getDistrictSchoolListTask;
	
	public PlatGroupAndTeacherGetter() {
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils"); 
	} 
	
	private String postForString(String url,Map<String, Object> queryParams) throws HttpException{
		// The HTTP helper is looked up again if the constructor got null.
		if(httpUtils==null)
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils"); 
		return httpUtils.httpPostForString(token, AppContext.getInstance(), url, queryParams);
	}
	
	/**
	 * 
	 * @Title cancelTask
	 * @Description 取消当前任务
	 * @param task
	 */
	public void cancelTask(BaseTask task) {
		// Only RUNNING tasks are cancelled; pending or finished ones are left alone, and
		// cancel(true) may interrupt the worker thread.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
	
	/**
	 * @Title getSchoolTeacherTree
	 * @Description 获取学校和老师的分组树
	 * @param taskListener
	 */
	public BaseTask<String, SchoolTeacherTree> getSchoolTeacherTree(BaseTask.TaskListener<SchoolTeacherTree> taskListener) {
		// Cancelling first stops an older, slower reply from reaching the listener after a newer
		// request.
		cancelTask(getSchoolTreeTask); 
		getSchoolTreeTask = new BaseTask<String, SchoolTeacherTree>() {

			@Override
			protected SchoolTeacherTree doInBackground(String... params) {
				String url = baseUrl+"/lexue/common/getGroupAndTeacherTree.do";
		        if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){
		        	url = baseUrl.replace("/cloudlexueserver", "").replace("/lexueserver", "") + "/cloudrs/lexue/common/getGroupAndTeacherTreeToCloud.do";
		        }
		        SchoolTeacherTree tree = null;
				try {
					Gson gson = new Gson();
					String temp = postForString(url, null);
					Type type = new TypeToken<SchoolTeacherTree>(){}.getType();
					tree = gson.fromJson(temp, type);
				} catch (Exception e) {
					// Errors go out as progress, not as an exception; the listener still gets the
					// null result.
					publishProgress(new AlbumConnectException(e
							.getMessage()));
				}
				return tree;
			}
		};
		getSchoolTreeTask.setTaskListener(taskListener);
		getSchoolTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
		return getSchoolTreeTask;
	}
	
	/**
	 * 
	 * @Title getPlatUserInfo
	 * @Description 获取平台上当前账号信息
	 * @param taskListener
	 */
	public BaseTask<String, PlatUserInfo> getPlatUserInfo(BaseTask.TaskListener<PlatUserInfo> taskListener) {
		cancelTask(getPlatUserInfoTask);  
		getPlatUserInfoTask = new BaseTask<String, PlatUserInfo>() {

			@Override
			protected PlatUserInfo doInBackground(String... params) {
				// No query parameters are sent; the account is identified by the token alone.
				String url = baseUrl+"/authentication/who.do";
		        PlatUserInfo info = null;
				try {
					Gson gson = new Gson();
					String temp = postForString(url, null);
					info = gson.fromJson(temp,PlatUserInfo.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e
							.getMessage()));
				}
				return info;
			}
		};
		getPlatUserInfoTask.setTaskListener(taskListener);
		getPlatUserInfoTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
		return getPlatUserInfoTask;
	}
	
	public BaseTask<String, TreeNodeDTO> getDistrictSchool (BaseTask.TaskListener<TreeNodeDTO> taskListener) {
		// This task has its own field, so it cancels only an earlier district-school request.
		cancelTask(getDistrictSchoolListTask);
		getDistrictSchoolListTask = new BaseTask<String, TreeNodeDTO>() {
			
			@Override
			protected TreeNodeDTO doInBackground(String... params) {
				TreeNodeDTO info = null;
				String url = baseUrl + "/department/school.do";
				try {
					Gson gson = new Gson();
					String temp = postForString(url, null);
					info = gson.fromJson(temp, TreeNodeDTO.class);
					
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return info;
			}
		}; 
		getDistrictSchoolListTask.setTaskListener(taskListener);
		getDistrictSchoolListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
		return getDistrictSchoolListTask;
	}
	
	/**
	 * schoolId is final so the anonymous task can read it on the worker thread.
	 */
	public BaseTask<String, TreeNodeDTO> getDistrictTeacherTree(final String schoolId, BaseTask.TaskListener<TreeNodeDTO> taskListener) {
		cancelTask(getDistrictTeacherTreeTask);
		getDistrictTeacherTreeTask = new BaseTask<String, TreeNodeDTO>() {
			@Override
			protected TreeNodeDTO doInBackground(String... params) {
				String url = baseUrl + "/department/list.do";
				TreeNodeDTO info = null;
				Map<String, Object> qurryParams = new HashMap<String, Object>();
				// A null or empty schoolId is left out, so the POST goes with an empty parameter
				// map.
				if (!TextUtils.isEmpty(schoolId))
					qurryParams.put("schoolId", schoolId);
				try {
					Gson gson = new Gson();
					String temp = postForString(url, qurryParams);
					info = gson.fromJson(temp, TreeNodeDTO.class);
					
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return info;
			}
		};
		getDistrictTeacherTreeTask.setTaskListener(taskListener);
		getDistrictTeacherTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
		return getDistrictTeacherTreeTask;
	}
	
	
}
