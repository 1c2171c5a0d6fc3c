/*
 * Reads one contact tree through both the teacher and the parent reply types and checks the counts
 * the picker shows. The tree has a group with two direct users and one child group. User 2 sits in
 * both the group and its child, so every count must take each person once across levels.
 */
package cn.com.belterix.clover.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

/** The contacts reply as LoadContactsTask parses it, and the picker's counts over the tree. */
public class ContactGroupTest {

	private static final String REPLY = "{\"exGroups\":[{\"id\":6,\"name\":\"Colleagues\","
			+ "\"list\":[{\"userId\":1,\"name\":\"a\"},{\"userId\":2,\"name\":\"b\"}],"
			+ "\"childs\":[{\"id\":10,\"name\":\"Class 1\","
			+ "\"list\":[{\"userId\":2,\"name\":\"b\"},{\"userId\":3,\"name\":\"c\"}]}]}]}";

	@Test
	public void teacherReplyCountsEachPersonOnce() {
		List<ContactGroup> groups = new Gson().fromJson(REPLY, ConversionContact.TeacherContact.class)
				.getExGroups();
		ContactGroup colleagues = groups.get(0);
		assertEquals("Colleagues", colleagues.getName());
		assertEquals("Class 1", colleagues.getChilds().get(0).getName());
		// There are four entries but only users 1, 2 and 3, because user 2 appears at both levels,
		// so the count is 3.
		assertEquals(3, colleagues.getCount());
	}

	@Test
	public void checkedCountSkipsPresentUsersAndDuplicates() {
		ContactGroup colleagues = new Gson().fromJson(REPLY, ConversionContact.ParentContact.class)
				.getExGroups().get(0);
		colleagues.getList().get(1).setChecked(true);
		ContactGroup class1 = colleagues.getChilds().get(0);
		class1.getList().get(0).setChecked(true);
		User c = class1.getList().get(1);
		c.setChecked(true);
		c.setHas(true);
		// User 2 is checked at both levels and user 3 is checked too. User 3 is marked as already
		// present, so only user 2 counts, once. Clearing that mark adds user 3, giving 2.
		assertEquals(1, colleagues.forceRefreshCheckCount());
		c.setHas(false);
		assertEquals(2, colleagues.forceRefreshCheckCount());
	}

	@Test
	public void stepCountNeverGoesBelowZero() {
		ContactGroup g = new ContactGroup("g", 1);
		// The calls run in order: stepping down from 0 stays at 0, then stepping up gives 1.
		assertEquals(0, g.getCheckCount(false));
		assertEquals(1, g.getCheckCount(true));
	}
}
