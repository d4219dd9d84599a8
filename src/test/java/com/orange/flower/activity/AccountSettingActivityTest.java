/*
 * Checks the account settings screen reached from row 0 of the settings list: its title, its three
 * rows' texts, and that each row opens its own screen.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.widget.ListView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountSettingActivityTest extends AppTestBase {
    @Test
    public void rowsOpenAddressesPasswordAndCreditCertification() {
        signUp("13800000031", "pass123");
        SettingActivity_ setting = SettingActivityTest.settings();
        clickRow(setting, R.id.settingListView, 0);
        AccountSettingActivity_ account = next(setting);
        assertEquals(account.getString(R.string.acountSettingTxt), text(account, R.id.headerTitle));
        ListView list = (ListView) account.findViewById(R.id.accountSettingListview);
        int[] rows = {R.string.addressManagerTxt, R.string.changePasswordTxt, R.string.creditCertificationTxt};
        Class<?>[] screens = {AddressManagerActivity_.class, ChangePasswordActivity_.class, CreditCertificationActivity_.class};
        // rows and screens are parallel arrays. next() consumes each started intent, so every
        // click is checked against the screen that click opened.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(account.getString(rows[i]), rowText(list, i, R.id.settingItemTxt));
            clickRow(account, R.id.accountSettingListview, i);
            Activity opened = next(account);
            assertTrue(screens[i].isInstance(opened));
        }
    }
}
