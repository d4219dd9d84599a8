/*
 * Pays a merchant found by a scanned code. The code from the launching intent is looked up in the
 * background, and the returned merchant fills seller and its name; only after that can the pay
 * button open a password dialog. Confirming in the dialog builds a JSON transfer request and sends
 * it on a background thread. The UI-thread callback then clears isPaying and, on success,
 * dismisses the dialog and closes the screen. The dialog and the seller are fields shared between
 * these callbacks.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Seller;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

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

@EActivity(R.layout.scan_code_pay_activity)
public class ScanCodePayActivity extends Activity {

    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.scanSeller)
    TextView sellerTxt;
    @ViewById(R.id.scanEdit)
    EditText edit;

    @App
    MyApplication application;

    private Seller seller;
    /**
     * The open password dialog, kept so that transferMain can dismiss it after a successful
     * payment.
     */
    private AlertDialog dialog;
    /** True from a confirm until its transfer answers, so a second tap sends nothing more. */
    private boolean isPaying;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.scanCodePayTxt);

        // The merchant code arrives as the "sellerCode" extra from the screen that started this
        // one.
        String code = getIntent().getStringExtra("sellerCode");
        getSeller(code);
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.scanBtn})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            case R.id.scanBtn:
                String amount = edit.getText().toString();
                // The checks run in order: an empty amount is reported before a missing merchant,
                // and the dialog opens only when both are present.
                if (StringUtils.isBlank(amount)) {
                    Util.toastShow(this, "请先输入支付金额!");
                } else if (seller == null) {
                    Util.toastShow(this, "还未获取到商户信息!");
                } else {
                    showPasswordDialog(amount);
                }
                break;
        }
    }

    @Background
    public void getSeller(String code) {
        ProductHttpMethod method = new ProductHttpMethod();
        ExceptionHandle handle = method.getSeller(code);
        getSellerMain(handle);
    }

    @UiThread
    public void getSellerMain(ExceptionHandle handle) {
        String result = handle.isToast(this);
        if (result != null) {
            // A body that is non-null but blank means no such merchant exists, so the screen is
            // closed.
            if (StringUtils.isBlank(result)) {
                Util.toastShow(this, "没有这个商户, 请确认!");
                application.finishActivity(this);
            } else {
                getModelFromString(result);
            }
        }
    }

    @Background
    public void transfer(JSONObject json) {
        WalletHttpMethod method = new WalletHttpMethod();
        ExceptionHandle handle = method.transfer(json);
        transferMain(handle);
    }

    @UiThread
    public void transferMain(ExceptionHandle handle) {
        // Cleared before the result is checked, so after a failed transfer the user can confirm
        // again from the dialog, which is still open.
        isPaying = false;
        String result = handle.isToast(this);
        if (result != null) {
            Util.toastCustomShow(this, "支付成功!");
            dialog.dismiss();
            application.finishActivity(this);
        }
    }

    private void getModelFromString(String result) {
        Gson gson = new Gson();
        seller = gson.fromJson(result, Seller.class);
        sellerTxt.setText(seller.getSellerName());
    }

    private void showPasswordDialog(final String amount) {
        dialog = new AlertDialog.Builder(this).create();
        // show() is called before setContentView, so the custom layout is placed on the window
        // after the dialog has built its own.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        // Sized from the screen: a 1080 by 1920 display gives a dialog 702 wide and 480 high.
        params.height = (int) (d.getHeight() * 0.25);
        params.width = (int) (d.getWidth() * 0.65);
        window.setAttributes(params);
        // Clearing these flags lets the password field take focus and bring up the soft keyboard
        // inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.payment_dialog);               // 加载自定义的dialog布局。
        TextView price = (TextView) window.findViewById(R.id.paymentPrice);
        ImageButton closeBtn = (ImageButton) window.findViewById(R.id.paymentCloseBtn);
        final EditText passwordEdit = (EditText) window.findViewById(R.id.paymentPawsswordEdit);
        TextView surePayBtn = (TextView) window.findViewById(R.id.paymentSurePayBtn);

        // The amount is shown exactly as typed, with no reformatting.
        price.setText(amount + "元");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog; a transfer already sent still completes, and
                // on success it still closes the screen.
                dialog.dismiss();
            }
        });
        surePayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEdit.getText().toString();
                if (StringUtils.isBlank(password)) {
                    Util.toastShow(ScanCodePayActivity.this, "您还没有输入支付密码!");
                } else if (!isPaying) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("tradePwd", password);
                        // The typed amount is scaled by 100 for the request, so "12.5" becomes
                        // 1250.0.
                        json.put("amount", Double.valueOf(amount) * 100);
                        json.put("recordType", "QR_PAY");
                        // seller is set by getModelFromString once the lookup has returned; the
                        // dialog opens only after that.
                        json.put("target", seller.getId());
                        json.put("name", seller.getSellerName());
                        isPaying = true;
                        transfer(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
