/*
 * Tests moving available credit into cash paid back over periods. switchScreen is the shared
 * start: it makes a credit user, waits for the 5000.0 credit to load and opens the switch screen.
 * Typing an amount fetches that amount's period options; an option plus the trade password then
 * moves the money. cashPeriods counts the CASH instalments the store ends up with.
 */
package com.orange.flower.activity;

import android.app.Activity;

import com.orange.flower.R;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreditAccountActivityTest extends WalletTestBase {

    private static Activity switchScreen() throws Exception {
        creditUser(PHONE);
        Activity credit = open(CreditAccountActivity_.class);
        await("credit", () -> "5000.0".equals(text(credit, R.id.creditBalance)));
        click(credit, R.id.creditChangeToLinear);
        return next(credit);
    }

    /**
     * Counts every CASH instalment in the store, whoever it belongs to.
     */
    private static int cashPeriods() {
        int n = 0;
        for (Store.Inst i : server.store.insts) {
            n += "CASH".equals(i.kind) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void creditMovesToCashInTheChosenPeriods() throws Exception {
        Activity move = switchScreen();
        assertEquals("信用账户可用额度 ¥5000.0元", text(move, R.id.switchCreditTxt));
        type(move, R.id.switchChargeEdit, "1000");
        // The options come in their own answer after typing, so the test waits for them.
        await("options", () -> "¥340.83/期".equals(text(move, R.id.switchValueTxt01)));
        assertEquals("¥173.46/期", text(move, R.id.switchValueTxt02));
        // The second option costs 173.46 a period, and the test expects six CASH instalments after
        // choosing it.
        click(move, R.id.switchLinear02);
        click(move, R.id.switchBtn);
        assertEquals("1000.0元", dialogText(R.id.paymentPrice));
        payTwice();
        awaitToast("转账成功!");
        assertTrue(move.isFinishing());
        // 1000 yuan moved shows up as 100000 hundredths in the balance.
        assertEquals(100000, me().balance);
        assertEquals(400000, me().current);
        assertEquals(6, cashPeriods());
    }

    @Test
    public void mistakesShowTheirMessagesAndASecondLookupSendsItsOwnPeriod() throws Exception {
        Activity move = switchScreen();
        click(move, R.id.switchBtn);
        awaitToast("请先输入金额");
        // 50 is below the 100 minimum.
        type(move, R.id.switchChargeEdit, "50");
        awaitToast("最低取现金额为100元");
        // Far above the 5000 credit.
        type(move, R.id.switchChargeEdit, "12345678901");
        awaitToast("可用额度不足");
        // No options were fetched for the refused amounts, so submitting now is refused.
        click(move, R.id.switchBtn);
        awaitToast("还未获取到分期信息!");
        type(move, R.id.switchChargeEdit, "1000");
        await("options", () -> "¥340.83/期".equals(text(move, R.id.switchValueTxt01)));
        // A larger amount fetches new options, and the first option's price changes from 340.83 to
        // 693.86 once its answer lands.
        type(move, R.id.switchChargeEdit, "4000");
        await("longer options", () -> "¥693.86/期".equals(text(move, R.id.switchValueTxt01)));
        click(move, R.id.switchLinear04);
        click(move, R.id.switchBtn);
        // Blank and wrong trade passwords each get their own toast, and only the right one moves
        // the money.
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        payInDialog(TRADE);
        awaitToast("转账成功!");
        // 4000 yuan gives a balance of 400000, and 24 CASH instalments are expected after choosing
        // the fourth option.
        assertEquals(400000, me().balance);
        assertEquals(24, cashPeriods());
    }
}
