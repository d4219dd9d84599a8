/*
 * Walks the change-password form through each local refusal, each shown as a dialog. It then gives
 * a wrong current password that only the server refuses, with a toast, and checks that the screen
 * stays open and the stored password is unchanged.
 */
package com.orange.flower.activity;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChangePasswordActivityTest extends AppTestBase {

    @Test
    public void showsTheCodesMessagesForEmptyFieldsMismatchAndAWrongCurrentPassword() {
        signUp("13800000061", "login1");
        ChangePasswordActivity cp = open(ChangePasswordActivity_.class);
        // Each row holds the current, new and repeated password and the dialog expected; the
        // checks go in field order, so each row fills one more field than the last.
        String[][] steps = {{"", "", "", "请先输入当前密码"}, {"login1", "", "", "请先输入新的密码"},
                {"login1", "a", "", "请再次输入新密码"}, {"login1", "a", "b", "两次输入的密码不相同，请确认！"}};
        for (String[] s : steps) {
            type(cp, R.id.changePwdCurrentEdit, s[0]);
            type(cp, R.id.changePwdNewEdit, s[1]);
            type(cp, R.id.changePwdSecondEdit, s[2]);
            click(cp, R.id.changePwdCompleteBtn);
            awaitDialog(s[3]);
        }
        // The new field keeps "a" from the last step, so matching it here passes every local check
        // and leaves the refusal to the server.
        type(cp, R.id.changePwdCurrentEdit, "login9");
        type(cp, R.id.changePwdSecondEdit, "a");
        click(cp, R.id.changePwdCompleteBtn);
        awaitToast("原密码错误");
        assertFalse(cp.isFinishing());
        assertEquals("login1", server.store.byPhone("13800000061").password);
    }
}
