/*
 * Shows a repayment schedule with one row per instalment: a serial number, the amount, the due
 * date and a paid or pending status. Row views are reused through a holder kept in the view tag. A
 * selected instalment swaps its number for a selected icon and a grey row background.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.Repayment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RepaymentAdapter extends BaseAdapter {
	private List<Repayment> repaymentList;
	private LayoutInflater inflater;
	public RepaymentAdapter(Context context, List<Repayment> repaymentList) {
		this.repaymentList = repaymentList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return repaymentList.size();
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
		RepaymentHolder holder;
		if (convertView == null) {
			holder = new RepaymentHolder();
			convertView = inflater.inflate(R.layout.repayment_listview, null);
			holder.serial = (TextView) convertView
					.findViewById(R.id.repaySerial);
			holder.prePrice = (TextView) convertView
					.findViewById(R.id.repayPrePrice);
			holder.date = (TextView) convertView.findViewById(R.id.repayTime);
			holder.status = (TextView) convertView
					.findViewById(R.id.repayStatus);
			convertView.setTag(holder);
		} else {
			holder = (RepaymentHolder) convertView.getTag();
		}
		final Repayment repayment = repaymentList.get(position);
		double price = repayment.getRepayment();
		boolean isPaied = repayment.isRepaid();
		boolean isSelect = repayment.isSelect();
		long time = repayment.getDay();
		// The due day is epoch milliseconds formatted as yyyy-MM-dd in GMT+8, so the shown date
		// does not depend on the device's time zone. A new formatter is built for each row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date(time);
		// Both branches set icon, background and text, because a recycled row may carry the other
		// state. Unselected rows number from 1, so position 0 shows "1".
		if (isSelect) {
			holder.serial.setBackgroundResource(R.mipmap.repay_selected);
			convertView.setBackgroundColor(0xfff2f2f2);
			holder.serial.setText("");
		} else {
			holder.serial.setBackgroundResource(R.mipmap.repay_serial_num);
			convertView.setBackgroundColor(0xffffffff);
			holder.serial.setText(String.valueOf(position + 1));
		}
		// The amount is in cents and divided by 100 as a double, so 15050 shows "¥150.5".
		holder.prePrice.setText("¥" + price / 100);
		holder.date.setText(sdf.format(date));
		if (isPaied) {
			holder.status.setTextColor(0xffadadad);
			holder.status.setText("已还");
		}else{
			holder.status.setTextColor(0xff16cd9b);
			holder.status.setText("待还");
		}
		return convertView;
	}

	private class RepaymentHolder {
		TextView serial;
		TextView prePrice;
		TextView date;
		TextView status;
	}
}
