/*
 * Withdraws wallet balance to a bound WeChat or Alipay account. On each resume and each channel
 * choice, preWithdraw asks the wallet service about the chosen channel. A non-blank account in
 * that answer marks the channel as bound and triggers a lookup that shows the account's true name.
 * The withdraw button checks the bound state, the amount and the shown name, then opens a
 * pay-password dialog. That dialog sends the amount in hundredths with the bind id and channel,
 * and a successful answer swaps this screen for SuccessActivity_. The pay row opens the unbind
 * screen when bound, or the bind screen for the channel otherwise.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.BindDetail;
import com.orange.flower.model.PreWithdrawDto;
import com.orange.flower.util.ExceptionHandle;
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

@EActivity(R.layout.withdraw_activity)
public class WithdrawActivity extends Activity {
	private static final String TAG = "WithdrawActivity";
	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.withdrawAccountTag)
	TextView accountTagTxt;
	@ViewById(R.id.withdrawAccount)
	TextView accountTxt;
	@ViewById(R.id.withdrawMoney)
	EditText moneyEdit;
	@ViewById(R.id.withdrawWechatCheckBox)
	CheckBox wechatCheckBox;
	@ViewById(R.id.withdrawAlipayCheckBox)
	CheckBox alipayCheckBox;
	/**
	 * The chosen payout channel, WECHAT by default. Lookups, stale-answer checks, the unbind
	 * screen and the withdraw request all read it.
	 */
	private String channel = WECHAT;
	/**
	 * The last pre-withdraw answer accepted for the current channel. Its account is sent as
	 * bindId.
	 */
	private PreWithdrawDto preWithdrawDto;
	private BindDetail bindDetail;
	/**
	 * True when the last accepted pre-withdraw answer held a non-blank account. It gates judgeEdit
	 * and picks where judgeIsBind goes.
	 */
	private boolean isBind = false;
	private AlertDialog dialog;
	private static final String WECHAT = "WEIXIN";
	private static final String ALIPAY = "ALIPAY";
	private AlertDialog accountDialog;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.balanceWithdrawTxt);
		headerPlusBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shown name is cleared before reloading, so a name from before a bind or unbind
		// screen does not linger. preWithdraw fills it again if the account is still bound.
		accountTxt.setText("");
		preWithdraw(channel);
	}

	@Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn, R.id.withdrawWechatLinear, R.id.withdrawAlipayLinear,
			R.id.withdrawPayLinear, R.id.withdrawBtn, R.id.withdrawAlipayCheckBox, R.id.withdrawWechatCheckBox })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.withdrawWechatLinear:
		case R.id.withdrawWechatCheckBox:
			// Both boxes are reset to gray and the name and amount fields are cleared. Then only
			// the chosen box turns green and the new channel is loaded.
			initCheckBox();
			wechatCheckBox.setButtonDrawable(R.mipmap.green_draw_icon);
			accountTagTxt.setText(R.string.wechatAccountTxt);
			channel = WECHAT;
			preWithdraw(channel);
			break;
		case R.id.withdrawAlipayLinear:
		case R.id.withdrawAlipayCheckBox:
			initCheckBox();
			alipayCheckBox.setButtonDrawable(R.mipmap.green_draw_icon);
			accountTagTxt.setText(R.string.alipayAccountTxt);
			channel = ALIPAY;
			preWithdraw(channel);
			break;
		case R.id.withdrawPayLinear:
			judgeIsBind();
			break;
		case R.id.withdrawBtn:
			judgeEdit();
			break;
		default:
			break;
		}
	}

	@Background
	public void preWithdraw(String type) {
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.preWithdraw(type);
		preWithdrawMain(handle, type);
	}

	/**
	 * An answer for a channel that is no longer chosen is dropped.
	 */
	@UiThread
	public void preWithdrawMain(ExceptionHandle handle, String type) {
		String result = handle.isToast(this);
		// type is the channel captured when the request started. For example, tap WeChat then
		// Alipay: if the WeChat answer arrives last, it is ignored because channel is now ALIPAY.
		if (result != null && type.equals(channel)) {
			getModelFromString(result);
		}
	}

	@Background
	public void getBindDetail(String account) {
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.getBindDetail(account);
		getBindDetailMain(handle);
	}

	@UiThread
	public void getBindDetailMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			Gson gson = new Gson();
			bindDetail = gson.fromJson(result, BindDetail.class);
			// This name is what judgeEdit later requires to be non-blank before it opens the
			// password dialog.
			accountTxt.setText(bindDetail.getTrueName());
		}
	}

	@Background
	public void withdraw(JSONObject jsonObject) {
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.withdraw(jsonObject);
		withdrawMain(handle);
	}

	@UiThread
	public void withdrawMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			Intent intent = new Intent(this,SuccessActivity_.class);
			intent.putExtra("title", "余额提现");
			intent.putExtra("success", "提现成功");
			// This screen is finished before SuccessActivity_ starts, with a title and a message
			// passed as extras.
			application.finishActivity(this);
			startActivity(intent);
		}
	}

	private void getModelFromString(String result) {
		Gson gson = new Gson();
		preWithdrawDto = gson.fromJson(result, PreWithdrawDto.class);
		String account = preWithdrawDto.getAccount();
		// A null, empty or whitespace account means the channel is not bound. In that case no bind
		// lookup runs and the name field stays empty.
		if (StringUtils.isBlank(account)) {
			isBind = false;
		} else {
			isBind = true;
			getBindDetail(account);
		}
	}

	private void judgeEdit() {
		String moneyValue = moneyEdit.getText().toString();
		String trueName = accountTxt.getText().toString();
		// Checks run in this order: bound, then amount, then name. The name can still be empty
		// while the bind lookup is loading, which gives the bind-account toast.
		if (!isBind) {
			Util.toastShow(this, "请先绑定账号");
		} else {
			if (StringUtils.isBlank(moneyValue)) {
				Util.toastShow(this, "请先输入转出金额!");
			} else if(StringUtils.isBlank(trueName)){
				Util.toastShow(this, "请先绑定账户!");
			}else {
				// Converts units to hundredths, so "12" becomes 1200.0.
				double money=Double.valueOf(moneyValue)*100;
				showPayPasswordDialog(money);
			}
		}
	}

	private void showPayPasswordDialog(final double money) {
		dialog = new AlertDialog.Builder(this).create();
		// The content view is set on the window after show(), so it replaces the AlertDialog's own
		// layout. The size set below also takes effect on the shown window.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// On a 1080x1920 screen this gives a dialog 480 pixels high and 702 pixels wide.
		lp.height = (int) (d.getHeight() * 0.25); // 高度设置为屏幕的0.25
		lp.width = (int) (d.getWidth() * 0.65); // 宽度设置为屏幕的0.65
		window.setAttributes(lp);
		// Clearing these flags lets the password field take focus and receive the soft keyboard,
		// and the soft input mode then asks for the keyboard to open.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.payment_dialog);
		TextView price = (TextView) window.findViewById(R.id.paymentPrice);
		ImageButton closeBtn = (ImageButton) window.findViewById(R.id.paymentCloseBtn);
		final EditText passwordEdit = (EditText) window.findViewById(R.id.paymentPawsswordEdit);
		TextView surePayBtn = (TextView) window.findViewById(R.id.paymentSurePayBtn);
		// Shows the amount in whole units again: 1200.0 / 100 displays as "12.0元".
		price.setText(money/100+"元");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		surePayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// A blank password keeps the dialog open and sends nothing.
				if (StringUtils.isBlank(password)) {
					Util.toastShow(WithdrawActivity.this, "您还没有输入支付密码!");
				} else {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("tradePwd", password);
						jsonObject.put("amount", money);
						// bindId is the account from the latest accepted pre-withdraw answer, and
						// the channel is the one chosen when the pay button is tapped.
						jsonObject.put("bindId", preWithdrawDto.getAccount());
						jsonObject.put("withdrawChannel", channel);
						// The dialog closes before the request is sent, so a failed withdraw needs
						// the withdraw button pressed again to reopen it.
						dialog.dismiss();
						withdraw(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initCheckBox() {
		wechatCheckBox.setButtonDrawable(R.mipmap.gray_draw_icon);
		alipayCheckBox.setButtonDrawable(R.mipmap.gray_draw_icon);
		accountTxt.setText("");
		moneyEdit.setText("");
	}

	private void judgeIsBind() {
		Intent intent;
		// When bound, the unbind screen gets the channel and the name currently shown. Otherwise
		// the bind screen for the chosen channel opens.
		if (isBind) {
			intent = new Intent(this, UnbindActivity_.class);
			intent.putExtra("channel", channel);
			intent.putExtra("name", accountTxt.getText().toString());
		} else {
			// Any channel other than WECHAT goes to AlipayActivity_.
			if (channel.equals(WECHAT)) {
				intent = new Intent(this, WechatActivity_.class);
			} else {
				intent = new Intent(this, AlipayActivity_.class);
			}
		}
		startActivity(intent);
	}
}
