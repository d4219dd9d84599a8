/*
 * Renders search results. Each row shows a product's thumbnail, title, list price, monthly price
 * and number of months, plus hot and new badges taken from the product's tags. Rows are recycled
 * through a holder kept in the view tag. The badges are first hidden, then set by scanning the
 * tags in order.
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
import com.orange.flower.model.SearchProduct;
import com.orange.flower.model.Status;
import com.orange.flower.model.Tag;
import com.orange.flower.model.Thumb;
import com.orange.flower.util.Util;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private List<SearchProduct> searchProductList;
	private LayoutInflater inflater;
	public SearchAdapter(Context context,List<SearchProduct> searchProductList){
		this.searchProductList = searchProductList;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return searchProductList.size();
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
		SearchHolder holder;
		if(convertView == null){
			holder = new SearchHolder();
			convertView = inflater.inflate(R.layout.search_listview, null);
			holder.img = (ImageView)convertView.findViewById(R.id.searchImg);
			holder.newImg = (ImageView)convertView.findViewById(R.id.searchNewImg);
			holder.hotImg = (ImageView)convertView.findViewById(R.id.searchHotImg);
			holder.title = (TextView)convertView.findViewById(R.id.searchTitle);
			holder.price = (TextView)convertView.findViewById(R.id.searchTotalPrice);
			holder.prePrice = (TextView)convertView.findViewById(R.id.searchPrePrice);
			holder.time = (TextView)convertView.findViewById(R.id.searchTotalTime);
			convertView.setTag(holder);
		}else{
			holder = (SearchHolder)convertView.getTag();
		}
		SearchProduct searchProduct = searchProductList.get(position);
		List<Tag> tagList = searchProduct.getTags();
		Thumb thumb = searchProduct.getThumb();
		String title = searchProduct.getTitle();
		double pagePrice = searchProduct.getPagePrice();
		double prePrice = searchProduct.getPricePerMonth();
		int months = searchProduct.getMonth();
		String smallUrl = thumb.getSmallUrl();
		holder.title.setText(title);
		// Prices are in cents, so 29900 shows as "售价: ¥299.0".
		holder.price.setText("售价: ¥" + pagePrice/100);
		holder.prePrice.setText("¥"+prePrice/100);
		// Shows the instalment count, e.g. "x12期" for 12 months.
		holder.time.setText("x"+months+"期");
		ImageLoader.getInstance().displayImage(smallUrl, holder.img,Util.options);
		if(tagList == null){
			holder.hotImg.setVisibility(View.GONE);
			holder.newImg.setVisibility(View.GONE);
		}else{
			// Both badges start hidden on each bind so a recycled row does not keep another
			// product's badges.
			holder.hotImg.setVisibility(View.GONE);
			holder.newImg.setVisibility(View.GONE);
			int tagSize = tagList.size();
			// Tags are read in list order and each one can change the badges. An ENABLED "热卖" or
			// "新品" tag shows its badge, while a disabled tag, or an enabled one with any other
			// value, hides both. A later tag can therefore undo an earlier one: an enabled 热卖
			// followed by a disabled 新品 shows neither.
			for(int i = 0;i<tagSize;i++){
				Tag tag = tagList.get(i);
				Status status = tag.getStatus();
				String statusValue = status.getValue();
				String value = tag.getValue();
				if(statusValue.equals("ENABLED")){
					if(value.equals("热卖")){
						holder.hotImg.setVisibility(View.VISIBLE);
					}else if(value.equals("新品")){
						holder.newImg.setVisibility(View.VISIBLE);
					}else{
						holder.hotImg.setVisibility(View.GONE);
						holder.newImg.setVisibility(View.GONE);
					}
				}else{
					holder.hotImg.setVisibility(View.GONE);
					holder.newImg.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	private class SearchHolder{
		ImageView img;
		ImageView newImg;
		ImageView hotImg;
		TextView title;
		TextView price;
		TextView prePrice;
		TextView time;
	}
}
