/*
 * A Parcelable class entry for the homework receiver list. id and name identify the class, and
 * selected records whether it is ticked. Because selected is parcelled along with id and name, the
 * ticks survive when the list is passed to another screen.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class that can receive a homework, with its tick in the receiver list.
 */
public class HWClassesDTO implements Parcelable {

	private String id;
	private String name;
	private boolean selected;

	public HWClassesDTO() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: id, name, then the selected byte,
	 * where any nonzero byte means ticked.
	 */
	protected HWClassesDTO(Parcel in) {
		id = in.readString();
		name = in.readString();
		selected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<HWClassesDTO> CREATOR = new Creator<HWClassesDTO>() {
		@Override
		public HWClassesDTO createFromParcel(Parcel in) {
			return new HWClassesDTO(in);
		}

		@Override
		public HWClassesDTO[] newArray(int size) {
			return new HWClassesDTO[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
