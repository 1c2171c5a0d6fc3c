/*
 * A Parcelable teacher-filter entry, parsed from the teachers reply in
 * HomeWorkImpl.loadHomeWorkSift. uid alone decides equals and hashCode, and name is only for
 * display. As a result, a contains check on a list still finds a teacher after a parcel round
 * trip, even though the rebuilt object is a new instance.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher to filter the homework list by. Teachers are equal when their uids are, so a
 * selection survives being passed between screens.
 */
public class HWTeacherSiftDTO implements Parcelable {

	private String uid;
	private String name;

	protected HWTeacherSiftDTO(Parcel in) {
		uid = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<HWTeacherSiftDTO> CREATOR = new Creator<HWTeacherSiftDTO>() {
		@Override
		public HWTeacherSiftDTO createFromParcel(Parcel in) {
			return new HWTeacherSiftDTO(in);
		}

		@Override
		public HWTeacherSiftDTO[] newArray(int size) {
			return new HWTeacherSiftDTO[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HWTeacherSiftDTO)) {
			return false;
		}
		HWTeacherSiftDTO other = (HWTeacherSiftDTO) o;
		// Two null uids match each other, and a null uid never matches a set one.
		return uid == null ? other.uid == null : uid.equals(other.uid);
	}

	@Override
	public int hashCode() {
		// Uses only uid so the hash agrees with equals; a null uid gives 0.
		return uid == null ? 0 : uid.hashCode();
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
