package cn.com.belterix.lechat.core.entity;

/**
 * The newest app version on the server: its version name, the download url, what changed, and
 * whether the update is forced.
 */
public class Update {

	private String version;
	private String url;
	private String info;
	private boolean force;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getInfo() {
		return info;
	}

	public boolean isForce() {
		return force;
	}
}
