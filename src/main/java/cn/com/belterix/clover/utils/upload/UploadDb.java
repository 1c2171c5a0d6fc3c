package cn.com.belterix.clover.utils.upload;

import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored upload data, so that failed uploads are listed again after a restart.
 */
public interface UploadDb<T> {
	boolean addToLibrary(T upload);

	ArrayList<UploadJob<T>> getAllUploadJobs();

	void remove(UploadJob<T> job) throws DbException;

	void setStatus(T upload, int statusCode) throws DbException;

	ArrayList<UploadJob<T>> getUploadFailedJobs();

	List<T> getUploadFailedDatas();

	void removeFromLibrary(T upload) throws DbException;
}
