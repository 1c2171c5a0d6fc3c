/*
 * Describes one book unit or course, with file names and paths, selection and playback flags,
 * download progress and status. A unit can hold child BookUnitBean entries in courses, forming a
 * two-level list.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookUnitBean implements Serializable {

	/**
	 * Each value is a distinct single bit (1, 2, 4, 8), so several can be OR-ed into one int.
	 * Example: TXT_DOWNLOADED | VOICE_DOWNLOAD_FAILED gives 0x09, and testing (status & 0x08) != 0
	 * detects the voice failure.
	 */
	public static final int TXT_DOWNLOADED = 0x01, TXT_DOWNLOAD_FAILED = 0x02,
			VOICE_DOWNLOADED = 0x04, VOICE_DOWNLOAD_FAILED = 0x08;

	private String code;
	private String filePath;
	private boolean isSelected = false;
	private String fileMp3Name;
	private String fileTxtName;
	private boolean isPlaying = false;
	private ArrayList<String> unitCodes;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String unit1Title;
	/**
	 * Child entries of the same type; non-null after construction unless replaced with null
	 * through setCourses.
	 */
	private List<BookUnitBean> courses = new ArrayList<BookUnitBean>();

	public List<String> getMp3DownPath() {
		return mp3DownPath;
	}

	/**
	 * Replaces the list reference rather than copying the elements, so later changes to the
	 * caller's list show up here.
	 */
	public void setMp3DownPath(List<String> mp3DownPath) {
		this.mp3DownPath = mp3DownPath;
	}

	public List<String> getTxtDownPath() {
		return txtDownPath;
	}

	public void setTxtDownPath(List<String> txtDownPath) {
		this.txtDownPath = txtDownPath;
	}

	private String id;

	private String name;
	// 课程下载状态
	public int downloadStatus;
	private int progress;// 下载进度

	/**
	 * Both download path lists start empty instead of null, so callers can add to them without a
	 * null check.
	 */
	private List<String> mp3DownPath = new ArrayList<String>();
	private List<String> txtDownPath = new ArrayList<String>();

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

	/**
	 * Assigns a second empty list to courses, on top of the one already made by the field
	 * initializer.
	 */
	public BookUnitBean() {
		super();
		courses = new ArrayList<BookUnitBean>();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public List<BookUnitBean> getCourses() {
		return courses;
	}

	public void setCourses(List<BookUnitBean> courses) {
		this.courses = courses;
	}

	private UnitDirectory ud;

	public UnitDirectory getUd() {
		return ud;
	}

	public void setUd(UnitDirectory ud) {
		this.ud = ud;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getFileMp3Name() {
		return fileMp3Name;
	}

	public void setFileMp3Name(String fileMp3Name) {
		this.fileMp3Name = fileMp3Name;
	}

	public String getFileTxtName() {
		return fileTxtName;
	}

	public void setFileTxtName(String fileTxtName) {
		this.fileTxtName = fileTxtName;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Returns the unitCodes field under a singular name; it is null until setUnitCode is called.
	 */
	public ArrayList<String> getUnitCode() {
		return unitCodes;
	}

	public void setUnitCode(ArrayList<String> unitCode) {
		this.unitCodes = unitCode;
	}

	public String getUnit1Title() {
		return unit1Title;
	}

	public void setUnit1Title(String unit1Title) {
		this.unit1Title = unit1Title;
	}

	private String fullName;// 每个子课程的完整名称

	/**
	 * Defaults to false, like isSelected and isPlaying.
	 */
	public boolean isHasListened() {
		return hasListened;
	}

	public void setHasListened(boolean hasListened) {
		this.hasListened = hasListened;
	}

	private boolean hasListened;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
