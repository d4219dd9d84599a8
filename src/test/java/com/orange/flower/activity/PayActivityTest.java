/*
 * Drives the pay screen in Robolectric against the stub server's store. Each test opens the screen
 * with an order id and a down payment, picks a channel, and checks toasts, dialogs, the next
 * started screen, and the stored order, charges and wallet balance. Wallet payment goes through
 * the shared password-dialog helpers. WeChat and Alipay start an external payment screen whose
 * answer payOutside feeds back. Store amounts are in hundredths of the shown yuan, so a 200 down
 * payment is 20000.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends AppTestBase {

    /** The pay screen as VerifyOrderActivity and OrderAdapter open it. */
    private static Activity pay(String orderId, int firstPay) {
        // firstPay is the down payment in whole yuan; for example, 200 shows as "200" and is
        // charged as 20000 in the store.
        return open(PayActivity_.class, new Intent(app(), PayActivity_.class).putExtra("orderId", orderId)
                .putExtra("firstPay", firstPay).putExtra("type", "trade"));
    }

    /** Runs the payment stand-in the screen started by its alias name and hands back its answer. */
    private static void payOutside(Activity pay) {
        // The external screen is not started synchronously by the click, so wait until something
        // is queued before taking it.
        await("payment screen", () -> peekStartedClassName(pay) != null);
        Intent intent = shadowOf(pay).getNextStartedActivity();
        // Both channels must start the alias class under the app's package rather than
        // PaymentActivity itself.
        assertEquals(app().getPackageName() + ".wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
        // Builds the external activity from the exact intent the pay screen sent, then delivers
        // its result back so the pay screen's result handling runs.
        Activity outside = build(PaymentActivity.class, intent).get();
        deliver(pay, outside);
    }

    @Test
    public void walletPaysWithTradePasswordWechatAndAlipayReportFailure() throws Exception {
        Store.User user = creditUser("13800000011");
        // Puts 50000, that is 500 yuan, in the wallet; paying the 200-yuan down payment takes
        // 20000 and leaves the 30000 checked below.
        cash(50000, "3");
        String address = addAddress("李四", "4201", true);
        String first = order("P1002", 20000, 3, address), second = order("P4001", 5000, 1, address);

        Activity screen = pay(first, 200);
        assertEquals("200", text(screen, R.id.payValue));
        click(screen, R.id.payWalletLinear);
        assertEquals("200元", dialogText(R.id.paymentPrice));
        // A correct trade password pays the order, moves it to WAIT_DELIVER and starts
        // OrderActivity.
        payInDialog(TRADE);
        awaitToast("付款成功!");
        assertEquals(OrderActivity_.class.getName(), takeStartedClassName(screen));
        assertEquals("WAIT_DELIVER", server.store.orders.get(first).status);
        assertEquals(30000, user.balance);

        // WeChat must look installed, or the click stops at the not-installed dialog, as the next
        // test shows.
        installWeChat();
        Activity screen2 = pay(second, 50);
        click(screen2, R.id.payWechatLinear);
        payOutside(screen2);
        awaitDialog("支付失败,请重试!");
        click(screen2, R.id.payAlipayLinear);
        payOutside(screen2);
        awaitDialog("支付失败,请重试!");
        // After a failed answer the progress indicator is hidden again and the order stays unpaid.
        assertEquals(View.GONE, screen2.findViewById(R.id.payProgress).getVisibility());
        assertEquals("WAIT_PAY", server.store.orders.get(second).status);
        // Each channel attempt leaves one charge for this order's 5000 down payment; the test does
        // not rely on map order, so it gathers the channels into one string and searches it.
        StringBuilder channels = new StringBuilder();
        for (Store.Charge c : server.store.charges.values()) {
            assertEquals(second, c.target);
            assertEquals(5000, c.amount);
            channels.append(c.channel).append(' ');
        }
        assertEquals(2, server.store.charges.size());
        assertEquals(true, channels.toString().contains("WX") && channels.toString().contains("ALIPAY"));
        // Neither failed channel touched the wallet.
        assertEquals(30000, user.balance);
    }

    @Test
    public void paymentMistakesShowTheirMessagesAndPayNothing() throws Exception {
        Store.User user = creditUser("13800000012");
        cash(10000, "3");
        String address = addAddress("李四", "4201", true);
        String big = order("P1002", 20000, 3, address), small = order("P4001", 5000, 1, address);

        Activity screen = pay(small, 50);
        click(screen, R.id.payWechatLinear);
        // Without installWeChat the screen refuses before anything is started.
        awaitDialog("微信客户端还没安装,请先安装!");
        assertNull(peekStartedClassName(screen));

        click(screen, R.id.payWalletLinear);
        // An empty password and a wrong one give different messages, and neither pays the order.
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        assertEquals("WAIT_PAY", server.store.orders.get(small).status);

        // Sets the answer the external screen gives next, here a user cancel.
        PaymentActivity.nextResult = "cancel";
        click(screen, R.id.payAlipayLinear);
        payOutside(screen);
        awaitDialog("用户取消支付!");

        Activity screen2 = pay(big, 200);
        click(screen2, R.id.payWalletLinear);
        payInDialog(TRADE);
        // The 200-yuan down payment is 20000, above the 10000 balance, so the wallet refuses and
        // no screen opens.
        awaitToast("钱包余额不足");
        assertNull(peekStartedClassName(screen2));
        assertEquals("WAIT_PAY", server.store.orders.get(big).status);
        assertEquals(10000, user.balance);
    }
}
