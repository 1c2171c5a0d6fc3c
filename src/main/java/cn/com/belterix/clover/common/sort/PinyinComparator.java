/*
 * Compares sort letters by plain string order, with "#" forced last.
 */
package cn.com.belterix.clover.common.sort;

import java.util.Comparator;

/**
 * Orders items by their sort letters, A to Z, with "#" (and no letter) last.
 */
public class PinyinComparator implements Comparator<BaseSort> {

	@Override
	public int compare(BaseSort o1, BaseSort o2) {
		String l1 = letters(o1);
		String l2 = letters(o2);
		if (l1.equals(l2)) {
			return 0;
		}
		// Example: "#" against "B" returns 1, so "B" comes first. Two "#" values already returned
		// 0 above.
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}

	private static String letters(BaseSort item) {
		String letters = item.getSortLetters();
		return letters == null || letters.length() == 0 ? "#" : letters;
	}
}
