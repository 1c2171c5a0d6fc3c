/*
 * Stores Tweet records through an xUtils DbUtils handle and wraps them as UploadJob objects for
 * the upload queue. Every read loads all stored Tweet rows, then keeps only those whose uid is
 * non-empty and equals the current host id from AppContext, so rows saved under other accounts
 * never surface. The stored status code drives the filtering: status 1 gives a job full progress
 * and status 2 marks it failed. The read methods return null instead of a list when findAll throws
 * or yields no list.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.tweet.entity.Tweet;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadTweetDb implements UploadDb<Tweet> {

	private DbUtils mDb;
	
	public UploadTweetDb(Context cxt){
		mDb = DbManager.getCloverDbUtils(cxt);
		mDb.configAllowTransaction(true);
	}

	@Override
	public boolean addToLibrary(Tweet upload) {
		boolean success = false;
		try {
			// saveOrUpdate inserts a new row or overwrites the matching one; a DbException is
			// swallowed and shows up only as a false return.
			mDb.saveOrUpdate(upload);
			success = true;
		} catch (DbException e) {
		}
		return success;
	}

	@Override
	public ArrayList<UploadJob<Tweet>> getAllUploadJobs() {
		ArrayList<UploadJob<Tweet>> mJobs = new ArrayList<UploadJob<Tweet>>();
		List<Tweet> mList = null;
		try {
			mList = mDb.findAll(Tweet.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(mList == null){
			// Callers get null here, not an empty list, so they must check for null before
			// iterating.
			mJobs = null;
		}else{
			for(Tweet t : mList){
				String uid = t.getUid();
				// Rows with an empty uid or a uid from another account are skipped entirely.
				if(!StringUtils.isEmpty(uid) && uid.equals(AppContext.getInstance().getHost().getId())){
					UploadJob<Tweet> job = new UploadJob<Tweet>(0, t);
					if(t.getStatus() == 1){//发送成功
						job.setProgress(100);
					}
					mJobs.add(job);
				}
			}
		}
		return mJobs;
	}

	@Override
	public void remove(UploadJob<Tweet> job) throws DbException {
		mDb.delete(job.getUploadData());
	}

	@Override
	public void setStatus(Tweet u, int statusCode) throws DbException {
		u.setStatus(statusCode);
		// Only the status column is written, so other unsaved changes on u are not persisted by
		// this call.
		mDb.update(u, "status");
	}

	@Override
	public ArrayList<UploadJob<Tweet>> getUploadFailedJobs() {
		ArrayList<UploadJob<Tweet>> mJobs = new ArrayList<UploadJob<Tweet>>();
		List<Tweet> mList = null;
		try {
			mList = mDb.findAll(Tweet.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(mList == null){
			mJobs = null;
		}else{
			for(Tweet t : mList){
				String uid = t.getUid();
				if(!StringUtils.isEmpty(uid) && uid.equals(AppContext.getInstance().getHost().getId())){
					UploadJob<Tweet> job = new UploadJob<Tweet>(0, t);
					if(t.getStatus() == 2){//发送失败
						mJobs.add(job);
					}
				}
			}
		}
		return mJobs;
	}

	@Override
	public List<Tweet> getUploadFailedDatas() {
		List<Tweet> list = null;
		try {
			list = mDb.findAll(Tweet.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		List<Tweet> mList = null;
		if(null == list){
			mList = null;
		}else{
			mList = new ArrayList<Tweet>();
			for(Tweet t : list){
				String uid = t.getUid();
				// Same account filter as the job queries, but this returns the bare tweets rather
				// than UploadJob wrappers.
				if(!StringUtils.isEmpty(uid) && uid.equals(AppContext.getInstance().getHost().getId()) && t.getStatus() == 2){
					mList.add(t);
				}
			}
		}
		return mList;
	}

	@Override
	public void removeFromLibrary(Tweet u) throws DbException {
		mDb.delete(u);
	}
	
}
