/*
 * Holds one class's activeness figures: its id, name, rank order and whether it was supported. The
 * same class serves both the week list and the support reply.
 */
package cn.com.belterix.clover.entity;

/**
 * A class's activeness this week. The week list sends "precent", the support reply sends "percent".
 */
public class ActivenessClassItem {
	private boolean success;
	/**
	 * Both values are boxed Doubles, so one the reply leaves out stays null. Read the one that
	 * matches the reply and check it for null before unboxing.
	 */
	private Double percent;
	private Double precent;
	private long classId;
	private String className;
	private int order;
	private boolean isSupport;

	public boolean getSuccess() {
		return success;
	}

	public Double getPercent() {
		return percent;
	}

	public void setPercent(Double percent) {
		this.percent = percent;
	}

	public Double getPrecent() {
		return precent;
	}

	public void setPrecent(Double precent) {
		this.precent = precent;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}
}
