/*
 * Shows the signed-in user's wallet records. After the views are bound, the screen requests one
 * page of records on a background thread and hands the result to a UI-thread method. That method
 * parses the JSON into a WalletRecord and either shows the empty-state view or fills the
 * pull-to-refresh list through AccountDetailAdapter. The page index and page size are fields sent
 * with each request.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.adapter.AccountDetailAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.WalletRecord;
import com.orange.flower.model.WalletRecordDto;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.WalletHttpMethod;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.account_detail_activity)
public class AccountDetailActivity extends Activity {

    private final static String TAG = "AccountDetailActivity";

    /**
     * Number of records asked for per request, passed with page to getAccountDetails.
     */
    private final static int PAGE_SIZE = 10;

    /**
     * Zero-based page index sent to the server; with PAGE_SIZE 10, page 0 asks for the first ten
     * records.
     */
    private int page = 0;

    @App
    MyApplication application;

    @ViewById(R.id.adListview)
    PullToRefreshListView listView;

    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @ViewById(R.id.adNoneInclude)
    View noneInclude;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.accountDetailTxt);
        headerPlusBtn.setVisibility(View.GONE);

        // The fetch starts only after the views are injected, because the UI-thread callback
        // writes to listView and noneInclude.
        getAccountDetails();
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod(View v) {

        switch(v.getId()) {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;
        }
    }

    /**
     * Runs off the main thread, so the network call does not block the UI, and then posts its
     * outcome to getAccountDetailsMain.
     */
    @Background
    public void getAccountDetails() {

        WalletHttpMethod walletHttpMethod = new WalletHttpMethod();
        ExceptionHandle exceptionHandle = walletHttpMethod.getAccountDetails(PAGE_SIZE, page);
        getAccountDetailsMain(exceptionHandle);
    }

    @UiThread
    public void getAccountDetailsMain(ExceptionHandle exceptionHandle) {

        // isToast gives the response body, or null; only a non-null body is parsed, and nothing
        // else changes on the screen otherwise.
        String result = exceptionHandle.isToast(this);
        if (result != null) {
            getModelFromString(result);
        }
    }

    /**
     * Builds the list from the JSON body: an empty content list reveals the empty-state view, and
     * a non-empty one replaces the list's adapter with a new AccountDetailAdapter.
     */
    private void getModelFromString(String result) {

        Gson gson = new Gson();
        WalletRecord walletRecord = gson.fromJson(result, WalletRecord.class);
        List<WalletRecordDto> walletRecordDtoList = walletRecord.getContent();
        if (walletRecordDtoList.size() == 0) {
            noneInclude.setVisibility(View.VISIBLE);
        } else {
            AccountDetailAdapter accountDetailAdapter = new AccountDetailAdapter(this, walletRecordDtoList);
            listView.setAdapter(accountDetailAdapter);
        }
    }
}
