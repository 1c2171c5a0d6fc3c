/*
 * Extends MsgResult with a list of categories, each a nested Category holding a text id and a
 * name.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * App store categories.
 */
public class AppCategoryResult extends MsgResult {
	private List<Category> list;

	public List<Category> getList() {
		return list;
	}

	/**
	 * Static, so it can be created without a surrounding result.
	 */
	public static class Category {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
