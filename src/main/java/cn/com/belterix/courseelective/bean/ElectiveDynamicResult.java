package cn.com.belterix.courseelective.bean;

/**
 * News about the current elective round.
 */
public class ElectiveDynamicResult extends BaseResult {

	private String data;

	public String getData() {
		return data;
	}
}
