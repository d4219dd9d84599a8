/*
 * Checks the sort tab: the category list and its highlight colour, and a product grid that loads
 * ten items first and the rest on pull-up. It also covers opening products from either page,
 * reloading on a category change, and the search box. openSortTab must run first in each test,
 * since it fills the fields and waits for the first page.
 */
package com.orange.flower.fragment;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.ShopTestBase;
import com.orange.flower.activity.MainActivity_;
import com.orange.flower.activity.ProductDetailActivity_;
import com.orange.flower.activity.SearchActivity_;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TypedProductsFragmentTest extends ShopTestBase {
    /**
     * Twelve phones in display order: the first page shows ten, and one pull-up adds the last two.
     */
    static final List<String> PHONES = Arrays.asList("星河 X5 智能手机", "青柠 Note 4 手机", "远山 M3 老人手机", "晨光 A1 手机",
            "海蓝 S2 手机", "极光 K9 手机", "青山 Y6 手机", "流星 R8 手机", "松果 C3 手机", "白鹭 P7 手机", "星河 X3 手机", "北斗 Z1 手机");

    private MainActivity_ main;
    private ListView categories;
    private PullToRefreshGridView grid;

    private void openSortTab() {
        main = open(MainActivity_.class);
        click(main, R.id.footerSort);
        categories = (ListView) main.findViewById(R.id.typedListview);
        grid = (PullToRefreshGridView) main.findViewById(R.id.typedGridview);
        awaitGrid(PHONES.subList(0, 10));
    }

    private void awaitGrid(List<String> titles) {
        GridView g = grid.getRefreshableView();
        // Compared with List.equals, so order and count must both match; a page appended twice or
        // in the wrong place fails.
        await("grid " + titles, () -> rows(g, R.id.typedProTxt).equals(titles));
    }

    @Test
    public void sortTabListsCategoriesPagesProductsAndOpensThem() {
        openSortTab();
        assertEquals(Arrays.asList("手机", "电脑", "平板", "数码配件", "相机", "智能穿戴", "生活电器", "美妆"), rows(categories, R.id.typedTxt));
        assertEquals(0xFF16CD9B, categoryColor(0));
        assertEquals(0xFF515151, categoryColor(1));

        pullUp(grid);
        awaitGrid(PHONES);
        // Row 1 comes from the first page and row 11 from the page the pull-up added.
        for (int i : new int[]{1, 11}) {
            clickRow(grid.getRefreshableView(), i);
            ProductDetailActivity_ detail = next(main);
            await("detail of " + PHONES.get(i), () -> PHONES.get(i).equals(text(detail, R.id.detailTitle)));
        }

        type(main, R.id.typedSearchEdit, "口红");
        click(main, R.id.typedSearchBtn);
        SearchActivity_ search = next(main);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.searchListview)).getRefreshableView();
        await("search result", () -> rows(results, R.id.searchTitle).equals(Arrays.asList("花颜 口红礼盒")));
    }

    @Test
    public void anotherCategoryReloadsFromItsFirstPage() {
        openSortTab();
        pullUp(grid);
        awaitGrid(PHONES);
        clickRow(categories, 7);
        // The grid is replaced by the cosmetics products, not appended to the twelve phones.
        awaitGrid(Arrays.asList("花颜 补水面膜套装", "花颜 口红礼盒"));
        assertEquals(0xFF515151, categoryColor(0));
        assertEquals(0xFF16CD9B, categoryColor(7));
        clickRow(categories, 0);
        // Back on phones, the grid restarts at the first ten and paging works again.
        awaitGrid(PHONES.subList(0, 10));
        pullUp(grid);
        awaitGrid(PHONES);
    }

    @Test
    public void blankSearchOpensNoSearch() {
        openSortTab();
        type(main, R.id.typedSearchEdit, "  ");
        click(main, R.id.typedSearchBtn);
        awaitToast("11111");
        // A whitespace-only query shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private int categoryColor(int row) {
        // With a null convertView the adapter builds a fresh row, so the colour follows its
        // current selection even for a row not on screen.
        return ((TextView) categories.getAdapter().getView(row, null, categories).findViewById(R.id.typedTxt)).getCurrentTextColor();
    }
}
