/*
 * Builds ContactItem rows from each source it accepts (a cached User, a forum turned into a User,
 * a ClassNoticeReceiver and a group Members entry) and checks the derived fields. These are the
 * ids, a type number chosen by role, an avatar URL built from the base URL and a user id, and the
 * first pinyin letter and sort letter taken from the name. Names without a leading letter, empty
 * ones included, file under "#".
 */
package cn.com.belterix.clover.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.Members;

import com.google.gson.Gson;

import org.junit.Test;

/** Contact rows as AppContext builds them: cached users, group chats, notice receivers, members. */
public class ContactItemTest {

	/**
	 * The tests expect avatar URLs to be this base followed by account/<id>/avatar.
	 */
	private static final String BASE = "http://host/";

	private static User user(long userId, String name, String role) {
		User u = new User();
		u.setUserId(userId);
		u.setName(name);
		u.setRole(role);
		return u;
	}

	@Test
	public void cachedUserBecomesRowWithAvatarPinyinAndType() {
		// 张三 gives "z" as its first pinyin and "Z" as its sort letter; the role parent maps to
		// type 5 and the status stays unset.
		ContactItem item = new ContactItem(user(1001, "张三", "parent"), BASE, "Class 1");
		assertEquals("1001", item.getId());
		assertEquals("1001", item.getUid());
		assertEquals(5, item.getType());
		assertNull(item.getStatus());
		assertEquals(BASE + "account/1001/avatar", item.getPhoto().getUrl());
		assertEquals("z", item.getNameFirstPinYin());
		assertEquals("Z", item.getSortLetters());
		assertEquals("Class 1", item.getGroupName());
	}

	@Test
	public void roleDecidesType() {
		// Role maps to type as teacher 4, parent 5, student 6, district 7; admin counts as a
		// teacher, and a null role falls back to type 4.
		assertEquals(4, new ContactItem(user(1, "a", "teacher"), BASE, null).getType());
		assertEquals(6, new ContactItem(user(1, "a", "student"), BASE, null).getType());
		assertEquals(7, new ContactItem(user(1, "a", "district"), BASE, null).getType());
		assertTrue(new ContactItem(user(1, "a", "admin"), BASE, null).isTeacher());
		assertEquals(4, new ContactItem(user(1, "a", null), BASE, null).getType());
	}

	@Test
	public void nameWithoutLetterSortsUnderHash() {
		// The name begins with a digit, which has no pinyin letter, so the row sorts under #.
		assertEquals("#", new ContactItem(user(1, "3班", "teacher"), BASE, null).getSortLetters());
	}

	@Test
	public void groupChatRowUsesForumIdAsSearchKey() {
		ForumDTO forum = new Gson().fromJson(
				"{\"id\":88,\"fieldId\":3,\"name\":\"Chess club\",\"total\":4}", ForumDTO.class);
		// The forum becomes a User first, so its id 88 serves as the row id and, as text, as the
		// forum id.
		ContactItem item = new ContactItem(forum.toUser(), BASE, null);
		// AppContext.initContactSearchItems skips forums whose String id already has a row
		assertEquals(String.valueOf(forum.getId()), item.getForumId());
		assertEquals("88", item.getId());
		assertEquals("Chess club", item.getName());
	}

	@Test
	public void noticeReceiverAvatarUsesIdAfterLastColon() {
		ClassNoticeReceiver r = new ClassNoticeReceiver();
		r.setId("c:12:345");
		r.setName("李");
		ContactItem item = new ContactItem(r, BASE, "Grade 1");
		assertEquals("c:12:345", item.getId());
		// The avatar uses the part after the last colon of c:12:345, which is 345, while the row
		// id keeps the whole string.
		assertEquals(BASE + "account/345/avatar", item.getPhoto().getUrl());
		assertEquals("l", item.getNameFirstPinYin());
	}

	@Test
	public void groupMemberOrNoticeReceiverWithEmptyNameFilesUnderHash() {
		Members m = new Gson().fromJson("{\"uid\":\"5\",\"name\":\"\",\"role\":\"student\"}", Members.class);
		ContactItem item = new ContactItem(m);
		assertEquals("5", item.getId());
		// An empty name has no first letter, so both this member and the receiver below fall back
		// to #.
		assertEquals("#", item.getNameFirstPinYin());
		assertEquals("student", item.getRole());
		ClassNoticeReceiver r = new ClassNoticeReceiver();
		r.setId("c:12:345");
		r.setName("");
		assertEquals("#", new ContactItem(r, BASE, "Grade 1").getNameFirstPinYin());
	}
}
