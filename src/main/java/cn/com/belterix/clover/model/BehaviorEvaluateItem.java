/*
 * Getters only. The icon is described by three separate strings (name, path and suffix) rather
 * than by one resource id, and the score can be negative.
 */
package cn.com.belterix.clover.model;

/**
 * One behaviour evaluation: its name, the signed score and its icon resource.
 */
public class BehaviorEvaluateItem {

	private String bName;
	private int score;
	private String resName;
	private String resPath;
	private String resSuffix;

	public String getbName() {
		return bName;
	}

	public int getScore() {
		return score;
	}

	public String getResName() {
		return resName;
	}

	public String getResPath() {
		return resPath;
	}

	public String getResSuffix() {
		return resSuffix;
	}
}
