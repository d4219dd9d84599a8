/*
 * Tops up the user's wallet through an external payment screen. On start it prepares the WX API
 * and loads the current user, sending users whose authentication status is TO_AUTH to
 * PerfectInfoActivity_. Tapping a channel row sets payType and switches the check icons. The
 * recharge button validates input and starts a chain that alternates between threads: deposit runs
 * in the background, depositMain wraps the returned target id in a payment request, payment runs
 * in the background, and paymentMain opens WXPayEntryActivity with the returned charge.
 * onActivityResult handles what that screen sends back. progressBar is shared by these steps and
 * is hidden when either request fails or a result returns.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Status;
import com.orange.flower.model.User;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.account_recharge_activity)
public class AccountRechargeActivity extends Activity {

    private static final String TAG = "AccountRechargeActivity";

    /**
     * Selected payment channel, "ALIPAY" or "WX"; it is null until the user taps a channel, and
     * judgeIsData refuses to recharge while it is blank.
     */
    private String payType;

    @App
    MyApplication application;

    @ViewById(R.id.rechargeProgress)
    ProgressBar progressBar;

    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @ViewById(R.id.rechargeLinear)
    LinearLayout linear;

    @ViewById(R.id.rechargeMoneyEdit)
    EditText moneyEdit;

    @ViewById(R.id.rechargeWechatCheckBox)
    CheckBox wechatCheckBtn;

    @ViewById(R.id.rechargeAlipayCheckBox)
    CheckBox alipayCheckBtn;

    /**
     * WX API handle created in init; judgeIsData uses it to check that the WX app is installed
     * before a WX payment is allowed.
     */
    private IWXAPI api;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.accountRechargeTxt);
        headerPlusBtn.setVisibility(View.GONE);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The user lookup runs once per activity creation, so an unauthenticated user is
        // redirected before topping up.
        getUserInfo();
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.rechargeBtn,
            R.id.rechargeWechatCheckBox, R.id.rechargeWechatLinear,
            R.id.rechargeAlipayCheckBox, R.id.rechargeAlipayLinear})
    public void clickBtn(View v) {

        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            case R.id.rechargeAlipayCheckBox:
            case R.id.rechargeAlipayLinear:
                // Both icons are reset to gray before one is set to green, so only the last-chosen
                // channel looks selected; only the drawable changes, not the checkbox's checked
                // state.
                clearCheckbox();
                alipayCheckBtn.setButtonDrawable(R.mipmap.green_draw_icon);
                payType = "ALIPAY";
                break;
            case R.id.rechargeWechatCheckBox:
            case R.id.rechargeWechatLinear:
                clearCheckbox();
                wechatCheckBtn.setButtonDrawable(R.mipmap.green_draw_icon);
                payType = "WX";
                break;
            case R.id.rechargeBtn:
                // Validation also starts the deposit request when every check passes.
                judgeIsData();

                break;
        }
    }

    @Background
    public void getUserInfo() {

        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.getCurrentUserInfo();
        // The background thread hands its result to the UI thread, because getUserModelFromString
        // may start an activity.
        getUserInfoMain(exceptionHandle);
    }

    @UiThread
    public void getUserInfoMain(ExceptionHandle exceptionHandle) {

        String result = exceptionHandle.isToast(this);
        if (result != null) {
            getUserModelFromString(result);
        }
    }

    @Background
    public void deposit(double value) {

        WalletHttpMethod walletHttpMethod = new WalletHttpMethod();
        // The amount is sent as the text of a double, so 2500.0 becomes "2500.0".
        ExceptionHandle exceptionHandle = walletHttpMethod.deposit(String.valueOf(value));
        depositMain(exceptionHandle);
    }

    @UiThread
    public void depositMain(ExceptionHandle exceptionHandle) {

        String result = exceptionHandle.isToast(this);
        if (result != null) {

            // The body is a quoted JSON string, so removing every double quote turns "\"abc\""
            // into abc, which is used as the target id.
            String targetId = result.replace("\"", "");
            Log.d(TAG, "the result is:" + targetId);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("targetId", targetId);
                jsonObject.put("tradeType", "WALLET_DEPOSIT");
                jsonObject.put("payChannel", payType);

                // payment is a background method, so this UI-thread callback returns at once and
                // paymentMain continues the flow later.
                payment(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed deposit hides the spinner, so the user can try again.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Background
    public void payment(JSONObject jsonObject) {

        ProductHttpMethod productHttpMethod = new ProductHttpMethod();
        ExceptionHandle exceptionHandle = productHttpMethod.pay(jsonObject);
        paymentMain(exceptionHandle);
    }

    @UiThread
    public void paymentMain(ExceptionHandle exceptionHandle) {

        String result = exceptionHandle.isToast(this);
        if (result != null) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            // The target activity is resolved from this app's own package name plus
            // ".wxapi.WXPayEntryActivity", and the charge JSON is passed under the extra key it
            // reads.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
            // Request code 1 is the value onActivityResult checks to recognise this payment's
            // result.
            startActivityForResult(intent, 1);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void clearCheckbox() {
        wechatCheckBtn.setButtonDrawable(R.mipmap.gray_draw_icon);
        alipayCheckBtn.setButtonDrawable(R.mipmap.gray_draw_icon);
    }

    private void getUserModelFromString(String result) {

        Gson gson = new Gson();
        User user = gson.fromJson(result, User.class);
        Status authenticate = user.getAuthenticate();
        // Only the status value "TO_AUTH" triggers the redirect, and this screen stays on the back
        // stack beneath PerfectInfoActivity_.
        if (authenticate.getValue().equals("TO_AUTH")) {

            Intent intent = new Intent(this, PerfectInfoActivity_.class);
            startActivity(intent);
        }
    }

    /**
     * The checks run in a fixed order: a channel must be chosen, WX payments need the WX app
     * installed, and an amount must be entered. Only the first failing check is reported.
     */
    private void judgeIsData() {

        String moneyValue = moneyEdit.getText().toString();
        if (StringUtils.isBlank(payType)) {
            Util.toastShow(this, "请先选择支付方式");
        } else if (payType.equals("WX") && !api.isWXAppInstalled()){ // 使用微信支付
            Util.showDialog(this, "微信客户端还没安装,请先安装!");
        } else if (StringUtils.isBlank(moneyValue)) {
            Util.toastShow(this, "请先输入充值金额");
        } else {
            // The amount is read as a number and scaled by 100, so an input of 25 sends 2500.0 to
            // deposit.
            double price = Double.valueOf(moneyValue) * 100;
            // The progress bar stays visible until a RESULT_OK comes back from the payment screen
            // with request code 1, or until the deposit or payment request fails.
            progressBar.setVisibility(View.VISIBLE);
            deposit(price);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.GONE);
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            // Only "cancel" and "fail" show a dialog; any other pay_result value just closes the
            // spinner without a message.
            if(result.equals("cancel")) {
                Util.showDialog(this, "用户取消支付!");
            } else if (result.equals("fail")) {
                Util.showDialog(this, "支付失败,请重试!");
            }
        }
    }
}
