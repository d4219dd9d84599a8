/*
 * Fills a grid of month cells from a list of maps. Each map supplies a month label under "month"
 * and a selection flag under "isSelected", and the selected cell gets its own background.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;

import java.util.List;
import java.util.Map;

public class MonthAdapter extends BaseAdapter{
    List<Map<String,Object>> list;
    LayoutInflater inflater;

    public MonthAdapter(Context context, List<Map<String,Object>> list){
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
        MonthHolder holder;
        if (convertView == null){
            holder = new MonthHolder();
            convertView = inflater.inflate(R.layout.bill_gridview,null);
            holder.month = (TextView) convertView.findViewById(R.id.billMonth);
            convertView.setTag(holder);
        } else {
            holder = (MonthHolder) convertView.getTag();
        }

        Map<String,Object> map = list.get(position);
        // Unboxing needs every map to hold a Boolean under isSelected: a missing key throws
        // NullPointerException and a value of another type throws ClassCastException.
        boolean isSelected = (Boolean) map.get("isSelected");
        // The background is set in both branches so a recycled cell drops the highlight of the
        // month it showed before.
        if (isSelected){
            holder.month.setBackgroundResource(R.mipmap.bill_month_bg);
        } else {
            holder.month.setBackgroundResource(R.color.darkGray);
        }
        holder.month.setText(((String) map.get("month")));

        return convertView;
    }

    private class MonthHolder{
        TextView month;
    }
}
