/*
 * Reaches the credit certification screen through the app's own menus and checks what it shows
 * with and without granted credit. certification starts from the mine tab, and certificationFrom
 * takes over at the settings screen. LoginActivityTest reuses certificationFrom, so changing these
 * menu rows changes that test's route too.
 */
package com.orange.flower.activity;

import android.app.Activity;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreditCertificationActivityTest extends AppTestBase {
    /** Mine tab (which keeps the user's data), then 设置 > 账号设置 > 信用认证. */
    static CreditCertificationActivity_ certification() {
        MainActivity_ main = openMainTab("mine");
        // The phone number appearing shows the user's data has loaded before settings is opened.
        await("user", () -> !text(main, R.id.personalPhoneNum).isEmpty());
        click(main, R.id.headerRightText);
        return certificationFrom(next(main));
    }

    /** 账号设置 > 信用认证 from the settings screen. */
    static CreditCertificationActivity_ certificationFrom(Activity setting) {
        clickRow(setting, R.id.settingListView, 0);
        Activity account = next(setting);
        clickRow(account, R.id.accountSettingListview, 2);
        return next(account);
    }

    @Test
    public void certificationAndPersonalInfoShowGrantedCredit() {
        signUp("13800000011", "pass123");
        grantCredit("李四");
        // current is in hundredths: 120000 shows as 1200 in creditUseValue.
        server.store.byPhone("13800000011").current = 120000;
        CreditCertificationActivity_ credit = certification();
        assertEquals("5000", text(credit, R.id.creditValue));
        assertEquals("1200", text(credit, R.id.creditUseValue));
        // With personal data on file, the button offers to view it rather than complete it.
        assertEquals("查看资料", text(credit, R.id.creditPerfectBtn));
        click(credit, R.id.creditPerfectBtn);
        PersonalInfoActivity_ info = next(credit);
        assertEquals("李四", text(info, R.id.infoName));
        assertEquals("42010119990101123X", text(info, R.id.infoID));
        assertEquals("13800000011", text(info, R.id.infoPhoneNumber));
        assertEquals("武汉大学", text(info, R.id.infoSchool));
        assertEquals("湖北省 武汉市 武汉大学 东区 5-301", text(info, R.id.infoAddress));
    }

    @Test
    public void withoutPersonalDataItOffersToCompleteIt() {
        // Without grantCredit no personal data is on file, so the button leads to
        // PerfectInfoActivity_.
        signUp("13800000012", "pass123");
        CreditCertificationActivity_ credit = certification();
        assertEquals("完善资料", text(credit, R.id.creditPerfectBtn));
        click(credit, R.id.creditPerfectBtn);
        assertTrue(next(credit) instanceof PerfectInfoActivity_);
    }
}
