/*
 * Tests order confirmation after buying on credit. buy() opens the product screen, types a down
 * payment and waits for the screen started after the credit check. The tests then choose or add a
 * delivery address, submit, and check both the next screen and the order stored in server.store.
 * Orders with a down payment go to the pay screen in WAIT_PAY; orders with none go to the orders
 * list in WAIT_DELIVER. Submitting, or going back from the address list, without an address asks
 * for one.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.util.Util;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyOrderActivityTest extends AppTestBase {

    /** Buys from the product screen with the given down payment and opens the order confirmation. */
    private static Activity buy(String productId, String firstPay) {
        Activity detail = open(ProductDetailActivity_.class,
                new Intent(app(), ProductDetailActivity_.class).putExtra("productId", productId));
        // The title loads in the background; typing before it arrives could be overwritten.
        await("product", () -> !text(detail, R.id.buyTitle).isEmpty());
        type(detail, R.id.buyPriceEdit, firstPay);
        click(detail, R.id.buyBtn);
        await("credit check", () -> peekStartedClassName(detail) != null);
        Activity verify = next(detail);
        detail.finish();
        return verify;
    }

    private static void awaitName(Activity verify, String name) {
        await("address " + name, () -> name.equals(text(verify, R.id.verifyName)));
    }

    /** Clicks id and waits for a new dialog saying text. */
    private static void clickForDialog(Activity activity, int id, String text) {
        // Comparing with the previous dialog keeps an older dialog with the same text from
        // satisfying the wait.
        AlertDialog before = latestDialog();
        click(activity, id);
        await("dialog " + text, () -> latestDialog() != before && text.equals(dialogMessage()));
    }

    /**
     * The last value seen in the store's iteration order is taken as the newest order; null when
     * there are no orders.
     */
    private static Store.Order lastOrder() {
        Store.Order last = null;
        for (Store.Order o : server.store.orders.values()) {
            last = o;
        }
        return last;
    }

    @Test
    public void confirmsWithDefaultOrPickedAddressThenPaysOrListsOrders() throws Exception {
        Store.User user = creditUser("13800000001");
        // Only the second address is the default, so the confirmation screen opens showing 王五.
        String first = addAddress("李四", "4201", false), second = addAddress("王五", "4205", true);

        Activity verify = buy("P1002", "200");
        awaitName(verify, "王五");
        assertEquals("青柠 Note 4 手机", text(verify, R.id.verifyTitle));
        assertEquals("¥200", text(verify, R.id.verifyFirst));
        assertEquals("3个月", text(verify, R.id.verifyMonths));
        click(verify, R.id.verifyPositionLinear);
        Activity select = next(verify);
        await("addresses", () -> rowCount((ListView) select.findViewById(R.id.selectListview)) == 2);
        clickRow(select, R.id.selectListview, 0);
        assertTrue(select.isFinishing());
        // Choosing row 0 (李四) finishes the address list, and its result is passed back to the
        // confirmation screen.
        deliver(verify, select);
        awaitName(verify, "李四");
        click(verify, R.id.verifySubmitBtn);
        await("pay screen", () -> PayActivity_.class.getName().equals(peekStartedClassName(verify)));
        Intent pay = shadowOf(verify).getNextStartedActivity();
        Store.Order o = server.store.orders.get(pay.getStringExtra("orderId"));
        assertEquals(first, o.address.id);
        assertEquals("P1002", o.productId);
        // The screen shows ¥200 in yuan, the order stores 20000 fen, and the pay intent carries
        // 200 yuan.
        assertEquals(20000, o.firstPay);
        assertEquals(3, o.periods);
        assertEquals("WAIT_PAY", o.status);
        assertEquals(200, pay.getIntExtra("firstPay", 0));
        assertEquals("trade", pay.getStringExtra("type"));

        // With no down payment, submitting skips the pay screen and opens the order list.
        Activity verify2 = buy("P1003", "0");
        awaitName(verify2, "王五");
        click(verify2, R.id.verifySubmitBtn);
        await("orders", () -> OrderActivity_.class.getName().equals(peekStartedClassName(verify2)));
        o = lastOrder();
        assertEquals("P1003", o.productId);
        assertEquals(second, o.address.id);
        assertEquals("WAIT_DELIVER", o.status);
        // Credit left drops by what each order didn't pay up front: 99900 − 20000 for the first
        // and 29900 for the second.
        assertEquals(user.total - (99900 - 20000) - 29900, user.current);
    }

    @Test
    public void userWithoutAddressAddsOneFromTheOrderScreen() throws Exception {
        creditUser("13800000002");
        Activity verify = buy("P4001", "50");
        click(verify, R.id.verifyPositionLinear);
        Activity select = next(verify);
        await("empty list", () -> rowCount((ListView) select.findViewById(R.id.selectListview)) == 0);
        // Leaving an empty address list shows a dialog and keeps the list open.
        click(select, R.id.headerBackBtn);
        awaitDialog("请先选择收货地址!");
        assertTrue(!select.isFinishing());

        click(select, R.id.selectBtn);
        Activity add = next(select);
        // The city picker fills in the background, so the wait precedes choosing a city.
        await("cities", () -> ((NumberPicker) add.findViewById(R.id.newAddCities)).getDisplayedValues() != null);
        type(add, R.id.newAddConsignee, "赵六");
        type(add, R.id.newAddContactPhone, "13911112222");
        type(add, R.id.newAddDetailedAddress, "珞喻路1号");
        type(add, R.id.newAddZipCode, "430074");
        click(add, R.id.newAddCityLinear);
        // Opening the city picker and confirming accepts its current choice.
        click(add, R.id.newAddSureBtn);
        click(add, R.id.newAddSaveAndUseBtn);
        await("saved", add::isFinishing);
        // Save-and-use finishes the add screen; its result finishes the address list, whose result
        // reaches the confirmation screen.
        deliver(select, add);
        assertTrue(select.isFinishing());
        deliver(verify, select);
        awaitName(verify, "赵六");
        assertEquals("珞喻路1号", text(verify, R.id.verifyAddress));
        click(verify, R.id.verifySubmitBtn);
        await("pay screen", () -> PayActivity_.class.getName().equals(peekStartedClassName(verify)));
        Store.Order o = lastOrder();
        assertEquals("赵六", o.address.consigneeName);
        // 50 yuan down is stored as 5000 fen.
        assertEquals(5000, o.firstPay);
    }

    @Test
    public void submitOrBackWithoutAnAddressAsksForOne() throws Exception {
        creditUser("13800000003");
        Activity verify = buy("P4001", "50");
        clickForDialog(verify, R.id.verifySubmitBtn, "请先选择收货地址!");
        // The refused submit must not create any order.
        assertTrue(server.store.orders.isEmpty());

        // With Util.token cleared, going back from a directly opened address list still asks for
        // an address and keeps the list open.
        Util.token = null;
        Activity select = open(SelectAddressActivity_.class);
        clickForDialog(select, R.id.headerBackBtn, "请先选择收货地址!");
        assertTrue(!select.isFinishing());
    }
}
