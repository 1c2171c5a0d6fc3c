/*
 * Declares one check that returns update details for a newer build, or reports a transport failure
 * through HttpException.
 */
package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

public interface AppService {
	public Update isExistNewVersion(String versionId, Context activity) throws HttpException ;
}
