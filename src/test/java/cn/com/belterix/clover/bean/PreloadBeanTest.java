/*
 * Gson parses a sample preload reply straight into PreloadBean, and the test checks that the
 * nested forum list, notice switches and notice-center map land in their typed fields. Gson maps
 * by field name, so a renamed field in PreloadBean, ForumDTO or NativeSetting would show up here
 * as a default value and fail an assertion.
 */
package cn.com.belterix.clover.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.NativeSetting;

import com.google.gson.Gson;

import org.junit.Test;

/** The preload reply that LoadConfigsTask and GroupInfoModel read. */
public class PreloadBeanTest {

	@Test
	public void preloadCarriesGroupsSwitchesAndNoticeCenter() {
		PreloadBean p = new Gson().fromJson("{\"success\":true,"
				+ "\"forumList\":[{\"id\":5,\"fieldId\":1,\"name\":\"Class 1\",\"total\":30,\"memberType\":\"owner\"}],"
				+ "\"noticeConfig\":{\"soundRemind\":true,\"vibrationRemind\":false,\"tweenNotice\":true,"
				+ "\"groupNotice\":false,\"atMeNotice\":true},"
				+ "\"noticeCenterMap\":{\"token\":\"tk\",\"schoolhost\":\"http://school\",\"count\":2}}",
				PreloadBean.class);
		assertTrue(p.isSuccess());
		ForumDTO forum = p.getForumList().get(0);
		assertEquals(5L, forum.getId());
		assertEquals(1L, forum.getFieldId());
		assertEquals(30, forum.getTotal());
		assertEquals("owner", forum.getMemberType());
		// The switches alternate true and false, so swapping two neighbouring switches fails an
		// assertion.
		NativeSetting config = p.getNoticeConfig();
		assertTrue(config.isSoundRemind());
		assertFalse(config.isVibrationRemind());
		assertTrue(config.isTweenNotice());
		assertFalse(config.isGroupNotice());
		assertTrue(config.isAtMeNotice());
		assertEquals("tk", p.getNoticeCenterMap().getToken());
		assertEquals(2, p.getNoticeCenterMap().getCount());
	}
}
