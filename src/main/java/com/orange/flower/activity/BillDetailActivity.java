/*
 * Shows a bill's repayment items, split into product and cash lists. Both lists come as
 * serializable intent extras from the bill screen. Each list gets one extra row whose repayment is
 * the sum of its items' due repayments. The two header tabs switch the single ListView between the
 * two adapters. Both lists are built once in init, before the product list is first shown.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.adapter.BillDetailAdapter;
import com.orange.flower.adapter.BillDetailCashAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.RepaymentDetailDto;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bill_detail_activity)
public class BillDetailActivity extends Activity
{
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.bdProduct)
    TextView productTxt;

    @ViewById(R.id.bdCash)
    TextView cashTxt;

    @ViewById(R.id.bdListview)
    ListView listView;

    @App
    MyApplication application;

    private List<RepaymentDetailDto> productList;

    private List<RepaymentDetailDto> cashList;

    /**
     * These type codes select which list setList builds and which adapter setListView uses.
     */
    private static final int PRODUCT_TYPE = 0;

    private static final int CASH_TYPE = 1;

    /**
     * These are running sums that start at zero. They are correct only because init calls setList
     * once per type.
     */
    private int productDue;

    private int cashDue;

    @AfterViews
    public void init() {
        application.addActivity(this);
        String month = getIntent().getStringExtra("month");
        // The month extra is the number that the bill screen cut from its own title.
        headerTitle.setText(month + "月账单明细");
        // Both lists must be built here because the tab clicks only swap adapters and never
        // rebuild.
        setList(PRODUCT_TYPE);
        setList(CASH_TYPE);
        Log.d("aaa", "");
        setListView(PRODUCT_TYPE);
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.bdProduct, R.id.bdCash})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;

            case R.id.bdProduct:
                // Both tabs are reset to gray first, so only the tapped one ends up highlighted.
                initTitle();
                setTitleClicked(productTxt);
                setListView(PRODUCT_TYPE);
                break;

            case R.id.bdCash:
                initTitle();
                setTitleClicked(cashTxt);
                setListView(CASH_TYPE);
                break;


            default:
                break;
        }
    }

    private void setList(int type) {

        RepaymentDetailDto repaymentDetailDto = new RepaymentDetailDto();
        // This one row is appended after the loop, so it is not counted in its own sum.
        repaymentDetailDto.setName("逾期费用");

        if (type == PRODUCT_TYPE) {
            productList = (List<RepaymentDetailDto>) getIntent().getSerializableExtra("productList");
            int size = productList.size();
            // The loop adds up dueRepayment over the received items. For dues of 300 and 200, the
            // added row carries 500. An empty list yields a single row of 0.
            for (int i = 0; i < size; i++) {
                RepaymentDetailDto dto = productList.get(i);

                productDue += dto.getDueRepayment();
            }
            repaymentDetailDto.setRepayment(productDue);
            productList.add(repaymentDetailDto);
        } else if (type == CASH_TYPE ) {
            cashList = (List<RepaymentDetailDto>) getIntent().getSerializableExtra("cashList");
            int size = cashList.size();
            for (int i = 0; i < size; i++) {
                RepaymentDetailDto dto = cashList.get(i);
                cashDue += dto.getDueRepayment();
            }
            repaymentDetailDto.setRepayment(cashDue);
            cashList.add(repaymentDetailDto);
        }
    }

    private void initTitle() {
    	productTxt.setBackgroundColor(0xFFF2F2F2);
    	productTxt.setTextColor(0xFF515151);
    	cashTxt.setBackgroundColor(0xFFF2F2F2);
    	cashTxt.setTextColor(0xFF515151);
    }

    private void setTitleClicked(TextView textView) {
        textView.setBackgroundColor(0xFFFFFFFF);
        textView.setTextColor(0xFF16CD9B);
    }

    private void setListView(int type) {
        if (type == PRODUCT_TYPE) {
            // Each tab tap wraps the same stored list in a new adapter, so the added row stays in
            // place across switches.
            BillDetailAdapter billDetailAdapter = new BillDetailAdapter(this, productList);
            listView.setAdapter(billDetailAdapter);
        } else {
            BillDetailCashAdapter billDetailCashAdapter = new BillDetailCashAdapter(this, cashList);
            listView.setAdapter(billDetailCashAdapter);
        }
    }
}
