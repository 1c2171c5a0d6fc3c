/*
 * A Parcelable set of three strings that is passed between screens as a grade filter. Its only
 * constructor takes a Parcel, so outside CREATOR only subclasses or code in the same package can
 * create one directly.
 */
package cn.com.belterix.clover.manager.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A grade chosen as a filter: the grade, its level, and the name shown.
 */
public class GradeDTO implements Parcelable {

	private String grade;
	private String levelId;
	private String levelGradeName;

	/**
	 * Reads the strings in the order writeToParcel writes them: grade, levelId, levelGradeName. If
	 * one order changes without the other, the values end up in the wrong fields.
	 */
	protected GradeDTO(Parcel in) {
		grade = in.readString();
		levelId = in.readString();
		levelGradeName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(grade);
		dest.writeString(levelId);
		dest.writeString(levelGradeName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GradeDTO> CREATOR = new Creator<GradeDTO>() {
		@Override
		public GradeDTO createFromParcel(Parcel in) {
			return new GradeDTO(in);
		}

		@Override
		public GradeDTO[] newArray(int size) {
			return new GradeDTO[size];
		}
	};

	public String getGrade() {
		return grade;
	}

	public String getLevelId() {
		return levelId;
	}

	public String getLevelGradeName() {
		return levelGradeName;
	}
}
