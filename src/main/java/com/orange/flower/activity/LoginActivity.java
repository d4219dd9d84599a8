/*
 * Signs a user in by phone number and password. The login click validates the input on the UI
 * thread, UserHttpMethod.login runs on a background thread, and on a non-blank result the phone
 * number, a hash of the password and Util.token are committed to SharedPreferences before the
 * screen closes. The typed values are kept in fields at click time because loginMain receives only
 * the ExceptionHandle. Header back ends the whole app through MyApplication and then starts
 * MainActivity_, while the hardware back key only finishes this screen.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.login_activity)
public class LoginActivity extends Activity implements Validator.ValidationListener{
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @ViewById(R.id.loginPhoneNumberEdit)
    EditText phoneNumberEdit;
    @ViewById(R.id.loginPasswordEdit)
    EditText passwordEdit;

    @ViewById(R.id.loginPhoneClearBtn)
    ImageButton phoneClearBtn;
    @ViewById(R.id.loginPasswordClearBtn)
    ImageButton passwordClearBtn;

    @App
    MyApplication application;

    /**
     * Set in init from MyApplication; loginMain writes through it, so it must be assigned before
     * any login completes.
     */
    private SharedPreferences sp;
    /**
     * Written by the login click and read by loginMain. A second click before the first reply
     * arrives overwrites them, so the values saved are always those of the latest click.
     */
    private String phoneNumber;
    private String password;

    @AfterViews
    public void init() {
        application.addActivity(this);

        sp = application.getSP();

        headerTitle.setText(R.string.loginTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.loginPhoneClearBtn, R.id.loginPasswordClearBtn
    , R.id.loginBtn, R.id.loginRegister, R.id.loginForgetPassword})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                // finishApp runs before startActivity, and the new MainActivity_ is started from
                // this activity's context.
                Intent intent = new Intent(this, MainActivity_.class);
                application.finishApp();
                startActivity(intent);
                break;
            case R.id.loginPhoneClearBtn:
                phoneNumberEdit.setText("");
                break;
            case R.id.loginPasswordClearBtn:
                passwordEdit.setText("");
                break;
            case R.id.loginBtn:
                phoneNumber = phoneNumberEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // Checks run in order: blank phone, then format via Util.isMobileNO, then blank
                // password. The first failure shows a toast and breaks, so no request is sent.
                if (StringUtils.isBlank(phoneNumber)) {
                    Util.toastShow(this, "手机号不能为空");
                    break;
                }
                if (!Util.isMobileNO(phoneNumber)) {
                    Util.toastShow(this, "手机号码格式不正确");
                    break;
                }
                if (StringUtils.isBlank(password)) {
                    Util.toastShow(this, "密码不能为空");
                    break;
                }

                login(phoneNumber, password);
                break;
            case R.id.loginRegister:
                Intent registerIntent = new Intent(this, RegisterActivity_.class);
                startActivity(registerIntent);
                break;
            case R.id.loginForgetPassword:
                Intent passwordIntent = new Intent(this, AuthenticationActivity_.class);
                startActivity(passwordIntent);
                break;
            default:
                break;
        }
    }

    @FocusChange({R.id.loginPhoneNumberEdit, R.id.loginPasswordEdit})
    public void focus(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.loginPhoneNumberEdit:
                Util.isVisible(hasFocus, phoneClearBtn);
                break;
            case R.id.loginPasswordEdit:
                Util.isVisible(hasFocus, passwordClearBtn);
                break;
            default:
                break;
        }
    }

    @Background
    public void login(String loginName, String password) {
        UserHttpMethod httpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = httpMethod.login(loginName, password);
        loginMain(exceptionHandle);
    }

    @UiThread
    public void loginMain(ExceptionHandle exceptionHandle) {
        String result = exceptionHandle.isToast(this);
        if (StringUtils.isNotBlank(result)) {
            Log.d("MainData", result);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("phoneNumber", phoneNumber);
            // Only Util.passwordHash of the password is stored, under the same key that
            // ChangePasswordActivity updates after a change.
            editor.putString("password", Util.passwordHash(password));
            // Whatever the static Util.token holds when this runs is saved alongside.
            editor.putString("token", Util.token);
            editor.commit();

            application.finishActivity(this);
        }
    }

    /**
     * super is never called, so the back key is handled only by finishActivity, and false is
     * returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            application.finishActivity(this);
        }
        return false;

    }

    @Override
    public void onValidationSucceeded() {

    }

    /**
     * Shows one long toast per validation error, using each error's collated message.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
