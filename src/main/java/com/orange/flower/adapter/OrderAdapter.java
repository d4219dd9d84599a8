/*
 * Binds a list of orders to rows of an order list, one row per Order, showing the order id, the
 * first order line's name, picture, total price and instalment plan, plus a status title. getView
 * recycles row views through an OrderHolder kept in the view tag. fillData then writes the order's
 * values, and btnVisible picks which action buttons appear from the order's total status value.
 * The action buttons either open another screen with the order's data or call back into the
 * hosting OrderActivity to cancel or confirm the order, so for those two actions the adapter's
 * context must be that activity.
 */
package com.orange.flower.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.activity.OrderActivity;
import com.orange.flower.activity.PayActivity_;
import com.orange.flower.activity.ProductDetailActivity_;
import com.orange.flower.model.CommodityIconFile;
import com.orange.flower.model.Order;
import com.orange.flower.model.OrderLine;
import com.orange.flower.model.Status;
import com.orange.flower.util.Util;

import java.util.Arrays;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is kept, not copied, and getCount and getView read it directly,
	 * so changes to that list show on the next redraw.
	 */
	private List<Order> list;
	private LayoutInflater inflater;
	/**
	 * Used to build dialogs and intents and, for cancel and confirm, cast to OrderActivity.
	 */
	private Context context;
	public OrderAdapter(Context context, List<Order> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder;
		// A new row is inflated and its child views looked up once. Recycled rows reuse the holder
		// stored in the tag, so every bind must overwrite all shown values and listeners.
		if(convertView == null){
			holder = new OrderHolder();
			convertView = inflater.inflate(R.layout.order_listview, null);
			holder.code = (TextView)convertView.findViewById(R.id.orderCode);
			holder.title = (TextView)convertView.findViewById(R.id.orderTitle);
			holder.price = (TextView)convertView.findViewById(R.id.orderPrice);
			holder.perPrice = (TextView)convertView.findViewById(R.id.orderPerPrice);
			holder.statusBtn = (Button)convertView.findViewById(R.id.orderStatusBtn);
			holder.cancelBtn = (Button)convertView.findViewById(R.id.orderCacelBtn);
			holder.buyAgainBtn = (Button)convertView.findViewById(R.id.orderBuyAgainBtn);
			holder.sureBtn = (Button)convertView.findViewById(R.id.orderSureBtn);
			holder.payBtn = (Button)convertView.findViewById(R.id.orderPayBtn);
			holder.img = (ImageView)convertView.findViewById(R.id.orderPic);
			holder.titleLinear = (RelativeLayout)convertView.findViewById(R.id.orderTitleLinear);
			holder.contentLinear = (RelativeLayout)convertView.findViewById(R.id.orderContentLinear);
			convertView.setTag(holder);
		}else{
			holder = (OrderHolder)convertView.getTag();
		}
		final Order order = list.get(position);
		fillData(holder,order);
		return convertView;
	}

	/**
	 * Reads only the first order line, so an order must carry at least one line or get(0) throws.
	 * Prices arrive as integer cents and are divided by 100.00 for display: a sale price of 12345
	 * shows as "¥123.45", while 1000 shows as "¥10.0" because the double is appended directly.
	 */
	private void fillData(OrderHolder holder, final Order order){
		final List<OrderLine> orderLineList = order.getOrderLines();
		Status status = order.getTotalStatus();
		final String statusValue = status.getValue();
		final OrderLine orderLine = orderLineList.get(0);
		CommodityIconFile commodityIconFile = orderLine.getCommodityIconFile();
		final int salePrice = orderLine.getSalePrice();
		final int firstPrice = orderLine.getFirstPay();
		final int perPrice = orderLine.getPrePeriodsPay();
		final int months = orderLine.getPeriods();
		String url = commodityIconFile.getSmallUrl();
		double priceValue = salePrice/100.00;
		double firstValue = firstPrice/100.00;
		double perPriceValue = perPrice/100.00;
		holder.code.setText(order.getOrderId());
		holder.title.setText(orderLine.getCommodityName());
		holder.statusBtn.setText(status.getTitle());
		holder.price.setText("¥"+priceValue);
		// For a first pay of 2000, a monthly pay of 1550 and 12 periods this reads "首付¥20.0
		// 月供¥15.5x12".
		holder.perPrice.setText("首付¥"+firstValue+"  月供¥"+perPriceValue+"x"+months);
		ImageLoader.getInstance().displayImage(url, holder.img, Util.options);
		// Must run on every bind, because a recycled row may still show buttons for a different
		// status.
		btnVisible(holder, statusValue);
		// Listeners are replaced on each bind so a recycled row's buttons act on the order now
		// shown, captured through the final locals.
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				// The dialog is shown before its window is sized and given the delete_dialog
				// layout. The window then spans 65% of the display width and 15% of its height,
				// e.g. 702 by 288 pixels on a 1080 by 1920 display.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				Display d = window.getWindowManager().getDefaultDisplay();
				lp.height = (int)(d.getHeight()*0.15);
				lp.width = (int)(d.getWidth()*0.65);
				window.setAttributes(lp);
				window.setContentView(R.layout.delete_dialog);
				TextView deleteTxt = (TextView)window.findViewById(R.id.deleteTxt);
				TextView cancelBtn = (TextView)window.findViewById(R.id.deleteCancelBtn);
				TextView sureBtn = (TextView)window.findViewById(R.id.deleteSureBtn);
				deleteTxt.setText("是否确定取消订单?");
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				sureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast succeeds only if the adapter was created with an OrderActivity
						// as its context. The dialog is dismissed before the activity is asked to
						// cancel the order.
						OrderActivity orderActivity = (OrderActivity)context;
						dialog.dismiss();
						orderActivity.cancelOrder(order.getOrderId());
					}
				});
			}
		});
		holder.buyAgainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductDetailActivity_.class);
				// Opens the product screen for the first line's SKU id under the "productId"
				// extra.
				intent.putExtra("productId",orderLine.getSkuId());
				context.startActivity(intent);
			}
		});
		//处理待付款
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PayActivity_.class);
				intent.putExtra("orderId",order.getOrderId());
				// Passes the first payment divided by 100 in integer arithmetic, so 2050 becomes
				// 20.
				intent.putExtra("firstPay",orderLine.getFirstPay()/100);
				intent.putExtra("type","trade");
				OrderAdapter.this.context.startActivity(intent);
			}
		});
		//处理待确认
		holder.sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActivity orderActivity = (OrderActivity)OrderAdapter.this.context;
				orderActivity.confirmOrder(order.getOrderId());
			}
		});
	}
	
	/**
	 * Hides all four action buttons, then shows each one whose status list in Util contains the
	 * value. A value found in several lists shows several buttons, and a value found in none
	 * leaves only the status title.
	 */
	private void btnVisible(OrderHolder holder,String statusValue){
		List<String> buyAgain = Arrays.asList(Util.BUY_AGAIN);
		List<String> payNow = Arrays.asList(Util.PAY_NOW);
		List<String> confirm = Arrays.asList(Util.CONFIRM);
		List<String> cancel = Arrays.asList(Util.CANCEL);
		holder.cancelBtn.setVisibility(View.GONE);
		holder.sureBtn.setVisibility(View.GONE);
		holder.payBtn.setVisibility(View.GONE);
		holder.buyAgainBtn.setVisibility(View.GONE);
		if(buyAgain.contains(statusValue))holder.buyAgainBtn.setVisibility(View.VISIBLE);
		if(payNow.contains(statusValue))holder.payBtn.setVisibility(View.VISIBLE);
		if(confirm.contains(statusValue))holder.sureBtn.setVisibility(View.VISIBLE);
		if(cancel.contains(statusValue))holder.cancelBtn.setVisibility(View.VISIBLE);
	}
	private class OrderHolder{
		TextView code;
		TextView title;
		TextView price;
		TextView perPrice;
		Button statusBtn;
		Button cancelBtn;
		Button buyAgainBtn;
		Button sureBtn;
		Button payBtn;
		ImageView img;
		RelativeLayout titleLinear;
		RelativeLayout contentLinear;
	}
}
