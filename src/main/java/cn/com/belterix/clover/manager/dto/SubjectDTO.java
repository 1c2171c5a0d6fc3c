/*
 * A Parcelable subject filter holding an id and a name. Its only constructor is the protected one
 * that takes a Parcel.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject chosen as a filter.
 */
public class SubjectDTO implements Parcelable {

	private String subjectId;
	private String subjectName;

	/**
	 * The order here must match writeToParcel exactly, subjectId then subjectName, because a
	 * Parcel is read back in the order it was written.
	 */
	protected SubjectDTO(Parcel in) {
		subjectId = in.readString();
		subjectName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(subjectId);
		dest.writeString(subjectName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by name. newArray returns an array of the requested size with every
	 * slot null.
	 */
	public static final Creator<SubjectDTO> CREATOR = new Creator<SubjectDTO>() {
		@Override
		public SubjectDTO createFromParcel(Parcel in) {
			return new SubjectDTO(in);
		}

		@Override
		public SubjectDTO[] newArray(int size) {
			return new SubjectDTO[size];
		}
	};

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
