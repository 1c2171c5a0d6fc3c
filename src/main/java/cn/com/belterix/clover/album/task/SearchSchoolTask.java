/*
 * Searches for schools by the given keys through RegisterApi.searchSchool and parses the reply
 * with SchoolBuilder into SchoolBean items. A connection failure is published as progress, and
 * null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RegisterApi;
import cn.com.belterix.clover.album.api.RegisterApiImpl;
import cn.com.belterix.clover.album.api.builder.SchoolBuilder;
import cn.com.belterix.clover.entity.SchoolBean;

import java.util.List;

public class SearchSchoolTask extends BaseTask<String, List<SchoolBean>>{

	public SearchSchoolTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<SchoolBean> doInBackground(String... keys) {
		RegisterApi service = new RegisterApiImpl();
		List<SchoolBean> result = null;
		try{
			String json = service.searchSchool(mContext, keys);
			SchoolBuilder builder = new SchoolBuilder();
			result = builder.build(json);
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return result;
	}

}
