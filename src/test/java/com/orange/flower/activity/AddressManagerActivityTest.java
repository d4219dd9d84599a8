/*
 * Drives the address list and the new/edit address form end to end, checking the user's addresses
 * as the server holds them. Helpers open the manager through settings and wait for the form's city
 * wheel to be filled from the server's areas. The manager is made to reload by calling its
 * onResume directly after a form finishes. One test adds a province to the server's area data and
 * the @After step removes it, so other tests see the usual areas.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.util.Util;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddressManagerActivityTest extends AppTestBase {

    private static Activity manager() {
        Activity setting = open(SettingActivity_.class);
        clickRow(setting, R.id.settingListView, 0);
        Activity account = next(setting);
        clickRow(account, R.id.accountSettingListview, 0);
        Activity manager = next(account);
        // Waits until the list has an adapter: rowCount gives -1 before that, so 0 rows already
        // counts as loaded.
        await("addresses", () -> rowCount(addresses(manager)) >= 0);
        return manager;
    }

    private static Activity form(Activity from) {
        Activity form = next(from);
        // The wheel has no values until the areas have arrived from the server.
        await("cities", () -> ((WheelView) form.findViewById(R.id.newAddCities)).getDisplayedValues() != null);
        return form;
    }

    private static void pickCity(Activity form, int city) {
        // Opens the picker, selects wheel index city and confirms; index 0 is the first city
        // shown.
        click(form, R.id.newAddCityLinear);
        ((WheelView) form.findViewById(R.id.newAddCities)).setCurrentItem(city);
        click(form, R.id.newAddSureBtn);
    }

    private static void fill(Activity form, String name, String phone, String detail, String zip) {
        type(form, R.id.newAddConsignee, name);
        type(form, R.id.newAddContactPhone, phone);
        type(form, R.id.newAddDetailedAddress, detail);
        type(form, R.id.newAddZipCode, zip);
    }

    private static void backTo(Activity manager, int rows) {
        // The manager is not resumed for it when a form finishes here, so onResume is called by
        // reflection to make it reload.
        ReflectionHelpers.callInstanceMethod(manager, "onResume");
        await(rows + " rows", () -> rowCount(addresses(manager)) == rows);
    }

    private static ListView addresses(Activity manager) {
        return (ListView) manager.findViewById(R.id.addressListview);
    }

    /** The server's areas; a test may add province 43 (湖南省) with its cities, taken out after it. */
    private static JsonArray areas() {
        // Reads a private field of the server object; adding to or removing from this array
        // changes the areas the server answers with.
        return ReflectionHelpers.getField(server, "areas");
    }

    @After
    public void dropAddedProvince() {
        // Walks backwards so a removal does not shift the indexes still to visit. Ids starting
        // with 43 cover the province and its cities 4301 and 4302.
        for (int i = areas().size() - 1; i >= 0; i--) {
            if (areas().get(i).getAsJsonObject().get("id").getAsString().startsWith("43")) {
                areas().remove(i);
            }
        }
    }

    @Test
    public void addsEditsAndDeletesFromAccountSettings() throws Exception {
        // Lenient JSON without quotes, as Gson's parser accepts it.
        for (String area : new String[] {"{id:43,pid:0,value:湖南省}", "{id:4301,pid:43,value:长沙市}", "{id:4302,pid:43,value:株洲市}"}) {
            areas().add(JsonParser.parseString(area));
        }
        signUp("13800000031", "pass1234");
        // The asserts below watch this list grow and shrink as the screens save and delete
        // addresses.
        List<Store.Address> saved = server.store.byPhone("13800000031").addresses;
        Activity manager = manager();
        assertEquals(0, rowCount(addresses(manager)));

        click(manager, R.id.addressAddNewBtn);
        Activity form = form(manager);
        assertEquals(form.getString(R.string.addNewAddress), text(form, R.id.headerTitle));
        fill(form, "赵六", "13911112222", "夷陵大道8号", "443000");
        pickCity(form, 1);
        // Wheel index 1 is shown as 湖北省 and 宜昌市 joined by two spaces, and it is stored as city
        // 4205, as checked below.
        assertEquals("湖北省  宜昌市", text(form, R.id.newAddCity));
        ((CheckBox) form.findViewById(R.id.newAddDefault)).setChecked(true);
        click(form, R.id.newAddSaveAndUseBtn);
        await("saved", form::isFinishing);
        backTo(manager, 1);
        assertEquals("赵六", rowText(addresses(manager), 0, R.id.addressName));
        assertEquals(View.VISIBLE, row(addresses(manager), 0).findViewById(R.id.addressDefault).getVisibility());

        click(manager, R.id.addressAddNewBtn);
        Activity form2 = form(manager);
        fill(form2, "钱七", "13722223333", "荆州大道1号", "434000");
        // Wheel index 3 is stored as city 4210 and is later shown as 湖北省  荆州市.
        pickCity(form2, 3);
        click(form2, R.id.newAddSaveAndUseBtn);
        await("saved", form2::isFinishing);
        backTo(manager, 2);
        assertEquals(4205, saved.get(0).city);
        assertEquals(4210, saved.get(1).city);
        // Only the first address was marked default, and the second save leaves that as it was.
        assertTrue(saved.get(0).defaultAddress && !saved.get(1).defaultAddress);

        // A newly built row view still acts on its item, so its edit button opens the form for the
        // second address.
        row(addresses(manager), 1).findViewById(R.id.addressEditBtn).performClick();
        Activity edit = form(manager);
        await("prefilled", () -> "湖北省  荆州市".equals(text(edit, R.id.newAddCity)));
        assertEquals("钱七", text(edit, R.id.newAddConsignee));
        assertEquals(edit.getString(R.string.modifyAddressTxt), text(edit, R.id.headerTitle));
        type(edit, R.id.newAddDetailedAddress, "荆州大道2号");
        // After 300 ms of real time and a looper run, the typed street must still be in the field.
        Thread.sleep(300);
        idle();
        assertEquals("荆州大道2号", text(edit, R.id.newAddDetailedAddress));
        click(edit, R.id.newAddSaveAndUseBtn);
        await("saved", edit::isFinishing);
        // Reloads the list; the edited address stays at row 1.
        ReflectionHelpers.callInstanceMethod(manager, "onResume");
        await("edited", () -> "荆州大道2号".equals(rowText(addresses(manager), 1, R.id.address)));
        // Changing only the street leaves province 42 and city 4210 as they were.
        assertEquals(42, saved.get(1).province);
        assertEquals(4210, saved.get(1).city);

        row(addresses(manager), 1).findViewById(R.id.addressDeleteBtn).performClick();
        // The delete button opens a confirm dialog, and the dialog's own button sends the delete.
        dialogView(R.id.deleteSureBtn).performClick();
        await("deleted", () -> rowCount(addresses(manager)) == 1);
        assertEquals(1, saved.size());
        assertEquals("赵六", saved.get(0).consigneeName);
    }

    @Test
    public void formMistakesAndDefaultDeleteShowTheirMessages() throws Exception {
        signUp("13800000032", "pass1234");
        String base = Util.SERVER;
        // Util.SERVER is static, so the finally block restores it even when the wait fails;
        // otherwise every later request in the run would go to the changed address.
        Util.SERVER = base + "/offline";
        Activity offline = open(AddNewAddressActivity_.class);
        try {
            await("the failed load", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Util.SERVER = base;
        }
        // With no areas loaded, picking a city leaves the city field empty.
        pickCity(offline, 0);
        assertEquals("", text(offline, R.id.newAddCity));

        Activity form = open(AddNewAddressActivity_.class);
        await("cities", () -> ((WheelView) form.findViewById(R.id.newAddCities)).getDisplayedValues() != null);
        // steps and messages are parallel, and each step fills one more field. "12345" is too
        // short for a phone, which gives the format message.
        String[][] steps = {{"", "", "", ""}, {"赵六", "", "", ""}, {"赵六", "12345", "", ""},
                {"赵六", "13911112222", "", ""}};
        String[] messages = {"收货人不能为空", "联系电话不能为空", "联系电话格式不正确", "城市不能为空"};
        for (int i = 0; i < steps.length; i++) {
            fill(form, steps[i][0], steps[i][1], steps[i][2], steps[i][3]);
            click(form, R.id.newAddSaveAndUseBtn);
            awaitToast(messages[i]);
        }
        // The city is not set by fill(), so choosing it here lets the next two messages cover the
        // fields after it.
        pickCity(form, 0);
        click(form, R.id.newAddSaveAndUseBtn);
        awaitToast("详细地址不能为空");
        type(form, R.id.newAddDetailedAddress, "珞喻路1号");
        click(form, R.id.newAddSaveAndUseBtn);
        awaitToast("邮政编码不能为空");
        assertTrue(!form.isFinishing());
        assertEquals(0, server.store.byPhone("13800000032").addresses.size());

        // A default address created directly through the server; the list must refuse to delete
        // it.
        addAddress("李四", "4201", true);
        Activity manager = open(AddressManagerActivity_.class, new Intent(app(), AddressManagerActivity_.class));
        await("list", () -> rowCount(addresses(manager)) == 1);
        row(addresses(manager), 0).findViewById(R.id.addressDeleteBtn).performClick();
        dialogView(R.id.deleteSureBtn).performClick();
        awaitToast("默认地址不能删除");
        assertEquals(1, server.store.byPhone("13800000032").addresses.size());
    }
}
