/*
 * Parses sample replies with the school, class, result, album and advert builders and checks the
 * fields read from each. Unquoted numbers come back as long or int, and quoted values stay
 * strings.
 */
package cn.com.belterix.clover.album.api.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.JoinSchoolResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.entity.SchoolBean;

import java.util.List;

import org.junit.Test;

/** School, class, album and advert replies. */
public class ClassBuildersTest {

	@Test
	public void schoolSearchKeepsIdAndOpenRegistration() throws Exception {
		// The numeric id becomes the long 7, while open_reg stays the string "0".
		List<SchoolBean> schools = new SchoolBuilder().build(
				"[{\"id\":7,\"name\":\"No.1 Middle School\",\"open_reg\":\"0\"}]");
		assertEquals(7L, schools.get(0).getId());
		assertEquals("No.1 Middle School", schools.get(0).getName());
		assertEquals("0", schools.get(0).getOpen_reg());
	}

	@Test
	public void joinSchoolCarriesApprovalAndConfigs() throws Exception {
		// The nested configs object is parsed into its own type, with createClass read from it.
		JoinSchoolResult r = new JoinSchoolResultBuilder().build(
				"{\"success\":true,\"approve\":false,\"configs\":{\"createClass\":true}}");
		assertTrue(r.isSuccess());
		assertFalse(r.isApprove());
		assertTrue(r.getConfigs().isCreateClass());
	}

	@Test
	public void teacherClassesAndClassNameLookup() throws Exception {
		// classCode is in the reply, but only id and name are checked.
		List<ClassModel> classes = new ClassJsonBuilder().build(
				"[{\"id\":3,\"name\":\"Class 1\",\"classCode\":\"AB12\"}]");
		assertEquals(3L, classes.get(0).getId());
		assertEquals("Class 1", classes.get(0).getName());
		// A failure reply keeps success false and its message.
		Result r = new ResultBuilder().build("{\"success\":false,\"message\":\"no such class\"}");
		assertFalse(r.isSuccess());
		assertEquals("no such class", r.getMessage());
	}

	@Test
	public void albumListFeedsTheAlbumChoice() throws Exception {
		// uid is quoted in the reply and stays a string; ismanager is an unquoted 1 and stays an
		// int.
		AlbumModel a = new AlbumJsonBuilder().build(
				"[{\"id\":41,\"uid\":\"12\",\"name\":\"Sports day\",\"description\":\"d\",\"ismanager\":1}]").get(0);
		assertEquals(41L, a.getId());
		assertEquals("12", a.getUid());
		assertEquals(1, a.getIsmanager());
	}

	@Test
	public void advertsKeepSizeRoleAndPicture() throws Exception {
		// Each numeric field keeps its number, and resourceModuleId is read as the long 900.
		Advertisement ad = new AdvertisementBuilder().build(
				"[{\"title\":\"t\",\"url\":\"u\",\"picSize\":2,\"role\":4,\"isMobileClient\":1,\"resourceModuleId\":900}]").get(0);
		assertEquals(2, ad.getPicSize());
		assertEquals(4, ad.getRole());
		assertEquals(1, ad.getIsMobileClient());
		assertEquals(900L, ad.getResourceModuleId());
	}
}
