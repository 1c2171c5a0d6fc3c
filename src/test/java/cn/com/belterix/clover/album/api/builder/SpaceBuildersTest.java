/*
 * Parses personal-space replies with their builders and checks the fields read from each. Likers
 * keep reply order, uid and role, and a LikeUser is matched in a list by uid alone. A profile
 * reply without friendStatus leaves it null. The honour wall counts its got and not-got entries
 * and keeps a failure's message.
 */
package cn.com.belterix.clover.album.api.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.album.model.HonourWallModle;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.entity.LikeUser;

import java.util.List;

import org.junit.Test;

/** Personal space replies: likers, profile, honour wall. */
public class SpaceBuildersTest {

	@Test
	public void likersKeepUidAndRoleForTheSignaturePage() throws Exception {
		// The second entry is checked to show that the list keeps reply order.
		List<LikeUser> users = new UserBuilder().build(
				"[{\"uid\":\"12\",\"name\":\"Li\",\"role\":\"teacher\"},{\"uid\":\"13\",\"name\":\"Wang\",\"role\":\"parent\"}]");
		assertEquals(2, users.size());
		assertEquals("13", users.get(1).getUid());
		assertEquals("parent", users.get(1).getRole());
		// the host's own like is found in a parsed list by uid alone
		assertTrue(users.contains(new LikeUser("12", null, null)));
	}

	@Test
	public void profileWithoutFriendStatusIsAStranger() throws Exception {
		ProfileModle p = new ProfileBuilder().build("{\"success\":true,\"role\":\"teacher\",\"name\":\"Li\"}");
		assertTrue(p.isSuccess());
		assertNull(p.getFriendStatus());
		assertEquals("teacher", p.getRole());
	}

	@Test
	public void honourWallSplitsGotAndNotGot() throws Exception {
		// Entries are counted even when they are empty objects: 2 under get and 1 under no.
		HonourWallModle wall = new HonourWallBuilder().build("{\"success\":true,\"get\":[{},{}],\"no\":[{}]}");
		assertTrue(wall.isSuccess());
		assertEquals(2, wall.getGet().size());
		assertEquals(1, wall.getNo().size());
		// The same builder reads a failure reply into the same model, with success false.
		HonourWallModle failed = new HonourWallBuilder().build("{\"success\":false,\"message\":\"no user\"}");
		assertFalse(failed.isSuccess());
		assertEquals("no user", failed.getMessage());
	}
}
