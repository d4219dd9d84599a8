/*
 * Tests the product detail screen against the shop fixtures: title, price, picture dots, colour
 * and type buttons, the description, specification and package-list pages in a WebView, and the
 * instalment panel that derives a monthly amount from the down payment and month count. buttons
 * reports each option's label with a star on the one drawn with the chosen background, so choices
 * compare as plain lists. Buying checks login and credit before opening the order confirmation
 * with the chosen product's data.
 */
package com.orange.flower.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.orange.flower.R;
import com.orange.flower.ShopTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends ShopTestBase {
    private static ProductDetailActivity_ openProduct(String id) {
        ProductDetailActivity_ detail = open(ProductDetailActivity_.class,
                new Intent(app(), ProductDetailActivity_.class).putExtra("productId", id));
        // The screen is ready once the product request has filled the title.
        await("product " + id, () -> !text(detail, R.id.detailTitle).isEmpty());
        return detail;
    }

    private static List<String> buttons(ProductDetailActivity_ detail, int rowId) {
        LinearLayout row = (LinearLayout) detail.findViewById(rowId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            Button b = (Button) row.getChildAt(i);
            // A button counts as chosen when its background shares the btn_green_bg drawable's
            // constant state.
            boolean chosen = b.getBackground().getConstantState() == detail.getResources().getDrawable(R.mipmap.btn_green_bg).getConstantState();
            names.add(b.getText() + (chosen ? "*" : ""));
        }
        return names;
    }

    private static void choose(ProductDetailActivity_ detail, int rowId, int index) {
        ((LinearLayout) detail.findViewById(rowId)).getChildAt(index).performClick();
    }

    private static String page(ProductDetailActivity_ detail) {
        // The last loadDataWithBaseURL call holds the page now shown.
        return shadowOf((WebView) detail.findViewById(R.id.detailWebview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void productFromTheSortTabIsShownAndBoughtOnInstalments() throws Exception {
        signUp("13800000001", "abc123");
        grantCredit("张三");
        MainActivity_ main = open(MainActivity_.class);
        click(main, R.id.footerSort);
        GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.typedGridview)).getRefreshableView();
        // The sort tab's grid fills asynchronously, so wait for all ten items before clicking the
        // first.
        await("phones", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        clickRow(grid, 0);
        ProductDetailActivity_ detail = next(main);
        await("the product", () -> "星河 X5 智能手机".equals(text(detail, R.id.detailTitle)));
        assertEquals("商品详情", text(detail, R.id.headerTitle));
        assertEquals("¥1999", text(detail, R.id.detailPrice));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.dotLinear)).getChildCount());
        // The first colour and the first type start out chosen.
        assertEquals(Arrays.asList("曜石黑*", "冰川白"), buttons(detail, R.id.detailColorLinear));
        assertEquals(Arrays.asList("64G*", "128G"), buttons(detail, R.id.detailTypeLiner));
        // The description page shows first, and the two tabs swap in the specification and
        // package-list HTML.
        assertEquals("<p>6.1英寸全面屏，双摄像头，续航一整天。</p>", page(detail));
        click(detail, R.id.detailSpecification);
        assertEquals("<p>存储：64G；内存：4G</p>", page(detail));
        click(detail, R.id.detailPackageList);
        assertEquals("<p>手机 x1，充电器 x1，数据线 x1，说明书 x1</p>", page(detail));

        choose(detail, R.id.detailTypeLiner, 1);
        // Choosing a type reloads the details, so the test waits for it; the 128G type has its own
        // specification.
        await("the 128G type", () -> buttons(detail, R.id.detailTypeLiner).equals(Arrays.asList("64G", "128G*")));
        click(detail, R.id.detailSpecification);
        assertEquals("<p>存储：128G；内存：6G</p>", page(detail));
        choose(detail, R.id.detailColorLinear, 1);
        await("the white colour", () -> buttons(detail, R.id.detailColorLinear).equals(Arrays.asList("曜石黑", "冰川白*")));
        // Changing colour keeps the chosen type.
        assertEquals(Arrays.asList("64G", "128G*"), buttons(detail, R.id.detailTypeLiner));

        click(detail, R.id.detailtTimeBtn);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detailBuyInclude).getVisibility());
        assertEquals("商品价格: ¥1999", text(detail, R.id.buyPrice));
        // The panel opens with a 200 down payment over 3 months, giving 613.16 a month on the 1999
        // price.
        assertEquals("200", text(detail, R.id.buyPriceEdit));
        assertEquals("3个月", text(detail, R.id.buyTimes));
        assertEquals("613.16", text(detail, R.id.buyPerPrice));
        click(detail, R.id.buyBtn);
        // Buying starts the confirmation only after its checks, so wait for the intent; its data
        // bundle carries the product id and a picture of the white colour chosen above.
        await("the order confirmation", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Bundle data = shadowOf(detail).peekNextStartedActivity().getBundleExtra("data");
        assertEquals("P1001", data.getString("id"));
        assertTrue(data.getString("picUrl").endsWith("/p1001-white-1.png"));
        VerifyOrderActivity_ verify = next(detail);
        assertEquals("星河 X5 智能手机", text(verify, R.id.verifyTitle));
        assertEquals("¥1999", text(verify, R.id.verifyPrice).trim());
        assertEquals("¥200", text(verify, R.id.verifyFirst));
        assertEquals("3个月", text(verify, R.id.verifyMonths));
        assertEquals("¥613.16", text(verify, R.id.verifyPer));
    }

    @Test
    public void downPaymentStaysInBoundsAndPerMonthFollowsTheShownMonths() {
        ProductDetailActivity_ detail = openProduct("P1002");
        click(detail, R.id.detailtTimeBtn);
        // For P1002 the down payment is bounded to 100 through 500: typing past either end is
        // replaced by that end and shows the warning, and the monthly amount follows the clamped
        // value.
        assertEquals("306.41", text(detail, R.id.buyPerPrice));
        assertEquals("x3", text(detail, R.id.buyTotalTimes));
        type(detail, R.id.buyPriceEdit, "900");
        assertEquals("500", text(detail, R.id.buyPriceEdit));
        assertEquals("170.08", text(detail, R.id.buyPerPrice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyWarning).getVisibility());
        assertEquals("首付金额不能大于500", text(detail, R.id.buyWarning));
        type(detail, R.id.buyPriceEdit, "20");
        assertEquals("100", text(detail, R.id.buyPriceEdit));
        assertEquals("306.41", text(detail, R.id.buyPerPrice));
        assertEquals("首付金额不能小于100", text(detail, R.id.buyWarning));

        // The months dialog has ten choices; the last is 12 months, giving 80.31 a month at a 100
        // down payment.
        click(detail, R.id.buyTimes);
        AlertDialog months = latestDialog();
        assertEquals(10, months.getListView().getCount());
        shadowOf(months).clickOnItem(9);
        assertEquals("12个月", text(detail, R.id.buyTimes));
        assertEquals("x12", text(detail, R.id.buyTotalTimes));
        assertEquals("80.31", text(detail, R.id.buyPerPrice));
        type(detail, R.id.buyPriceEdit, "300");
        assertEquals("62.44", text(detail, R.id.buyPerPrice));
        assertEquals(View.GONE, detail.findViewById(R.id.buyWarning).getVisibility());
        // Tapping the down-payment row resets it to the 100 minimum, and the monthly amount with
        // it.
        click(detail, R.id.buyEditLinear);
        assertEquals("100", text(detail, R.id.buyPriceEdit));
        assertEquals("80.31", text(detail, R.id.buyPerPrice));

        // Choosing another colour resets months to 3 and the down payment to 100, and this colour
        // shows one dot.
        choose(detail, R.id.detailColorLinear, 1);
        await("the gold colour", () -> buttons(detail, R.id.detailColorLinear).equals(Arrays.asList("星空灰", "香槟金*")));
        assertEquals("3个月", text(detail, R.id.buyTimes));
        assertEquals("100", text(detail, R.id.buyPriceEdit));
        assertEquals("306.41", text(detail, R.id.buyPerPrice));
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.dotLinear)).getChildCount());
    }

    @Test
    public void buyingAsksGuestsToLogInAndShowsTheCreditRefusals() throws Exception {
        ProductDetailActivity_ detail = openProduct("P1001");
        click(detail, R.id.detailtTimeBtn);
        click(detail, R.id.buyBtn);
        // A guest is asked to log in, and confirming opens the login screen.
        awaitDialog("您还未登录!请登录或注册账号!");
        confirmDialog();
        await("the login screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertTrue(next(detail) instanceof LoginActivity_);

        signUp("13800000002", "abc123");
        click(detail, R.id.buyBtn);
        // A user signed in without personal data has no credit yet.
        awaitToast("您还未完善资料,暂无信用额度");
        grantCredit("张三");
        ProductDetailActivity_ laptop = openProduct("P2002");
        click(laptop, R.id.detailtTimeBtn);
        click(laptop, R.id.buyBtn);
        // After credit is granted, P2002 costs more than the available credit, so buying is
        // refused and nothing starts.
        awaitToast("可用额度不足");
        assertNull(shadowOf(laptop).getNextStartedActivity());
    }

    @Test
    public void leavingTheProductStopsThePictures() throws Exception {
        // Built with a controller so the test can pause, stop and destroy the screen itself.
        ActivityController<ProductDetailActivity_> screen = build(ProductDetailActivity_.class,
                new Intent(app(), ProductDetailActivity_.class).putExtra("productId", "P1001"));
        ProductDetailActivity_ detail = screen.get();
        await("product", () -> !text(detail, R.id.detailTitle).isEmpty());
        click(detail, R.id.headerBackBtn);
        // Back finishes the screen, and driving its lifecycle to destroy must stop the picture
        // pager from turning.
        screen.pause().stop().destroy();
        idle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        int shown = pager.getCurrentItem();
        // Sleeps in real time, then runs pending main-looper work, so a page turn still scheduled
        // after destroy would change the current item.
        Thread.sleep(2500);
        idle();
        assertEquals(shown, pager.getCurrentItem());
    }
}
