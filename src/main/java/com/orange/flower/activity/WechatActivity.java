/*
 * Binds the user's WeChat account as a payout target through a chain of network calls. Each call
 * runs in the background and hands its answer to a UI-thread method, which may start the next
 * call. Tapping the main button checks that a real name was typed and that WeChat is installed,
 * then sends an auth request. The auth code comes back through the shared Util.baseResp and is
 * read in onResume. It is then traded for an access token and openid, then for the user's
 * nickname, and finally sent with the typed name to the wallet bind call.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;
import com.orange.flower.util.WechatHttpMethod;
import com.tencent.mm.sdk.modelmsg.SendAuth;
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

@EActivity(R.layout.wechat_activity)
public class WechatActivity extends Activity {
	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	@ViewById(R.id.wechatBtn)
	Button wechatBtn;
	@ViewById(R.id.wechatEdit)
	EditText wechatEdit;
	@ViewById(R.id.wechatNickNameLinear)
	LinearLayout nickNameLinear;
	@ViewById(R.id.wechatNickName)
	TextView nickNameTxt;
	/**
	 * Created and registered in init. judgeEdit uses it to check that WeChat is installed and to
	 * send the auth request.
	 */
	private IWXAPI api;
	/**
	 * Set once the nickname is shown. From then on the main button closes the screen instead of
	 * starting another login.
	 */
	private boolean isBind = false;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.settingWechatTxt);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The auth result is left in the shared Util.baseResp while this screen is paused and is
		// cleared once read. Its type is checked as 1 before the cast to SendAuth.Resp.
		if (Util.baseResp != null && Util.baseResp.getType() == 1) {
			String code = ((SendAuth.Resp) Util.baseResp).code;
			Util.baseResp = null;
			// This hides the progress bar that judgeEdit showed, but only when an auth response is
			// waiting.
			progressBar.setVisibility(View.GONE);
			// Each @Background step runs off the main thread and passes its ExceptionHandle to the
			// matching @UiThread method, which reads the result and may start the next step.
			getTokenCode(code);
		}
	}

	@Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn, R.id.wechatBtn })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.wechatBtn:
			if (isBind) {
				application.finishActivity(this);
			} else {
				judgeEdit();
			}
			break;
		default:
			break;
		}
	}

	@Background
	public void getTokenCode(String code) {
		WechatHttpMethod method = new WechatHttpMethod();
		ExceptionHandle handle = method.getTokenId(code);
		getTokenCodeMain(handle);
	}

	@UiThread
	public void getTokenCodeMain(ExceptionHandle handle) {
		// A null result ends the chain here. If access_token or openid is missing, getString
		// throws JSONException, which is printed and also ends the chain.
		String result = handle.isToast(this);
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				String token = json.getString("access_token");
				String openId = json.getString("openid");
				getUserInfo(token, openId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Background
	public void getUserInfo(String token, String openId) {
		WechatHttpMethod method = new WechatHttpMethod();
		ExceptionHandle handle = method.getUserInfo(token, openId);
		getUserInfoMain(handle, openId);
	}

	@UiThread
	public void getUserInfoMain(ExceptionHandle handle, String openId) {
		String result = handle.isToast(this);
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				String name = json.getString("nickname");
				nickNameLinear.setVisibility(View.VISIBLE);
				nickNameTxt.setText(name);
				// The screen counts as bound and the button is relabelled before the bind call
				// answers, so the button closes the screen whatever that call returns.
				isBind = true;
				wechatBtn.setText(R.string.sureTxt);
				JSONObject jsonObject =new JSONObject();
				jsonObject.put("account", openId);
				jsonObject.put("channel", "WEIXIN");
				// The name is read from the field when the nickname arrives, not when the button
				// was tapped, so edits made in between are what gets sent.
				jsonObject.put("trueName", wechatEdit.getText().toString());
				accountBind(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Background
	public void accountBind(JSONObject jsonObject) {
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.accountBind(jsonObject);
		accountBindMain(handle);
	}

	@UiThread
	public void accountBindMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			// The success toast appears only when the bind call gives a non-null result. Otherwise
			// nothing more happens here.
			Util.toastShow(this, "绑定成功");
		}
	}

	private void judgeEdit() {
		String trueName = wechatEdit.getText().toString();
		// A null, empty or whitespace-only name stops here, before any WeChat call is made.
		if (StringUtils.isBlank(trueName)) {
			Util.toastShow(this, "请先填写真实姓名!");
		} else {
			if (!api.isWXAppInstalled()) {
				Util.showDialog(this, "微信客户端还没安装,请先安装!");
			} else {
				progressBar.setVisibility(View.VISIBLE);
				SendAuth.Req req = new SendAuth.Req();
				// The snsapi_userinfo scope asks for profile access, which the later getUserInfo
				// call needs in order to read the nickname.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				// The answer does not return to this method. It is left in Util.baseResp and
				// picked up by onResume when this screen comes back to the front.
				api.sendReq(req);
			}
		}
	}
}
