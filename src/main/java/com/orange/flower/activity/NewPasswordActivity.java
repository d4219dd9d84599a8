/*
 * Collects a new password twice and, when both entries are non-blank and equal, sends it to the
 * forgetPassword request together with the phone number and code from the launching intent. The
 * request runs in modifyPassword on a worker thread through AndroidAnnotations' @Background. Its
 * outcome goes to modifyPasswordMain on the UI thread, which closes the screen on success. Each
 * clear button is shown only while its own field has focus.
 */
package com.orange.flower.activity;

import android.app.Activity;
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

@EActivity(R.layout.new_password_activity)
public class NewPasswordActivity extends Activity {

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;

	@ViewById(R.id.newPasswordFirstEdit)
	EditText firstEdit;
	@ViewById(R.id.newPasswordSecondEdit)
	EditText secondEdit;
	@ViewById(R.id.newPasswordFirstClearBtn)
	ImageButton firstClearBtn;
	@ViewById(R.id.newPasswordSecondClearBtn)
	ImageButton secondClearBtn;
	@ViewById(R.id.newPasswordCompleteBtn)
	Button completeBtn;

	/**
	 * Filled on each submit in judgePassword: phone and code come from the "phoneNumber" and
	 * "code" intent extras, and password from the first field.
	 */
	private String phone;
	private String code;
	private String password;

	@AfterViews
	public void init() {
		// Paired with the finishActivity calls below, which close this screen through
		// MyApplication rather than finish().
		application.addActivity(this);
		headerTitle.setText(R.string.newPasswordTxt);
		headerPlusBtn.setVisibility(View.GONE);
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear,
			R.id.newPasswordFirstClearBtn, R.id.newPasswordSecondClearBtn,
			R.id.newPasswordCompleteBtn })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.headerBackBtnLinear:
			application.finishActivity(this);
			break;
		case R.id.newPasswordFirstClearBtn:
			firstEdit.setText("");
			break;
		case R.id.newPasswordSecondClearBtn:
			secondEdit.setText("");
			break;
		case R.id.newPasswordCompleteBtn:
			judgePassword();
			break;
		}
	}

	@FocusChange({ R.id.newPasswordFirstEdit, R.id.newPasswordSecondEdit })
	public void focusChangeMethod(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.newPasswordFirstEdit:
			isVisible(hasFocus, firstClearBtn);
			break;
		case R.id.newPasswordSecondEdit:
			isVisible(hasFocus, secondClearBtn);
			break;
		}
	}

	@Background
	public void modifyPassword(String phone, String code, String password) {
		UserHttpMethod method = new UserHttpMethod();

		// Runs off the UI thread, so views are touched only in modifyPasswordMain.
		ExceptionHandle handle = method.forgetPassword(phone, code, password);
		modifyPasswordMain(handle);
	}

	@UiThread
	public void modifyPasswordMain(ExceptionHandle handle) {
		// A null result from isToast counts as failure and leaves the screen open with both fields
		// as typed; any non-null result counts as success.
		String result = handle.isToast(this);
		if (result != null) {
			Util.toastShow(this, "密码修改成功");
			application.finishActivity(this);
		}
	}

	/**
	 * Gaining focus shows the button; losing it uses GONE, so the button takes no space.
	 */
	public void isVisible(boolean isVisible, View view) {
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void judgePassword() {
		phone = getIntent().getStringExtra("phoneNumber");
		code = getIntent().getStringExtra("code");

		String firstPwd = firstEdit.getText().toString();
		String secondPwd = secondEdit.getText().toString();
		// Checks run in order and stop at the first failure: first field blank, then second field
		// blank, then mismatch. isBlank also rejects whitespace-only input, but equals compares
		// untrimmed text, so "abc " and "abc" count as different.
		if (StringUtils.isBlank(firstPwd)) {
			Util.toastShow(this, "请先输入密码");
		} else if (StringUtils.isBlank(secondPwd)) {
			Util.toastShow(this, "请再次输入密码");
		} else if (!StringUtils.equals(firstPwd, secondPwd)) {
			Util.toastShow(this, "两次输入的密码不同");
		} else {
			password = firstPwd;
			modifyPassword(phone, code, password);
		}
	}
}
