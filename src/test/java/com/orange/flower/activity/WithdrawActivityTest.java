package com.orange.flower.activity;

import android.app.Activity;

import com.orange.flower.R;
import com.orange.flower.util.Util;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WithdrawActivityTest extends WalletTestBase {

    /**
     * The controller is returned so the tests can call back on it after a child screen has closed.
     */
    private static ActivityController<Activity> withdrawScreen() throws Exception {
        signUp(PHONE, PW);
        setTradePassword();
        deposit(30000);
        Activity cash = open(CashAccountActivity_.class);
        click(cash, R.id.cashWithdrawLinear);
        return start(cash);
    }

    @Test
    public void withdrawBindsWechatAndAlipayUnbindsAndPaysOut() throws Exception {
        // Without this, the bind stops at the dialog saying the WeChat client is not installed, as
        // the second test shows.
        installWeChat();
        ActivityController<Activity> w = withdrawScreen();
        Activity withdraw = w.get();
        click(withdraw, R.id.withdrawPayLinear);
        ActivityController<Activity> wc = start(withdraw);
        Activity wechat = wc.get();
        type(wechat, R.id.wechatEdit, "张三");
        click(wechat, R.id.wechatBtn);
        next(wechat);
        back(wc);
        awaitToast("绑定成功");
        assertNull(Util.baseResp);
        String nick = text(wechat, R.id.wechatNickName);
        assertTrue(nick.startsWith("微信用户"));
        click(wechat, R.id.wechatBtn);
        assertTrue(wechat.isFinishing());
        int toasts = ShadowToast.shownToastCount();
        back(wc);
        back(w);
        await("wechat name", () -> "张三".equals(text(withdraw, R.id.withdrawAccount)));

        click(withdraw, R.id.withdrawAlipayLinear);
        // isBind is private, so it is read by reflection. Waiting for it to drop makes sure the
        // switch to Alipay has been applied before the empty account field is checked.
        await("alipay not bound", () -> !(Boolean) ReflectionHelpers.getField(withdraw, "isBind"));
        assertEquals("", text(withdraw, R.id.withdrawAccount));
        click(withdraw, R.id.withdrawPayLinear);
        Activity alipay = next(withdraw);
        type(alipay, R.id.alipayAccountEdit, "lisi@example.com");
        type(alipay, R.id.alipayNameEdit, "李四");
        click(alipay, R.id.alipayBtn);
        await("alipay bound", alipay::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        back(w);
        await("alipay name", () -> "李四".equals(text(withdraw, R.id.withdrawAccount)));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        click(withdraw, R.id.withdrawPayLinear);
        Activity unbind = next(withdraw);
        assertEquals("支付宝户名", text(unbind, R.id.unbindNameTag));
        assertEquals("李四", text(unbind, R.id.unbindName));
        click(unbind, R.id.unbindBtn);
        awaitToast("解绑成功!");
        assertFalse(me().accounts.containsKey("ALIPAY"));

        click(withdraw, R.id.withdrawWechatCheckBox);
        await("wechat name", () -> "张三".equals(text(withdraw, R.id.withdrawAccount)));
        type(withdraw, R.id.withdrawMoney, "100");
        click(withdraw, R.id.withdrawBtn);
        payInDialog(TRADE);
        await("success screen", () -> withdraw.isFinishing());
        Activity success = next(withdraw);
        assertEquals("余额提现", text(success, R.id.headerTitle));
        assertEquals("提现成功", text(success, R.id.successTxt));
        // Worked numbers: the typed 100 took 10000 off the deposited 30000, so the balance is held
        // in hundredths of the typed amount.
        assertEquals(20000, me().balance);
    }

    @Test
    public void mistakesShowTheirMessages() throws Exception {
        ActivityController<Activity> w = withdrawScreen();
        Activity withdraw = w.get();
        // Both the account and the amount are missing here; this message shows that the binding is
        // checked first.
        click(withdraw, R.id.withdrawBtn);
        awaitToast("请先绑定账号");

        click(withdraw, R.id.withdrawPayLinear);
        Activity wechat = next(withdraw);
        click(wechat, R.id.wechatBtn);
        awaitToast("请先填写真实姓名!");
        type(wechat, R.id.wechatEdit, "张三");
        click(wechat, R.id.wechatBtn);
        awaitDialog("微信客户端还没安装,请先安装!");

        click(withdraw, R.id.withdrawAlipayCheckBox);
        await("alipay not bound", () -> !(Boolean) ReflectionHelpers.getField(withdraw, "isBind"));
        click(withdraw, R.id.withdrawPayLinear);
        Activity alipay = next(withdraw);
        click(alipay, R.id.alipayBtn);
        awaitToast("请先输入支付宝账号!");
        type(alipay, R.id.alipayAccountEdit, "lisi@example.com");
        click(alipay, R.id.alipayBtn);
        awaitToast("请先输入真实姓名!");
        type(alipay, R.id.alipayNameEdit, "李四");
        click(alipay, R.id.alipayBtn);
        awaitToast("绑定成功");

        back(w);
        await("alipay name", () -> "李四".equals(text(withdraw, R.id.withdrawAccount)));
        click(withdraw, R.id.withdrawBtn);
        awaitToast("请先输入转出金额!");
        // 500 is 50000 in hundredths, more than the 30000 held, so the trade password is accepted
        // and the balance check refuses.
        type(withdraw, R.id.withdrawMoney, "500");
        click(withdraw, R.id.withdrawBtn);
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        // After the empty password, the same dialog took the next try. After the wrong one, the
        // withdraw button is tapped again to get a dialog.
        click(withdraw, R.id.withdrawBtn);
        payInDialog(TRADE);
        awaitToast("钱包余额不足");
        // Cleared so that the next wait can only be met by a new toast, not by the one just seen.
        ShadowToast.reset();
        // This amount is larger than an int can hold. It must still give the same refusal and
        // leave the balance at 30000.
        type(withdraw, R.id.withdrawMoney, "12345678901");
        click(withdraw, R.id.withdrawBtn);
        payInDialog(TRADE);
        awaitToast("钱包余额不足");
        assertEquals(30000, me().balance);
    }
}
