/*
 * Feeds every JSON builder a non-JSON error page, then null and then empty text. A broken reply
 * must surface as AlbumConnectException, while null or empty must give null without throwing.
 */
package cn.com.belterix.clover.album.api.builder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.com.belterix.clover.album.AlbumConnectException;

import org.junit.Test;

/** What every wrapping builder does with a broken, null or empty reply. */
public class BuilderErrorsTest {

	/**
	 * A builder left out of this array is covered by neither test.
	 */
	private static final JsonBuilder<?>[] BUILDERS = { new AdvertisementBuilder(), new AlbumJsonBuilder(),
			new ClassCourseBuilder(), new ClassJsonBuilder(), new ClassListBuilder(), new CreateAlbumJsonBuilder(),
			new DeletePicturesJsonBuilder(), new HonourWallBuilder(), new JoinClassBuilder(), new JoinClassJsonBuilder(),
			new JoinGradeJsonBuilder(), new JoinLevelJsonBuilder(), new JoinSchoolResultBuilder(),
			new PicturesJsonBuilder(), new ProfileBuilder(), new ResultBuilder(), new SchoolBuilder(),
			new UploadPicturesBuilder(), new UserBuilder(), new UserLiveBuilder(), new VoteBuilder() };

	@Test
	public void malformedReplyBecomesAlbumConnectException() {
		for (JsonBuilder<?> b : BUILDERS) {
			try {
				b.build("<html>502 Bad Gateway</html>");
				// Reached only if build accepted the page; the message names that builder.
				fail(b.getClass().getSimpleName());
			} catch (AlbumConnectException expected) {
			}
		}
	}

	@Test
	public void nullOrEmptyReplyGivesNull() throws Exception {
		for (JsonBuilder<?> b : BUILDERS) {
			// The builder's name is the assertion message, so a failure says which one returned
			// something.
			assertNull(b.getClass().getSimpleName(), b.build(null));
			assertNull(b.getClass().getSimpleName(), b.build(""));
		}
	}
}
