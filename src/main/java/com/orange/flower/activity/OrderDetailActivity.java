/*
 * Fetches one order by the "orderId" intent extra and fills the detail views from it. getOrder
 * runs the request on a worker thread and passes the result to getOrderMain on the UI thread,
 * which has getModelFromString parse it into an Order with Gson. Only the first order line is
 * shown. Its skuId is kept so the bottom button can open that product's detail page, while the
 * header's right text goes to MainActivity_ after finishApp.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Address;
import com.orange.flower.model.CommodityIconFile;
import com.orange.flower.model.Order;
import com.orange.flower.model.OrderLine;
import com.orange.flower.model.Payment;
import com.orange.flower.model.Status;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.order_detail_activity)
public class OrderDetailActivity extends Activity {
	private static final String TAG = "OrderDetailActivity";

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.headerRightText)
	TextView headerRightTxt;
	@ViewById(R.id.odCode)
	TextView codeTxt;
	@ViewById(R.id.odTradeTime)
	TextView tradeTimeTxt;
	@ViewById(R.id.odPic)
	ImageView productImg;
	@ViewById(R.id.odTitle)
	TextView titleTxt;
	@ViewById(R.id.odPagePrice)
	TextView pagePricetxt;
	@ViewById(R.id.odSalePrice)
	TextView salePriceTxt;
	@ViewById(R.id.odPerPay)
	TextView perPayTxt;
	@ViewById(R.id.odPayWay)
	TextView payWayTxt;
	@ViewById(R.id.odConsignee)
	TextView consigneeTxt;
	@ViewById(R.id.odAddress)
	TextView addressTxt;
	@ViewById(R.id.odFirstPay)
	TextView firstPayTxt;
	@ViewById(R.id.odStatus)
	TextView statusTxt;

	@ViewById(R.id.odBtn)
	Button payAgainBtn;

	/**
	 * Set in getModelFromString; until the order has loaded it is null, and odBtn would pass a
	 * null productId.
	 */
	private String skuId;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.orderDetailTxt);
		headerPlusBtn.setVisibility(View.GONE);
		// Reuses the shared header's right text as a home link in place of the hidden plus button.
		headerRightTxt.setVisibility(View.VISIBLE);
		headerRightTxt.setText(R.string.homePageTxt);
		String orderId = getIntent().getStringExtra("orderId");
		getOrder(orderId);
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear,
			R.id.headerRightText, R.id.odBtn })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.headerBackBtnLinear:
			application.finishActivity(this);
			break;
		case R.id.headerRightText:
			// Starts MainActivity_ right after finishApp, with no extras.
			Intent intent = new Intent(OrderDetailActivity.this,
					MainActivity_.class);
			application.finishApp();
			startActivity(intent);
			break;
		case R.id.odBtn:
			Intent intent2 = new Intent(OrderDetailActivity.this,
					ProductDetailActivity_.class);
			intent2.putExtra("productId", skuId);
			startActivity(intent2);
			break;
		}
	}

	@Background
	public void getOrder(String id) {
		ProductHttpMethod method = new ProductHttpMethod();
		ExceptionHandle handle = method.getOrder(id);
		getOrderMain(handle);
	}

	@UiThread
	public void getOrderMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			getModelFromString(result);
		}

	}

	private void getModelFromString(String result) {
		Gson gson = new Gson();
		Order order = gson.fromJson(result, Order.class);
		Status totalStatus = order.getTotalStatus();
		Address address = order.getUserAddress();
		// Expects at least one order line; only the first is shown.
		OrderLine orderLine = order.getOrderLines().get(0);
		CommodityIconFile icon = orderLine.getCommodityIconFile();
		// Payment may be absent, in which case payWayTxt keeps whatever text the layout gave it.
		if (order.getPayment() != null) {
			Payment payment = order.getPayment();
			Status status = payment.getPayCode();
			payWayTxt.setText(status.getTitle());
		}

		String orderId = order.getOrderId();
		String orderTime = order.getOrderTime();
		String picUrl = icon.getSmallUrl();
		skuId = orderLine.getSkuId();
		String title = orderLine.getCommodityName();
		int pagePrice = orderLine.getPagePrice();
		int salePrice = orderLine.getSalePrice();
		int firstPay = orderLine.getFirstPay();
		int perPay = orderLine.getPrePeriodsPay();
		int periods = orderLine.getPeriods();

		String orderStatus = totalStatus.getTitle();
		String consignee = order.getUserName();
		String orderAddress = address.getAddress();

		// Amounts arrive as integers in hundredths and are divided by 100.0 for display. 12345
		// becomes 123.45, and 5000 becomes 50.0, because double-to-string keeps one decimal for
		// whole values.
		double firstPayDouble = firstPay / 100.0d;
		double pagePriceDouble = pagePrice / 100.0d;
		double salePriceDouble = salePrice / 100.0d;
		double perPayDouble = perPay / 100.0d;

		// orderTime is a string of epoch milliseconds, parsed with Long.valueOf and shown in
		// GMT+8, so "0" becomes 1970-01-01 08:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date(Long.valueOf(orderTime));

		codeTxt.setText(orderId);
		tradeTimeTxt.setText(sdf.format(date));
		ImageLoader.getInstance().displayImage(picUrl, productImg,
				Util.options);
		titleTxt.setText(title);
		// pagePrice is shown without the currency sign, unlike the other amounts.
		pagePricetxt.setText(String.valueOf(pagePriceDouble));
		// Adds strike-through with a bitwise OR so that flags already set on the paint are kept.
		salePriceTxt.getPaint().setFlags(salePriceTxt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		salePriceTxt.setText("¥" + salePriceDouble);
		// Instalment line shows the per-period amount times the period count; 5000 and 12 give
		// "¥50.0x12".
		perPayTxt.setText("¥" + perPayDouble + "x" + periods);
		statusTxt.setText(orderStatus);
		consigneeTxt.setText(consignee);
		addressTxt.setText(orderAddress);
		firstPayTxt.setText("¥" + firstPayDouble);
		Log.d(TAG, "");
	}

}
