/*
 * Verifies a phone number by SMS before a password reset. The send button requests a code. Once a
 * non-blank result comes back, a 60-second countdown disables that button and shows the seconds
 * left. The next button checks the entered code against the saved phone on a background thread. On
 * success the phone and code go to NewPasswordActivity_ and this screen closes. The countdown is
 * cancelled in onDestroy.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.authentication_activity)
public class AuthenticationActivity extends Activity {

	@App MyApplication application;
	@ViewById(R.id.headerTitle) TextView headerTitle;
	@ViewById(R.id.headerPlusBtn) ImageButton headerPlusBtn;
	@ViewById(R.id.authPhoneNumEdit) EditText phoneNumberEidt;
	@ViewById(R.id.authCodeEdit) EditText codeEdit;
	@ViewById(R.id.authNextBtn) Button nextBtn;
	@ViewById(R.id.authSendCodeBtn) Button sendCodeBtn;
	@ViewById(R.id.authPhoneNumClearBtn) ImageButton phoneNumClearBtn;
	/**
	 * timer is created only after a code is sent. phone and code hold the values from the last
	 * send and the last check, and they are reused when moving to the next screen.
	 */
	private TimeCount timer; 
	private String phone;
	private String code;
	@AfterViews
	public void init(){
		application.addActivity(this);
		headerTitle.setText(R.string.authenticationTxt);
		headerPlusBtn.setVisibility(View.GONE);
	}
	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,R.id.authPhoneNumClearBtn,R.id.authSendCodeBtn,R.id.authNextBtn})
	public void clickMethod(View view){
		int id = view.getId();
		switch (id) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.authPhoneNumClearBtn:
			//清除手机号
			phoneNumberEidt.setText("");
			break;
		case R.id.authSendCodeBtn:
			//发送短信验证码
			phone = phoneNumberEidt.getText().toString();
			if (StringUtils.isBlank(phone)) {
				Util.toastShow(AuthenticationActivity.this, "手机号不能为空");
			}else{
				sendCode(phone);
			}
			break;
		case R.id.authNextBtn:
			//获取验证码进行比对
			code = codeEdit.getText().toString();
			if (StringUtils.isBlank(code)) {
				Util.toastShow(AuthenticationActivity.this, "验证码不能为空");
			}else{
				checkCode(phone,code);
			}
			break;
		default:
			break;
		}
	}
	//网络请求 请求短信验证码
	@Background public void sendCode(String phoneNumber){
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.getCode(phoneNumber);
		sendCodeMain(handle);
	}
	//网络请求 验证短信验证码
	@Background public void checkCode(String phoneNumber,String verfyCode){
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.checkCode(phoneNumber, verfyCode);
		checkCodeMain(handle);
	}

	
	@UiThread public void checkCodeMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		if (result!=null) {
			//跳到下一个界面
			Intent intent = new Intent(AuthenticationActivity.this, NewPasswordActivity_.class);
			// The extras come from fields captured on the UI thread, not from the handle. This
			// screen is finished before the new one starts.
			intent.putExtra("phoneNumber", phone);
			intent.putExtra("code", code);
			application.finishActivity(this);
			startActivity(intent);
		}
	}
	@UiThread public void sendCodeMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		if(!StringUtils.isBlank(result)){
			// 60000 ms total with a tick every 1000 ms. A failed or blank send result starts no
			// countdown, so the button stays usable.
			timer = new TimeCount(60000,1000);
			timer.start();
		}
	}
	
	/**
	 * Cancelling stops further onTick and onFinish calls from touching sendCodeBtn after the
	 * activity is gone. If no code was ever sent, timer is still null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The clear button is visible only while the phone field has focus.
	 */
	@FocusChange({R.id.authPhoneNumEdit})
	public void focusChangeMethod(boolean hasFocus){
		if (hasFocus) {
			phoneNumClearBtn.setVisibility(View.VISIBLE);
		}else{
			phoneNumClearBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inner class, so it can reach sendCodeBtn. It keeps the activity referenced until the
	 * countdown ends or onDestroy cancels it.
	 */
	public class TimeCount extends CountDownTimer{//内部类
		
		public TimeCount(long millisInFuture, long countDownInsterval) {
			super(millisInFuture, countDownInsterval);
		}
		@Override
		public void onFinish() {
			sendCodeBtn.setClickable(true);
			sendCodeBtn.setText(R.string.sendCodeTxt);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeBtn.setClickable(false);
			sendCodeBtn.setText(millisUntilFinished/1000+"秒");
		}
	}
}
