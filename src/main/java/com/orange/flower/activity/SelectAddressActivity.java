/*
 * Lists the user's delivery addresses and returns the one picked to the calling screen, or sends
 * the user to a screen for adding a new address. Each onResume fetches the list on a background
 * thread and hands the response to a UI-thread method that parses it, rebuilds addressList and
 * installs a new PositionAdapter. A picked row finishes with result code 1 and its position. A new
 * address added on the launched screen finishes this one with code 2. The back buttons only close
 * the screen once the list holds an entry at the preselected index.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orange.flower.R;
import com.orange.flower.adapter.PositionAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Address;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.select_address_activity)
public class SelectAddressActivity extends Activity {

	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.selectListview)
	ListView listView;
	private List<Address> addressList;
	private PositionAdapter adapter;
	private int index;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.selectAddressTxt);
		headerPlusBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUserAddress();
	}

	@Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn, R.id.selectBtn })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			// Before the addresses arrive, or when their request failed, there is none to choose.
			int size = addressList == null ? 0 : addressList.size();
			// The list must reach the preselected index: with index 2 at least three addresses are
			// needed, and with index 0 an empty list blocks leaving.
			if (size < index + 1) {
				Util.showDialog(this, "请先选择收货地址!");
				return;
			}
			application.finishActivity(this);
			break;
		case R.id.selectBtn:
			Intent intent = new Intent(this, AddNewAddressActivity_.class);
			intent.putExtra("isSelect", true);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@ItemClick(R.id.selectListview)
	public void itemClick(int position) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Result code 1 carries the ListView row position, which matches the order of addressList
		// as parsed.
		setResult(1, intent);
		application.finishActivity(this);
	}

	@Background
	public void deleteAddress(String id) {
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.deleteAddress(id);
		deleteAddressMain(handle, id);
	}

	@UiThread
	public void deleteAddressMain(ExceptionHandle handle, String id) {
		// A null response leaves the list and adapter untouched.
		String json = handle.isToast(this);
		if (json != null) {
			for (int i = 0; i < addressList.size(); i++) {
				Address address = addressList.get(i);
				if (address.getId().equals(id)) {
					// A default address is never removed; the user gets a dialog instead.
					if (!address.isDefaultAddress()) {
						addressList.remove(address);
					} else {
						Util.showDialog(this, "默认地址不能删除");
					}
				}				
			}
			// The adapter was built on this same list, so notifying it is enough to redraw the
			// rows.
			adapter.notifyDataSetChanged();
		}
	}

	@Background
	public void getUserAddress() {
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.getAddress();
		getUserInfoMain(handle);
	}

	@UiThread
	public void getUserInfoMain(ExceptionHandle handle) {
		String json = handle.isToast(this);
		if (json != null) {
			getUserInfoFromString(json);
		}
	}

	@OnActivityResult(0)
	public void result(int resultCode, Intent data) {
		switch (resultCode) {
		// A new address saved on the add screen (its code 1) is passed on as code 2, distinct from
		// code 1 used here for a picked row.
		case 1:
			Intent intent = new Intent();
			setResult(2, intent);
			application.finishActivity(this);
			break;
		}
	}

	private void getUserInfoFromString(String json) {
		Gson gson = new Gson();
		JsonParser jsonParser = new JsonParser();
		// The response must be a top-level JSON array; each element becomes one Address, and the
		// list is replaced, not merged.
		JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();
		addressList = new ArrayList<Address>();
		for (JsonElement e : jsonArray) {
			Address address = gson.fromJson(e, Address.class);
			addressList.add(address);
		}
		// The preselected index comes from the launching intent, defaulting to 0, and is shared by
		// the adapter and the back-button check.
		index = getIntent().getIntExtra("index", 0);
		adapter = new PositionAdapter(this, addressList, index);
		listView.setAdapter(adapter);
	}

}
