/*
 * Checks TweetItem built from a server Tweet whose pictures, attachments, referred tweet and vote
 * arrive as JSON strings nested inside the JSON. It also checks toTweet, which turns the item back
 * into a Tweet, and equality, which goes by id. Nested strings that are not valid JSON leave those
 * parts null instead of failing the whole item.
 */
package cn.com.belterix.clover.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.belterix.clover.entity.TweetType;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.model.Vote;

import com.google.gson.Gson;

import org.junit.Test;

/** A class feed item built from the tweet the server sends, and turned back for the queue. */
public class TweetItemTest {

	private static Tweet tweet(String json) {
		return new Gson().fromJson(json, Tweet.class);
	}

	@Test
	public void serverTweetBecomesFeedItem() {
		// The inner JSON is escaped twice: once for the Java string literal and once because it is
		// a string value inside the outer JSON.
		TweetItem item = new TweetItem(tweet("{\"id\":\"t1\",\"uid\":\"9\",\"words\":\"hi\",\"module\":\"\","
				+ "\"picturesJson\":\"[{\\\"id\\\":\\\"p1\\\"}]\","
				+ "\"attachmentsJson\":\"[{\\\"id\\\":\\\"a1\\\",\\\"name\\\":\\\"plan.pdf\\\"}]\","
				+ "\"referTweetJson\":\"{\\\"id\\\":\\\"r1\\\",\\\"words\\\":\\\"orig\\\",\\\"module\\\":\\\"notice\\\"}\","
				+ "\"voteJson\":\"{\\\"id\\\":\\\"v1\\\",\\\"title\\\":\\\"Trip?\\\"}\"}"));
		assertEquals("p1", item.getPictures().get(0).getId());
		assertEquals(1, item.getAttachments().size());
		assertEquals("r1", item.getReferedTweet().getId());
		assertEquals("notice", item.getReferedTweet().getModule());
		// An empty module comes back as "feed", while a set module such as notice is kept, and the
		// referred tweet keeps its own module.
		assertEquals("feed", item.getModule());
		assertNotNull(item.getVote());
		assertEquals("9", item.getPhoto().getId());
		assertEquals(TweetType.ESSAY, item.getTweetType());
	}

	@Test
	public void brokenJsonLeavesPartsOut() {
		// "deleted" is not JSON and "" is empty, yet construction does not throw; those two parts
		// are simply null.
		TweetItem item = new TweetItem(tweet("{\"id\":\"t2\",\"module\":\"notice\","
				+ "\"referTweetJson\":\"deleted\",\"voteJson\":\"\"}"));
		assertNull(item.getReferedTweet());
		assertNull(item.getVote());
		assertEquals("notice", item.getModule());
	}

	@Test
	public void toTweetCarriesDefaultTypeAndNewVote() {
		TweetItem item = new TweetItem(tweet("{\"id\":\"t3\",\"words\":\"w\",\"emotionId\":52}"));
		Vote vote = new Gson().fromJson("{\"id\":\"v9\"}", Vote.class);
		item.setVote(vote);
		Tweet back = item.toTweet();
		assertEquals("t3", back.getId());
		assertEquals(52, back.getEmotionId());
		assertEquals(TweetType.ESSAY, back.getTweetType());
		// The vote is stored back as Gson's own JSON of it, so comparing the text works.
		assertEquals(new Gson().toJson(vote), back.getVoteJson());
	}

	@Test
	public void itemsWithoutIdAreNeverEqual() {
		// Two items without ids are not equal to each other; equal ids give equal items and equal
		// hash codes.
		assertFalse(new TweetItem().equals(new TweetItem()));
		TweetItem a = new TweetItem();
		a.setId("x");
		TweetItem b = new TweetItem();
		b.setId("x");
		assertTrue(a.equals(b));
		assertEquals(a.hashCode(), b.hashCode());
	}
}
