/*
 * Code and name of one filter option, plus a select flag that only this client sets and reads; all
 * three have setters.
 */
package cn.com.belterix.clover.bean;

/**
 * A grade, volume or edition filter; select is the local choice.
 */
public class BookFilterBean {
	private String code;
	private String name;
	/**
	 * Starts false.
	 */
	private boolean select;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
