/*
 * Changes either the login password or the pay password, chosen by the "type" intent extra:
 * "login" selects the login password, and any other value selects the pay password. The form
 * checks the current entry against the hash stored in SharedPreferences and validates the new
 * fields, then calls the matching HTTP method on a background thread and hands the outcome to the
 * UI thread. On success, the hash of the new password replaces the stored one and the screen
 * closes.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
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

@EActivity(R.layout.modify_password_activity)
public class ModifyPasswordActivity extends Activity {
	@App
	MyApplication application;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.modifyCurrentEdit)
	EditText currentEdit;
	@ViewById(R.id.modifyNewEdit)
	EditText newEdit;
	@ViewById(R.id.modifyNewConfirEdit)
	EditText newConfirEdit;
	/**
	 * Set once in judgeModifyType during init; every later branch depends on it.
	 */
	private String type;
	private SharedPreferences sp;

	@AfterViews
	public void init() {
		application.addActivity(this);
		sp = application.getSP();
		judgeModifyType();
	}

	@Click( { R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.modifyBtn })
	public void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.modifyBtn:
			judgeEdites();
			break;
		}
	}

	@Background
	public void modifyPassword(String oldPassword, String newPassword) {
		ExceptionHandle handle;
		if (type.equals("login")) {
			UserHttpMethod method = new UserHttpMethod();
			handle = method.modifyPassword(oldPassword, newPassword);
		} else {
			WalletHttpMethod method = new WalletHttpMethod();
			handle = method.modifyPayPassword(oldPassword, newPassword);
		}
		modifyPasswordMain(handle);
	}

	@UiThread
	public void modifyPasswordMain(ExceptionHandle handle) {
		// Only a non-null result counts as success; otherwise nothing is stored and the screen
		// stays open.
		String result = handle.isToast(this);
		if (result != null) {
			// Stores the hash of the new password under the key for this type, so the next
			// judgeEdites check compares against it.
			sp.edit().putString(type.equals("login") ? "password" : "payPassword",
					Util.passwordHash(newEdit.getText().toString())).commit();
			Util.toastShow(this, "密码修改成功");
			application.finishActivity(this);
		}
	}

	// 判断修改登陆密码还是支付密码
	private void judgeModifyType() {
		type = getIntent().getStringExtra("type");
		if (type.equals("login")) {
			headerTitle.setText(R.string.modifyLoginPasswordTxt);
		} else {
			headerTitle.setText(R.string.modifyPayPasswordTxt);
		}
		headerPlusBtn.setVisibility(View.GONE);
	}

	// 判断表单
	private void judgeEdites() {
		String currentPassword = currentEdit.getText().toString();
		String newPassword = newEdit.getText().toString();
		String newConfirPassword = newConfirEdit.getText().toString();
		String oldPassword;
		if (type.equals("login")) {
			oldPassword = sp.getString("password", "");
		} else {
			oldPassword = sp.getString("payPassword", "");
		}
		// The checks run in order, and the first one that fails shows its toast and sends nothing.
		// The current entry must match the stored hash for this type, with "" as the default when
		// none is stored.
		if (!Util.passwordMatches(oldPassword, currentPassword)) {
			Util.toastShow(this, "当前密码不正确,请确认!");
		} else if (StringUtils.isBlank(currentPassword)) {
			Util.toastShow(this, "请先输入当前密码");
		} else if (StringUtils.isBlank(newPassword)) {
			Util.toastShow(this, "请先输入新的密码");
		} else if (StringUtils.isBlank(newConfirPassword)) {
			Util.toastShow(this, "请先再次输入新的密码");
		} else if (!StringUtils.equals(newPassword, newConfirPassword)) {
			Util.toastShow(this, "两次输入的密码不同,请确认!");
		} else {
			// Sends the plain entered passwords; hashing is applied only to the copy stored
			// locally.
			modifyPassword(currentPassword, newPassword);
		}
	}
}
