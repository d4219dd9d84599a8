/*
 * Lists the user's repayment history one page at a time. The first page is requested on start.
 * Each pull-up from the end of the list asks for the next page. Responses are parsed with Gson and
 * appended to one list shared with BillRecordAdapter. The page field ties the pull handler, the
 * background request and the result handler together.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.adapter.BillRecordAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.RepaymentHistoryDto;
import com.orange.flower.model.RepaymentHistoryList;
import com.orange.flower.util.BillHttpMethod;
import com.orange.flower.util.ExceptionHandle;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bill_record_activity)
public class BillRecordActivity extends Activity
{
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.brListview)
    PullToRefreshListView listView;

    @App
    MyApplication application;

    private List<RepaymentHistoryDto> repaymentHistoryDtoList;

    private BillRecordAdapter adapter;

    /**
     * Number of records requested per page.
     */
    private static final int size = 10;

    /**
     * Zero-based page index read by repaymentHistory when it runs. It starts at 0 for the first
     * request.
     */
    private int page = 0;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText("还款记录");
        repaymentHistory();
        // With PULL_FROM_END only the pull-up callback fires, which is why the pull-down handler
        // is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The increment must come before the fetch because repaymentHistory reads page
                // from the field, not from an argument.
                page++;
                repaymentHistory();
                // repaymentHistory returns as soon as the work is queued, so the indicator is
                // dismissed before the new page arrives.
                listView.onRefreshComplete();
            }

        });
    }

    @Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear })
    public void clickMethod(View view)
    {
        switch (view.getId())
        {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Background
    public void repaymentHistory()
    {
        BillHttpMethod billHttpMethod = new BillHttpMethod();
        ExceptionHandle exceptionHandle = billHttpMethod.getHistory(page, size);
        repaymentHistoryMain(exceptionHandle);
    }

    /**
     * A null result appends nothing, and page goes back so the next pull asks for the same page
     * again.
     */
    @UiThread
    public void repaymentHistoryMain(ExceptionHandle exceptionHandle)
    {
        String results = exceptionHandle.isToast(this);
        if (results != null)
        {
            getModelFromString(results);
        }
        else
        {
            page--;
        }
    }

    private void getModelFromString(final String results)
    {
        // 解析json
        Gson gson = new Gson();

        RepaymentHistoryList repaymentHistoryList = gson.fromJson(results, RepaymentHistoryList.class);
        if (null == repaymentHistoryDtoList)
        {
            // The first response creates the adapter over this list. The adapter and the field
            // then share it, which is what lets later pages reach the screen.
            repaymentHistoryDtoList = repaymentHistoryList.getContent();
            adapter = new BillRecordAdapter(this, repaymentHistoryDtoList);
            listView.setAdapter(adapter);
        }
        else
        {
            // Later pages are appended in place and the adapter is told to redraw. For example,
            // two pages of 10 give 20 rows.
            repaymentHistoryDtoList.addAll(repaymentHistoryList.getContent());
            adapter.notifyDataSetChanged();
        }
    }
}
