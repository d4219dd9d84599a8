/*
 * Shows the user's current credit balance. Every onResume starts a background request for the
 * current user, and the JSON result is parsed with Gson into a User on the UI thread and shown in
 * balanceTxt. The switch option passes the displayed text on to SwitchToMoneyAccountActivity_, so
 * it forwards whatever the label holds at that moment, including its layout default if no load has
 * finished yet.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.User;
import com.orange.flower.model.UserCredit;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.credit_account_activity)
public class CreditAccountActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.creditBalance)
    TextView balanceTxt;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.creditAccountTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    /**
     * Loading here rather than in init refreshes the balance every time the screen comes back to
     * the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Click({R.id.creditChangeToLinear, R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            case R.id.creditChangeToLinear:
                Intent intent = new Intent(CreditAccountActivity.this, SwitchToMoneyAccountActivity_.class);
                intent.putExtra("credit", balanceTxt.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Background
    public void getUserInfo() {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.getCurrentUserInfo();
        getUserInfoMain(exceptionHandle);
    }

    @UiThread
    public void getUserInfoMain(ExceptionHandle exceptionHandle) {
        // A null result means no update, so the label keeps its previous value.
        String result = exceptionHandle.isToast(this);
        if (result != null){
            getModelFromString(result);
        }
    }

    private void getModelFromString(String result) {
        Gson gson = new Gson();
        User user = gson.fromJson(result, User.class);
        UserCredit userCredit = user.getUserCredit();
        double currentCredit = userCredit.getCurrentCredit();
        // The stored value is divided by 100 as a double, so 12345 shows as "123.45" and 12300 as
        // "123.0", because String.valueOf keeps one decimal place for whole numbers.
        balanceTxt.setText(String.valueOf(currentCredit / 100));
    }
}
