package cn.com.belterix.clover.utils.upload;

/**
 * Owns the upload queue of one kind of data and tells its observers about each job's state.
 */
public interface UploadManager<T> {
	void notifyObservers(T data, OperatingStatus status);

	UploadJobProvider<T> getUploadJobProvider();
}
