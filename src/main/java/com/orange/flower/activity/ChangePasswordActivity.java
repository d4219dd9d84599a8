/*
 * Lets a signed-in user replace their password. The three fields are checked on the UI thread, the
 * request runs on a background thread through UserHttpMethod, and the ExceptionHandle it returns
 * is handed back to the UI thread. On success the hashed new password is written to the
 * application's SharedPreferences under "password", and the screen closes through MyApplication,
 * which also registered it in init. Each field has a clear button whose visibility follows that
 * field's focus.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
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

@EActivity(R.layout.change_password_activity)
public class ChangePasswordActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.changePwdCurrentEdit)
    EditText currentEdit;
    @ViewById(R.id.changePwdNewEdit)
    EditText newEdit;
    @ViewById(R.id.changePwdSecondEdit)
    EditText secondEdit;

    @ViewById(R.id.changePwdCurrentClearBtn)
    ImageButton currentClearBtn;
    @ViewById(R.id.changePwdNewClearBtn)
    ImageButton newClearBtn;
    @ViewById(R.id.changePwdSecondClearBtn)
    ImageButton secondClearBtn;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.changePasswordTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    /**
     * Each input is read fresh at click time. The checks run in order (current, new, repeat,
     * match), and the first one that fails shows a dialog and breaks out of the switch, so no
     * request is sent until all of them pass.
     */
    @Click({R.id.changePwdCompleteBtn, R.id.headerBackBtn, R.id.changePwdCurrentClearBtn, R.id.changePwdSecondClearBtn, R.id.headerBackBtnLinear
            , R.id.changePwdNewClearBtn})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            case R.id.changePwdCurrentClearBtn:
                currentEdit.setText("");
                break;
            case R.id.changePwdNewClearBtn:
                newEdit.setText("");
                break;
            case R.id.changePwdSecondClearBtn:
                secondEdit.setText("");
                break;
            case R.id.changePwdCompleteBtn:
                String currentTxt = currentEdit.getText().toString();
                String newTxt = newEdit.getText().toString();
                String secondTxt = secondEdit.getText().toString();
                if (StringUtils.isBlank(currentTxt)) {
                    Util.showDialog(this, "请先输入当前密码");
                    break;
                }
                if (StringUtils.isBlank(newTxt)) {
                    Util.showDialog(this, "请先输入新的密码");
                    break;
                }
                if (StringUtils.isBlank(secondTxt)) {
                    Util.showDialog(this, "请再次输入新密码");
                    break;
                }
                // StringUtils.equals compares exactly, so "abc" and "abc " count as different and
                // stop here even though neither is blank.
                if (!StringUtils.equals(newTxt, secondTxt)) {
                    Util.showDialog(this, "两次输入的密码不相同，请确认！");
                    break;
                }
                modifyPassword(currentTxt, newTxt);
                break;
            default:
                break;
        }
    }

    /**
     * Runs off the UI thread so the network call does not block input. Only the new password is
     * passed onward, because that is the value that gets hashed and stored.
     */
    @Background
    public void modifyPassword(String currentTxt, String newTxt) {
        modifyPasswordMain(new UserHttpMethod().modifyPassword(currentTxt, newTxt), newTxt);
    }

    @UiThread
    public void modifyPasswordMain(ExceptionHandle handle, String newTxt) {
        // A non-null result from isToast is taken as success; null leaves the screen open with the
        // fields as typed.
        if (handle.isToast(this) != null) {
            // commit writes synchronously, so the stored hash is updated before the activity is
            // finished on the following lines.
            application.getSP().edit().putString("password", Util.passwordHash(newTxt)).commit();
            Util.toastShow(this, "密码修改成功");
            application.finishActivity(this);
        }
    }

    /**
     * Fires both when a field gains focus and when it loses it, and passes that field's flag to
     * Util.isVisible together with its own clear button.
     */
    @FocusChange({R.id.changePwdCurrentEdit, R.id.changePwdNewEdit, R.id.changePwdSecondEdit})
    public void focusMethod(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.changePwdCurrentEdit:
                Util.isVisible(hasFocus, currentClearBtn);
                break;
            case R.id.changePwdNewEdit:
                Util.isVisible(hasFocus, newClearBtn);
                break;
            case R.id.changePwdSecondEdit:
                Util.isVisible(hasFocus, secondClearBtn);
                break;
            default:
                break;
        }
    }
}
