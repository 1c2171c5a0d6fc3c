/*
 * Two levels only, and ordinal order puts Unit1 before Unit2.
 */
package cn.com.belterix.clover.bean;

/**
 * Level of a textbook directory entry: a unit or a lesson in it.
 */
public enum UnitDirectory {
	Unit1, Unit2
}
