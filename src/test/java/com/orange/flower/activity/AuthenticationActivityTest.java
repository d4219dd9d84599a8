/*
 * Walks the forgotten-password path: the login screen's link, a screen that sends and checks an
 * SMS code read back from the test server, the new-password screen, and a login with the new
 * password. The second test goes through empty, unregistered, wrong and mismatched input, checking
 * each message and that the stored password is unchanged.
 */
package com.orange.flower.activity;

import android.content.Intent;
import android.widget.Button;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.util.UserHttpMethod;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticationActivityTest extends AppTestBase {

    /**
     * Opened from the login screen's forgotten-password link, the way a user reaches it.
     */
    private static AuthenticationActivity open() {
        LoginActivity login = open(LoginActivity_.class);
        click(login, R.id.loginForgetPassword);
        return next(login);
    }

    @Test
    public void resetsTheForgottenPasswordAndLogsInWithTheNewOne() {
        signUp("13800000021", "old111");
        AuthenticationActivity auth = open();
        type(auth, R.id.authPhoneNumEdit, "13800000021");
        click(auth, R.id.authSendCodeBtn);
        Button send = (Button) auth.findViewById(R.id.authSendCodeBtn);
        // Once the code is sent, the button's label becomes the countdown, starting at 60秒.
        await("countdown", () -> "60秒".equals(send.getText().toString()));
        type(auth, R.id.authCodeEdit, server.smsCode("13800000021"));
        click(auth, R.id.authNextBtn);
        // The code screen finishes once the server accepts the code, having started the next
        // screen with the phone number as an extra.
        await("code checked", auth::isFinishing);
        Intent intent = shadowOf(auth).peekNextStartedActivity();
        assertEquals("13800000021", intent.getStringExtra("phoneNumber"));

        NewPasswordActivity np = next(auth);
        type(np, R.id.newPasswordFirstEdit, "new222");
        type(np, R.id.newPasswordSecondEdit, "new222");
        click(np, R.id.newPasswordCompleteBtn);
        await("reset", np::isFinishing);
        awaitToast("密码修改成功");

        LoginActivity login = open(LoginActivity_.class);
        type(login, R.id.loginPhoneNumberEdit, "13800000021");
        type(login, R.id.loginPasswordEdit, "new222");
        click(login, R.id.loginBtn);
        await("login", login::isFinishing);
        // A null answer means the server now refuses the old password.
        assertNull(new UserHttpMethod().login("13800000021", "old111").isToast(app()));
    }

    @Test
    public void showsTheCodesMessagesForEmptyFieldsWrongCodeAndMismatch() {
        signUp("13800000022", "old111");
        AuthenticationActivity auth = open();
        click(auth, R.id.authSendCodeBtn);
        awaitToast("手机号不能为空");
        // No user has this number after the reset, which gives the not-registered message.
        type(auth, R.id.authPhoneNumEdit, "13800000029");
        click(auth, R.id.authSendCodeBtn);
        awaitToast("该手机号未注册");
        type(auth, R.id.authPhoneNumEdit, "13800000022");
        click(auth, R.id.authSendCodeBtn);
        await("code sent", () -> server.smsCode("13800000022") != null);
        click(auth, R.id.authNextBtn);
        awaitToast("验证码不能为空");
        // The code "000000x" is never a sent code.
        type(auth, R.id.authCodeEdit, "000000x");
        click(auth, R.id.authNextBtn);
        awaitToast("验证码错误");
        assertFalse(auth.isFinishing());

        type(auth, R.id.authCodeEdit, server.smsCode("13800000022"));
        click(auth, R.id.authNextBtn);
        await("code checked", auth::isFinishing);
        NewPasswordActivity np = next(auth);
        // Each step holds the first field, the second field and the expected toast; "a" and "b"
        // differ, which gives the mismatch message.
        String[][] steps = {{"", "", "请先输入密码"}, {"a", "", "请再次输入密码"}, {"a", "b", "两次输入的密码不同"}};
        for (String[] s : steps) {
            type(np, R.id.newPasswordFirstEdit, s[0]);
            type(np, R.id.newPasswordSecondEdit, s[1]);
            click(np, R.id.newPasswordCompleteBtn);
            awaitToast(s[2]);
        }
        assertFalse(np.isFinishing());
        // The server holds the password exactly as registered, so it is compared with the plain
        // "old111".
        assertEquals("old111", server.store.byPhone("13800000022").password);
    }
}
