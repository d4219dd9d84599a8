/*
 * Shows the user's certification state and credit figures from values cached in the application's
 * SharedPreferences, with no network call. judgeAuth runs once from init and fills the phone, auth
 * and userInfo fields that the button click uses later. The auth value decides both the button
 * label and which screen the button opens. Because it is not rerun on resume, values saved
 * elsewhere appear only when the activity is created again.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.credit_certification_activity)
public class CreditCertificationActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.creditPerfectBtn)
    Button perfectBtn;
    @ViewById(R.id.creditUseValue)
    TextView useValue;
    @ViewById(R.id.creditValue)
    TextView creditValue;

    @App
    MyApplication application;

    /**
     * Snapshot of preference values taken by judgeAuth; the click handler relies on them, so
     * judgeAuth must run before any click.
     */
    private String phone;
    private String auth;
    private String userInfo;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.creditCertificationTxt);
        headerPlusBtn.setVisibility(View.GONE);

        judgeAuth();
    }

    @Click({R.id.creditPerfectBtn, R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            case R.id.creditPerfectBtn:
                Intent intent;
                // Only the two listed auth values open PersonalInfoActivity_ with phone and
                // userInfo as extras. Any other value, including the empty default, opens
                // PerfectInfoActivity_ with no extras.
                if (StringUtils.equals(auth, "待认证") || StringUtils.equals(auth, "认证成功")) {
                    intent = new Intent(CreditCertificationActivity.this, PersonalInfoActivity_.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("userInfo", userInfo);
                }else {
                    intent = new Intent(CreditCertificationActivity.this, PerfectInfoActivity_.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否已经实名认证
     */
    public void judgeAuth() {
        SharedPreferences sp = application.getSP();
        auth = sp.getString("auth", "");
        phone = sp.getString("phone", "");
        userInfo = sp.getString("userInfo", "");
        String credit = sp.getString("totalCredit", "");
        String currentCredit = sp.getString("currentCredit", "");
        // Missing keys read as "", which falls to the else branch, so a user with no stored auth
        // sees only the perfect-info label and the two credit labels keep their layout text.
        if (StringUtils.equals(auth, "待认证") || StringUtils.equals(auth, "认证成功")) {
            perfectBtn.setText(R.string.showInfoTxt);
            useValue.setText(currentCredit);
            creditValue.setText(credit);
        }else {
            perfectBtn.setText(R.string.perfectBtnTxt);
        }
    }
}
