/*
 * Fills list rows from a list of repayment records, each showing the payment date and the amount.
 * Rows use the view-holder pattern: a fresh row looks up both TextViews once and stores them as
 * its tag, and recycled rows reuse them. The list is held by reference, so the adapter shows
 * whatever that list holds when rows are drawn.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.RepaymentHistoryDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per repayment made: its date and amount.
 */
public class BillRecordAdapter extends BaseAdapter {
    private List<RepaymentHistoryDto> list;
    private LayoutInflater inflater;

    public BillRecordAdapter(Context context, List<RepaymentHistoryDto> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillRecordHolder holder;
        // convertView is null only for a new row; a recycled row already carries its holder as
        // tag, so the lookups run once per row view.
        if (convertView == null) {
            holder = new BillRecordHolder();
            convertView = inflater.inflate(R.layout.bill_record_listview, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.brTime);
            holder.price = (TextView) convertView.findViewById(R.id.brPrice);
            convertView.setTag(holder);
        } else {
            holder = (BillRecordHolder) convertView.getTag();
        }
        RepaymentHistoryDto dto = list.get(position);
        // payAt is epoch milliseconds, shown in GMT+8; amount is in fen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        holder.time.setText(sdf.format(new Date(dto.getPayAt())));
        // Locale.US keeps a dot as the decimal separator whatever the device language, and %.2f
        // always prints two decimals.
        holder.price.setText(String.format(Locale.US, "¥%.2f", dto.getAmount() / 100));
        return convertView;
    }

    private class BillRecordHolder {
        TextView time;
        TextView price;
    }
}
