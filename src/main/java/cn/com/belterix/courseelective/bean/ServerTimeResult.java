package cn.com.belterix.courseelective.bean;

/**
 * The server's current date and time.
 */
public class ServerTimeResult extends BaseResult {

	private String data;

	public String getData() {
		return data;
	}
}
