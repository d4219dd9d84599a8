/*
 * Lists the user's addresses, showing consignee name, mobile number, address text and a default
 * marker, with edit and delete buttons on each row. Edit opens AddNewAddressActivity_ with the
 * row's Address passed as the "data" extra. Delete opens a confirmation dialog whose confirm
 * button calls deleteAddress with the address id on the hosting activity. The constructor's
 * context is used to inflate rows, start activities and build dialogs, and it must be an
 * AddressManagerActivity for delete to work.
 */
package com.orange.flower.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.activity.AddNewAddressActivity_;
import com.orange.flower.activity.AddressManagerActivity;
import com.orange.flower.model.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Address> addressList;
    /**
     * Kept beyond inflation because the click handlers start activities, build dialogs and cast it
     * back to the hosting activity.
     */
    private Context context;


    public AddressAdapter(Context context, List<Address> addressList) {
        this.addressList = addressList;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return addressList.size();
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
        AddressHolder holder;
        // A new row inflates the layout and caches its four text views and two buttons in a
        // holder, while a recycled row gets the holder back from its tag.
        if (convertView == null) {
            holder = new AddressHolder();
            convertView = inflater.inflate(R.layout.address_listview, null);
            holder.name = (TextView) convertView.findViewById(R.id.addressName);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.addressCellphone);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.defaultAdress = (TextView) convertView.findViewById(R.id.addressDefault);
            holder.editBtn = (Button) convertView.findViewById(R.id.addressEditBtn);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.addressDeleteBtn);
            convertView.setTag(holder);
        } else {
            holder = (AddressHolder) convertView.getTag();
        }
        // Declared final so the click listeners created below capture the address of this
        // position.
        final Address address = addressList.get(position);
        String add = address.getAddress();
        String name = address.getConsigneeName();
        String phone = address.getConsigneeMobile();
        boolean isDefault = address.isDefaultAddress();
        // Visibility is set in both branches because a recycled row may still show the marker from
        // the address it held before.
        if (isDefault) { // 该地址是默认地址
            holder.defaultAdress.setVisibility(View.VISIBLE);
        } else {
            holder.defaultAdress.setVisibility(View.GONE);
        }
        holder.name.setText(name);// 姓名
        holder.phoneNumber.setText(phone);// 手机号码
        holder.address.setText(add); // 地址

        // Listeners are replaced on every bind, so a recycled row's buttons act on the address now
        // shown, not the one the row was first built for.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddNewAddressActivity_.class);
                intent.putExtra("data", address);
                context.startActivity(intent);
            }
        });

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is resized and given delete_dialog only after show(), once the dialog
                // has built its own content. Touches outside the dialog do not dismiss it.
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                Display d = window.getWindowManager().getDefaultDisplay();
                // Size is a share of the display: on a 1080 by 1920 screen the dialog becomes 702
                // pixels wide and 288 high.
                lp.height = (int) (d.getHeight() * 0.15);
                lp.width = (int) (d.getWidth() * 0.65);
                window.setAttributes(lp);
                window.setContentView(R.layout.delete_dialog);
                TextView cancelBtn = (TextView) window.findViewById(R.id.deleteCancelBtn);
                TextView sureBtn = (TextView) window.findViewById(R.id.deleteSureBtn);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast throws ClassCastException unless the adapter was built with an
                        // AddressManagerActivity as its context. The dialog is dismissed before
                        // deleteAddress runs.
                        AddressManagerActivity addressManagerActivity = (AddressManagerActivity) context;
                        dialog.dismiss();
                        addressManagerActivity.deleteAddress(address.getId());
                    }
                });


            }
        });

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    public class AddressHolder {
        TextView name;
        TextView phoneNumber;
        TextView address;
        TextView defaultAdress;
        Button editBtn;
        Button deleteBtn;
    }
}
