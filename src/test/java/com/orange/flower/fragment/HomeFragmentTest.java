/*
 * Checks the home tab of the main screen. The banner pages by itself and its dots follow. The
 * shortcut tiles open their screens. Once the 3C tile swaps in the sorted products fragment, the
 * banner left behind stops moving.
 */
package com.orange.flower.fragment;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.ShopTestBase;
import com.orange.flower.activity.MainActivity_;
import com.orange.flower.activity.NoContentActivity_;
import com.orange.flower.activity.SearchActivity_;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends ShopTestBase {
    @Test
    public void bannerPagesByItselfAndShortcutsOpenTheirScreens() throws InterruptedException {
        MainActivity_ main = open(MainActivity_.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.homeViewPager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.homeDotLinear);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, shownDot(dots));
        await("the second picture", () -> pager.getCurrentItem() == 1);
        assertEquals(1, shownDot(dots));
        pager.setCurrentItem(2);
        assertEquals(2, shownDot(dots));
        // The pager index keeps growing past the last picture while the dot wraps round: item 3 of
        // three pictures shows dot 3 mod 3 = 0.
        await("the first picture again", () -> pager.getCurrentItem() == 3);
        assertEquals(0, shownDot(dots));

        for (int id : new int[]{R.id.homeSports, R.id.homePartTime, R.id.homeLife}) {
            click(main, id);
            assertTrue(next(main) instanceof NoContentActivity_);
        }
        click(main, R.id.homeCosmetics);
        SearchActivity_ search = next(main);
        // The cosmetics tile passes its category as catId 108, and the search screen lists that
        // category's two products.
        assertEquals("108", search.getIntent().getStringExtra("catId"));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.searchListview)).getRefreshableView();
        await("cosmetics", () -> rows(results, R.id.searchTitle).equals(Arrays.asList("花颜 补水面膜套装", "花颜 口红礼盒")));

        click(main, R.id.home3c);
        // The 3C tile opens no screen. It replaces the main fragment and marks the sort footer tab
        // green.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.mainFragment) instanceof TypedProductsFragment_);
        assertEquals(main.getResources().getColor(R.color.green), ((TextView) main.findViewById(R.id.footerSort)).getCurrentTextColor());
        ListView categories = (ListView) main.findViewById(R.id.typedListview);
        await("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 8);
        int left = pager.getCurrentItem();
        // Real time passes and the looper is drained. A banner timer still running after the swap
        // would move the page in this time, provided its step is shorter than the wait.
        Thread.sleep(2500);
        idle();
        assertEquals("the banner left behind stops", left, pager.getCurrentItem());
    }

    /** The dot of the shown picture is the one disabled. */
    private static int shownDot(LinearLayout dots) {
        // Stays -1 when no dot is disabled, which fails the callers' checks; a second disabled dot
        // fails at once.
        int shown = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (!dots.getChildAt(i).isEnabled()) {
                assertEquals("one dot only", -1, shown);
                shown = i;
            }
        }
        return shown;
    }
}
