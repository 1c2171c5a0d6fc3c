/*
 * One entry of a receive list; it holds only a name and has no setter.
 */
package cn.com.belterix.clover.entity;

public class OnlineDiskReceiverInfo {
	private String name;

	public String getName() {
		return name;
	}
}
