/*
 * Tests the modify-password screen, which serves both the login and the pay password, chosen by
 * the "type" extra that also sets its title. submit fills all three fields, presses the button and
 * waits for the toast; since every call sets every field, steps do not leak into one another.
 */
package com.orange.flower.activity;

import android.content.Intent;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ModifyPasswordActivityTest extends AppTestBase {

    private static ModifyPasswordActivity open(String type) {
        Intent intent = new Intent(app(), ModifyPasswordActivity_.class).putExtra("type", type);
        return open(ModifyPasswordActivity_.class, intent);
    }

    private static void submit(ModifyPasswordActivity m, String current, String next, String conf, String message) {
        type(m, R.id.modifyCurrentEdit, current);
        type(m, R.id.modifyNewEdit, next);
        type(m, R.id.modifyNewConfirEdit, conf);
        click(m, R.id.modifyBtn);
        awaitToast(message);
    }

    @Test
    public void showsTheCodesMessagesForAWrongCurrentPasswordEmptyFieldsAndMismatch() {
        signUp("13800000051", "login1");
        // "login" selects the login-password variant.
        ModifyPasswordActivity m = open("login");
        assertEquals(m.getString(R.string.modifyLoginPasswordTxt), text(m, R.id.headerTitle));
        // login9 differs from the kept login1, so the change is refused.
        submit(m, "login9", "a", "a", "当前密码不正确,请确认!");
        submit(m, "login1", "", "", "请先输入新的密码");
        submit(m, "login1", "a", "", "请先再次输入新的密码");
        submit(m, "login1", "a", "b", "两次输入的密码不同,请确认!");
        // With the server's password changed, login1 still passes the local check but the server
        // refuses it.
        server.store.byPhone("13800000051").password = "changedElsewhere";
        submit(m, "login1", "a", "a", "原密码错误");
        assertFalse(m.isFinishing());
        // A refused change leaves the kept password as it was.
        assertKept("password", "login1");

        ModifyPasswordActivity pay = open("pay");
        assertEquals(pay.getString(R.string.modifyPayPasswordTxt), text(pay, R.id.headerTitle));
        // The pay variant has the same empty-field check.
        submit(pay, "", "a", "a", "请先输入当前密码");
        assertFalse(pay.isFinishing());
    }
}
