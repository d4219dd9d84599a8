package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import static com.orange.flower.fragment.PersonalFragmentTest.clickRow;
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
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(account.getString(rows[i]), ((TextView) row.findViewById(R.id.settingItemTxt)).getText().toString());
            clickRow(account, R.id.accountSettingListview, i);
            Activity opened = next(account);
            assertTrue(screens[i].isInstance(opened));
        }
    }
}
