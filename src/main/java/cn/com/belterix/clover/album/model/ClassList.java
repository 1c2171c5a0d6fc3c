/*
 * ClassList holds no fields itself; only its nested ClassBean carries a found class's id, name and
 * code, each read through a getter.
 */
package cn.com.belterix.clover.album.model;

/**
 * Classes found by a class code or a phone number.
 */
public class ClassList {

	public static class ClassBean {
		private String classId;
		private String className;
		private String classCode;

		public String getClassId() {
			return classId;
		}

		public String getClassName() {
			return className;
		}

		public String getClassCode() {
			return classCode;
		}
	}
}
