/*
 * A read-only submission row on a list page, carried inside HWStudentWorksList. It holds the
 * student's identity and correction state but none of the work's content, which HWStudentWorksDTO
 * carries.
 */
package cn.com.belterix.clover.manager.homeworkdto;

/**
 * A student's row in a homework's submission list.
 */
public class HomeWorkStudentListDTO {

	private String uid;
	private String name;
	/** the work's id */
	private String stuHid;
	/** seconds */
	private long dateline;
	/** 0 not corrected, 1 corrected, 10 rejected */
	private int hasCorrected;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getStuHid() {
		return stuHid;
	}

	public long getDateline() {
		return dateline;
	}

	public int getHasCorrected() {
		return hasCorrected;
	}
}
