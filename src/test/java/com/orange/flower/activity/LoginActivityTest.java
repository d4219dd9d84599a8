/*
 * Covers logging in from the mine tab's prompt, keeping the token across screens, logging out from
 * settings, and the login form's input checks. The token lives in three places that must agree:
 * Util.token in memory, "token" in prefs, and the store's token map. Both tests clear the first
 * two before starting, so the app begins logged out.
 */
package com.orange.flower.activity;

import android.app.AlertDialog;
import android.view.View;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.util.Util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoginActivityTest extends AppTestBase {

    /** Opens the "mine" tab and waits for its not-logged-in prompt, a newer one than the last. */
    private static MainActivity promptedToLogIn() {
        // Remembering the latest dialog makes the wait need a new one; otherwise the prompt left
        // from an earlier pass would satisfy it at once.
        AlertDialog before = latestDialog();
        MainActivity main = open(MainActivity_.class);
        click(main, R.id.footerMine);
        await("login prompt", () -> latestDialog() != before
                && "您还未登录!请登录或注册账号!".equals(dialogMessage()));
        return main;
    }

    @Test
    public void logsInKeepsTheTokenAcrossScreensAndLogsOutFromSettings() {
        signUp("13800000011", "first1");
        signUp("13800000012", "second2");
        grantCredit("李四");
        // Clearing prefs and the in-memory token makes the loop start logged out.
        prefs().edit().clear().commit();
        Util.token = null;
        String[][] users = {{"13800000011", "first1"}, {"13800000012", "second2"}};
        for (String[] u : users) {
            MainActivity main = promptedToLogIn();
            confirmDialog();
            LoginActivity login = next(main);
            type(login, R.id.loginPhoneNumberEdit, u[0]);
            type(login, R.id.loginPasswordEdit, u[1]);
            click(login, R.id.loginBtn);
            await("login", login::isFinishing);
            String token = prefs().getString("token", null);
            assertNotNull(token);
            // The saved token must map on the server to the user who just logged in.
            assertEquals(u[0], server.store.users.get(server.store.tokens.get(token)).phone);
            assertKept("password", u[1]);

            // Dropping only the in-memory token checks that opening the mine tab restores it from
            // prefs.
            Util.token = null;
            MainActivity mine = open(MainActivity_.class);
            click(mine, R.id.footerMine);
            await("own phone", () -> u[0].equals(text(mine, R.id.personalPhoneNum)));
            assertEquals(token, Util.token);

            click(mine, R.id.headerRightText);
            SettingActivity setting = next(mine);
            // The first click only shows the confirm area; the second, on its text, logs out.
            click(setting, R.id.settingLoginoutBtn);
            assertEquals(View.VISIBLE, setting.findViewById(R.id.settingLoginoutLinear).getVisibility());
            click(setting, R.id.settingLoginoutTxt);
            await("logout", setting::isFinishing);
            assertEquals(LoginActivity_.class.getName(),
                    takeStartedClassName(setting));
            // Logout must clear the token in memory, in prefs and on the server.
            assertNull(Util.token);
            assertFalse(prefs().contains("token"));
            assertFalse(server.store.tokens.containsKey(token));
        }
        // The last user had credit: 设置 > 账号设置 > 信用认证 no longer shows it.
        CreditCertificationActivity credit = CreditCertificationActivityTest.certificationFrom(open(SettingActivity_.class));
        assertEquals("完善资料", text(credit, R.id.creditPerfectBtn));
        assertNotEquals("5000", text(credit, R.id.creditValue));
        // After logout the mine tab prompts again.
        promptedToLogIn();
    }

    @Test
    public void showsTheCodesMessagesForBadInputAndAWrongPassword() {
        signUp("13800000013", "right1");
        prefs().edit().clear().commit();
        Util.token = null;
        LoginActivity login = open(LoginActivity_.class);
        // Each row holds phone, password and expected toast: a number starting 12 fails the format
        // check, as do ten digits, a single space counts as no password, and only the last pair is
        // checked against the stored user.
        String[][] steps = {{"12800000013", "x", "手机号码格式不正确"}, {"", "x", "手机号不能为空"},
                {"1380000001", "x", "手机号码格式不正确"}, {"13800000013", " ", "密码不能为空"},
                {"13800000013", "wrong1", "手机号或密码错误"}};
        for (String[] s : steps) {
            type(login, R.id.loginPhoneNumberEdit, s[0]);
            type(login, R.id.loginPasswordEdit, s[1]);
            click(login, R.id.loginBtn);
            awaitToast(s[2]);
        }
        // No step may log in: the screen stays open and no token is kept anywhere.
        assertFalse(login.isFinishing());
        assertNull(Util.token);
        assertFalse(prefs().contains("token"));

        click(login, R.id.loginForgetPassword);
        assertEquals(AuthenticationActivity_.class.getName(),
                takeStartedClassName(login));
    }
}
