/*
 * Sign-up screen: the user enters a phone number and requests a verification code, then enters the
 * code and a password twice and taps register. Each network call runs on a background thread
 * through UserHttpMethod and returns an ExceptionHandle to a UI-thread method, which goes on only
 * when isToast returns non-null. The chains are sendCode → sendCodeMain, which starts a 60-second
 * resend countdown, and registerUser → checkCode → checkCodeMain → register → registerMain, which
 * opens PerfectInfoActivity_. The phoneNumber, code and password fields carry the input across
 * these steps.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.register_activity)
public class RegisterActivity extends Activity{
    @App
    MyApplication application;
    @ViewById(R.id.registerCheckbox)
    CheckBox checkBox;
    @ViewById(R.id.registerPhoneNumberEdit)
    EditText phoneNumberEdit;
    @ViewById(R.id.registerPhoneNumberClearBtn)
    ImageButton phoneNumberClearBtn;
    @ViewById(R.id.registerSendCodeBtn)
    Button sendCodeBtn;
    @ViewById(R.id.registerCodeEdit)
    EditText codeEdit;
    @ViewById(R.id.registerPasswordEdit)
    EditText passwordEdit;
    @ViewById(R.id.registerPasswordClearBtn)
    ImageButton passwordClearBtn;
    @ViewById(R.id.registerPasswordConfEdit)
    EditText passwordConfEdit;
    @ViewById(R.id.registerPasswordConfClearBtn)
    ImageButton passwordConfClearBtn;
    @ViewById(R.id.registerBtn)
    Button registerBtn;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    /**
     * Countdown for the resend button. It is created on each code request that passes the status
     * check and is cancelled in onDestroy.
     */
    private TimeCount timer;
    /**
     * Captured only when the send-code button is tapped. Registration uses this value, not
     * whatever the phone field holds later.
     */
    private String phoneNumber;
    private String code;
    private String password;

    @AfterViews
    public void init() {
        // Registers this screen with the application; the back buttons and registerMain later pass
        // it to finishActivity.
        application.addActivity(this);
        headerTitle.setText(R.string.regitsterTxt);

    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.registerPhoneNumberClearBtn, R.id.registerPasswordClearBtn,
            R.id.registerPasswordConfClearBtn, R.id.registerSendCodeBtn, R.id.registerBtn})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(RegisterActivity.this);
                break;
            case R.id.registerSendCodeBtn:
                phoneNumber = phoneNumberEdit.getText().toString();
                // StringUtils.isBlank treats empty and whitespace-only input alike. In either case
                // a toast is shown and no code is requested.
                if (StringUtils.isBlank(phoneNumber)) {
                    Util.toastShow(RegisterActivity.this, "请先输入手机号");
                } else {
                    sendCode(phoneNumber);
                }
                break;
            case R.id.registerPhoneNumberClearBtn:
                phoneNumberEdit.setText("");
                break;
            case R.id.registerPasswordClearBtn:
                passwordEdit.setText("");
                break;
            case R.id.registerPasswordConfClearBtn:
                passwordConfEdit.setText("");
                break;

            case R.id.registerBtn:
                registerUser();
                break;
        }
    }

    @Background
    public void sendCode(String phoneNumber) {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.getCode(phoneNumber, "true");
        sendCodeMain(exceptionHandle);
    }

    @Background
    public void checkCode(String phone, String code) {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.checkCode(phone, code);
        checkCodeMain(exceptionHandle);
    }

    @Background
    public void register() {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        // Reads the phoneNumber, password and code fields set by the send-code tap and by
        // registerUser, so both must have happened first.
        ExceptionHandle exceptionHandle = userHttpMethod.register(phoneNumber, password, code);
        registerMain(exceptionHandle);
    }

    @UiThread
    public void registerMain(ExceptionHandle exceptionHandle) {
        String status = exceptionHandle.isToast(this);
        // A null status ends the flow here, and the user stays on this screen.
        if (status != null) {
            Util.toastShow(RegisterActivity.this,"注册成功");
            Intent intent = new Intent(RegisterActivity.this,PerfectInfoActivity_.class);
            application.finishActivity(RegisterActivity.this);
            startActivity(intent);
        }
    }

    @UiThread
    public void sendCodeMain(ExceptionHandle exceptionHandle) {
        String status = exceptionHandle.isToast(this);
        if (status != null) {
            // Runs 60000 ms in 1000 ms steps. The button shows the seconds left and stays
            // unclickable until onFinish.
            timer = new TimeCount(60000, 1000);
            timer.start();
        }
    }

    @UiThread
    public void checkCodeMain(ExceptionHandle exceptionHandle) {
        String status = exceptionHandle.isToast(this);
        if (status != null) {
            // Registration starts only after checkCode's result passes the status check.
            register();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent. Cancelling stops ticks that would otherwise keep
        // updating the button after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @FocusChange({R.id.registerPhoneNumberEdit, R.id.registerPasswordEdit, R.id.registerPasswordConfEdit})
    public void focusChangeMethod(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.registerPhoneNumberEdit:
                // Each clear button is shown only while its own field has focus.
                clearBtnIsVisible(hasFocus, phoneNumberClearBtn);
                break;
            case R.id.registerPasswordEdit:
                clearBtnIsVisible(hasFocus, passwordClearBtn);
                break;
            case R.id.registerPasswordConfEdit:
                clearBtnIsVisible(hasFocus, passwordConfClearBtn);
                break;
        }
    }

    @CheckedChange(R.id.registerCheckbox)
    public void checkedChangeMethod(boolean isChecked) {
        if (isChecked) {
            checkBox.setButtonDrawable(R.mipmap.rectangles_selected);
        } else {
            checkBox.setButtonDrawable(R.mipmap.rectangles);
        }
    }

    public void clearBtnIsVisible(boolean hasFocus, View view) {
        if (hasFocus) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the button's space in the layout, unlike INVISIBLE.
            view.setVisibility(View.GONE);
        }
    }

    public void registerUser() {
        code = codeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        String passwordConf = passwordConfEdit.getText().toString();
        // The checks run in order and stop at the first failure with a toast: code, password,
        // confirmation, then equality. checkCode starts only when both passwords match exactly.
        if (StringUtils.isBlank(code)) {
            Util.toastShow(RegisterActivity.this, "请先输入验证码");
        } else if (StringUtils.isBlank(password)) {
            Util.toastShow(RegisterActivity.this, "请先输入密码");
        } else if (StringUtils.isBlank(passwordConf)) {
            Util.toastShow(RegisterActivity.this, "请再次输入密码");
        } else if (StringUtils.equals(password, passwordConf)) {
            checkCode(phoneNumber, code);
        } else {
            Util.toastShow(RegisterActivity.this, "两次输入的密码不同,请重新输入");
        }
    }

    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInsterval) {
            super(millisInFuture, countDownInsterval);//參數依次為總時長,和計時的時間間隔
        }

        @Override
        public void onFinish() {//計時完畢時觸發
            // Restores the button once the full 60 seconds have elapsed, allowing another code
            // request.
            sendCodeBtn.setClickable(true);
            sendCodeBtn.setText(R.string.sendCodeTxt);
        }

        @Override
        public void onTick(long millisUntilFinished) {//計時過程顯示
            sendCodeBtn.setClickable(false);
            // Integer division truncates. For example, 59400 ms left shows as 59.
            sendCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
