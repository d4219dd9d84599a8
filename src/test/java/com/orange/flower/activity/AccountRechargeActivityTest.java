/*
 * Tests the recharge screen against the test server. Paying through either channel creates an
 * unpaid charge for the amount entered. Missing or invalid choices show their messages, and the
 * first opening without personal data sends the user to fill it in.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;

import com.orange.flower.R;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AccountRechargeActivityTest extends WalletTestBase {

    @Test
    public void rechargeDepositsAndShowsThePaymentAnswer() throws Exception {
        signUp(PHONE, PW);
        grantCredit("张三");
        // Installed so that choosing WeChat leads to a payment rather than to the not-installed
        // dialog the second test sees.
        installWeChat();
        Activity cash = open(CashAccountActivity_.class);
        click(cash, R.id.cashRechargeLinear);
        Activity recharge = next(cash);
        type(recharge, R.id.rechargeMoneyEdit, "100");
        click(recharge, R.id.rechargeAlipayLinear);
        click(recharge, R.id.rechargeBtn);
        payScreen(recharge, null);
        awaitDialog("支付失败,请重试!");

        type(recharge, R.id.rechargeMoneyEdit, "30");
        click(recharge, R.id.rechargeWechatCheckBox);
        click(recharge, R.id.rechargeBtn);
        payScreen(recharge, "cancel");
        awaitDialog("用户取消支付!");

        // Amounts are in fen: 100 yuan gives 10000 and 30 gives 3000, 13000 in all. Neither
        // attempt is paid, so the balance stays 0.
        assertEquals(2, server.store.charges.size());
        long sum = 0;
        for (Store.Charge c : server.store.charges.values()) {
            assertFalse(c.paid);
            sum += c.amount;
            assertEquals("ALIPAY".equals(c.channel) ? 10000 : 3000, c.amount);
        }
        assertEquals(13000, sum);
        assertEquals(0, me().balance);
    }

    @Test
    public void missingChoicesShowTheirMessagesAndNoPersonalDataOpensIt() {
        signUp(PHONE, PW);
        Activity recharge = open(AccountRechargeActivity_.class);
        // The screen starts the personal data screen only after its load returns, so the test
        // waits for that start.
        await("personal data screen", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        assertEquals(PerfectInfoActivity_.class.getName(), takeStartedClassName(recharge));

        click(recharge, R.id.rechargeBtn);
        awaitToast("请先选择支付方式");
        click(recharge, R.id.rechargeWechatLinear);
        click(recharge, R.id.rechargeBtn);
        awaitDialog("微信客户端还没安装,请先安装!");
        click(recharge, R.id.rechargeAlipayCheckBox);
        click(recharge, R.id.rechargeBtn);
        awaitToast("请先输入充值金额");

        type(recharge, R.id.rechargeMoneyEdit, "0");
        click(recharge, R.id.rechargeBtn);
        // Zero is refused before the progress view is shown, so it stays hidden.
        awaitToast("金额不正确");
        assertEquals(View.GONE, recharge.findViewById(R.id.rechargeProgress).getVisibility());
        type(recharge, R.id.rechargeMoneyEdit, "12345678901");
        click(recharge, R.id.rechargeBtn);
        payScreen(recharge, null);
        // 12345678901 yuan times 100 is 1234567890100 fen, more than an int holds, so the charge
        // keeps the amount as a long.
        assertEquals(1234567890100L, server.store.charges.values().iterator().next().amount);
    }
}
