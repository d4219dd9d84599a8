package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;

import com.orange.flower.AppTestBase;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.WalletHttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Set-up through the app's own server calls, and moves between screens, for the buying tests. */
public abstract class BuyingTestBase extends AppTestBase {
    static final String TRADE = "135790";

    static String ok(ExceptionHandle h) {
        String r = h.isToast(app());
        assertNotNull(h.msg, r);
        return r;
    }

    /** Signs up, has the personal data accepted (credit granted) and sets the trade password. */
    static Store.User creditUser(String phone) throws JSONException {
        signUp(phone, "pass1234");
        ok(new UserHttpMethod().submitPersonalData(new JSONObject().put("province", "42").put("city", "4201")
                .put("school", "420101").put("userName", "张三").put("idNo", "420101199001011234")
                .put("campus", "东区").put("room", "101")));
        ok(new WalletHttpMethod().initPayPassword(TRADE));
        return server.store.byPhone(phone);
    }

    /** Moves credit into the wallet as SwitchToMoneyAccountActivity does. */
    static void cash(long fen) throws JSONException {
        ok(new WalletHttpMethod().creditToWallet(new JSONObject().put("amount", fen).put("periods", "3")
                .put("tradePwd", TRADE)));
    }

    static String addAddress(String name, String city, boolean isDefault) throws JSONException {
        return new JSONObject(ok(new UserHttpMethod().addAddress(new JSONObject().put("consigneeName", name)
                .put("consigneeMobile", "13900001111").put("address", name + "路1号").put("province", "42")
                .put("city", city).put("zipCode", "430000").put("defaultAddress", isDefault)))).getString("id");
    }

    /** An order as VerifyOrderActivity sends it. */
    static String order(String productId, int firstPay, int periods, String addressId) throws JSONException {
        JSONObject line = new JSONObject().put("skuId", productId).put("saleVolume", 1).put("actFlag", false)
                .put("periods", periods).put("firstPay", firstPay);
        return ok(new ProductHttpMethod().createOrder(new JSONObject().put("orderType", "FORWARD")
                .put("addressId", addressId).put("orderLineDtos", line))).replace("\"", "");
    }

    /** Hands the result child set to parent, as the system does when child finishes. */
    static void deliver(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Takes the screen started last off the list and names its class. */
    static String take(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
