/*
 * Loads the user's contact groups from the server or from the local cache held by
 * DBContactsHelper, chosen by the Boolean param. loadContactsFromNet parses the reply with the
 * model that matches the host's role, and for non-teachers it replaces the cache with the result.
 * doInBackground decides whether to use the cache, the network or both, and publishes failures as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ConversionContact;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.utils.CollectionUtils;

import java.util.List;

/**
 * 讨论组和我的老师老师
 */
public class LoadContactsTask extends BaseTask<Boolean, List<ContactGroup>>{
	/**
	 * Read once when the task is constructed, so the host seen by this task is fixed at that
	 * point.
	 */
	AppContext appContext = AppContext.getInstance();
	DbUtils db = DbManager.getCloverDbUtils(appContext);
	String uid = appContext.getHost().getId();
	private List<ContactGroup> loadContactsFromNet() throws HttpException{
		ClassRoomApi service = new ClassRoomApiImpl();
		String json = service.loadContacts(mContext);
		Gson gson = new Gson();
		List<ContactGroup> groups = null;
		// A host that is none of teacher, parent or student leaves groups null.
		if(appContext.getHost().isTeacher()){
			ConversionContact.TeacherContact teacherModel = gson.fromJson(json, ConversionContact.TeacherContact.class);
			groups = teacherModel.getExGroups();
		}else if(appContext.getHost().isParent()){
			ConversionContact.ParentContact parent = gson.fromJson(json, ConversionContact.ParentContact.class);
			groups = parent.getExGroups();
		}else if(appContext.getHost().isStudent()){
			ConversionContact.StudentContact stu = gson.fromJson(json, ConversionContact.StudentContact.class);
			groups = stu.getExGroups();
		}
		if(groups != null && !appContext.getHost().isTeacher()){
			// Deleting and then saving replaces the whole cache; teachers' groups are never
			// written here.
			DBContactsHelper.getInstance().deleteAll();
			DBContactsHelper.getInstance().saveAll(groups);
		}
		return groups;
	}
	
	@Override
	protected List<ContactGroup> doInBackground(Boolean... params) {
		List<ContactGroup> result = null;
		if(params != null && params[0]){//如果参数为true则强制请求网络
			try {
				result = loadContactsFromNet();
			} catch (Exception e) {
				// When more than one group is already in memory, the error is only reported, the
				// task returns null and the in-memory groups stay in use.
				if(AppContext.getInstance().getGroupList().size() > 1){//如果内存中存在数据，则不调用数据库
					publishProgress(new AlbumConnectException(e.getMessage()));
				}else{
					try {
						result = DBContactsHelper.getInstance().findAll();
						if(!CollectionUtils.isEmpty(result) && appContext.getHost().isTeacher()){//老师不需要请求网络
							// For teachers the second cached group is marked as loaded, so it is
							// not fetched again.
							result.get(1).setLoaded(true);
						}
					} catch (Exception e2) {
						// Reports the original network error, not the database one.
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
				}
			}
		}else{//如果参数为false则从数据库读取数据
			try {
				// Reads the cache first; the network is tried only when the cache is empty.
				result = DBContactsHelper.getInstance().findAll();
				if(CollectionUtils.isEmpty(result)){
					result = loadContactsFromNet();
				}else{
					if(appContext.getHost().isTeacher()){//老师不需要请求网络
						result.get(1).setLoaded(true);
					}
				}
			} catch (Exception e) {
				publishProgress(new AlbumConnectException(e.getMessage()));
			}
		}
		return result;
	}

}
