/*
 * Fills a simple menu list from maps that each hold a text resource id under "txt" and an icon
 * resource id under "icon", reusing row views through a holder kept in the view tag.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.flower.R;

import java.util.List;
import java.util.Map;

public class PersonalAdapter extends BaseAdapter {
	private List<Map<String, Integer>> list;
	private LayoutInflater inflater;
	public PersonalAdapter(Context context,List<Map<String,Integer>> list){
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
		PersonalHolder holder ;
		if(convertView == null){
			holder = new PersonalHolder();
			convertView = inflater.inflate(R.layout.personal_listview,null);
			holder.txt = (TextView)convertView.findViewById(R.id.personalTxt);
			holder.icon = (ImageView)convertView.findViewById(R.id.personalIcon);
			convertView.setTag(holder);
		}else{
			holder = (PersonalHolder)convertView.getTag();
		}
		Map<String,Integer> map = list.get(position);
		// The Integer unboxes into setText(int), so the value is read as a string resource id
		// rather than shown as a number. A map missing either key throws on unboxing.
		holder.txt.setText(map.get("txt"));
		holder.icon.setBackgroundResource(map.get("icon"));
		return convertView;
	}
	
	public class PersonalHolder{
		TextView txt;
		ImageView icon;
	}

}
