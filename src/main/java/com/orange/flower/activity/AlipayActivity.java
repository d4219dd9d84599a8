/*
 * Binds a payment account to the user. The account name and real name are checked first, then
 * packed into a JSON body with a fixed channel value. The body is sent from a background thread,
 * and the result is handled on the UI thread. On success the screen shows a toast and closes
 * itself.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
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

@EActivity(R.layout.alipay_activity)
public class AlipayActivity extends Activity{

	@App MyApplication application;
	@ViewById(R.id.headerTitle) TextView headerTitle;
	@ViewById(R.id.alipayAccountEdit) EditText accountEdit;
	@ViewById(R.id.alipayNameEdit) EditText nameEdit;
	
	@AfterViews
	public void init(){
		application.addActivity(this);
		headerTitle.setText(R.string.settingAlipayTxt);
	}
	
	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,R.id.alipayBtn})
	public void clickMethod(View view){
		int id = view.getId();
		switch (id) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.alipayBtn:
			//绑定账号
			judgeEdits();
			break;
		default:
			break;
		}
	}

	//网络请求 绑定账号
	@Background public void accountBind(JSONObject jsonObject){
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.accountBind(jsonObject);
		accountBindMain(handle);
	}
	
	@UiThread public void accountBindMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		// Any non-null result from isToast is treated as a successful bind. Null keeps the screen
		// open so the user can retry.
		if (result!=null) {
			Util.toastShow(this, "绑定成功");
			application.finishActivity(this);
		}
	}
	
	/**
	 * The checks stop at the first blank field: the account first, then the name. Whitespace-only
	 * input counts as blank, so only one message shows per tap.
	 */
	private void judgeEdits() {
		String account = accountEdit.getText().toString();
		String name = nameEdit.getText().toString();
		if (StringUtils.isBlank(account)) {
			Util.toastShow(AlipayActivity.this, "请先输入支付宝账号!");
		} else if (StringUtils.isBlank(name)) {
			Util.toastShow(AlipayActivity.this, "请先输入真实姓名!");
		}else{
			// put declares the checked JSONException, so the catch is needed for compilation. The
			// request is sent only if all three puts succeed.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("account", account);
				jsonObject.put("trueName", name);
				jsonObject.put("channel", "ALIPAY");
				accountBind(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
