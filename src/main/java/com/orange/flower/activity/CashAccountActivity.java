/*
 * Shows the user's wallet balance and opens the account detail, recharge, transfer and withdraw
 * screens. The balance is fetched in the background and shown on the UI thread after Gson parsing.
 * It is fetched on every resume, so returning from one of those screens shows a fresh value.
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
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.cash_account_activity)
public class CashAccountActivity extends Activity
{
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @ViewById(R.id.headerRightText)
    TextView headerRightTxt;

    @ViewById(R.id.cashBalance)
    TextView balanceTxt;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        // The shared header's plus button is hidden and its right-hand text is turned into the
        // link to the account detail screen.
        headerTitle.setText(R.string.cashAccountTxt);
        headerPlusBtn.setVisibility(View.GONE);
        headerRightTxt.setVisibility(View.VISIBLE);
        headerRightTxt.setText(R.string.detailTxt);
    }
    

    @Override
    protected void onResume()
    {
    	super.onResume();
    	// This runs on first show and after each return from another screen, so each fetch
    	// replaces the previous balance text.
    	getUserInfo();
    }


	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.headerRightText, R.id.cashRechargeLinear,
            R.id.cashAccountLinear, R.id.cashWithdrawLinear })
    public void clickMethod(View view)
    {
        switch (view.getId())
        {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;

            case R.id.headerRightText:
                Intent intent = new Intent(this, AccountDetailActivity_.class);
                startActivity(intent);
                break;

            case R.id.cashRechargeLinear:
                Intent accountIntent = new Intent(this, AccountRechargeActivity_.class);
                startActivity(accountIntent);
                break;

            case R.id.cashAccountLinear:
                Intent balanceIntent = new Intent(this, TransferActivity_.class);
                // The transfer screen receives the balance as the displayed text, for example
                // "123.45", not as a number.
                balanceIntent.putExtra("balance", balanceTxt.getText().toString());
                startActivity(balanceIntent);
                break;

            case R.id.cashWithdrawLinear:
                Intent withIntent = new Intent(this, WithdrawActivity_.class);
                startActivity(withIntent);
                break;

            default:
                break;
        }
    }


    @Background
    public void getUserInfo() {
        UserHttpMethod httpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = httpMethod.getCurrentUserInfo();
        getUserInfoMain(exceptionHandle);
    }

    @UiThread
    public void getUserInfoMain(ExceptionHandle exceptionHandle) {
        // A null result leaves the previously shown balance in place.
        String results = exceptionHandle.isToast(this);
        if(results != null) {
            getModelFromString(results);
        }
    }

    private void getModelFromString(final String results) {
        // 解析json
        Gson gson = new Gson();

        User user = gson.fromJson(results, User.class);
        double walletBalance = user.getWalletBalance();
        // The balance is stored in hundredths, so 12345 shows as "123.45".
        balanceTxt.setText(String.valueOf(walletBalance / 100.0));
    }


}
