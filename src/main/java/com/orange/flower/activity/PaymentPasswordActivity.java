/*
 * Lets the user set a payment password by typing it twice, then registers it with the wallet
 * service. The complete button runs judgeEdites, which checks that both fields are filled in and
 * match, and only then calls initPayPassword. initPayPassword makes the network call on a
 * background thread and passes the result to initPayPasswordMain on the UI thread. On success,
 * that method stores a hash of the password in the application's shared preferences and closes the
 * screen. Focus changes show the clear button only for the field being edited.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.payment_password_activity)
public class PaymentPasswordActivity extends Activity {
    private static final String TAG = "PaymentPasswordActivity";

    @App
    MyApplication application;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.paymentFirstEdit)
    EditText firstEdit;
    @ViewById(R.id.paymentFirstClearBtn)
    ImageButton firstClearBtn;
    @ViewById(R.id.paymentSecondEdit)
    EditText secondeEdit;
    @ViewById(R.id.paymentSecondClearBtn)
    ImageButton secondClearBtn;

    /**
     * Taken from the application in init; initPayPasswordMain relies on it being set before any
     * save happens.
     */
    private SharedPreferences sp;


    /**
     * Runs once the views are injected. Registering with the application lets the back buttons and
     * the success path close this screen through application.finishActivity.
     */
    @AfterViews
    public void init(){
        application.addActivity(this);
        sp = application.getSP();
        headerPlusBtn.setVisibility(View.GONE);
        headerTitle.setText(R.string.paymentPasswordTxt);
    }

    @Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,R.id.paymentFirstClearBtn
            ,R.id.paymentCompleteBtn,R.id.paymentSecondClearBtn})
    public void clickMethod(View v){
        switch (v.getId()){
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;
            case R.id.paymentFirstClearBtn:
                firstEdit.setText("");
                break;
            case R.id.paymentSecondClearBtn:
                secondeEdit.setText("");
                break;
            case R.id.paymentCompleteBtn:
                judgeEdites();
                break;
        }
    }

    @FocusChange({R.id.paymentFirstEdit,R.id.paymentSecondEdit})
    public void focusChangeMethod(View v,boolean isFocus){
        switch (v.getId()){
            case R.id.paymentFirstEdit:
                Util.isVisible(isFocus,firstClearBtn);
                break;
            case R.id.paymentSecondEdit:
                Util.isVisible(isFocus,secondClearBtn);
                break;
        }
    }

    /**
     * The network request runs here, off the UI thread. The ExceptionHandle it returns is passed
     * on with the raw password, so the UI-thread step can hash and save it.
     */
    @Background
    public void initPayPassword(String password){
        WalletHttpMethod method = new WalletHttpMethod();
        ExceptionHandle handle = method.initPayPassword(password);
        initPayPasswordMain(handle,password);
    }

    /**
     * A non-null result from isToast is treated as success. The hash from Util.passwordHash is
     * saved rather than the typed text. commit() writes synchronously, so the value is stored
     * before the activity finishes.
     */
    @UiThread
    public void initPayPasswordMain(ExceptionHandle handle,String password){
        String result = handle.isToast(this);
        if(result != null){
            Log.d(TAG, "1111");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("payPassword",Util.passwordHash(password));
            editor.commit();
            application.finishActivity(this);
        }
    }



    /**
     * The checks run in a fixed order, and each failure shows one toast and stops. isBlank also
     * rejects text made only of spaces, but the equality check compares the raw text, so "12 " and
     * "12" count as different.
     */
    private void judgeEdites(){
        String firstPwd = firstEdit.getText().toString();
        String secondPwd = secondeEdit.getText().toString();
        if(StringUtils.isBlank(firstPwd)){
            Util.toastShow(this,"请输入新的密码");
        }else if(StringUtils.isBlank(secondPwd)){
            Util.toastShow(this,"请再次输入密码");
        }else if(!StringUtils.equals(firstPwd,secondPwd)){
            Util.toastShow(this,"两次输入的密码不同,请确认");
        }else{
            initPayPassword(firstPwd);
        }
    }
}
