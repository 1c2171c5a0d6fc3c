/*
 * Extends MsgResult with the apps of one store page as ClassApp items.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * A page of the app store.
 */
public class AppListResult extends MsgResult {
	private List<ClassApp> list;

	public List<ClassApp> getList() {
		return list;
	}
}
