/*
 * Shows one product's details together with an installment purchase panel. Loading is chained: the
 * month rate table is fetched first, and the product is requested only after the rates arrive, so
 * `rates` is set before any monthly payment is computed. Each fetch runs as a background method
 * that hands its `ExceptionHandle` to a UI-thread partner. That partner parses the product and
 * rebuilds the picture carousel, the description tabs, the color and type buttons and the buy
 * panel. Choosing a color or type fetches that variant and rebuilds everything again, and the buy
 * panel keeps the down payment in bounds, recomputes the monthly payment and, after login and
 * credit checks, opens order verification.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.adapter.ViewPagerAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Item;
import com.orange.flower.model.Product;
import com.orange.flower.model.Thumb;
import com.orange.flower.model.Type;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pager so that each page change moves the highlighted dot under the carousel.
 */
@EActivity(R.layout.product_detail_activity)
public class ProductDetailActivity extends Activity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "ProductDetailActivity";
    /**
     * Attribute group names are compared with this value: a group with exactly this name fills the
     * color row, and any other name fills the type row.
     */
    private static final String COLOR_TAG = "颜色";
    private static final String TYPE_TAG = "类型";
    /**
     * Section selectors shared by cleanTextDrawable and setDescribe, which choose the marked tab
     * and the HTML that is shown.
     */
    private static final int DETAIL_TAG = 0;
    private static final int SPECIFICATION_TAG = 1;
    private static final int PACKAGE_TAG = 2;
    /**
     * Small picture URLs, rebuilt by setPics with one entry per picture; dots below runs parallel
     * to it, index for index.
     */
    private String[] pics;
    private ImageView[] dots;
    private ArrayList<View> views = new ArrayList<View>();
    private TimerTask task;
    private Timer timer;

    /**
     * productId comes from each loaded product and goes with every variant request; colorId and
     * typeId hold the current choices; rates is the JSON text from getMonthRates, keyed by month
     * count.
     */
    private String detailDes, specificationDes, packageListDes, colorId, typeId, productId, rates, imageUrl;
    /**
     * current is the index of the highlighted dot; minPay, maxPay and productPrice are in cents,
     * which is why every use divides them by 100.
     */
    private int current = 0, minPay, maxPay, productPrice;
    private SharedPreferences sp;
    /**
     * Month labels built by setBuyData from the product's month range and offered by the month
     * dialog.
     */
    private String[] months;

    @App
    MyApplication application;
    @ViewById(R.id.viewPager)
    ViewPager viewPager;
    @ViewById(R.id.dotLinear)
    LinearLayout dotLinear;
    @ViewById(R.id.detailTitle)
    TextView title;
    @ViewById(R.id.detailPrice)
    TextView price;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.detailWebview)
    WebView webView;
    @ViewById(R.id.detailColorLinear)
    LinearLayout colorLinear;
    @ViewById(R.id.detailTypeLiner)
    LinearLayout typeLinear;
    @ViewById(R.id.detailProductDetail)
    TextView productDetail;
    @ViewById(R.id.detailSpecification)
    TextView specification;
    @ViewById(R.id.detailPackageList)
    TextView packageList;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.detailBuyInclude)
    View buyInclude;
    @ViewById(R.id.buyPic)
    ImageView buyPic;
    @ViewById(R.id.buyTitle)
    TextView buyTitle;
    @ViewById(R.id.buyPrice)
    TextView buyPrice;
    @ViewById(R.id.buyPriceEdit)
    EditText buyPriceEdit;
    @ViewById(R.id.buyTimes)
    TextView buyTimes;
    @ViewById(R.id.buyTotalTimes)
    TextView buyTotalTimes;
    @ViewById(R.id.buyPerPrice)
    TextView buyPerPrice;
    @ViewById(R.id.buyWarning)
    TextView buyWarning;
    @ViewById(R.id.buyBtn)
    Button buyBtn;
    @ViewById(R.id.buyCloseBtn)
    ImageButton closeBtn;

    @AfterViews
    public void init() {
        sp = application.getSP();
        application.addActivity(this);
        headerTitle.setText(R.string.productDetailTxt);
        headerPlusBtn.setVisibility(View.GONE);
        // Starts the load chain; the product itself is requested from getMonthRatesMain once rates
        // are stored.
        getMonthRates();
    }

    @Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn, R.id.detailProductDetail, R.id.detailSpecification,
            R.id.detailPackageList, R.id.detailtTimeBtn, R.id.buyCloseBtn, R.id.buyTimes, R.id.buyBtn,
            R.id.buyEditLinear, R.id.detailBuyInclude })
    public void clickMethod(View v) {
        switch (v.getId()) {
        case R.id.headerBackBtnLinear:
        case R.id.headerBackBtn:
            application.finishActivity(this);
            break;
        // Each tab first moves the marker drawable onto itself and then shows its own section's
        // HTML.
        case R.id.detailProductDetail:
            cleanTextDrawable(DETAIL_TAG);
            setDescribe(DETAIL_TAG);
            break;
        case R.id.detailSpecification:
            cleanTextDrawable(SPECIFICATION_TAG);
            setDescribe(SPECIFICATION_TAG);
            break;
        case R.id.detailPackageList:
            cleanTextDrawable(PACKAGE_TAG);
            setDescribe(PACKAGE_TAG);
            break;
        // Opens the buy panel; a click on the panel's outer view or its close button hides it
        // again.
        case R.id.detailtTimeBtn:
            buyInclude.setVisibility(View.VISIBLE);
            break;
        case R.id.buyCloseBtn:
        case R.id.detailBuyInclude:
            buyInclude.setVisibility(View.GONE);
            break;
        // Clearing the field fires textChangeMethod with blank text, which shows the minimum
        // warning and makes setPerPrice put "0" back, raised to the minimum.
        case R.id.buyEditLinear:
            buyPriceEdit.setText("");
            buyPriceEdit.requestFocus();
            break;
        case R.id.buyBtn:
            judgeIsLogin();
            break;
        case R.id.buyTimes:
            // The month list always opens with the first entry checked; picking one updates the
            // label and recomputes the monthly payment with the current down payment.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(months, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buyTimes.setText(months[which]);
                    setPerPrice(productPrice, buyPriceEdit.getText().toString(), months[which]);
                    dialog.dismiss();
                }

            });
            builder.create().show();
        default:
            break;
        }
    }

    @Background
    public void getProductDetail() {
        ProductHttpMethod method = new ProductHttpMethod();
        // The product id is the "productId" extra given by the screen that started this one.
        ExceptionHandle eh = method.getProductDetail(getIntent().getStringExtra("productId"));
        Log.d(TAG, "productId is:" + getIntent().getStringExtra("productId"));
        getProductDetailMain(eh);
    }

    @UiThread
    public void getProductDetailMain(ExceptionHandle eh) {
        // Only a non-null result from isToast is parsed and shown; otherwise the screen stays as
        // it was.
        String result = eh.isToast(this);
        if (result != null) {
            Log.d(TAG, "result is:" + result);
            getProductFromString(result);
        }
    }

    @Background
    public void getMonthRates() {
        ProductHttpMethod method = new ProductHttpMethod();
        ExceptionHandle eh = method.getMonthRates();
        getMonthRatesMain(eh);
    }

    @UiThread
    public void getMonthRatesMain(ExceptionHandle eh) {
        String result = eh.isToast(this);
        if (result != null) {
            Log.d(TAG, "Rates is:" + result);
            // Stored before the product request is issued, so setPerPrice finds the table when the
            // product's buy data is filled in.
            rates = result;
            getProductDetail();
        }
    }

    @Background
    public void getProductByTags(String productId, String cId, String tId) {
        ProductHttpMethod method = new ProductHttpMethod();
        // Requests the variant matching the chosen color and type ids; the answer goes through the
        // same parsing as the first load.
        ExceptionHandle eh = method.getProductDetailByTags(productId, cId, tId);
        getProductByTagsMain(eh);
    }

    @UiThread
    public void getProductByTagsMain(ExceptionHandle eh) {
        String result = eh.isToast(this);
        if (result != null) {
            Log.d(TAG, "product detail by tags is:" + result);
            getProductFromString(result);
        }
    }

    @Background
    public void checkCredit(int needToStaging) {
        UserHttpMethod method = new UserHttpMethod();
        // needToStaging is the amount to finance in cents, as computed by judgeIsLogin.
        ExceptionHandle eh = method.checkCredit(needToStaging);
        checkCreditMain(eh);
    }

    @UiThread
    public void checkCreditMain(ExceptionHandle eh) {
        String result = eh.isToast(this);
        if (result != null) {
            Log.d(TAG, "111111");
            // The order screen receives the buy panel's displayed texts, such as the price label,
            // the down payment, the month label and the monthly payment, rather than raw numbers.
            Bundle bundle = new Bundle();
            bundle.putString("id", productId);
            bundle.putString("title", buyTitle.getText().toString());
            bundle.putString("price", buyPrice.getText().toString());
            bundle.putString("firstPrice", buyPriceEdit.getText().toString());
            bundle.putString("months", buyTimes.getText().toString());
            bundle.putString("perPrice", buyPerPrice.getText().toString());
            bundle.putString("picUrl", imageUrl);
            Intent intent = new Intent(this, VerifyOrderActivity_.class);
            intent.putExtra("data", bundle);
            // Hidden before leaving, so the panel is closed when the user comes back.
            buyInclude.setVisibility(View.GONE);
            startActivity(intent);
        }
    }

    @FocusChange({ R.id.buyPriceEdit })
    public void focusChange(boolean isFocus) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Gaining focus toggles the soft keyboard; losing focus hides it for the field's window.
        if (isFocus) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(buyPriceEdit.getWindowToken(), 0);
        }
    }

    /**
     * Keeps the typed down payment, in whole yuan, between minPay and maxPay, which are in cents.
     * The clamped value is written back first: that fires this handler again with a value in range,
     * which hides the warning, so the warning is shown after it.
     */
    @TextChange({ R.id.buyPriceEdit })
    public void textChangeMethod(TextView textView) {
        String text = textView.getText().toString();
        if (StringUtils.isNotBlank(text)) {
            // With maxPay 500000, typing 6000 exceeds 5000, so 5000 is written back and the
            // warning names 5000.
            if (Integer.valueOf(text) > maxPay / 100) {
                buyPriceEdit.setText(String.valueOf(maxPay / 100));
                buyWarning.setVisibility(View.VISIBLE);
                buyWarning.setText("首付金额不能大于" + maxPay / 100);
            } else if (Integer.valueOf(text) < minPay / 100) {
                buyPriceEdit.setText(String.valueOf(minPay / 100));
                buyWarning.setVisibility(View.VISIBLE);
                buyWarning.setText("首付金额不能小于" + minPay / 100);
            } else {
                buyWarning.setVisibility(View.GONE);
            }
        } else {
            buyWarning.setVisibility(View.VISIBLE);
            buyWarning.setText("首付金额不能小于" + minPay / 100);
        }
        // Runs on every change, including those caused by the writes above, so the monthly payment
        // follows the value the field ends with.
        setPerPrice(productPrice, buyPriceEdit.getText().toString(), buyTimes.getText().toString());
    }

    private void getProductFromString(String result) {
        Gson gson = new Gson();
        Product product = gson.fromJson(result, Product.class);
        setData(product);
    }

    private void setData(Product product) {
        String productName = product.getTitle();
        int priceValue = product.getPrice();
        List<Thumb> picList = product.getPictures();
        List<Type> types = product.getAttrs();
        // Replaced by every response, so later variant requests carry the id the server last
        // returned.
        productId = product.getId();
        detailDes = product.getDetail();
        specificationDes = product.getSpecs();
        packageListDes = product.getInventory();
        title.setText(productName);
        setPrice(priceValue);
        setPics(picList);
        setDescribe(DETAIL_TAG);
        setColorAndType(types);
        // Runs last because it fills the buy panel, whose monthly payment needs rates, already
        // stored by then.
        setBuyData(product);
    }

    @SuppressWarnings("deprecation")
    private void setPrice(int value) {
        // Integer division drops the cents, so 299990 becomes "¥2999". The span starts at index 1,
        // so only the digits after the currency sign are colored.
        String valueTxt = String.valueOf(value / 100);
        String priceTxt = "¥" + valueTxt;
        SpannableStringBuilder builder = new SpannableStringBuilder(priceTxt);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff5959);
        builder.setSpan(redSpan, 1, priceTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(builder);
    }

    private void setPics(List<Thumb> picList) {
        int picLength = picList.size();
        // Clears the old dots, pages and dot index, so a reload after a variant choice starts a
        // fresh carousel at the first picture.
        dotLinear.removeAllViews();
        views.clear();
        current = 0;
        pics = new String[picLength];
        dots = new ImageView[picLength];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < picLength; i++) {
            Thumb thumb = picList.get(i);
            pics[i] = thumb.getSmallUrl();
            ImageView dot = new ImageView(this);
            ImageView icon = new ImageView(this);
            ImageLoader.getInstance().displayImage(pics[i], icon, Util.options);
            icon.setLayoutParams(params);
            views.add(icon);
            dot.setBackgroundResource(R.drawable.dot);
            dot.setEnabled(false);
            // The first dot starts disabled, which marks it as current in step with current = 0;
            // the others start enabled.
            if (i == 0) {
                dot.setEnabled(false);
            } else {
                dot.setEnabled(true);
            }
            params.setMargins(5, 0, 5, 0);
            dots[i] = dot;
            dots[i].setTag(i);
            dotLinear.addView(dot, params);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // A TimerTask can be scheduled only once, so a reload reaches this point only after the
        // variant click has already cleared the timer and task through stopTimer.
        startTimer();
    }

    private void setDescribe(int tag) {
        // The settings are reapplied on each call; the page is fitted to the screen width in a
        // single column with no scrollbars.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        switch (tag) {
        case DETAIL_TAG:
            // The section string is loaded as HTML with no base URL and about:blank as its history
            // URL.
            webView.loadDataWithBaseURL(null, detailDes, "text/html", "utf-8", "about:blank");
            break;
        case SPECIFICATION_TAG:
            webView.loadDataWithBaseURL(null, specificationDes, "text/html", "utf-8", "about:blank");
            break;
        case PACKAGE_TAG:
            webView.loadDataWithBaseURL(null, packageListDes, "text/html", "utf-8", "about:blank");
            break;
        default:
            break;
        }
    }

    private void setColorAndType(List<Type> types) {
        int typeLength = types.size();
        // Both rows are emptied first, so a reload replaces the buttons instead of adding to them.
        colorLinear.removeAllViews();
        typeLinear.removeAllViews();
        for (int i = 0; i < typeLength; i++) {
            Type type = types.get(i);
            List<Item> itemList = type.getItems();
            int itemLength = itemList.size();
            for (int j = 0; j < itemLength; j++) {
                if (type.getName().equals(COLOR_TAG)) {
                    setButton(itemList.get(j), colorLinear, COLOR_TAG);
                } else {
                    setButton(itemList.get(j), typeLinear, TYPE_TAG);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setButton(final Item item, LinearLayout linear, final String type) {
        Button button = new Button(this);
        // Util.params is one shared object, so the margin set on the next line applies to every
        // button that holds it.
        button.setLayoutParams(Util.params);
        Util.params.setMargins(0, 0, 10, 0);
        button.setText(item.getName());
        // The item the server marks as selected is drawn green, and its id becomes the current
        // colorId or typeId, so a later click on the other row still sends both choices.
        if (item.isSelected()) {
            button.setBackgroundResource(R.mipmap.btn_green_bg);
            if (type.equals(COLOR_TAG)) {
                colorId = item.getId();
            } else {
                typeId = item.getId();
            }
        } else {
            button.setBackgroundResource(R.mipmap.btn_gray_bg);
        }
        button.setPadding(15, 0, 15, 0);
        button.setTextColor(0xff515151);
        linear.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clicked row's id changes; the other row keeps the id from the last
                // load.
                if (type.equals(COLOR_TAG)) {
                    colorId = item.getId();
                } else {
                    typeId = item.getId();
                }
                getProductByTags(productId, colorId, typeId);
                // The request is already queued in the background, and the timer stops before its
                // reply calls setPics and startTimer again.
                stopTimer();
            }
        });
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                public void run() {
                    // Runs on the timer's own thread; main is a UI-thread method, so the page
                    // change is posted to the UI thread.
                    main(viewPager.getCurrentItem() + 1);
                }
            };
        }
        // First advance after 2000 ms, then one every 2000 ms.
        timer.schedule(task, 2000, 2000);
    }

    private void stopTimer() {
        if (timer != null) {
            // Both are set to null because a cancelled Timer or TimerTask cannot be scheduled
            // again, and startTimer builds new ones only when these are null.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    // The picture timer's thread would otherwise keep turning the pages of a closed screen.
    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    private void cleanTextDrawable(int tag) {
        // All three tabs lose their marker first, so only the chosen tab carries it after the
        // switch.
        productDetail.setCompoundDrawables(null, null, null, null);
        specification.setCompoundDrawables(null, null, null, null);
        packageList.setCompoundDrawables(null, null, null, null);
        Drawable drawable = getResources().getDrawable(R.mipmap.back_arrows);
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
        // explicitly.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        switch (tag) {
        case DETAIL_TAG:
            productDetail.setCompoundDrawables(null, null, null, drawable);
            break;
        case SPECIFICATION_TAG:
            specification.setCompoundDrawables(null, null, null, drawable);
            break;
        case PACKAGE_TAG:
            packageList.setCompoundDrawables(null, null, null, drawable);
            break;
        default:
            break;
        }
    }

    private void setBuyData(Product product) {
        String title = product.getTitle();
        Thumb thumb = product.getThumb();
        productPrice = product.getPrice();
        minPay = product.getMinPay();
        maxPay = product.getMaxPay();
        int minMonth = product.getMinMonth();
        int maxMonth = product.getMaxMonth();
        // Kept in a field because checkCreditMain also passes it to the order screen.
        imageUrl = thumb.getSmallUrl();
        ImageLoader.getInstance().displayImage(imageUrl, buyPic, Util.options);
        buyTitle.setText(title);
        buyPrice.setText("商品价格: ¥" + productPrice / 100);
        buyTimes.setText("" + minMonth + "个月");
        // Writing the minimum down payment fires textChangeMethod, which already computes a
        // monthly payment; the call at the end repeats it with the month label set above.
        buyPriceEdit.setText(String.valueOf(minPay / 100));
        // With months from 3 to 6, differ is 3 and the array holds four labels for 3, 4, 5 and 6
        // months.
        int differ = maxMonth - minMonth;
        months = new String[differ + 1];
        for (int i = 0; i <= differ; i++) {
            months[i] = "" + minMonth + "个月";
            minMonth++;
        }
        setPerPrice(productPrice, buyPriceEdit.getText().toString(), buyTimes.getText().toString());
    }

    private void setPerPrice(int price, String fp, String times) {
        int firstPrice;
        if (StringUtils.isBlank(fp)) {
            // Writing "0" back fires textChangeMethod, which keeps it in bounds and shows its amount.
            buyPriceEdit.setText("" + 0);
            return;
        } else {
            firstPrice = Integer.valueOf(fp);
        }
        // The amount left to finance in whole yuan: the price in cents is reduced by integer
        // division, and then the down payment is subtracted.
        int totalPrice = price / 100 - firstPrice;
        // drop the two-character month suffix to get the month count used as rate key
        String monthCount = times.substring(0, times.length() - 2);
        try {
            JSONObject jsonObject = new JSONObject(rates);
            // getInt throws JSONException when the table has no entry for this month count, and
            // that leaves the previous payment texts in place.
            int rate = jsonObject.getInt(monthCount);
            // The rate counts ten-thousandths per month: a price of 300000 cents, 600 down, 12
            // months and a rate of 50 give 2400 financed and 2400 × 50 × 12 / 10000 = 144
            // interest.
            double totalRate = (double) totalPrice * rate * Integer.valueOf(monthCount) / 10000.0;
            // Spread over the months and rounded to two decimals: (2400 + 144) / 12 = 212.0.
            double monthPay = Math.round((totalPrice + totalRate) / Integer.valueOf(monthCount) * 100) / 100.0;
            buyPerPrice.setText(String.valueOf(monthPay));
            buyTotalTimes.setText("x" + monthCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void main(int page) {
        // Called from the timer thread; the annotation moves it onto the UI thread, where the
        // pager may be changed.
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setDot(position);
    }

    private void setDot(int page) {
        // Maps a page to a dot modulo the picture count; with 3 pictures, page 4 gives dot 1, and
        // swapping enabled states moves the highlight there.
        int position = page % (pics.length);
        if (position != current) {
            dots[position].setEnabled(false);
            dots[current].setEnabled(true);
            current = position;
        }
    }

    private void judgeIsLogin() {
        // The empty default makes a missing token count the same as not being logged in.
        String token = sp.getString("token", "");
        if (StringUtils.isBlank(token)) {
            Util.showDialog(this, LoginActivity_.class, "您还未登录!请登录或注册账号!");
        } else {
            // Copied into Util.token before the credit check is started.
            Util.token = token;
            String payPrice = buyPriceEdit.getText().toString();
            // A price of 300000 cents with "600" down gives 2400, sent to the credit check as
            // 240000 cents.
            int needToStaging = productPrice / 100 - Integer.valueOf(payPrice);
            checkCredit(needToStaging * 100);
        }
    }
}
