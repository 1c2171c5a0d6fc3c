/*
 * Reads the mail receiver tree: a Maths group holding teacher t1 directly, a Grade 1 subgroup
 * holding t1 again and t2, and a separate friend list. The tests check three things: group counts
 * go by distinct teacher id, a count stays the same when asked twice, and nodes compare by id.
 */
package cn.com.belterix.mail.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The school's mail receiver tree and the counts its group rows show. */
public class TeacherTreeNodeDTOTest {

	private static final String TREE = "{\"treeList\":[{\"id\":\"g1\",\"type\":\"1\",\"text\":\"Maths\","
			+ "\"children\":["
			+ "{\"id\":\"t1\",\"type\":\"0\",\"text\":\"Li\",\"leaf\":true},"
			+ "{\"id\":\"g2\",\"type\":\"1\",\"text\":\"Grade 1\",\"children\":["
			+ "{\"id\":\"t1\",\"type\":\"0\",\"text\":\"Li\",\"leaf\":true},"
			+ "{\"id\":\"t2\",\"type\":\"0\",\"text\":\"Wang\",\"leaf\":true}]}]}],"
			+ "\"friend\":[{\"id\":\"t3\",\"type\":\"0\",\"text\":\"Zhao\",\"leaf\":true}]}";

	@Test
	public void groupCountsEachTeacherOnceAndTicksAgain() {
		GroupAndTeacherTree tree = new Gson().fromJson(TREE, GroupAndTeacherTree.class);
		TeacherTreeNodeDTO maths = tree.getTreeList().get(0);
		assertEquals("Zhao", tree.getFriend().get(0).getText());
		// t1 appears at both levels, so Maths counts two teachers; the repeated call checks that a
		// second read does not grow the count.
		assertEquals(2, maths.getChildCount());
		assertEquals(2, maths.getChildCount());
		maths.getChildren().get(1).getChildren().get(0).setChecked(true);
		assertEquals(1, maths.forceRefreshCheckCount());
		maths.getChildren().get(0).setChecked(true);
		// Ticking t1 inside Grade 1 gives 1; ticking the direct t1 as well still gives 1, since it
		// is the same id.
		assertEquals(1, maths.forceRefreshCheckCount());
	}

	@Test
	public void nodesWithTheSameIdAreEqual() {
		TeacherTreeNodeDTO maths = new Gson().fromJson(TREE, GroupAndTeacherTree.class).getTreeList().get(0);
		TeacherTreeNodeDTO li = maths.getChildren().get(0);
		TeacherTreeNodeDTO liAgain = maths.getChildren().get(1).getChildren().get(0);
		assertTrue(li.equals(liAgain));
		assertFalse(li.equals(maths));
	}
}
