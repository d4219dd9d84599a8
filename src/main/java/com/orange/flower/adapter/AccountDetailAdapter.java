/*
 * Binds a list of wallet records to list rows, each showing the record type, the occur time as a
 * date and time at GMT+8, and a signed amount. Rows are reused through a holder kept in each
 * view's tag, so the id lookups happen only when a row is first inflated.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.model.WalletRecordDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AccountDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, so getCount and getView read the caller's list as it stands on each call.
     */
    private List<WalletRecordDto> walletRecordDtoList;


    public AccountDetailAdapter(Context context, List<WalletRecordDto> walletRecordDtoList) {
        this.walletRecordDtoList = walletRecordDtoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return walletRecordDtoList.size();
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
        AccountHolder holder;
        // A new row inflates the layout and caches its three text views in a holder, while a
        // recycled row gets that holder back from its tag.
        if (convertView == null) {
            holder = new AccountHolder();
            convertView = inflater.inflate(R.layout.account_detail_listview, null);
            holder.status = (TextView) convertView.findViewById(R.id.adStatus);
            holder.time = (TextView) convertView.findViewById(R.id.adTime);
            holder.price = (TextView) convertView.findViewById(R.id.adPrice);
            convertView.setTag(holder);
        } else {
            holder = (AccountHolder) convertView.getTag();
        }
        Log.d("++++++++","222222222");

        WalletRecordDto walletRecordDto = walletRecordDtoList.get(position);
        // Date reads getOccurTime as epoch milliseconds, and the formatter is pinned to GMT+8 so
        // the shown time does not follow the device's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date(walletRecordDto.getOccurTime());
        holder.time.setText(sdf.format(date));
        String type =  walletRecordDto.getRecordType();
        holder.status.setText(type);
        // A true direction is shown as an outflow with a minus sign. Multiplying by 1.0 makes the
        // division by 100 floating-point, so a money value of 1250 shows as -12.5 or +12.5.
        if (walletRecordDto.isDirection()) {
            holder.price.setText("-" + walletRecordDto.getMoney() * 1.0 / 100);
        } else {
            holder.price.setText("+" + walletRecordDto.getMoney() * 1.0 / 100);
        }

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    public class AccountHolder {
        TextView status;
        TextView time;
        TextView price;
    }
}
