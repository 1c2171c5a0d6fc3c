/*
 * Hosts PlatContactsSelectFragment directly on the current activity, with test listeners wired to
 * two fields: picked collects what onSelected hands back, and cache records each tree the fragment
 * offers per school id. Both getter callbacks return null, so nothing is preselected and no cached
 * tree is supplied to the picker. Opening and leaving the School disk app comes first, as the
 * class comment describes. The test then checks the normal teacher tree, the search tick and the
 * returned picks, and finally the district mode.
 */
package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform contact picker as its callers (the online disk's share) hand it in:
 * after an app of the school set the leXue server, it shows the school's teacher tree from the
 * server, caches it for the caller, ticks a person found by the search and hands the picks back,
 * stamped with the school; in district mode it shows the school's departments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlatContactsTest {

    /**
     * Filled only when the fragment calls onSelected, which happens after header_operate is
     * tapped.
     */
    private final List<TreeNodeDTO> picked = new ArrayList<>();
    /**
     * Keyed by the school id that the fragment passes to cacheData.
     */
    private final Map<String, TreeNodeDTO> cache = new HashMap<>();

    /**
     * Each call builds a fresh fragment whose isDistrict argument picks the mode; all its
     * listeners write to the same two fields.
     */
    private PlatContactsSelectFragment picker(boolean district) {
        PlatContactsSelectFragment picker = new PlatContactsSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDistrict", district);
        picker.setArguments(args);
        picker.setSelectListener(new PlatContactsSelectFragment.SelectListener() {
            @Override
            public void onSelected(List<TreeNodeDTO> selected) {
                picked.addAll(selected);
            }

            @Override
            public List<TreeNodeDTO> getSelected() {
                return null;
            }
        });
        picker.setCacheListener(new PlatContactsSelectFragment.CacheListener() {
            @Override
            public void cacheData(String schoolId, TreeNodeDTO tree) {
                cache.put(schoolId, tree);
            }

            @Override
            public TreeNodeDTO getCacheData(String schoolId) {
                return null;
            }
        });
        return picker;
    }

    @Test
    public void picksTeachersOfTheSchoolAndShowsTheDistrictsDepartments() throws Exception {
        AppDriver.startServer();
        AppDriver app = new AppDriver().start("teacher", "teacher123").tap("widget_footer_applications")
                .tap("School disk").back();
        UIhelper.addFragmentToStack((FragmentActivity) app.current(), picker(false));
        // settle() is called before any assertion, so the tree load has finished first.
        app.settle();
        assertTrue(app.allText().contains("[view_item_contact_group_tv] Friends"));
        app.tap("Grade 3 Class 1");
        assertTrue(app.allText().contains("[view_item_contact_child_tv] Chen Jing"));
        // The tree was cached under school id "-1" with 3 children, the same id later stamped on
        // the pick.
        assertEquals(3, cache.get("-1").getChildren().size());
        // Searching "chen" and tapping the hit ticks Chen Jing, so the group's count reads 1/1.
        app.tap("et_search_keyword").type("search_dialog_input", "chen").tap("Chen Jing");
        assertTrue(app.allText().contains("[view_item_contact_group_nums] 1/1"));
        app.tap("header_operate");
        assertEquals(1, picked.size());
        // The single pick is Chen Jing, id "106", stamped with school "-1".
        assertEquals("106", picked.get(0).getId());
        assertEquals("-1", picked.get(0).getSchoolId());

        // A second picker in district mode is added on top, and it shows the school selector and
        // the departments.
        UIhelper.addFragmentToStack((FragmentActivity) app.current(), picker(true));
        app.settle();
        assertTrue(app.allText().contains("[layout_select_school]"));
        assertTrue(app.tap("Grade 3 Class 2").allText().contains("[view_item_contact_child_tv] Wang Fang"));
    }
}
