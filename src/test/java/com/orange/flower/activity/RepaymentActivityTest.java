/*
 * Drives the repayment plan screen, reached from the bill screen, against the test server.
 * userWithBills seeds a deposit, a three-instalment order and a three-instalment cash loan. plan()
 * opens the screen and waits for its total to load. The tests then tick rows, toggle select-all
 * and pay through the wallet, Alipay and WeChat paths. Assertions read both screen texts and
 * server.store, so the seeding in WalletTestBase fixes every expected amount.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.widget.ListView;

import com.orange.flower.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RepaymentActivityTest extends WalletTestBase {

    /**
     * The list and total arrive from a background call, so waiting for the ¥1328.23 total keeps
     * later row clicks from acting on an empty screen.
     */
    private static Activity plan() throws Exception {
        userWithBills();
        Activity bill = open(BillActivity_.class);
        click(bill, R.id.billPlanLinear);
        Activity plan = next(bill);
        await("plan", () -> "¥1328.23".equals(text(plan, R.id.repayTotalPrice)));
        return plan;
    }

    @Test
    public void chosenPeriodsAreSummedAndRepaid() throws Exception {
        Activity plan = plan();
        assertEquals("总计3期", text(plan, R.id.repayTotalTime));
        ListView list = (ListView) plan.findViewById(R.id.repayListView);
        // The six rows are the order's three instalments plus the cash loan's three, all seeded by
        // userWithBills.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("¥101.91", rowText(list, 0, R.id.repayPrePrice));
        assertEquals("待还", rowText(list, 0, R.id.repayStatus));
        clickRow(list, 0);
        clickRow(list, 1);
        assertEquals("¥442.74", text(plan, R.id.repayAmount));
        // A second click on a chosen row unchooses it, so the sum falls back to row 0 alone; row 1
        // was 442.74 − 101.91 = 340.83.
        clickRow(list, 1);
        assertEquals("¥101.91", text(plan, R.id.repayAmount));
        click(plan, R.id.repayAllSelectBtn);
        assertEquals("¥1328.23", text(plan, R.id.repayAmount));
        // Select-all is a toggle, so a second press clears every choice.
        click(plan, R.id.repayAllSelectBtn);
        assertEquals("¥0.0", text(plan, R.id.repayAmount));
        clickRow(list, 0);
        clickRow(list, 1);
        click(plan, R.id.repayBtn);
        Activity pay = next(plan);
        assertEquals("442.74", text(pay, R.id.payValue));
        click(pay, R.id.payWalletLinear);
        payInDialog(TRADE);
        awaitToast("付款成功!");
        List<Store.Inst> insts = server.store.insts;
        // Rows 0 and 1 on screen turn out to be store instalments 0 and 3, so the list does not
        // follow the store's order; only those two may be marked repaid.
        for (Store.Inst i : insts) {
            assertEquals(i == insts.get(0) || i == insts.get(3), i.repaid);
        }
        // Balances are in fen: 100000 deposited plus 100000 cashed, less the 442.74 yuan paid.
        assertEquals(200000 - 44274, me().balance);
    }

    @Test
    public void selectAllWaitsForTheListAndComingBackClearsTheChoice() throws Exception {
        userWithBills();
        Activity bill = open(BillActivity_.class);
        click(bill, R.id.billPlanLinear);
        ActivityController<Activity> c;
        // Starting the screen and pressing select-all happen while the test holds the lock on
        // server, so the press is expected to land before the plan list is shown and must leave
        // the amount at ¥0.0.
        synchronized (server) {
            c = start(bill);
            click(c.get(), R.id.repayAllSelectBtn);
        }
        Activity plan = c.get();
        assertEquals("¥0.0", text(plan, R.id.repayAmount));
        ListView list = (ListView) plan.findViewById(R.id.repayListView);
        await("plan", () -> list.getAdapter() != null);
        clickRow(list, 0);
        click(plan, R.id.repayAllSelectBtn);
        Object shown = list.getAdapter();
        // Pausing and resuming reloads the list into a new adapter; the earlier choice is expected
        // to be cleared, so select-all then picks everything again.
        back(c);
        await("plan again", () -> list.getAdapter() != shown);
        assertEquals("¥0.0", text(plan, R.id.repayAmount));
        click(plan, R.id.repayAllSelectBtn);
        assertEquals("¥1328.23", text(plan, R.id.repayAmount));
    }

    @Test
    public void nothingChosenAndFailedPaymentsShowTheirMessages() throws Exception {
        Activity plan = plan();
        // Paying with nothing chosen only shows a toast and opens no screen.
        click(plan, R.id.repayBtn);
        awaitToast("先选择还款期数");
        click(plan, R.id.repayAllSelectBtn);
        click(plan, R.id.repayBtn);
        Activity pay = next(plan);
        assertEquals("1328.23", text(pay, R.id.payValue));
        click(pay, R.id.payWechatLinear);
        awaitDialog("微信客户端还没安装,请先安装!");
        click(pay, R.id.payAlipayLinear);
        // A null answer from PaymentActivity is reported as a failed payment.
        payScreen(pay, null);
        awaitDialog("支付失败,请重试!");
        click(pay, R.id.payWalletLinear);
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        // None of the failed attempts may mark any instalment repaid.
        for (Store.Inst i : server.store.insts) {
            assertTrue(!i.repaid);
        }
    }
}
