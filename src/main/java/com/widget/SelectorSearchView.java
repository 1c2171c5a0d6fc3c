/*
 * Holds only the TextFilter interface; the class itself has no state or methods.
 */
package com.widget;

import java.util.List;

/**
 * Search box over a list of selectable items; its TextFilter picks the items that match a key.
 */
public class SelectorSearchView {

	public interface TextFilter<T> {
		List<T> filter(String key);
	}
}
