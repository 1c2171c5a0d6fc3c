/*
 * Issues role-binding and parent-linking requests for the current user under the "services/lexin"
 * path and returns each response string. HttpException propagates to the caller unwrapped.
 * initBeans lazily fills the shared helper, base URL and uid once. Methods without a Context
 * argument use AppContext.getInstance() both for that setup and for the request itself.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RoleApiImpl implements RoleApi {
		
		private HttpUtils httpUtils;
		private String baseUrl ;
		private String uid ;

		@Override
		public String userBindList(Context context) throws HttpException {
			initBeans(context);
			String url = baseUrl+"/user/"+uid+"/bind/list";
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("uid", uid);
			return doGet(context,url,params);
		}
		/**
		 * For role "teacher" it sends schoolId and the URL-encoded code under the key name, and
		 * relation is not sent. Every other role sends the encoded code as code plus relation, and
		 * schoolId is ignored. The role also appears both in the path and as a query parameter.
		 */
		@Override
		public String userBindRole(Context context,String role, long schoolId,
				String code, int relation) throws HttpException {
			initBeans(context);
			String url = baseUrl+"/user/"+uid+"/bind/"+role;
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("role", role);
			if("teacher".equals(role)){
				params.put("schoolId", schoolId);
				params.put("name", StringUtils.encodeURL(code));
			}else{
				params.put("code", StringUtils.encodeURL(code));
				params.put("relation", relation);
			}
			return doGet(context, url, params);
		}
		@Override
		public String boundRelation(Context context ,int relation) throws HttpException {
			initBeans(context);
			String url = baseUrl+"/user/"+uid+"/update/";
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("uid", uid);
			// Relation is sent as a POST field alongside uid rather than in the path.
			params.put("relation", relation);
			return doPost(context, url, params);
		}
		@Override
		public String bindParentSendPhoneCaptcha(int relation,String mobile)
				throws HttpException {
			// No Context is passed in, so the application instance serves for both setup and
			// request.
			initBeans(AppContext.getInstance());
			// relation and mobile travel only in the path: relation 2 and mobile m give
			// .../register/parent/<uid>/2/m/captcha.
			String url = baseUrl+"/register/parent/"+uid+"/"+relation+
					"/"+mobile+"/captcha";
			return doGet(AppContext.getInstance(), url,null);
		}
		@Override
		public String childBindParent(int relation,String mobile,String captcha,String childName) throws HttpException {
			initBeans(AppContext.getInstance());
			String url=null;
			String result=null;
			// TextUtils.isEmpty treats null and "" alike, so both take the GET branch with every
			// value in the path.
			if(TextUtils.isEmpty(childName)){
				url = baseUrl+"/register/parent/"+uid+"/"+relation+
						"/"+mobile+"/"+captcha+"/regist";
				result = doGet(AppContext.getInstance(), url,null);
			}else{
				// With a child name, the same values go in the path and again in a POST body, with
				// the current uid sent as childId.
				url = baseUrl+"/register/parent/"+uid+"/"+relation+
						"/"+mobile+"/"+captcha+"/regist/withName";
				Map<String,Object> params=new HashMap<String,Object>();
				params.put("childId", uid);
				params.put("relation", relation);
				params.put("captcha", captcha);
				params.put("childName", childName);
				params.put("mobile", mobile);
				result = doPost(AppContext.getInstance(), url, params);
			}
			return result;
		}
		@Override
		public String loadParentInfos() throws HttpException {
			initBeans(AppContext.getInstance());
			String url = baseUrl+"/u/"+uid+"/parents";
			return doGet(AppContext.getInstance(), url,null);
		}
		
		private void initBeans(Context context){
			if(httpUtils==null){
				httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
				baseUrl = httpUtils.getHost()+"services/lexin";
				uid = AppContext.getInstance().getHost().getId();
			}
		}
		public String doGet(Context context,String url, Map<String,Object> params) throws HttpException {
			String formatUrl = url;
			if(params!=null&&params.size()>0){
			   formatUrl = HttpUtils.formatUrl(url, params);
			}
			return httpUtils.httpGetForString(context, formatUrl);
		}
		public String doPost(Context context,String url, Map<String,Object> params) throws HttpException {
			return httpUtils.httpPostForString(context, url, params,null);
		}

		
		
		
		
}
