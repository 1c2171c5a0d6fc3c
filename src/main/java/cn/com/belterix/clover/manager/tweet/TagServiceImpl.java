/*
 * Fetches a teacher's classes with a single GET request and parses the JSON array in the reply
 * into tag objects with Gson. The HTTP helper comes from the bean factory on the first call and
 * the instance keeps it for every later call.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.List;

/**
 * Reads the teacher's classes from the same call as ClassesApiImpl.findClassesByUid.
 */
public class TagServiceImpl implements TagService {

	/**
	 * Null until the first call to loadClassroomsOfTeacher, then reused.
	 */
	private HttpUtils httpUtils;

	@Override
	public List<CCTagDTO> loadClassroomsOfTeacher(String uid, Context context) throws HttpException {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
		// The uid appears twice, as a path segment and as the id query parameter. For example, uid
		// 42 gives host + "services/lexin/teacher/42/classes?id=42".
		String url = httpUtils.getHost() + "services/lexin/teacher/" + uid + "/classes?id=" + uid;
		String result = httpUtils.httpGetForString(context, url);
		return new Gson().fromJson(result, new TypeToken<List<CCTagDTO>>() {
		}.getType());
	}
}
