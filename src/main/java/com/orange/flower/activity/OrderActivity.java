/*
 * Lists the user's orders in pages of PAGE_SIZE, loading the first page on every resume and the
 * next page on each pull-up from the list end. Fetches run in @Background methods that hand their
 * ExceptionHandle to @UiThread counterparts. getModelFromString then either replaces the list and
 * adapter or appends to them, depending on isPull. Cancelling or confirming an order reloads the
 * first page on success, and tapping a row opens OrderDetailActivity_ with that order's id.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.adapter.OrderAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Content;
import com.orange.flower.model.Order;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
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

@EActivity(R.layout.order_activity)
public class OrderActivity extends Activity {
	private static final String TAG = "OrderActivity";

	private static final int PAGE_SIZE = 10;// 每次拉取数据的数量
	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.orderListView)
	PullToRefreshListView listView;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;

	/**
	 * Shared by the fetch path and item clicks; null until the first successful load.
	 */
	private List<Order> orderList;
	private OrderAdapter adapter;
	/**
	 * page is the zero-based page index sent to getOrderList, and isPull marks the next result as
	 * an append. isPull is cleared only after an appended result has been parsed.
	 */
	private int page = 0;
	private boolean isPull = false;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.orderTxt);

		// Only pull-up is enabled, so onPullDownToRefresh below stays empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the fetch. isPull makes the result append to the
				// list instead of replacing it; with no list yet (the first load failed) the
				// first page is loaded again.
				page++;
				isPull = orderList != null;
				getOrderList();
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first. A reload that is not a pull-up starts again
		// from the first page.
		getOrderList();
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtn:
			// Both back controls do the same thing: call finishApp, then start MainActivity_ with
			// type "wallet".
			Intent intent = new Intent(OrderActivity.this, MainActivity_.class);
			intent.putExtra("type", "wallet");
			application.finishApp();
			startActivity(intent);
			break;
		case R.id.headerBackBtnLinear:
			Intent intent2 = new Intent(OrderActivity.this, MainActivity_.class);
			intent2.putExtra("type", "wallet");
			application.finishApp();
			startActivity(intent2);
			break;
		}
	}

	@Background
	public void getOrderList() {
		// Any reload that is not a pull-up (resume, cancel, confirm) resets to page 0. A pull-up
		// after such a reload therefore continues from page 1.
		if (!isPull) {
			page = 0;
		}
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.getOrderList(page, PAGE_SIZE);
		getOrderListMain(handle);
	}

	@UiThread
	public void getOrderListMain(ExceptionHandle handle) {
		// On null nothing changes here, so a failed pull-up leaves page advanced and isPull still
		// set.
		String result = handle.isToast(this);
		if (result != null) {
			getModelFromString(result);
		}
	}

	@Background
	public void cancelOrder(String id) {
		ProductHttpMethod method = new ProductHttpMethod();
		ExceptionHandle handle = method.cancelOrder(id);
		cancelOrderMain(handle);
	}

	@UiThread
	public void cancelOrderMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			// On success shows a dialog and reloads from page 0, replacing the list with fresh
			// order states.
			Util.showDialog(this, "取消订单成功");
			getOrderList();
		}
	}

	@Background
	public void confirmOrder(String id) {
		ProductHttpMethod method = new ProductHttpMethod();
		ExceptionHandle handle = method.confirmOrder(id);
		confirmOrderMain(handle);
	}

	@UiThread
	public void confirmOrderMain(ExceptionHandle handle) {
		String result = handle.isToast(this);
		if (result != null) {
			Util.showDialog(this, "订单确认成功");
			getOrderList();
		}
	}

	@ItemClick({ android.R.id.list })
	public void itemClickMethod(int position) {
		// position counts one row before the first order, so row 1 maps to orderList index 0.
		Order order = orderList.get(position - 1);
		Intent intent = new Intent(this, OrderDetailActivity_.class);
		intent.putExtra("orderId", order.getOrderId());
		startActivity(intent);
	}

	private void getModelFromString(String result) {
		Gson gson = new Gson();
		Content content = gson.fromJson(result, Content.class);
		// Append path: adds the new page to the same list the adapter holds, then refreshes the
		// adapter. This relies on an earlier replace having set adapter.
		if (isPull) {
			orderList.addAll(content.getContent());
			adapter.notifyDataSetChanged();
			isPull = false;
		} else {
			// Replace path: a new adapter is created and bound on each non-pull load.
			orderList = content.getContent();
			adapter = new OrderAdapter(OrderActivity.this, orderList);
			listView.setAdapter(adapter);
		}
	}
}
