/*
 * A Parcelable micro-lesson record that is passed between screens. Identity depends on id alone:
 * equals and hashCode use only id. Two copies with different click counts are therefore equal and
 * collapse into one entry in a HashSet. The parcel constructor and writeToParcel share one fixed
 * field order, which must be kept in step.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A micro-lesson. suffix is "link" for a web page, "yoya" for a Yoya lesson, else the video's
 * file suffix. Lessons are equal when their ids are.
 */
public class WeiKeDTO implements Parcelable {

	private String id;
	private String name;
	private String uid;
	private String resourceId;
	private String resourceName;
	private String resourceModuleId;
	private String suffix;
	private String filepath;
	private String playUrl;
	private String clicks;
	private int isVip;
	private boolean needPay;

	public WeiKeDTO() {
	}

	protected WeiKeDTO(Parcel in) {
		id = in.readString();
		name = in.readString();
		uid = in.readString();
		resourceId = in.readString();
		resourceName = in.readString();
		resourceModuleId = in.readString();
		suffix = in.readString();
		filepath = in.readString();
		playUrl = in.readString();
		clicks = in.readString();
		isVip = in.readInt();
		// needPay travels as a byte, and any nonzero byte reads back as true.
		needPay = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(uid);
		dest.writeString(resourceId);
		dest.writeString(resourceName);
		dest.writeString(resourceModuleId);
		dest.writeString(suffix);
		dest.writeString(filepath);
		dest.writeString(playUrl);
		dest.writeString(clicks);
		// isVip is written as an int rather than a boolean, so values other than 0 and 1 survive
		// the parcel unchanged.
		dest.writeInt(isVip);
		dest.writeByte((byte) (needPay ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<WeiKeDTO> CREATOR = new Creator<WeiKeDTO>() {
		@Override
		public WeiKeDTO createFromParcel(Parcel in) {
			return new WeiKeDTO(in);
		}

		@Override
		public WeiKeDTO[] newArray(int size) {
			return new WeiKeDTO[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WeiKeDTO)) {
			return false;
		}
		WeiKeDTO other = (WeiKeDTO) o;
		// Two null ids count as equal, and a null id never equals a non-null one.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Hashes only id, to agree with equals; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceModuleId() {
		return resourceModuleId;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public String getClicks() {
		return clicks;
	}

	/**
	 * clicks is a string, so a refreshed count is stored as text.
	 */
	public void setClicks(String clicks) {
		this.clicks = clicks;
	}

	public int getIsVip() {
		return isVip;
	}

	public boolean isNeedPay() {
		return needPay;
	}
}
