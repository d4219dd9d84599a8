/*
 * Takes payment for an order or bill through one of three channels: wallet balance, WeChat or
 * Alipay. init picks tradeType and the displayed amount from the intent's "type" extra. A channel
 * click sets payChannel, and payOrder builds the JSON request that paymentOrder sends on a worker
 * thread. Wallet payments need payPassword from the password dialog first, and success goes
 * straight to the order list. For the other two channels, the server's reply goes to the app's
 * WXPayEntryActivity, whose result comes back through onActivityResult.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.Util;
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

@EActivity(R.layout.pay_activity)
public class PayActivity extends Activity {

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.payValue)
	TextView value;
	@ViewById(R.id.payWechatLinear)
	RelativeLayout wechatLinear;
	@ViewById(R.id.payProgress)
	ProgressBar progressBar;

	/**
	 * Kept as fields so payOrder can read them whether it is called from a click or from the
	 * password dialog.
	 */
	private String orderId;
	private IWXAPI api;
	private String payChannel;
	private AlertDialog dialog;
	private String tradeType;
	private String payPassword;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.payActivityTxt);
		headerPlusBtn.setVisibility(View.GONE);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		orderId = getIntent().getStringExtra("orderId");
		String type = getIntent().getStringExtra("type");
		// The type decides both tradeType and how firstPay is read: an int for "trade", a double
		// otherwise. So int 500 shows "500" and double 5.0 shows "5.0". An unmatched type leaves
		// tradeType null and keeps the layout's amount text.
		if (type.equals("trade")) {
			int firstPay = getIntent().getIntExtra("firstPay", 0);
			tradeType = "TRADE_CONSUME";
			value.setText(String.valueOf(firstPay));
		} else if (type.equals("bill")) {
			double firstPay = getIntent().getDoubleExtra("firstPay", 0);
			tradeType = "BILL_REPAYMENT";
			value.setText(String.valueOf(firstPay));
		} else if (type.equals("repayment")) {
			double firstPay = getIntent().getDoubleExtra("firstPay", 0);
			tradeType = "REPAYMENT";
			value.setText(String.valueOf(firstPay));
		}
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear,
			R.id.payWalletLinear, R.id.payWechatLinear, R.id.payAlipayLinear })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.headerBackBtnLinear:
			application.finishActivity(this);
			break;
		case R.id.payWalletLinear:
			payChannel = "FLOWER_PAY";
			showPasswordDialog();
			break;
		case R.id.payWechatLinear:
			payChannel = "WX";
			// WeChat is attempted only when its client app is installed; otherwise only a dialog
			// is shown, though payChannel is already "WX".
			if (!api.isWXAppInstalled()) {
				Util.showDialog(this, "微信客户端还没安装,请先安装!");
			} else {
				payOrder();
			}
			break;
		case R.id.payAlipayLinear:
			payChannel = "ALIPAY";
			payOrder();
			break;
		}
	}

	@Background
	public void paymentOrder(JSONObject json) {
		ProductHttpMethod method = new ProductHttpMethod();

		ExceptionHandle handle = method.pay(json);
		paymentOrderMain(handle);
	}

	@UiThread
	public void paymentOrderMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		// Failure only hides the progress bar that payOrder showed; the user can pick a channel
		// again.
		if (result == null) {
			progressBar.setVisibility(View.GONE);
			return;
		} else if (!payChannel.equals("FLOWER_PAY")) {// 微信支付或支付宝
			Intent intent = new Intent();
			String packageName = getPackageName();
			// The reply becomes the charge extra for WXPayEntryActivity in this app's own package.
			// Request code 1 is what onActivityResult matches.
			ComponentName componentName = new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
					result);
			startActivityForResult(intent, 1);
		} else {// 余额支付
			Util.toastShow(this, "付款成功!");
			Intent intent = new Intent(PayActivity.this, OrderActivity_.class);
			application.finishApp();
			startActivity(intent);
		}
	}

	/**
	 * Body fields are targetId, payChannel and tradeType, plus payPwd only when a non-blank
	 * password has been entered.
	 */
	private void payOrder() {
		progressBar.setVisibility(View.VISIBLE);
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("targetId", orderId);
			json.put("payChannel", payChannel);
			json.put("tradeType", tradeType);
			// payPassword is set only in the dialog and never cleared, so after a wallet attempt
			// any later channel in this activity also sends payPwd.
			if (StringUtils.isNotBlank(payPassword)) {
				json.put("payPwd", payPassword);
			}
			paymentOrder(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			progressBar.setVisibility(View.GONE);
			// Only pay_result drives the outcome. "success" moves to the order list after
			// finishApp, and "fail" and "cancel" show a dialog. Any other value just leaves the
			// progress bar hidden.
			String result = data.getExtras().getString("pay_result");
			data.getExtras().getString("error_msg");
			data.getExtras().getString("extra_msg");
			if (result.equals("success")) {
				// 支付成功
				Intent intent = new Intent(PayActivity.this,
						OrderActivity_.class);
				application.finishApp();
				startActivity(intent);

			} else if (result.equals("fail")) {
				// 支付失败
				Util.showDialog(this, "支付失败,请重试!");
			} else if (result.equals("cancel")) {
				// 取消支付
				Util.showDialog(this, "用户取消支付!");
			}
		}
	}

	/**
	 * 输入支付密码的动态对话框
	 */
	private void showPasswordDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is sized and given content, so setContentView
		// replaces the stock AlertDialog layout.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		// Sized from the display: a 1080x1920 screen gives 702 wide by 480 high.
		lp.height = (int) (d.getHeight() * 0.25);
		lp.width = (int) (d.getWidth() * 0.65);
		window.setAttributes(lp);
		window.setContentView(R.layout.payment_dialog);
		// Clearing these flags and requesting a visible soft input lets the password EditText
		// inside the AlertDialog take focus and the keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		TextView price = (TextView) window.findViewById(R.id.paymentPrice);
		ImageButton closeBtn = (ImageButton) window
				.findViewById(R.id.paymentCloseBtn);
		final EditText passwordEdit = (EditText) window
				.findViewById(R.id.paymentPawsswordEdit);
		TextView surePayBtn = (TextView) window
				.findViewById(R.id.paymentSurePayBtn);

		// The dialog price repeats the amount text set in init, with the currency suffix appended.
		String payValue = value.getText().toString();
		price.setText(payValue + "元");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		surePayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// Blank input shows a toast and keeps the dialog open; otherwise the password is
				// stored, the request starts, and the dialog closes.
				if (StringUtils.isBlank(password)) {
					Util.toastShow(PayActivity.this, "您还没有输入支付密码!");
					return;
				} else {
					payPassword = password;
					payOrder();
					dialog.dismiss();
				}
			}
		});
	}

}
