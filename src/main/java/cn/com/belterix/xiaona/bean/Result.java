/*
 * Holds the score that XmlResultParser reads; it stays 0 when none is found.
 */
package cn.com.belterix.xiaona.bean;

/**
 * The result of a spoken-English evaluation; total_score runs from 0 to 5.
 */
public class Result {

	public float total_score;
}
