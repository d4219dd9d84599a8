/*
 * A security-settings menu whose two rows open the password change screen, one for the login
 * password and one for the payment password.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.security_center_activity)
public class SecurityCenterActivity extends Activity {

    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.securityCenterTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    /**
     * Both back views close the screen through the application, which was given this activity in
     * init.
     */
    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.securityLoginLinear, R.id.securityPayLinear})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(SecurityCenterActivity.this);
                break;
            case R.id.securityLoginLinear:
                jumpToModifyActivity("login");
                break;
            case R.id.securityPayLinear:
                jumpToModifyActivity("pay");
                break;
        }
    }

    private void jumpToModifyActivity(String type) {
        Intent intent = new Intent(this, ModifyPasswordActivity_.class);
        // The "type" extra is either "login" or "pay", the only two values this screen sends.
        intent.putExtra("type", type);
        startActivity(intent);
    }

}
