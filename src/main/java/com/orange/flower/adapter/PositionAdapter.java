/*
 * Lists the user's addresses, showing consignee name, phone and address. Default addresses get a
 * styled "[默认]" prefix, and a marker image appears on the row at the index given at construction.
 * Each row's edit button opens the address editor with that Address as an extra. Its delete button
 * asks for confirmation in a dialog before calling deleteAddress on the hosting
 * SelectAddressActivity, so for deletion the context must be that activity.
 */
package com.orange.flower.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.activity.AddNewAddressActivity_;
import com.orange.flower.activity.SelectAddressActivity;
import com.orange.flower.model.Address;

import java.util.List;

public class PositionAdapter extends BaseAdapter {
	private List<Address> list;
	private LayoutInflater inflater;
	/**
	 * Position of the row that shows the marker image; it is set once in the constructor.
	 */
	private int index;
	private Context context;
	public PositionAdapter(Context context,List<Address> list,int index){
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.index = index; 
		this.context = context;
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
		PositionHolder holder;
		if(convertView == null){
			holder = new PositionHolder();
			convertView = inflater.inflate(R.layout.position_listview, null);
			holder.name = (TextView)convertView.findViewById(R.id.positionName);
			holder.address = (TextView)convertView.findViewById(R.id.positionAddress);
			holder.phone = (TextView)convertView.findViewById(R.id.positionPhoneNumber);
			holder.img = (ImageView)convertView.findViewById(R.id.positionImg);
			holder.editBtn = (Button)convertView.findViewById(R.id.positionEditBtn);
			holder.deleteBtn = (Button)convertView.findViewById(R.id.positionDeleteBtn);
			convertView.setTag(holder);
		}else{
			holder = (PositionHolder)convertView.getTag();
		}
		final Address address = list.get(position);
		holder.name.setText(address.getConsigneeName());
		holder.address.setText(address.getAddress());
		holder.phone.setText(address.getConsigneeMobile());
		// The span covers characters 0 to 4, exactly the four characters of "[默认]", so only that
		// prefix takes textRedStyle.
		if(address.isDefaultAddress()){
			String addressTxt = "[默认]"+address.getAddress();
			SpannableStringBuilder builder = new SpannableStringBuilder(addressTxt); 
			TextAppearanceSpan span = new TextAppearanceSpan(context,R.style.textRedStyle);
			builder.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.address.setText(builder);
		}else{
			holder.address.setText(address.getAddress());
		}
		// The marker shows only on the row whose position equals index, and this whole check is
		// skipped when index exceeds the list size.
		if(list.size()>=index){
			if(position==index){
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.GONE);
			}
		}
		// Listeners are set on every bind so a recycled row edits or deletes the address it now
		// shows.
		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddNewAddressActivity_.class);
				// The Address goes into the intent as an extra, so the model type must be
				// Serializable or Parcelable for this putExtra call.
				intent.putExtra("data",address);
				context.startActivity(intent);
			}
		});
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				// The dialog is shown first, then its window is sized to 65% of the display width
				// and 15% of its height and given the delete_dialog layout.
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				Display d = window.getWindowManager().getDefaultDisplay();
				lp.height = (int)(d.getHeight()*0.15);
				lp.width = (int)(d.getWidth()*0.65);
				window.setAttributes(lp);
				window.setContentView(R.layout.delete_dialog);
				TextView cancelBtn = (TextView)window.findViewById(R.id.deleteCancelBtn);
				TextView sureBtn = (TextView)window.findViewById(R.id.deleteSureBtn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				sureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast requires the adapter's context to be a SelectAddressActivity.
						// The address is deleted by its id after the dialog closes.
						SelectAddressActivity selectAddressActivity = (SelectAddressActivity)context;
						dialog.dismiss();
						selectAddressActivity.deleteAddress(address.getId());
					}
				});
			}
		});
		return convertView;
	}
	private class PositionHolder{
		TextView name;
		TextView address;
		TextView phone;
		ImageView img;
		Button editBtn;
		Button deleteBtn;
	}
}
