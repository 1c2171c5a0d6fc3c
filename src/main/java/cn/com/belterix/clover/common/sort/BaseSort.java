/*
 * Declares the single key that PinyinComparator reads to order items.
 */
package cn.com.belterix.clover.common.sort;

/**
 * An item sorted by the first letter of its name's pinyin ("#" for anything else).
 */
public interface BaseSort {
	String getSortLetters();
}
