/*
 * Tests the product search screen against the test server. searchFromHome types a keyword in the
 * home header, checks the field is cleared, and stores the opened search screen and its
 * pull-to-refresh list in fields the other helpers read. Results come in pages of ten. The tests
 * check that sort tabs restart from page one, that pull-up appends the next page, that recycled
 * rows show the right badges, and that pull-up after a failed first query loads page one.
 */
package com.orange.flower.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.ShopTestBase;
import com.orange.flower.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ShopTestBase {
    /**
     * Set by searchFromHome or, in the last test, directly; awaitRows and openResult read these
     * fields, so each test must set them first.
     */
    private SearchActivity_ search;
    private PullToRefreshListView list;

    private void searchFromHome(String keyword) {
        MainActivity_ main = open(MainActivity_.class);
        type(main, R.id.headerSearchEdit, keyword);
        click(main, R.id.headerSearchBtn);
        assertEquals("", text(main, R.id.headerSearchEdit));
        search = next(main);
        list = (PullToRefreshListView) search.findViewById(R.id.searchListview);
    }

    private void awaitRows(List<String> titles) {
        ListView results = list.getRefreshableView();
        // rows collects each row's title text; the wait passes only when the whole list matches,
        // order included.
        await("results " + titles, () -> rows(results, R.id.searchTitle).equals(titles));
    }

    /** Clicks the row that shows the index-th result, as a finger would (the list's first row is the pull header). */
    private ProductDetailActivity_ openResult(int index) {
        clickRow(list.getRefreshableView(), index + 1);
        return next(search);
    }

    @Test
    public void homeSearchListsResultsAndOpensTheChosenOne() {
        searchFromHome("美妆");
        awaitRows(Arrays.asList("花颜 补水面膜套装", "花颜 口红礼盒"));
        ListView results = list.getRefreshableView();
        // Position 2 is the second result, because position 0 is the pull header.
        assertEquals("售价: ¥269.0", rowText(results.getAdapter().getView(2, null, results), R.id.searchTotalPrice));
        // The 热卖 row, reused for the 新品 product, shows only the new badge.
        View reused = results.getAdapter().getView(2, results.getAdapter().getView(1, null, results), results);
        assertEquals(View.GONE, reused.findViewById(R.id.searchHotImg).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.searchNewImg).getVisibility());
        for (int i = 0; i < 2; i++) {
            ProductDetailActivity_ detail = openResult(i);
            assertEquals(i == 0 ? "P8001" : "P8002", detail.getIntent().getStringExtra("productId"));
            String title = rows(results, R.id.searchTitle).get(i);
            await("detail of " + title, () -> title.equals(text(detail, R.id.detailTitle)));
        }
    }

    @Test
    public void sortTabsReorderFromTheFirstPageAndPullUpAppendsTheNext() {
        searchFromHome("手机");
        List<String> all = new ArrayList<>(Arrays.asList("星河 X5 智能手机", "青柠 Note 4 手机", "远山 M3 老人手机", "晨光 A1 手机", "海蓝 S2 手机",
                "极光 K9 手机", "青山 Y6 手机", "流星 R8 手机", "松果 C3 手机", "白鹭 P7 手机", "星河 X3 手机", "北斗 Z1 手机"));
        // The first page shows ten of the twelve phones; one pull-up adds the last two.
        awaitRows(all.subList(0, 10));
        pullUp(list);
        awaitRows(all);

        // The sales tab restarts from the first page, so only ten rows show until the next
        // pull-up.
        click(search, R.id.searchTitle02);
        List<String> bySales = Arrays.asList("青柠 Note 4 手机", "松果 C3 手机", "星河 X5 智能手机", "极光 K9 手机", "晨光 A1 手机", "海蓝 S2 手机",
                "流星 R8 手机", "白鹭 P7 手机", "青山 Y6 手机", "星河 X3 手机", "远山 M3 老人手机", "北斗 Z1 手机");
        awaitRows(bySales.subList(0, 10));
        // The chosen tab turns red and the others stay grey.
        assertEquals(Color.rgb(255, 89, 89), ((TextView) search.findViewById(R.id.searchTitle02)).getCurrentTextColor());
        assertEquals(Color.rgb(81, 81, 81), ((TextView) search.findViewById(R.id.searchTitle01)).getCurrentTextColor());
        pullUp(list);
        awaitRows(bySales);
        // Row 11 by sales is 北斗 Z1, which the third tab then puts first, so both opens give P1012.
        assertEquals("P1012", openResult(11).getIntent().getStringExtra("productId"));

        click(search, R.id.searchTitle03);
        awaitRows(Arrays.asList("北斗 Z1 手机", "星河 X5 智能手机", "极光 K9 手机", "白鹭 P7 手机", "流星 R8 手机", "青柠 Note 4 手机",
                "星河 X3 手机", "海蓝 S2 手机", "青山 Y6 手机", "晨光 A1 手机"));
        assertEquals("P1012", openResult(0).getIntent().getStringExtra("productId"));
    }

    @Test
    public void blankKeywordIsRefusedAndAnUnknownOneFindsNothing() {
        MainActivity_ main = open(MainActivity_.class);
        // A lone space counts as an empty keyword, so no search screen is started.
        type(main, R.id.headerSearchEdit, " ");
        click(main, R.id.headerSearchBtn);
        awaitToast("请先输入您想要搜索的商品名称");
        assertNull(shadowOf(main).getNextStartedActivity());

        searchFromHome("冰箱");
        // A non-null adapter shows the query has finished, so an empty row list means no results
        // rather than not loaded yet.
        await("an empty list", () -> list.getRefreshableView().getAdapter() != null);
        assertTrue(rows(list.getRefreshableView(), R.id.searchTitle).isEmpty());
    }

    @Test
    public void pullUpAfterAFailedFirstQueryShowsTheFirstPage() {
        // Util.SERVER is static, so it is restored in finally; otherwise later code and other
        // tests would keep hitting the failing address.
        String base = Util.SERVER;
        Util.SERVER = base + "/offline";
        try {
            search = open(SearchActivity_.class, new Intent(app(), SearchActivity_.class).putExtra("keyword", "美妆"));
            await("the failed query", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Util.SERVER = base;
        }
        list = (PullToRefreshListView) search.findViewById(R.id.searchListview);
        // Since the first query loaded nothing, pull-up must fetch page one rather than page two.
        callPullUpListener(list);
        awaitRows(Arrays.asList("花颜 补水面膜套装", "花颜 口红礼盒"));
    }
}
