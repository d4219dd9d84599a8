/*
 * Checks the wallet tab: its balance figures, the prompt to set a trade password, the screens its
 * rows and panels start, and the login prompt when signed out.
 */
package com.orange.flower.fragment;

import android.app.Activity;
import android.widget.ListView;

import com.orange.flower.R;
import com.orange.flower.activity.BillActivity_;
import com.orange.flower.activity.CashAccountActivity_;
import com.orange.flower.activity.CreditAccountActivity_;
import com.orange.flower.activity.LoginActivity_;
import com.orange.flower.activity.OrderActivity_;
import com.orange.flower.activity.PaymentPasswordActivity_;
import com.orange.flower.activity.SecurityCenterActivity_;
import com.orange.flower.activity.WalletTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WalletFragmentTest extends WalletTestBase {

    @Test
    public void walletShowsMoneyPromptsTradePasswordAndOpensItsRows() throws Exception {
        signUp(PHONE, PW);
        grantCredit("张三");
        deposit(12345);
        order("P1003", 0, 3, addAddress("张三", "4201", true));
        Activity main = openMainTab("wallet");
        // The prompt appears because no trade password was set, and the figures are read while it
        // is still open.
        awaitDialog("您还未设置支付密码,请先设置支付密码");
        // The deposit of 12345 shows as 123.45. The credit of 5000 minus the 299 used by the order
        // gives 4701.0 available.
        assertEquals("123.45", text(main, R.id.walletBalance));
        assertEquals("4701.0", text(main, R.id.walletAvailablebalance));
        assertEquals("299.0", text(main, R.id.walletUsedbalance));
        confirmDialog();
        assertEquals(PaymentPasswordActivity_.class.getName(), takeStartedClassName(main));

        ListView rows = (ListView) main.findViewById(R.id.walletListview);
        // Rows 0 to 2 must start these screens in this order.
        Class<?>[] screens = {OrderActivity_.class, BillActivity_.class, SecurityCenterActivity_.class};
        for (int i = 0; i < screens.length; i++) {
            clickRow(rows, i);
            assertEquals(screens[i].getName(), takeStartedClassName(main));
        }
        click(main, R.id.walletAccountLinear);
        assertEquals(CashAccountActivity_.class.getName(), takeStartedClassName(main));
        click(main, R.id.walletAvailablebalanceLinear);
        assertEquals(CreditAccountActivity_.class.getName(), takeStartedClassName(main));
    }

    @Test
    public void loggedOutOffersLogin() {
        Activity main = openMainTab("wallet");
        awaitDialog("您还未登录!请登录或注册账号!");
        confirmDialog();
        assertEquals(LoginActivity_.class.getName(), takeStartedClassName(main));
    }
}
