/*
 * Fills a grid with products, each cell showing the product title and its thumbnail loaded through
 * ImageLoader with the shared display options. Cells are reused through a holder kept in the view
 * tag.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.model.Product;
import com.orange.flower.util.Util;

import java.util.List;

public class TypedGridviewAdapter extends BaseAdapter {
	private List<Product> list;
	private LayoutInflater inflater;
	public TypedGridviewAdapter(Context context,List<Product> list){
		this.list = list;
		// With a null context the inflater stays null, so getView needs an adapter built with a
		// real context; getCount works either way.
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}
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
		TypedGridviewHolder holder ;
		if(convertView==null){
			holder = new TypedGridviewHolder();
			convertView = inflater.inflate(R.layout.typed_gridview, null);
			holder.txt = (TextView)convertView.findViewById(R.id.typedProTxt);
			holder.img = (ImageView)convertView.findViewById(R.id.typedPic);
			convertView.setTag(holder);
		}else{
			holder = (TypedGridviewHolder)convertView.getTag();
		}
		holder.txt.setText(list.get(position).getTitle());
		// The product's thumb must be present, and its small URL is the image loaded into the
		// cell.
		String imgUrl = list.get(position).getThumb().getSmallUrl();
		ImageLoader.getInstance().displayImage(imgUrl, holder.img, Util.options);
		return convertView;
	}
	
	private class TypedGridviewHolder{
		TextView txt;
		ImageView img;
	}
}
