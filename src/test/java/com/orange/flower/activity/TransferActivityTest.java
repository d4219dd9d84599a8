/*
 * Tests moving wallet money to another user by phone number. transferScreen signs up OTHER with
 * credit under the name 张三, then PHONE with a trade password and a 200 yuan deposit, and opens the
 * transfer screen from the cash account screen. One test checks the payee lookup and the balances
 * moved. The other walks through the validation messages in the order the screen checks them.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.orange.flower.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransferActivityTest extends WalletTestBase {

    private static Activity transferScreen() throws Exception {
        signUp(OTHER, PW);
        grantCredit("张三");
        signUp(PHONE, PW);
        setTradePassword();
        deposit(20000);
        Activity cash = open(CashAccountActivity_.class);
        // The balance loads in the background; 200.0 yuan is the 20000 fen deposited.
        await("balance", () -> "200.0".equals(text(cash, R.id.cashBalance)));
        click(cash, R.id.cashAccountLinear);
        return next(cash);
    }

    @Test
    public void transferLooksUpThePayeeAndMovesMoney() throws Exception {
        Activity transfer = transferScreen();
        assertEquals("可转帐金额: 200.0 元", text(transfer, R.id.transferBalance));
        type(transfer, R.id.transferAccountEdit, OTHER);
        // Moving focus from the account field to the amount field triggers the payee lookup that
        // fills transferName.
        transfer.findViewById(R.id.transferAccountEdit).requestFocus();
        transfer.findViewById(R.id.transferMoneyEdit).requestFocus();
        await("payee name", () -> "张三".equals(text(transfer, R.id.transferName)));
        type(transfer, R.id.transferMoneyEdit, "50");
        click(transfer, R.id.transferSureBtn);
        await("password dialog", () -> latestDialog() != null && latestDialog().isShowing());
        // Two taps, but only one transfer: 20000 − 5000 = 15000 left for PHONE and 5000 for OTHER.
        payTwice();
        awaitToast("转账成功!");
        assertTrue(transfer.isFinishing());
        assertEquals(15000, me().balance);
        assertEquals(5000, server.store.byPhone(OTHER).balance);
    }

    @Test
    public void mistakesShowTheirMessages() throws Exception {
        Activity transfer = transferScreen();
        click(transfer, R.id.transferSureBtn);
        awaitToast("请先填写对方账户");
        // The checks run in order: empty account, phone format, empty amount, then the server's
        // payee lookup.
        type(transfer, R.id.transferAccountEdit, "12345");
        click(transfer, R.id.transferSureBtn);
        awaitToast("手机格式不正确");
        type(transfer, R.id.transferAccountEdit, "13700000003");
        click(transfer, R.id.transferSureBtn);
        awaitToast("请先填写金额");
        type(transfer, R.id.transferMoneyEdit, "50");
        click(transfer, R.id.transferSureBtn);
        awaitToast("该用户不存在");

        type(transfer, R.id.transferAccountEdit, OTHER);
        click(transfer, R.id.transferSureBtn);
        await("password dialog", () -> latestDialog() != null && latestDialog().isShowing());
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        // The first dialog is kept so the wait below can tell when a new one has appeared.
        AlertDialog first = latestDialog();
        type(transfer, R.id.transferMoneyEdit, "12345678901");
        click(transfer, R.id.transferSureBtn);
        await("second password dialog", () -> latestDialog() != first);
        payInDialog(TRADE);
        awaitToast("钱包余额不足");
        // After the wrong password and the too-large amount, no fen has moved either way.
        assertEquals(20000, me().balance);
        assertEquals(0, server.store.byPhone(OTHER).balance);
    }
}
