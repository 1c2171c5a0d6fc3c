/*
 * Checks the three totals BehaviorEvaluate derives from its list of scored behaviours after Gson
 * reads the reply.
 */
package cn.com.belterix.clover.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The behaviour evaluation reply and its three scores. */
public class BehaviorEvaluateTest {

	@Test
	public void scoresAddSignedAbsoluteAndLost() {
		BehaviorEvaluate e = new Gson().fromJson("{\"success\":true,\"list\":["
				+ "{\"bName\":\"Helpful\",\"score\":3,\"resName\":\"r\",\"resPath\":\"p/\",\"resSuffix\":\".png\"},"
				+ "{\"bName\":\"Late\",\"score\":-2}]}", BehaviorEvaluate.class);
		assertTrue(e.isSuccess());
		assertEquals("Helpful", e.getList().get(0).getbName());
		// With scores 3 and -2, the signed sum is 1, the absolute sum is 5, and the lost points
		// (the size of the negatives) are 2.
		assertEquals(1, e.getComputedScore());
		assertEquals(5, e.getTotalScore());
		assertEquals(2, e.getLoseScore());
	}

	@Test
	public void noItemsScoreZero() {
		BehaviorEvaluate e = new Gson().fromJson("{\"success\":true}", BehaviorEvaluate.class);
		// A reply without a list must give zeros for all three totals.
		assertEquals(0, e.getComputedScore());
		assertEquals(0, e.getTotalScore());
		assertEquals(0, e.getLoseScore());
	}
}
