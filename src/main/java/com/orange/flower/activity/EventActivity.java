/*
 * Lists the user's lottery prizes. Each onResume builds a JSON request body with page and size,
 * LotteryHttpMethod fetches it on a background thread, and the result is parsed with Gson into a
 * LotteryList on the UI thread and shown through a new EventAdapter. Nothing in the activity
 * changes the page, so every request asks for page 0 with a size of 10.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.adapter.EventAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.LotteryList;
import com.orange.flower.model.LotteryPrize;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.LotteryHttpMethod;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.event_activity)
public class EventActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.eventListview)
    ListView listView;

    @App
    MyApplication application;

    /**
     * Never reassigned in this class, so every request asks for the first page.
     */
    private int page = 0;
    private static final int pageSize = 10;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.myEvent);
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If building the body throws the checked JSONException, it is only logged and no fetch is
        // started for this resume.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("size", pageSize);
            getLotteryList(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(this);
                break;
            default:
                break;
        }
    }

    @Background
    public void getLotteryList(JSONObject jsonObject) {
        LotteryHttpMethod httpMethod = new LotteryHttpMethod();
        ExceptionHandle exceptionHandle = httpMethod.getLotteryList(jsonObject);
        getLotteryListMain(exceptionHandle);
    }

    @UiThread
    public void getLotteryListMain(ExceptionHandle exceptionHandle) {
        // A null result leaves the list's current adapter in place.
        String result = exceptionHandle.isToast(this);
        if (result != null) {
            getModelFromString(result);
        }
    }

    /**
     * 通过json解析为model对象
     * @param result json
     */
    private void getModelFromString(String result) {
        // Each load replaces the list's adapter with a fresh EventAdapter over the parsed content,
        // so a resume rebuilds the list rather than appending to it.
        Gson gson = new Gson();
        LotteryList lotteryList = gson.fromJson(result, LotteryList.class);
        List<LotteryPrize> lotteryPrizes = lotteryList.getContent();

        EventAdapter eventAdapter = new EventAdapter(this, lotteryPrizes);

        listView.setAdapter(eventAdapter);
    }
}
