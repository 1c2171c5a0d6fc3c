/*
 * Loads class courses through PhotoAlbumApi.findCourseList, passing all params, and parses the
 * reply with ClassCourseBuilder. A connection failure is published as progress, and the result
 * stays null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassCourseBuilder;
import cn.com.belterix.clover.entity.ClassCourse;

import java.util.List;

public class SelectCourseTask extends BaseTask<String, List<ClassCourse>>{

	public SelectCourseTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<ClassCourse> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		List<ClassCourse> result = null;
		try{
			String json = service.findCourseList(mContext, params);
			ClassCourseBuilder builder = new ClassCourseBuilder();
			result = builder.build(json);
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return result;
	}

}
