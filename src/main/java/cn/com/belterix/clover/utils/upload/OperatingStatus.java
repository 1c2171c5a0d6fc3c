/*
 * Enumerates the five lifecycle states an upload operation can be reported in.
 */
package cn.com.belterix.clover.utils.upload;

public enum OperatingStatus {

	PENDING, 
	CANCELED, 
	RUNNING, 
	FINISHED, 
	ERRED,
	
}
