/*
 * getVersion turns a tag back into a constant by exact, case-sensitive match. The URL methods
 * insert the tag into fixed server paths; for example, JXT gives "services/lexin/app/invite/jxt".
 */
package cn.com.belterix.clover.enums;

/**
 * Build flavours. The value is the flavour tag (Constants.initConfig) and names the
 * flavour's files on the server. Paths are relative to the REST host, which ends with "/".
 */
public enum CustomVersion {
	NORMAL("normal"), APPSTORE("appstore"), DAXING("daxing"), JXT("jxt"), MMJY("mmjy"),
	BJ8Z("bj8z"), SXJYZY("sxjyzy"), HSZYD("hszyd"), BJZXX("bjzxx"), HUAYANGSHIYAN("huayangshiyan");

	private final String value;

	CustomVersion(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The flavour of a tag, or null when the tag is unknown. */
	public static CustomVersion getVersion(String tag) {
		for (CustomVersion v : values()) {
			// A null or unknown tag matches no constant, so the method returns null and callers
			// must check for it.
			if (v.value.equals(tag)) {
				return v;
			}
		}
		return null;
	}

	public String getAppUpdateUrl() {
		// For example, NORMAL gives "services/lexin/app/android/normal/version", which the caller
		// prefixes with the host.
		return "services/lexin/app/android/" + value + "/version";
	}

	/** Default APK address on the given host (ends with "/"). */
	public String getUpdateAPKUrl(String host) {
		return host + "services/lexin/app/android/" + value + "/download";
	}

	public String getFriendInviteUrl() {
		return "services/lexin/app/invite/" + value;
	}

	public String getHomepageUrl() {
		return "services/lexin/app/home/" + value;
	}
}
