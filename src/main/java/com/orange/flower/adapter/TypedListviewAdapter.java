/*
 * Feeds a ListView from a list of maps, drawing each row as one text view whose text comes from
 * the map's Item and whose colors show whether that row is selected. getView reuses recycled rows
 * through a small holder kept in the view tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.Item;

import java.util.List;
import java.util.Map;

/**
 * adapter
 */
public class TypedListviewAdapter extends BaseAdapter
{
    /**
     * Each map must hold a Boolean under "isSelected" and an Item under "item"; getView casts both
     * without checking.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;

    public TypedListviewAdapter(Context context, List<Map<String, Object>> list)
    {
        this.list = list;
        // inflater stays null when context is null, so getView can only inflate rows if a non-null
        // context was given.
        if (null != context)
        {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TypedListviewHolder holder;
        if (null == convertView)
        {
            holder = new TypedListviewHolder();
            convertView = inflater.inflate(R.layout.typed_listview, null);
            holder.txt = (TextView) convertView.findViewById(R.id.typedTxt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TypedListviewHolder) convertView.getTag();
        }
        // Unboxing to boolean throws if the "isSelected" entry is missing or null.
        boolean isSelected = (Boolean) list.get(position).get("isSelected");
        Item item = (Item) list.get(position).get("item");
        holder.txt.setText(item.getValue());
        if (isSelected)
        {
            holder.txt.setBackgroundColor(0XFFFFFFFF);
            holder.txt.setTextColor(0XFF16CD9B);
        }
        else
        {
            holder.txt.setBackgroundColor(0XFFF2F2F2);
            holder.txt.setTextColor(0XFF515151);
        }
        return convertView;
    }

    private class TypedListviewHolder
    {
        TextView txt;
    }
}
