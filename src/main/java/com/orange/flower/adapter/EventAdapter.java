/*
 * Shows won lottery prizes with title, product name, price and expiry date, plus a status button
 * and a use button. Each row's status comes from the current time and the prize's order id:
 * expired, used, or not yet used. Only the not-yet-used state shows the use button. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.LotteryPrize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class EventAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LotteryPrize> lotteryPrizeList;

    public EventAdapter(Context context, List<LotteryPrize> lotteryPrizesList){
        this.lotteryPrizeList = lotteryPrizesList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lotteryPrizeList.size();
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
        EventHolder holder;
        if (convertView == null){
            holder = new EventHolder();
            convertView = inflater.inflate(R.layout.event_listview, null);
            holder.title = (TextView) convertView.findViewById(R.id.eventTitle);
            holder.productName = (TextView) convertView.findViewById(R.id.eventProductName);
            holder.productPrice = (TextView) convertView.findViewById(R.id.eventPrice);
            holder.expiredTime = (TextView) convertView.findViewById(R.id.eventExpiredTime);
            holder.status = (Button) convertView.findViewById(R.id.eventStatus);
            holder.useBtn = (Button) convertView.findViewById(R.id.eventBtn);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }

        LotteryPrize lotteryPrize = lotteryPrizeList.get(position);
        String title = lotteryPrize.getTitle();
        String productName = lotteryPrize.getProductName();
        double productPrice = lotteryPrize.getProductPrice();
        // Expiry is in epoch milliseconds and is shown below as a yyyy-MM-dd date at GMT+8.
        long expiredTime = lotteryPrize.getExpiredTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date(expiredTime);

        // The checks run in order, so an expired prize reads as expired even when it has an order
        // id. A prize expiring at exactly the current millisecond still counts as unexpired,
        // because the difference must be above zero.
        Date today = new Date();
        if (today.getTime() - expiredTime > 0){
            holder.useBtn.setVisibility(View.GONE);
            holder.status.setBackgroundResource(R.drawable.gray_bg);
            holder.status.setText(R.string.expiredTxt);
        }else if (StringUtils.isNotBlank(lotteryPrize.getOrderId())) {
            holder.useBtn.setVisibility(View.GONE);
            holder.status.setBackgroundResource(R.drawable.gray_bg);
            holder.status.setText(R.string.usedTxt);
        } else {
            // Each branch sets visibility, background and text together so a recycled row carries
            // nothing over from its previous prize.
            holder.useBtn.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.red_bg);
            holder.status.setText(R.string.notUsedTxt);
        }
        holder.title.setText(title);
        holder.productName.setText(productName);
        // The price is divided as a double, so 9900 shows as ¥99.0.
        holder.productPrice.setText("¥"+productPrice/100);
        holder.expiredTime.setText(sdf.format(date));

        return convertView;
    }

    private class EventHolder{
        TextView title;
        TextView productName;
        TextView productPrice;
        TextView expiredTime;
        Button status;
        Button useBtn;
    }
}
