/*
 * Exercises the order list and its detail screen against the server's store. It covers paging with
 * pull-up, each row's status and buttons, confirming receipt, cancelling, buying again, paying,
 * and the header links home. orders reaches the plain ListView inside the pull-to-refresh view.
 * shown gathers the order codes on screen and fails if any appears twice, which is how each reload
 * is checked not to duplicate rows.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends AppTestBase {

    private static PullToRefreshListView orderList(Activity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.orderListView);
    }

    private static ListView orders(Activity screen) {
        return orderList(screen).getRefreshableView();
    }

    /**
     * A duplicated code makes the set smaller than the row count.
     */
    private static Set<String> shown(Activity screen) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rowCount(orders(screen)); i++) {
            ids.add(rowText(orders(screen), i, R.id.orderCode));
        }
        assertEquals("no order twice", rowCount(orders(screen)), ids.size());
        return ids;
    }

    /**
     * Clicking a view inside a row, not the row itself, reaches that row's buttons; idle lets the
     * work the click starts run.
     */
    private static void clickIn(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    @Test
    public void pagesCancelsConfirmsAndOpensPayOrBuyAgain() throws Exception {
        creditUser("13800000021");
        String address = addAddress("李四", "4201", true);
        // The shipped order, P1003 with no first payment over 3 periods, is made first, so it is
        // the oldest and lands on the second page.
        String shipped = order("P1003", 0, 3, address);
        server.ship(shipped);
        String[] waiting = new String[10];
        // Ten unpaid orders alternate P8001 for even i and P4001 for odd i, each with a 5000 first
        // payment; waiting[9] is the newest and a P4001.
        for (int i = 0; i < 10; i++) {
            waiting[i] = order(i % 2 == 0 ? "P8001" : "P4001", 5000, 1, address);
        }

        Activity main = open(MainActivity_.class);
        click(main, R.id.footerWallet);
        clickRow(main, R.id.walletListview, 0);
        Activity screen = next(main);
        // Newest first, ten to a page: the ten waiting orders fill page one.
        await("first page", () -> rowCount(orders(screen)) == 10);
        View top = row(orders(screen), 0);
        assertEquals(waiting[9], rowText(top, R.id.orderCode));
        assertEquals("待付款", rowText(top, R.id.orderStatusBtn));
        // The 5000 first payment in hundredths shows as ¥50.0.
        assertEquals("首付¥50.0  月供¥150.19x1", rowText(top, R.id.orderPerPrice));
        assertEquals(View.VISIBLE, top.findViewById(R.id.orderPayBtn).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.orderBuyAgainBtn).getVisibility());
        // Pulling up appends page two, which holds only the shipped order, as row 10.
        callPullUpListener(orderList(screen));
        await("second page", () -> rowCount(orders(screen)) == 11);
        View last = row(orders(screen), 10);
        assertEquals(shipped, rowText(last, R.id.orderCode));
        assertEquals("待收货", rowText(last, R.id.orderStatusBtn));
        // Confirming receipt finishes the order on the server, then the list loads again from page
        // one rather than appending.
        clickIn(last, R.id.orderSureBtn);
        awaitDialog("订单确认成功");
        assertEquals("FINISHED", server.store.orders.get(shipped).status);
        await("reload from the first page", () -> rowCount(orders(screen)) == 10);
        assertEquals(waiting[9], rowText(orders(screen), 0, R.id.orderCode));
        shown(screen);

        Activity screen2 = open(OrderActivity_.class);
        await("list", () -> rowCount(orders(screen2)) == 10);
        // Cancelling the top row, waiting[9], asks first; only the confirm button sends it.
        clickIn(row(orders(screen2), 0), R.id.orderCacelBtn);
        assertEquals("是否确定取消订单?", dialogText(R.id.deleteTxt));
        dialogView(R.id.deleteSureBtn).performClick();
        awaitDialog("取消订单成功");
        assertEquals("CANCELED", server.store.orders.get(waiting[9]).status);
        // The cancelled order stays in the list with its new status.
        await("cancelled shown", () -> "已取消".equals(rowText(orders(screen2), 0, R.id.orderStatusBtn)));
        shown(screen2);
        // waiting[9] has an odd index, so buying again opens P4001.
        clickIn(row(orders(screen2), 0), R.id.orderBuyAgainBtn);
        Intent again = shadowOf(screen2).getNextStartedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), again.getComponent().getClassName());
        assertEquals("P4001", again.getStringExtra("productId"));
        // Row 1 is waiting[8], still unpaid; paying passes its id, the 50 first payment as an int,
        // and type "trade".
        clickIn(row(orders(screen2), 1), R.id.orderPayBtn);
        Intent pay = shadowOf(screen2).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), pay.getComponent().getClassName());
        assertEquals(waiting[8], pay.getStringExtra("orderId"));
        assertEquals(50, pay.getIntExtra("firstPay", 0));
        assertEquals("trade", pay.getStringExtra("type"));
    }

    @Test
    public void detailShowsTheOrderAndLeadsToProductOrHome() throws Exception {
        creditUser("13800000022");
        String address = addAddress("李四", "4201", true);
        order("P8001", 5000, 2, address);
        // second is made last, and its detail is the one expected from the click below.
        String second = order("P1003", 0, 6, address);

        Activity screen = open(OrderActivity_.class);
        await("list", () -> rowCount(orders(screen)) == 2);
        // Clicking row 1 of android.R.id.list is expected to open second's detail.
        clickRow(screen, android.R.id.list, 1);
        Activity detail = next(screen);
        await("detail", () -> second.equals(text(detail, R.id.odCode)));
        assertEquals("远山 M3 老人手机", text(detail, R.id.odTitle));
        assertEquals("待发货", text(detail, R.id.odStatus));
        assertEquals("李四", text(detail, R.id.odConsignee));
        assertEquals("李四路1号", text(detail, R.id.odAddress));
        // No first payment shows as ¥0.0.
        assertEquals("¥0.0", text(detail, R.id.odFirstPay));
        click(detail, R.id.odBtn);
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity_.class.getName(), product.getComponent().getClassName());
        assertEquals("P1003", product.getStringExtra("productId"));
        // The header's right text goes home and closes the order list behind it.
        click(detail, R.id.headerRightText);
        assertEquals(MainActivity_.class.getName(), takeStartedClassName(detail));
        assertEquals(true, screen.isFinishing());

        Activity screen2 = open(OrderActivity_.class);
        // Back on the list also goes home, asking for the wallet tab through the "type" extra.
        click(screen2, R.id.headerBackBtn);
        Intent home = shadowOf(screen2).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        assertEquals("wallet", home.getStringExtra("type"));
    }

    @Test
    public void cancelKeptOrRefusedLeavesTheOrder() throws Exception {
        creditUser("13800000023");
        cash(10000, "3");
        String address = addAddress("李四", "4201", true);
        String id = order("P8001", 5000, 1, address);

        Activity screen = open(OrderActivity_.class);
        await("list", () -> rowCount(orders(screen)) == 1);
        clickIn(row(orders(screen), 0), R.id.orderCacelBtn);
        // Dismissing the question with its cancel button sends nothing, so the order stays
        // WAIT_PAY.
        dialogView(R.id.deleteCancelBtn).performClick();
        idle();
        assertEquals("WAIT_PAY", server.store.orders.get(id).status);

        // Paying straight through the HTTP client moves the order to WAIT_DELIVER, which can no
        // longer be cancelled.
        ok(new com.orange.flower.util.ProductHttpMethod().pay(new org.json.JSONObject().put("targetId", id)
                .put("payChannel", "FLOWER_PAY").put("tradeType", "TRADE_CONSUME").put("payPwd", TRADE)));
        clickIn(row(orders(screen), 0), R.id.orderCacelBtn);
        dialogView(R.id.deleteSureBtn).performClick();
        awaitToast("当前订单状态不能取消");
        assertEquals("WAIT_DELIVER", server.store.orders.get(id).status);
        // The refusal shows as a toast, never as the success dialog.
        assertNotEquals("取消订单成功", dialogMessage());
    }

    @Test
    public void pullUpAfterAFailedFirstLoadShowsTheFirstPage() throws Exception {
        // With no user yet, the first load fails and shows a toast.
        Activity screen = open(OrderActivity_.class);
        await("the failed load", () -> ShadowToast.getTextOfLatestToast() != null);
        creditUser("13800000024");
        String id = order("P8001", 5000, 1, addAddress("李四", "4201", true));
        // After a failed first load, pull-up must fetch page one, so the single new order appears.
        callPullUpListener(orderList(screen));
        await("first page", () -> rowCount(orders(screen)) == 1);
        assertEquals(id, rowText(orders(screen), 0, R.id.orderCode));
    }
}
