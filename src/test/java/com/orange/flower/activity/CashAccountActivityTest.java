/*
 * Checks the cash account screen: its balance after a top-up and a transfer, the record list
 * behind the header's right-hand text, the three links and where they lead, and the placeholder
 * for no records. Amounts go in as hundredths, so 20000 shows as 200.0 and 5000 as 50.0.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.util.WalletHttpMethod;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CashAccountActivityTest extends WalletTestBase {

    @Test
    public void cashAccountShowsBalanceDetailsAndLinks() throws Exception {
        signUp(OTHER, PW);
        signUp(PHONE, PW);
        setTradePassword();
        deposit(20000);
        JSONObject t = new JSONObject().put("tradePwd", TRADE).put("amount", 5000).put("recordType", "TRANSFER").put("target", OTHER);
        ok(new WalletHttpMethod().transfer(t));

        Activity cash = open(CashAccountActivity_.class);
        // 200.0 deposited less 50.0 sent leaves 150.0.
        await("balance", () -> "150.0".equals(text(cash, R.id.cashBalance)));
        click(cash, R.id.headerRightText);
        Activity detail = next(cash);
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.adListview)).getRefreshableView();
        // Records come newest first, so the transfer sits above the top-up.
        await("records", () -> rowCount(list) == 2);
        assertEquals("转账", rowText(list, 0, R.id.adStatus));
        assertEquals("-50.0", rowText(list, 0, R.id.adPrice));
        assertEquals("充值", rowText(list, 1, R.id.adStatus));
        assertEquals("+200.0", rowText(list, 1, R.id.adPrice));

        int[] links = {R.id.cashRechargeLinear, R.id.cashAccountLinear, R.id.cashWithdrawLinear};
        Class<?>[] screens = {AccountRechargeActivity_.class, TransferActivity_.class, WithdrawActivity_.class};
        for (int i = 0; i < links.length; i++) {
            click(cash, links[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own click started.
            Intent started = shadowOf(cash).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the transfer screen, index 1, is handed the balance, as a string extra.
            if (i == 1) {
                assertEquals("150.0", started.getStringExtra("balance"));
            }
        }
    }

    @Test
    public void noRecordsShowThePlaceholder() {
        signUp(PHONE, PW);
        // A fresh user has no records, so the placeholder include must become visible.
        Activity detail = open(AccountDetailActivity_.class);
        await("placeholder", () -> detail.findViewById(R.id.adNoneInclude).getVisibility() == View.VISIBLE);
    }
}
