/*
 * Checks that XmppBeanBuilder turns an XmppBean into a message body and reads it back, and how it
 * reads system-message bodies. A plain chat message has no system type. A known sysType sets the
 * type and keeps the extras as raw JSON text. A malformed body lets Gson's syntax error through
 * unchanged.
 */
package cn.com.belterix.clover.album.api.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.belterix.clover.entity.GroupAlbumExtra;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.entity.XmppBean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

/** Chat and system message bodies. */
public class XmppBeanBuilderTest {

	private final XmppBeanBuilder builder = new XmppBeanBuilder();

	@Test
	public void sentBodyReadsBackTheSame() {
		XmppBean sent = new XmppBean(3, 1, "hi", "http://h/f", "a.pdf", null, "Li", 10L, 10L, 0, null);
		sent.setW(4);
		// parse gives the body text and build reads it back, so every asserted field must survive
		// both directions, including w, which is set after construction.
		XmppBean back = builder.build(builder.parse(sent));
		assertEquals(3, back.getT());
		assertEquals(1, back.getR());
		assertEquals("a.pdf", back.getName());
		assertEquals(10L, back.getLength());
		assertEquals(4, back.getW());
		assertNull(back.getSystemType());
	}

	@Test
	public void systemMessageGivesItsTypeAndExtras() {
		XmppBean b = builder.build("{\"msg\":\"new album\",\"sys\":1,\"sysType\":\"" + SysType.NEW_GROUP_ALBUM.getSysTypeValue()
				+ "\",\"extras\":{\"id\":\"123456789012\",\"albumName\":\"Trip\",\"uid\":\"5\"}}");
		assertEquals(SysType.NEW_GROUP_ALBUM, b.getSystemType());
		// The extras come back as a JSON string, not an object, so the test parses them itself.
		// The id 123456789012 is beyond int range, which is why it is checked as a long.
		GroupAlbumExtra extra = new Gson().fromJson(b.getExtrasStr(), GroupAlbumExtra.class);
		assertEquals(123456789012L, Long.parseLong(extra.getId()));
		assertEquals("Trip", extra.getAlbumName());
	}

	@Test
	public void unknownSysTypeHasNoSystemType() {
		assertNull(builder.build("{\"sys\":1,\"sysType\":\"something_else\"}").getSystemType());
		// A body with no extras key leaves getExtrasStr null rather than empty.
		assertNull(builder.build("{\"t\":0}").getExtrasStr());
	}

	@Test(expected = JsonSyntaxException.class)
	public void malformedBodyIsNotWrapped() {
		builder.build("{\"t\":");
	}
}
