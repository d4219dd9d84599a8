/*
 * Shows repayment detail rows in the account detail row layout, reusing its status, time and price
 * views as title, date and amount. Every row but the last shows its date and an amount marked as
 * including a service fee. The last row hides the date and shows the bare amount in a different
 * text color.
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

public class BillDetailCashAdapter extends BaseAdapter {
    private List<RepaymentDetailDto> list;
    private LayoutInflater inflater;
    public BillDetailCashAdapter(Context context, List<RepaymentDetailDto> list) {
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
        BillDetailCashHolder holder;
        if (convertView == null){
            holder = new BillDetailCashHolder();
            // These are the ids of account_detail_listview, the same layout AccountDetailAdapter
            // uses, and here adStatus holds the repayment name.
            convertView = inflater.inflate(R.layout.account_detail_listview,null);
            holder.title = (TextView) convertView.findViewById(R.id.adStatus);
            holder.time = (TextView) convertView.findViewById(R.id.adTime);
            holder.price = (TextView) convertView.findViewById(R.id.adPrice);
            convertView.setTag(holder);
        }else {
            holder = (BillDetailCashHolder) convertView.getTag();
        }

        RepaymentDetailDto repaymentDetailDto = list.get(position);
        String name = repaymentDetailDto.getName();
        long time = repaymentDetailDto.getTradeTime();
        double price = repaymentDetailDto.getRepayment();
        // A trade time of 0 skips formatting. Other values are read as epoch milliseconds and
        // shown as a yyyy-MM-dd date at GMT+8.
        if (time != 0){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = new Date(time);
            holder.time.setText(sdf.format(date));
        }
        holder.title.setText(name);

        // Text color and time visibility are set in both branches so a recycled view drops the
        // look of its previous position. With two items, position 0 gets the fee suffix and
        // position 1 the plain amount, so 5000 shows as 50.0.
        if (position != list.size()-1) {
            holder.time.setVisibility(View.VISIBLE);
            holder.price.setText(price/100+"(含服务费)");
            holder.price.setTextColor(0xFFFF5959);
        } else {
            holder.time.setVisibility(View.GONE);
            holder.price.setText(String.valueOf(price/100));
            holder.price.setTextColor(0xFF515151);
        }

        return convertView;
    }

    public class BillDetailCashHolder{
        TextView title;
        TextView time;
        TextView price;

    }
}
