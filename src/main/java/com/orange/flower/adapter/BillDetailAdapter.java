/*
 * Shows repayment detail rows, each with a name and, for all but the last row, a trade date and an
 * amount marked as including a service fee. The last row is laid out as a total line: its date and
 * price views are hidden and the amount goes in a separate due view. Amounts are divided by 100
 * for display.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.RepaymentDetailDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BillDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RepaymentDetailDto> list;

    public BillDetailAdapter(Context context, List<RepaymentDetailDto> list){
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        BillDetailHolder holder;
        // A new row inflates the layout and caches its four text views in a holder, while a
        // recycled row gets the holder back from its tag.
        if (convertView == null){
            holder = new BillDetailHolder();
            convertView = inflater.inflate(R.layout.bill_detail_listview, null);
            holder.title = (TextView) convertView.findViewById(R.id.bdTitle);
            holder.time = (TextView) convertView.findViewById(R.id.bdTime);
            holder.price = (TextView) convertView.findViewById(R.id.bdPrice);
            holder.due = (TextView) convertView.findViewById(R.id.bdDue);
            convertView.setTag(holder);
        } else {
            holder = (BillDetailHolder) convertView.getTag();
        }

        RepaymentDetailDto repaymentDetailDto = list.get(position);
        double repayment = repaymentDetailDto.getRepayment();
        long time = repaymentDetailDto.getTradeTime();
        String name = repaymentDetailDto.getName();
        // A trade time of 0 skips formatting. Other values are read as epoch milliseconds and
        // shown as a yyyy-MM-dd date at GMT+8.
        if (time != 0){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = new Date(time);
            holder.time.setText(sdf.format(date));
        }
        holder.title.setText(name);
        // Only the final position takes the due layout: with three items, positions 0 and 1 show
        // price and time, and position 2 shows due. All three visibilities are set in each branch
        // because rows are recycled between positions.
        if (position != list.size()-1) {
            holder.price.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.due.setVisibility(View.GONE);
            // repayment is a double, so 12345 shows as 123.45(含服务费).
            holder.price.setText(repayment/100+"(含服务费)");
        } else {
            holder.price.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.due.setVisibility(View.VISIBLE);
            holder.due.setText(String.valueOf(repayment/100));
        }

        return convertView;
    }

    public class BillDetailHolder{
        TextView title;
        TextView price;
        TextView time;
        TextView due;
    }
}
