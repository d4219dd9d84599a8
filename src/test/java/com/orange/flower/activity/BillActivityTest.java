/*
 * Drives the bill screen against the server's store, using a user who holds bills. It covers
 * picking a month in the header's year-and-month picker, a bill's figures and detail lists, and
 * paying it from the wallet. It also covers overdue and empty months, the paged repayment history,
 * and a month picked before the first load has answered. showMonth is the shared route into a
 * month: every test but the last waits for the opening month's answer before picking, while the
 * last holds the answers back and replays them out of order.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.Util;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillActivityTest extends WalletTestBase {

    /** Waits for the opening month's answer, then picks year and month in the picker. */
    private static void showMonth(Activity bill, int[] ym) {
        // Waiting first keeps the opening month's answer from landing after the pick and
        // overwriting it; that race itself is checked in
        // aMonthPickedWhileTheFirstLoadRunsKeepsItsBill.
        await("this month", () -> !text(bill, R.id.billAmount).isEmpty());
        // billYear shows the year followed by 年, so stripping that character leaves the bare year
        // to step from.
        int shown = Integer.parseInt(text(bill, R.id.billYear).replace("年", ""));
        click(bill, R.id.headerTitle);
        assertEquals(View.VISIBLE, bill.findViewById(R.id.billDateInclude).getVisibility());
        // Each right click moves the picker one year on and each left click one year back, until
        // the shown year equals ym[0].
        for (; shown < ym[0]; shown++) {
            click(bill, R.id.billRightBtn);
        }
        for (; shown > ym[0]; shown--) {
            click(bill, R.id.billLeftBtn);
        }
        // The month grid counts from zero, so month 3 is row 2.
        clickRow(bill, R.id.billGridview, ym[1] - 1);
        assertEquals(ym[1] + "月账单", text(bill, R.id.headerTitle));
    }

    @Test
    public void billOfAMonthShowsItsDetailsAndIsPaid() throws Exception {
        userWithBills();
        Activity bill = open(BillActivity_.class);
        int[] ym = firstBillMonth();
        showMonth(bill, ym);
        // the credit comes in its own answer, beside the bill's
        await("bill", () -> "442.74".equals(text(bill, R.id.billAmount)) && !text(bill, R.id.billUsedLimit).isEmpty());
        assertEquals("3701.0", text(bill, R.id.billUsedLimit));
        assertEquals(String.format("%d-%02d-01", ym[0], ym[1]), text(bill, R.id.billDay));
        assertEquals(String.format("%d-%02d-10", ym[0], ym[1]), text(bill, R.id.billRepayment));
        assertEquals("去还款", text(bill, R.id.billBtn));

        click(bill, R.id.billDetailLinear);
        Activity detail = next(bill);
        assertEquals(ym[1] + "月账单明细", text(detail, R.id.headerTitle));
        ListView list = (ListView) detail.findViewById(R.id.bdListview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("远山 M3 老人手机", rowText(list, 0, R.id.bdTitle));
        // The two rows make up the bill: 101.91 for the phone instalment plus 340.83 for the cash
        // on the 信用取现 tab gives 442.74.
        assertEquals("101.91(含服务费)", rowText(list, 0, R.id.bdPrice));
        assertEquals("逾期费用", rowText(list, 1, R.id.bdTitle));
        assertEquals("0.0", rowText(list, 1, R.id.bdDue));
        // bdCash switches the same list to the cash entries, whose rows use the ad* views.
        click(detail, R.id.bdCash);
        assertEquals("信用取现", rowText(list, 0, R.id.adStatus));
        assertEquals("340.83(含服务费)", rowText(list, 0, R.id.adPrice));
        assertEquals("逾期费用", rowText(list, 1, R.id.adStatus));

        click(bill, R.id.billBtn);
        Activity pay = next(bill);
        assertEquals("442.74", text(pay, R.id.payValue));
        click(pay, R.id.payWalletLinear);
        payInDialog(TRADE);
        awaitToast("付款成功!");
        assertEquals(OrderActivity_.class.getName(), takeStartedClassName(pay));
        // Money is counted in hundredths, so paying 442.74 takes 44274, and the balance is
        // expected at 200000 less that.
        assertEquals(200000 - 44274, me().balance);
        // Only instalments due on the same day as the first one, that is the paid month's, become
        // repaid; every other one must stay open.
        for (Store.Inst i : server.store.insts) {
            assertEquals(i.day == server.store.insts.get(0).day, i.repaid);
        }
        // A fresh screen loads again from the server, so 已还款 here shows the payment was stored and
        // not only drawn.
        Activity again = open(BillActivity_.class);
        showMonth(again, ym);
        await("paid bill", () -> "已还款".equals(text(again, R.id.billBtn)));
    }

    @Test
    public void overdueAndEmptyMonthsShowTheirState() throws Exception {
        userWithBills();
        Activity none = open(BillActivity_.class);
        int[] empty = firstBillMonth();
        // One year before the first bill month holds no bill.
        empty[0]--;
        showMonth(none, empty);
        await("no bill", () -> "本期无账单".equals(text(none, R.id.billAmount)));
        // With no bill there is nothing to pay, so the pay button is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.billBtn).getVisibility());

        // Moving every instalment of the first month to 84 hours ago makes that month overdue; the
        // month to pick is then read from the new due time in GMT+8, and Calendar.MONTH counts
        // from zero, hence the +1.
        long day = server.store.insts.get(0).day, late = System.currentTimeMillis() - 84L * 3600 * 1000;
        for (Store.Inst i : server.store.insts) {
            if (i.day == day) {
                i.day = late;
            }
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(late);
        Activity bill = open(BillActivity_.class);
        showMonth(bill, new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1});
        // The overdue amount is the bill plus its late fees: 442.74 + 0.2 on the instalment + 0.68
        // on the cash = 443.62.
        await("overdue bill", () -> "443.62".equals(text(bill, R.id.billAmount)));
        assertEquals("已过期", text(bill, R.id.billBtn));
        // Index 2 of the compound drawables is the right-hand one.
        assertNotNull(((TextView) bill.findViewById(R.id.billCurrentAmount)).getCompoundDrawables()[2]);
        click(bill, R.id.billBtn);
        // An overdue bill's button starts no screen.
        assertNull(shadowOf(bill).getNextStartedActivity());
        click(bill, R.id.billDetailLinear);
        Activity detail = next(bill);
        ListView list = (ListView) detail.findViewById(R.id.bdListview);
        assertEquals("0.2", rowText(list, 1, R.id.bdDue));
        click(detail, R.id.bdCash);
        assertEquals("0.68", rowText(list, 1, R.id.adPrice));
    }

    @Test
    public void repaymentHistoryLoadsPageByPage() throws Exception {
        // Twelve cash instalments, each repaid straight through the HTTP client, give twelve
        // records: a first page of ten and a second of two.
        creditUser(PHONE);
        deposit(20000);
        cash(100000, "12");
        for (Store.Inst i : server.store.insts) {
            JSONObject pay = new JSONObject().put("targetId", i.id).put("tradeType", "REPAYMENT").put("payChannel", "FLOWER_PAY")
                    .put("payPwd", TRADE);
            ok(new ProductHttpMethod().pay(pay));
        }
        Activity bill = open(BillActivity_.class);
        click(bill, R.id.billRecordLinear);
        Activity record = next(bill);
        PullToRefreshListView ptr = (PullToRefreshListView) record.findViewById(R.id.brListview);
        ListView list = ptr.getRefreshableView();
        await("first page", () -> rowCount(list) == 10);
        assertEquals("¥89.37", rowText(list, 0, R.id.brPrice));
        // With the token cleared, the pull-up is refused with the not-logged-in toast; putting it
        // back lets the next pull-up fetch page two.
        String token = Util.token;
        Util.token = null;
        callPullUpListener(ptr);
        awaitToast("您还未登录,请先登录");
        Util.token = token;
        callPullUpListener(ptr);
        await("second page", () -> rowCount(list) == 12);
        assertEquals("¥89.33", rowText(list, 11, R.id.brPrice));
        // Repayment times are shown as yyyy-MM-dd dates.
        assertTrue(rowText(list, 11, R.id.brTime).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void aMonthPickedWhileTheFirstLoadRunsKeepsItsBill() throws Exception {
        userWithBills();
        int[] ym = firstBillMonth();
        // The answers collected in held are run one at a time below, so the test decides the order
        // in which they arrive.
        List<Runnable> held = hold();
        Activity bill = open(BillActivity_.class);
        // Unlike showMonth there is no wait here: the pick is made while the opening month's fetch
        // is still unanswered.
        click(bill, R.id.headerTitle);
        for (int y = Integer.parseInt(text(bill, R.id.billYear).replace("年", "")); y < ym[0]; y++) {
            click(bill, R.id.billRightBtn);
        }
        clickRow(bill, R.id.billGridview, ym[1] - 1);
        while (!held.isEmpty()) {
            // The fetch asked for last is answered first, the opening month's after it.
            runHeld(held.remove(held.size() - 1));
            idle();
        }
        // The opening month's late answer must not replace the picked month's header or amount.
        assertEquals(ym[1] + "月账单", text(bill, R.id.headerTitle));
        assertEquals("442.74", text(bill, R.id.billAmount));
    }
}
