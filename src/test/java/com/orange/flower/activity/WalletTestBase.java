package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;

import com.orange.flower.AppTestBase;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.WalletHttpMethod;

import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Money set up through the app's own calls: trade password, credit, deposits, orders, cash loans. */
public abstract class WalletTestBase extends AppTestBase {
    protected static final String PHONE = "13800000001", OTHER = "13900000002", PW = "abc123", TRADE = "654321";

    protected static Store.User me() {
        return server.store.byPhone(PHONE);
    }

    protected static void tradePwd() {
        assertNotNull(new WalletHttpMethod().initPayPassword(TRADE).isToast(app()));
    }

    protected static void credit() throws Exception {
        JSONObject j = new JSONObject().put("userName", "张三").put("idNo", "420101199001011234").put("province", "42")
                .put("city", "4201").put("school", "420101").put("campus", "本部").put("room", "1-101").put("level", "本科");
        assertNotNull(new UserHttpMethod().submitPersonalData(j).isToast(app()));
    }

    /** A deposit paid by Alipay, confirmed by the payment service's notify call. */
    protected static void deposit(long fen) throws Exception {
        String id = new WalletHttpMethod().deposit(String.valueOf(fen)).isToast(app()).replace("\"", "");
        JSONObject pay = new JSONObject().put("targetId", id).put("tradeType", "WALLET_DEPOSIT").put("payChannel", "ALIPAY");
        String charge = new JSONObject(new ProductHttpMethod().pay(pay).isToast(app())).getString("id");
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/pay/notify/" + charge).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /** An order of product P1003 with no down payment: paid at once, its loan in instalments. */
    protected static void order(int periods) throws Exception {
        JSONObject a = new JSONObject().put("consigneeName", "张三").put("consigneeMobile", PHONE).put("address", "珞珈山1号")
                .put("province", 42).put("city", 4201).put("zipCode", "430072").put("defaultAddress", true);
        String addressId = new JSONObject(new UserHttpMethod().addAddress(a).isToast(app())).getString("id");
        JSONObject line = new JSONObject().put("skuId", "P1003").put("saleVolume", 1).put("periods", periods).put("firstPay", 0);
        JSONObject o = new JSONObject().put("addressId", addressId).put("orderLineDtos", new JSONArray().put(line));
        assertNotNull(new ProductHttpMethod().createOrder(o).isToast(app()));
    }

    protected static void cash(long fen, String periods) throws Exception {
        JSONObject j = new JSONObject().put("periods", periods).put("amount", fen).put("tradePwd", TRADE);
        assertNotNull(new WalletHttpMethod().creditToWallet(j).isToast(app()));
    }

    /** {year, month} (GMT+8) of the first instalment the server holds. */
    protected static int[] firstBillMonth() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(server.store.insts.get(0).day);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    /** Runs the payment stand-in that from started for a result and hands its answer back. */
    protected static void payScreen(Activity from, String answer) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("payment screen", () -> {
            started[0] = shadowOf(from).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == 1;
        });
        PaymentActivity.nextResult = answer;
        Intent intent = new Intent(started[0].intent).setClass(app(), PaymentActivity.class);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        shadowOf(from).receiveResult(started[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
    }

    /** Leaves the screen and comes back to it, as after another screen closed. */
    protected static void back(ActivityController<?> c) {
        c.pause().resume();
        idle();
    }
}
