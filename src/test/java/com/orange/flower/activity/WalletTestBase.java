/*
 * Shared helpers that build wallet state through the app's own HTTP method classes and the test
 * server, so every amount in server.store is in fen. deposit pays through the pay call and then
 * the notify call, and userWithBills builds on it and on the base class's order and cash helpers
 * to seed the bills the repayment tests rely on. payTwice holds background work to check double
 * taps. payScreen runs PaymentActivity for a result with a chosen answer, and back imitates
 * returning to a screen.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;

import com.orange.flower.AppTestBase;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.WalletHttpMethod;

import com.pingplusplus.android.PaymentActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Money set up through the app's own calls: trade password, credit, deposits, orders, cash loans. */
public abstract class WalletTestBase extends AppTestBase {
    /**
     * PHONE is the user me() reads; OTHER is the second account, used as the payee.
     */
    protected static final String PHONE = "13800000001", OTHER = "13900000002", PW = "abc123";

    /** Taps the dialog's pay button twice while the app's background work is held, then lets it run. */
    protected static void payTwice() throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected instead of run; finally puts the default executor back even if a tap
        // throws, or later background work would never run.
        BackgroundExecutor.setExecutor(held::add);
        try {
            payInDialog(TRADE);
            payInDialog(TRADE);
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        for (Runnable r : held) {
            // Each held task runs on its own thread and is joined before the next starts, so the
            // tasks go in tap order and never overlap.
            Thread t = new Thread(r);
            t.start();
            t.join();
        }
    }

    protected static Store.User me() {
        return server.store.byPhone(PHONE);
    }

    /** A deposit paid by Alipay, confirmed by the payment service's notify call. */
    protected static void deposit(long fen) throws Exception {
        // The deposit id comes back quoted; stripping the quotes leaves the bare id used as
        // targetId.
        String id = ok(new WalletHttpMethod().deposit(String.valueOf(fen))).replace("\"", "");
        JSONObject pay = new JSONObject().put("targetId", id).put("tradeType", "WALLET_DEPOSIT").put("payChannel", "ALIPAY");
        String charge = new JSONObject(ok(new ProductHttpMethod().pay(pay))).getString("id");
        // Posting to the notify path for the charge confirms the payment, as the payment service
        // would; anything but 200 fails the setup.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/pay/notify/" + charge).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /**
     * A user with credit and a trade password, 1000 yuan deposited, an order of product P1003 with no
     * down payment in 3 instalments and 1000 yuan of credit cashed in 3 instalments.
     */
    protected static void userWithBills() throws Exception {
        creditUser(PHONE);
        deposit(100000);
        // Zero down payment, three periods, delivered to a new default address.
        order("P1003", 0, 3, addAddress("张三", "4201", true));
        cash(100000, "3");
    }

    /** {year, month} (GMT+8) of the first instalment the server holds. */
    protected static int[] firstBillMonth() {
        // GMT+8 keeps month boundaries matching the server's days; Calendar.MONTH is zero-based,
        // hence the + 1.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(server.store.insts.get(0).day);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    /** Runs the payment stand-in that from started for a result and hands its answer back. */
    protected static void payScreen(Activity from, String answer) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started-for-result intent, so ones with other request codes are
        // dropped until request code 1 appears.
        await("payment screen", () -> {
            started[0] = shadowOf(from).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == 1;
        });
        // Set before PaymentActivity is built so it answers with this value; null yields the
        // failure seen in the repayment test.
        PaymentActivity.nextResult = answer;
        Intent intent = new Intent(started[0].intent).setClass(app(), PaymentActivity.class);
        PaymentActivity pay = build(PaymentActivity.class, intent).get();
        // PaymentActivity's result code and data are passed to from as its activity result; idle
        // then runs whatever that posts.
        shadowOf(from).receiveResult(started[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
    }

    /** Leaves the screen and comes back to it, as after another screen closed. */
    protected static void back(ActivityController<?> c) {
        // Pausing then resuming fires onResume, as when a screen above closes.
        c.pause().resume();
        idle();
    }
}
