/*
 * Covers setting the trade password and changing both it and the login password through the app's
 * screens. Each step checks the stub server's user record and the value kept on the device through
 * assertKept. openRow and modify wrap the navigation: a click starts the next activity, and next
 * returns it. The first test must run in order, because each change supplies the password the
 * previous step set.
 */
package com.orange.flower.activity;

import android.app.Activity;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PaymentPasswordActivityTest extends AppTestBase {

    /**
     * The caller chooses T to match the screen the row opens.
     */
    private static <T extends Activity> T openRow(Activity from, int list, int position) {
        clickRow(from, list, position);
        return next(from);
    }

    /**
     * Types the new value twice so the confirmation matches, then waits for the screen to finish
     * before expecting the success toast.
     */
    private static void modify(SecurityCenterActivity sc, int row, String current, String next) {
        click(sc, row);
        ModifyPasswordActivity m = next(sc);
        type(m, R.id.modifyCurrentEdit, current);
        type(m, R.id.modifyNewEdit, next);
        type(m, R.id.modifyNewConfirEdit, next);
        click(m, R.id.modifyBtn);
        await("modified", m::isFinishing);
        awaitToast("密码修改成功");
    }

    @Test
    public void setsTheTradePasswordAndChangesBothPasswordsTwiceAndFromAccountSettings() {
        signUp("13800000041", "login1");
        MainActivity main = open(MainActivity_.class);
        click(main, R.id.footerWallet);
        // With no trade password set, the wallet tab asks for one first, and confirming opens the
        // setting screen.
        awaitDialog("您还未设置支付密码,请先设置支付密码");
        confirmDialog();
        PaymentPasswordActivity pay = next(main);
        type(pay, R.id.paymentFirstEdit, "111111");
        type(pay, R.id.paymentSecondEdit, "111111");
        click(pay, R.id.paymentCompleteBtn);
        await("trade password set", pay::isFinishing);
        Store.User u = server.store.byPhone("13800000041");
        assertEquals("111111", u.tradePwd);
        // The new trade password is stored on the server and kept locally under payPassword.
        assertKept("payPassword", "111111");

        // Row 2 of the wallet list opens the security center; each change below passes the
        // password the previous one set, so reordering them breaks the chain.
        SecurityCenterActivity sc = openRow(main, R.id.walletListview, 2);
        modify(sc, R.id.securityLoginLinear, "login1", "login2");
        modify(sc, R.id.securityLoginLinear, "login2", "login3");
        modify(sc, R.id.securityPayLinear, "111111", "222222");
        modify(sc, R.id.securityPayLinear, "222222", "333333");
        assertEquals("login3", u.password);
        assertEquals("333333", u.tradePwd);
        assertKept("payPassword", "333333");

        // The login password can also be changed from account settings, which are reached through
        // the mine tab's header button.
        click(main, R.id.footerMine);
        click(main, R.id.headerRightText);
        AccountSettingActivity as = openRow(next(main), R.id.settingListView, 0);
        ChangePasswordActivity cp = openRow(as, R.id.accountSettingListview, 1);
        type(cp, R.id.changePwdCurrentEdit, "login3");
        type(cp, R.id.changePwdNewEdit, "login4");
        type(cp, R.id.changePwdSecondEdit, "login4");
        click(cp, R.id.changePwdCompleteBtn);
        await("changed", cp::isFinishing);
        awaitToast("密码修改成功");
        assertEquals("login4", u.password);
        assertKept("password", "login4");
    }

    @Test
    public void showsTheCodesMessagesForEmptyOrMismatchedTradePasswords() {
        signUp("13800000042", "login1");
        PaymentPasswordActivity pay = open(PaymentPasswordActivity_.class);
        // Each row holds the first field, the second field and the expected toast, covering an
        // empty first field, an empty second field and a mismatch.
        String[][] steps = {{"", "", "请输入新的密码"}, {"1", "", "请再次输入密码"}, {"1", "2", "两次输入的密码不同,请确认"}};
        for (String[] s : steps) {
            type(pay, R.id.paymentFirstEdit, s[0]);
            type(pay, R.id.paymentSecondEdit, s[1]);
            click(pay, R.id.paymentCompleteBtn);
            awaitToast(s[2]);
        }
        assertFalse(pay.isFinishing());
        // No step finished the screen or stored a trade password.
        assertNull(server.store.byPhone("13800000042").tradePwd);
    }
}
