/*
 * Shows the repayment plan fetched from the server and lets the user pick instalments one by one
 * or all at once, then hands the chosen ids and sum to the pay screen. Each resume runs
 * getRepayments on a background thread, and getRepaymentsMain parses its result on the UI thread
 * into repaymentList and a new adapter. Row taps and the select-all button change the rows' select
 * flags and the running totalPrice, which is kept in step with the amountTxt label.
 * judgePriceIsEmpty later reads that label back, so the label and the list must agree. Amounts are
 * held at a hundred times the shown figure.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.adapter.RepaymentAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Repayment;
import com.orange.flower.model.RepaymentsDto;
import com.orange.flower.util.BillHttpMethod;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.Util;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.repayment_activity)
public class RepaymentActivity extends Activity {

    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.repayAllSelectBtn)
    TextView allSelectedBtn;
    @ViewById(R.id.repayTotalTime)
    TextView totalTimeTxt;
    @ViewById(R.id.repayTotalPrice)
    TextView totalPriceTxt;
    @ViewById(R.id.repayAmount)
    TextView amountTxt;
    @ViewById(R.id.repayListView)
    ListView listView;

    @App
    MyApplication application;

    private RepaymentAdapter adapter;
    /**
     * True while select-all is on; both itemClickMethod and setListView turn it off again, and the
     * icon on allSelectedBtn follows it.
     */
    private boolean isClicked = false;
    private List<Repayment> repaymentList;
    /**
     * Plan total from the server, used as the sum when every row is selected.
     */
    private double total;
    /**
     * Sum of the selected rows in the server's units; it is shown divided by 100.
     */
    private double totalPrice;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.repaymentPlanTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than only in init reloads the plan on every return to this screen,
        // which also resets any selection.
        getRepayments();
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.repayAllSelectBtn, R.id.repayBtn})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(RepaymentActivity.this);
                break;
            case R.id.repayAllSelectBtn:
                setListView();
                break;
            case R.id.repayBtn:
                judgePriceIsEmpty();
                break;
        }
    }

    @ItemClick(R.id.repayListView)
    public void itemClickMethod(int position) {
        // Any single tap ends select-all mode, but only the icon and flag are reset: the rows keep
        // their selection, so totalPrice carries on from the full total.
        if (isClicked) {
            Drawable img = getResources().getDrawable(R.mipmap.repay_serial_num);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            allSelectedBtn.setCompoundDrawables(img, null, null, null);
            isClicked = false;
        }
        Repayment repayment = repaymentList.get(position);
        // Toggling adds or removes this row's amount; for example, with rows of 100 and 250 and
        // only the first selected, totalPrice is 100, and tapping the second makes it 350, shown
        // as "¥3.5".
        if (repayment.isSelect()) {
            repayment.setIsSelect(false);
            totalPrice -= repayment.getRepayment();
        } else {
            repayment.setIsSelect(true);
            totalPrice += repayment.getRepayment();
        }

        amountTxt.setText("¥" + totalPrice / 100);
        adapter.notifyDataSetChanged();
    }

    @Background
    public void getRepayments() {
        BillHttpMethod method = new BillHttpMethod();
        ExceptionHandle handle = method.getRepayments();

        getRepaymentsMain(handle);
    }

    @UiThread
    public void getRepaymentsMain(ExceptionHandle handle) {
        // A null result means there is no body to show, and the current list stays on screen.
        String result = handle.isToast(this);
        if (result != null) {
            getModelFromString(result);
        }
    }

    private void getModelFromString(String result) {
        Gson gson = new Gson();
        RepaymentsDto repaymentsDto = gson.fromJson(result, RepaymentsDto.class);
        // The new list replaces the old one and gets a fresh adapter, so rows from an earlier
        // fetch carry no selection over.
        repaymentList = repaymentsDto.getRepayments();
        adapter = new RepaymentAdapter(this, repaymentList);
        listView.setAdapter(adapter);

        total = repaymentsDto.getTotalRepayment();
        int month = repaymentsDto.getMonth();

        totalTimeTxt.setText("总计" + month + "期");
        totalPriceTxt.setText("¥" + total / 100);

        // The refetched rows come unselected, so the sum, its label and select-all start again.
        totalPrice = 0.0;
        amountTxt.setText("¥" + 0.0);
        // Because select-all is still on, setListView takes its clearing branch: every row is
        // deselected and the icon and flag go back to off.
        if (isClicked) {
            setListView();
        }
    }

    /**
     * Toggles every row based on isClicked before it flips, then updates the icon, label and sum
     * to match. Until the list has come there is nothing to select.
     */
    private void setListView() {
        if (repaymentList == null) {
            return;
        }
        int size = repaymentList.size();
        for (int i = 0; i < size; i++) {
            Repayment repayment = repaymentList.get(i);
            if (isClicked) {
                repayment.setIsSelect(false);
            } else {
                repayment.setIsSelect(true);
            }
        }

        // Branches on the old value. When select-all was on, everything is turned off and the sum
        // becomes zero; when it was off, everything is selected and the server's total becomes the
        // sum.
        if (isClicked) {
            Drawable img = getResources().getDrawable(R.mipmap.repay_serial_num);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            allSelectedBtn.setCompoundDrawables(img, null, null, null);
            amountTxt.setText("¥" + 0.0);
            totalPrice = 0.0;
            isClicked = false;
        } else {
            Drawable img = getResources().getDrawable(R.mipmap.repay_selected);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            allSelectedBtn.setCompoundDrawables(img, null, null, null);
            amountTxt.setText("¥" + total / 100);
            totalPrice = total;
            isClicked = true;
        }

        adapter.notifyDataSetChanged();
    }

    private void judgePriceIsEmpty() {
        String price = amountTxt.getText().toString();
        // Strips the leading "¥" so the rest can be parsed; "¥123.45" yields "123.45".
        String priceValue = price.substring(1, price.length());
        String ids = "";
        // Matches the exact text written when the sum is zero, since "¥" + 0.0 gives "¥0.0".
        if (price.equals("¥0.0")) {
            Util.toastShow(this, "先选择还款期数");
        } else {
            int size = repaymentList.size();
            // Builds a comma-separated list of the selected rows' ids in list order, such as
            // "a1,b2". The blank check keeps a comma from coming before the first id.
            for (int i = 0; i < size; i++) {
                boolean isSelected = repaymentList.get(i).isSelect();
                if (isSelected) {
                    if (StringUtils.isBlank(ids)) {
                        ids = repaymentList.get(i).getId();
                    } else {
                        ids += "," + repaymentList.get(i).getId();
                    }
                }
            }

            Intent intent = new Intent(RepaymentActivity.this, PayActivity_.class);
            // The amount sent is the figure shown on screen, which is already divided by 100, not
            // totalPrice.
            intent.putExtra("firstPay", Double.valueOf(priceValue));
            intent.putExtra("type", "repayment");
            intent.putExtra("orderId", ids);
            application.finishActivity(RepaymentActivity.this);
            startActivity(intent);
        }
    }

}
