/*
 * Shows one month's bill together with the user's current credit. Network calls run in background
 * methods, and each hands its ExceptionHandle to a UI-thread method. That method parses the JSON
 * with Gson and fills the views. Tapping the header title toggles a 12-month picker grid. Picking
 * a month reads the year as shown, retitles the header and fetches that month's bill. The parsed
 * bill keeps its repayment lists and id in fields. Those fields are later handed to the detail and
 * pay screens, and the bill status decides the pay button's label and clickability.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.adapter.MonthAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.BillDto;
import com.orange.flower.model.RepaymentDetailDto;
import com.orange.flower.model.Status;
import com.orange.flower.model.User;
import com.orange.flower.model.UserCredit;
import com.orange.flower.util.BillHttpMethod;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.bill_activity)
public class BillActivity extends Activity
{
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @ViewById(R.id.billYear)
    TextView yearTxt;

    @ViewById(R.id.billUsedLimit)
    TextView usedLimitTxt;

    @ViewById(R.id.billAmount)
    TextView amountTxt;

    @ViewById(R.id.billDay)
    TextView billDayTxt;

    @ViewById(R.id.billCurrentAmount)
    TextView currentAmountTxt;

    @ViewById(R.id.billRepayment)
    TextView repaymentTxt;

    @ViewById(R.id.billLinear02)
    RelativeLayout linear02;

    @ViewById(R.id.billBtn)
    Button billBtn;

    @ViewById(R.id.billGridview)
    GridView gridView;

    @ViewById(R.id.billDateInclude)
    View dateInclude;

    @App
    MyApplication application;

    /**
     * Month number from 1 to 12. It is set only once, in setHeaderTilte, from the device clock.
     */
    private int currentMonth;

    /**
     * The picker's 12 entries, each with a "month" label and an "isSelected" flag. MonthAdapter
     * reads this list, so changes show only after notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;

    private MonthAdapter adapter;

    /**
     * These three fields are filled only by getModelFromString. They stay null until a non-blank
     * bill arrives, and a blank response does not reset them.
     */
    private List<RepaymentDetailDto> productRepaymentList;

    private List<RepaymentDetailDto> cashRepaymentList;

    private String billId;

    /**
     * The button label also serves as state: clickMethod opens the pay screen only when the text
     * equals TO_PAY.
     */
    private static final String PAID = "已还款";

    private static final String TO_PAY = "去还款";

    private static final String EXPIRED = "已过期";

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerPlusBtn.setVisibility(View.GONE);
        // Both this call and the getBill call inside setHeaderTilte return at once. The views fill
        // in later on the UI thread, in whatever order the responses come back.
        getUserInfo();
        setHeaderTilte();
        setGridview();
    }

    @Click({R.id.billLeftBtn,R.id.billRightBtn,R.id.billRecordLinear,R.id.billPlanLinear,
             R.id.billDetailLinear, R.id.billBtn, R.id.billDateInclude,
            R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.headerTitle})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;

            case R.id.headerTitle:
                if (dateInclude.getVisibility() == View.VISIBLE) {
                    dateInclude.setVisibility(View.GONE);
                } else {
                    dateInclude.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.billDateInclude:
                dateInclude.setVisibility(View.GONE);
                break;

            case R.id.billBtn:
                // Only judgeBillStatus sets TO_PAY, for status NOT_PAY, so tapping a paid or
                // expired bill does nothing here.
                if (billBtn.getText().toString().equals(TO_PAY)) {
                    Intent intent = new Intent(this, PayActivity_.class);
                    intent.putExtra("orderId", billId);
                    // amountTxt holds String.valueOf of a double from getModelFromString, so it
                    // parses back, for example "123.45" to 123.45.
                    intent.putExtra("firstPay", Double.valueOf(amountTxt.getText().toString()));
                    intent.putExtra("type", "bill");
                    startActivity(intent);
                }
                break;

            case R.id.billDetailLinear:
                Intent billDetailIntent = new Intent(this, BillDetailActivity_.class);
                billDetailIntent.putExtra("productList", (Serializable) productRepaymentList);
                billDetailIntent.putExtra("cashList", (Serializable) cashRepaymentList);
                String month = headerTitle.getText().toString();
                // This drops the three-character suffix that setHeaderTilte and itemClickMethod
                // append after the month number, so a title of "3" plus the suffix sends "3".
                String monthValue = month.substring(0, month.length() - 3);
                billDetailIntent.putExtra("month", monthValue);
                startActivity(billDetailIntent);
                break;

            //应还计划
            case R.id.billPlanLinear:
                Intent repaymentIntent = new Intent(this, RepaymentActivity_.class);
                startActivity(repaymentIntent);
                break;

            //还款记录
            case R.id.billRecordLinear:
                Intent recordIntent = new Intent(this, BillRecordActivity_.class);
                startActivity(recordIntent);
                break;

            //年份向左
            case R.id.billLeftBtn:
                String yearText = yearTxt.getText().toString();
                // The year text is a number plus a one-character suffix, so "2023" plus the suffix
                // becomes 2022. The arrows only change this text; no bill is fetched until a month
                // is picked.
                int yearNum = Integer.valueOf(yearText.substring(0, yearText.length() - 1));
                yearTxt.setText((yearNum-1) + "年");
                break;

            //年份向右
            case R.id.billRightBtn:
                yearText = yearTxt.getText().toString();
                yearNum = Integer.valueOf(yearText.substring(0, yearText.length() - 1));
                yearTxt.setText((yearNum+1) + "年");
                break;

            default:
                break;
        }
    }

    @ItemClick(R.id.billGridview)
    public void itemClickMethod(int position) {

        // The bound is 12 to match the entries setGridview creates. This clears every flag so
        // exactly one month is marked.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> map = list.get(i);
            map.put("isSelected", false);
        }

        Map<String, Object> map = list.get(position);
        map.put("isSelected", true);
        adapter.notifyDataSetChanged();
        dateInclude.setVisibility(View.GONE);
        String year = yearTxt.getText().toString();
        String yearValue = year.substring(0, year.length() - 1);
        String month = (String) list.get(position).get("month");
        // The month label "3" plus its suffix becomes "3". The year comes from yearTxt as shown,
        // which may differ from the year of the bill on screen.
        String mothValue = month.substring(0, month.length() - 1);
        headerTitle.setText(month + "账单");
        getBill(Integer.valueOf(yearValue), Integer.valueOf(mothValue));
    }


    @Background
    public void getUserInfo() {
        UserHttpMethod httpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = httpMethod.getCurrentUserInfo();
        getUserInfoMain(exceptionHandle);
    }

    @UiThread
    public void getUserInfoMain(ExceptionHandle exceptionHandle) {
        // A null result leaves every view as it was.
        String results = exceptionHandle.isToast(this);
        if(results != null) {
            getUserModelFromString(results);
        }
    }

    /**
     * Bill fetches run one after another, so the answer for the month picked last always comes
     * last.
     */
    @Background(serial = "bill")
    public void getBill(int year, int month) {
        BillHttpMethod billHttpMethod = new BillHttpMethod();
        ExceptionHandle exceptionHandle = billHttpMethod.getBill(year,month);
        getBillMain(exceptionHandle);
    }

    @UiThread
    public void getBillMain(ExceptionHandle exceptionHandle) {
        String results = exceptionHandle.isToast(this);
        if(results != null) {
            // A non-blank body is a bill. A blank one means there is no bill for that month, so
            // the details and button are hidden.
            if (StringUtils.isNotBlank(results)) {
            	linear02.setVisibility(View.VISIBLE);
                billBtn.setVisibility(View.VISIBLE);
                getModelFromString(results);
            } else {
            	linear02.setVisibility(View.GONE);
                amountTxt.setText("本期无账单");
                billBtn.setVisibility(View.GONE);
                // This clears the due icon that isDue may have set for a previously viewed month.
                currentAmountTxt.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void setHeaderTilte() {
        Calendar currentDate = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January gives 0 and becomes 1.
        currentMonth = currentDate.get(Calendar.MONTH) + 1;
        headerTitle.setText(currentMonth + "月账单");
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.white_down_arrows);
        // setCompoundDrawables draws a drawable with the bounds it already has, so without
        // setBounds the arrow would not appear at its intrinsic size.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        headerTitle.setCompoundDrawables(null, null, rightDrawable, null);
        headerTitle.setCompoundDrawablePadding(5);
        yearTxt.setText(currentDate.get(Calendar.YEAR) + "年");
        // The first fetch is for the current year and month, matching the grid entry that
        // setGridview preselects.
        getBill(currentDate.get(Calendar.YEAR), currentMonth);
    }

    private void setGridview() {
        list = new ArrayList<Map<String, Object>>();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        for (int i = 0; i < 12; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("month", (i + 1) + "月");
            // Only the entry for today's month starts selected.
            if (i + 1 == month) {
                map.put("isSelected", true);
            } else {
                map.put("isSelected", false);
            }
            list.add(map);
        }
        adapter = new MonthAdapter(this, list);
        gridView.setAdapter(adapter);
    }

    private void getUserModelFromString(final String results) {
        // 解析json
        Gson gson = new Gson();

        User user = gson.fromJson(results, User.class);
        UserCredit userCredit = user.getUserCredit();
        double currentCredit = userCredit.getCurrentCredit();
        // Credit is stored in hundredths, so 50000 shows as "500.0".
        usedLimitTxt.setText(String.valueOf(currentCredit / 100.0));
    }

    private void getModelFromString(final String results) {
        // 解析json
        Gson gson = new Gson();
        BillDto billDto = gson.fromJson(results, BillDto.class);
        productRepaymentList = billDto.getProductRepayments();
        cashRepaymentList = billDto.getCashRepayments();
        billId = billDto.getId();
        double amount = billDto.getRepayment();
        long billAt = billDto.getBillAt();
        long dueAt = billDto.getDueAt();
        boolean due = billDto.isDue();
        Status status = billDto.getStatus();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in a fixed GMT+8 zone, so the shown day does not depend on the
        // device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // billAt and dueAt are treated as epoch milliseconds, which is the unit Date(long)
        // expects.
        Date billDay = new Date(billAt);
        Date dueDay = new Date(dueAt);
        amountTxt.setText(String.valueOf(changeDouble(amount)));
        billDayTxt.setText(sdf.format(billDay));
        repaymentTxt.setText(sdf.format(dueDay));
        // The status sets the button and isDue sets the icon, so both reflect the same parsed
        // bill.
        judgeBillStatus(status);
        isDue(due);
    }

    private void judgeBillStatus(Status status) {
        String statusValue = status.getValue();

        if (statusValue.equals("NOT_PAY")) {
            billBtn.setText(TO_PAY);
            billBtn.setClickable(true);
            billBtn.setBackgroundResource(R.mipmap.green_short_btn);
        } else if (statusValue.equals("PAID")) {
            billBtn.setText(PAID);
            billBtn.setClickable(false);
            billBtn.setBackgroundResource(R.mipmap.gray_short_btn);
        } else {
        	billBtn.setText(EXPIRED);
        	billBtn.setClickable(false);
        	billBtn.setBackgroundResource(R.mipmap.gray_short_btn);
        }
    }

    private double changeDouble(double price) {
        // The amount comes in hundredths, so 12345 becomes 123.45.
        return price/100.0;
    }

    private void isDue(boolean isDue) {
        // When the bill is due, the bill_yu icon is shown to the right of currentAmountTxt;
        // otherwise that spot is cleared.
        if (isDue) {
            Drawable drawable = getResources().getDrawable(R.mipmap.bill_yu);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            currentAmountTxt.setCompoundDrawables(null, null, drawable, null);
        } else {
            currentAmountTxt.setCompoundDrawables(null, null, null, null);
        }
    }
}
