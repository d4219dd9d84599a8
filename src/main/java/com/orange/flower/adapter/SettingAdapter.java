/*
 * Turns an array of string resource ids into list rows, one row per id, each setting that string
 * on settingItemTxt. getItem returns the id itself, and a recycled row keeps its layout and has
 * only its text replaced.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;

/**
 * One row per string resource id: its text and an arrow.
 */
public class SettingAdapter extends BaseAdapter {
    /**
     * Held as passed in; AccountSettingActivity indexes the same array by row position, so
     * positions here and there stay in step.
     */
    private int[] stringIds;
    private LayoutInflater inflater;

    public SettingAdapter(Context context, int[] stringIds) {
        this.stringIds = stringIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return stringIds.length;
    }

    @Override
    public Object getItem(int position) {
        return stringIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_listview, parent, false);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.settingItemTxt);
        txt.setText(stringIds[position]);
        return convertView;
    }
}
