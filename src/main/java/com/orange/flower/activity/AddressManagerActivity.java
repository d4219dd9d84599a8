/*
 * Shows the user's saved addresses in a list that is reloaded from the server each time the screen
 * resumes. Loading follows a two-step pattern: a @Background method makes the HTTP call, then
 * passes the result to a @UiThread method. That method parses the JSON array into Address objects
 * and installs a new adapter. After that, the list view's height is set to the total height of its
 * rows. The header back buttons close the screen, and the add button opens AddNewAddressActivity_.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.orange.flower.R;
import com.orange.flower.adapter.AddressAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Address;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.address_manager_activity)
public class AddressManagerActivity extends Activity{

	private final static String TAG = "AddressManagerActivity";
	@App MyApplication application;
	@ViewById(R.id.headerTitle) TextView headerTitle;
	@ViewById(R.id.headerPlusBtn) ImageButton headerPlusBtn;
	@ViewById(R.id.addressListview) ListView listView;
	
	private List<Address> addressList;
	
	@AfterViews
	public void init(){
		application.addActivity(this);
		headerTitle.setText(R.string.addressManagerTxt);
		headerPlusBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Reloading here, rather than in init, means the list also refreshes when the user comes back
	 * from adding an address.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//更新收货地址列表
		getAllAdress();
		
	}
	@Click({R.id.addressAddNewBtn,R.id.headerBackBtnLinear,R.id.headerBackBtn})
	public void clickMethod(View view){
		int id = view.getId();
		switch (id) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			//返回
			application.finishActivity(this);
			break;
		case R.id.addressAddNewBtn:
			//添加新地址
			Intent intent = new Intent(AddressManagerActivity.this, AddNewAddressActivity_.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on a worker thread. It blocks on the request and then hands the outcome to the
	 * UI-thread method, which is the only place the views are touched.
	 */
	@Background public void getAllAdress(){
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.getAddress();
		getAllAddressMain(handle);
	}
	
	/**
	 * A blank or null result leaves the current list unchanged, so a failed load never clears it.
	 */
	@UiThread public void getAllAddressMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		if (!StringUtils.isBlank(result)) {
			Log.d(TAG, "result is:" + result);
			getAddressFromString(result);
		}
	}
	
	@Background public void deleteAddress(String addressId){
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.deleteAddress(addressId);
		deleteAddressMain(handle);
	}
	/**
	 * Unlike the load path, any non-null result counts as success here, and success triggers a
	 * full reload rather than removing a single row.
	 */
	@UiThread public void deleteAddressMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		if (result!=null) {
			//更新收货地址列表
			getAllAdress();
		}
	}
	

	//将返回的字符串转化成集合
	private void getAddressFromString(String result) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// The response must be a top-level JSON array; getAsJsonArray throws if it is an object or
		// a primitive. An empty array gives an empty list and an adapter with no rows.
		JsonArray jsonArray = parser.parse(result).getAsJsonArray();
		addressList = new ArrayList<Address>();
		for (JsonElement e : jsonArray) {
			Address address = gson.fromJson(e, Address.class);
			addressList.add(address);
		}
		
		setListviewData();
	}

	private void setListviewData() {
		AddressAdapter adapter = new AddressAdapter(AddressManagerActivity.this,addressList);
		listView.setAdapter(adapter);
		setListHeight();
	}

	/**
	 * Sizes the list to show every row at once. Each row is built and measured, and the row
	 * heights and dividers are summed.
	 */
	private void setListHeight() {
		AddressAdapter listAdapter = (AddressAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height without limits.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With three rows of 100 px and a 2 px divider, the height is 300 + 2 * 2 = 304. The
		// max(..., 0) keeps the divider term at 0 for an empty list, giving a height of 0.
		params.height = totalHeight + listView.getDividerHeight()*Math.max(listAdapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
	
	
}
