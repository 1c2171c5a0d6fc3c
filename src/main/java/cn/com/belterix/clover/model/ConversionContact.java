/*
 * Holds the list of groups. The three empty subclasses share that field and only give each role
 * its own type to parse into.
 */
package cn.com.belterix.clover.model;

import java.util.List;

/**
 * The contacts reply: the host's contact groups, in one shape per role.
 */
public class ConversionContact {

	private List<ContactGroup> exGroups;

	public List<ContactGroup> getExGroups() {
		return exGroups;
	}

	public static class TeacherContact extends ConversionContact {
	}

	public static class ParentContact extends ConversionContact {
	}

	public static class StudentContact extends ConversionContact {
	}
}
