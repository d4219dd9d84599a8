/*
 * Tests sign-up. The register screen is reached from the login screen and sends an SMS code
 * through the stub server, counting down before another send is allowed. On success the server
 * stores the user, the app keeps a token and the personal-data screen opens. The second test walks
 * the messages for missing, malformed, taken or mismatched input and checks that nothing is
 * registered.
 */
package com.orange.flower.activity;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.util.Util;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    private static RegisterActivity open() {
        LoginActivity login = open(LoginActivity_.class);
        click(login, R.id.loginRegister);
        return next(login);
    }

    @Test
    public void registersWithSmsCodeAndOpensPersonalData() {
        RegisterActivity reg = open();
        // Each pair is a text field and its clear button; focus shows the button, and clearing
        // empties the field.
        int[][] fields = {{R.id.registerPhoneNumberEdit, R.id.registerPhoneNumberClearBtn},
                {R.id.registerPasswordEdit, R.id.registerPasswordClearBtn},
                {R.id.registerPasswordConfEdit, R.id.registerPasswordConfClearBtn}};
        for (int[] f : fields) {
            reg.findViewById(f[0]).requestFocus();
            assertEquals(View.VISIBLE, reg.findViewById(f[1]).getVisibility());
            type(reg, f[0], "x");
            click(reg, f[1]);
            assertEquals("", text(reg, f[0]));
        }
        // Moving focus to the code field hides every clear button.
        reg.findViewById(R.id.registerCodeEdit).requestFocus();
        for (int[] f : fields) {
            assertEquals(View.GONE, reg.findViewById(f[1]).getVisibility());
        }

        type(reg, R.id.registerPhoneNumberEdit, "13800000001");
        click(reg, R.id.registerSendCodeBtn);
        Button send = (Button) reg.findViewById(R.id.registerSendCodeBtn);
        // Sending starts a 60-second countdown that disables the button; advancing the main looper
        // 60 seconds brings back its label and clickability.
        await("countdown", () -> "60秒".equals(send.getText().toString()));
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(reg.getString(R.string.sendCodeTxt), send.getText().toString());
        assertTrue(send.isClickable());

        // The code comes from the stub server, which recorded it on send.
        type(reg, R.id.registerCodeEdit, server.smsCode("13800000001"));
        type(reg, R.id.registerPasswordEdit, "pass01");
        type(reg, R.id.registerPasswordConfEdit, "pass01");
        click(reg, R.id.registerBtn);
        await("register", reg::isFinishing);
        awaitToast("注册成功");
        assertEquals("pass01", server.store.byPhone("13800000001").password);
        // The token kept in Util.token is the one the server mapped to the new user's id.
        assertEquals(server.store.byPhone("13800000001").id, server.store.tokens.get(Util.token));
        PerfectInfoActivity perfect = next(reg);
        assertEquals(perfect.getString(R.string.perfectInfoTxt), text(perfect, R.id.headerTitle));
        // Waits for the personal-data screen's place loads to finish as well.
        PerfectInfoActivityTest.awaitPlaces(perfect);
    }

    @Test
    public void showsTheCodesMessagesForEmptyFieldsMismatchAndServerRefusals() {
        // Registers this phone beforehand so that sending a code to it is refused as taken.
        signUp("13800000002", "taken1");
        RegisterActivity reg = open();
        click(reg, R.id.registerSendCodeBtn);
        awaitToast("请先输入手机号");
        type(reg, R.id.registerPhoneNumberEdit, "13800000002");
        click(reg, R.id.registerSendCodeBtn);
        awaitToast("该手机号已注册");
        type(reg, R.id.registerPhoneNumberEdit, "1380000");
        click(reg, R.id.registerSendCodeBtn);
        awaitToast("手机号格式不正确");

        type(reg, R.id.registerPhoneNumberEdit, "13800000003");
        click(reg, R.id.registerSendCodeBtn);
        await("code sent", () -> server.smsCode("13800000003") != null);
        // Each row holds the code, password, confirmation and expected toast: empty code, empty
        // password, empty confirmation, mismatch, then a wrong code, in the order the screen
        // checks them.
        String[][] steps = {{"", "", "", "请先输入验证码"}, {"1", "", "", "请先输入密码"}, {"1", "p", "", "请再次输入密码"},
                {"1", "p", "q", "两次输入的密码不同,请重新输入"}, {"000000x", "p", "p", "验证码错误"}};
        for (String[] s : steps) {
            type(reg, R.id.registerCodeEdit, s[0]);
            type(reg, R.id.registerPasswordEdit, s[1]);
            type(reg, R.id.registerPasswordConfEdit, s[2]);
            click(reg, R.id.registerBtn);
            awaitToast(s[3]);
        }
        assertFalse(reg.isFinishing());
        // None of the refusals created the user.
        assertNull(server.store.byPhone("13800000003"));
    }
}
