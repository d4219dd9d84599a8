/*
 * Confirms an installment order before payment. It shows the product details from the intent's
 * "data" bundle and a delivery address chosen from the user's address list. The address list is
 * fetched again on every onResume and after SelectAddressActivity returns. The index field tracks
 * which address is shown, and isReturn switches from picking the default address to using that
 * index. On submit, setArgs builds an OrderDto, and createOrder sends it. The reply then leads to
 * the order screen when the first payment is zero, or to the payment screen otherwise.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Address;
import com.orange.flower.model.OrderDto;
import com.orange.flower.model.OrderLineDito;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.verify_order_activity)
public class VerifyOrderActivity extends Activity {

	@App
	MyApplication application;

	@ViewById
	TextView headerTitle;

	@ViewById
	ImageButton headerPlusBtn;

	@ViewById(R.id.verifyName)
	TextView nameTxt;

	@ViewById(R.id.verifyPhoneNumber)
	TextView phoneNumberTxt;

	@ViewById(R.id.verifyAddress)
	TextView addressTxt;

	@ViewById(R.id.verifyTitle)
	TextView titleTxt;

	@ViewById(R.id.verifyFirst)
	TextView firstTxt;

	@ViewById(R.id.verifyMonths)
	TextView mothsTxt;

	@ViewById(R.id.verifyPer)
	TextView perTxt;

	@ViewById(R.id.verifyPrice)
	TextView priceTxt;

	@ViewById(R.id.verifyPic)
    ImageView picIcon;

	private List<Address> addressList;

	private boolean isHaveDefaultAddress=false;

	/**
	 * The position in addressList of the address that is shown and used for the order; it is
	 * passed to the selection screen and read back from it.
	 */
	private  int index;

	/**
	 * Stays true once the selection screen has returned, so every later fetch shows
	 * addressList.get(index) instead of the default address.
	 */
	private boolean isReturn=false;

	/**
	 * The first payment in hundredths, set in setArgs and read again when the order reply arrives.
	 */
	private int firstPrice;

	private static final String TAG="VerifyOrderActivity";


	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.verifyOrderTxt);
		headerPlusBtn.setVisibility(View.GONE);
		getProductInfo();
	}

	//重新获取地址
	@Override
	protected void onResume() {
		super.onResume();
	    // Refetches addresses every time the screen resumes, including the first start, so any
	    // edits made elsewhere are picked up.
	    getUserAddress();
	}

	//选择页面点击事件
	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,
			R.id.verifyPositionLinear,R.id.verifySubmitBtn})
	public void clickMethod(View v){
		switch (v.getId()){
			case R.id.headerBackBtnLinear:
			case R.id.headerBackBtn:
				application.finishActivity(this);
				break;
			case R.id.verifyPositionLinear:
				Intent intent = new Intent(this, SelectAddressActivity_.class);
				// Passes the current list and the selected position so the selection screen can
				// mark the current choice.
				intent.putExtra("address", (Serializable) addressList);
				intent.putExtra("index", index);
				startActivityForResult(intent, 0);
				break;
			case R.id.verifySubmitBtn:
				//提交信息，进入支付界面
				setArgs();
				break;
		}
	}

	//对返回的数据进行判断
	@OnActivityResult(0)
	public void result(int result, Intent intent) {
		// Result 1 means an existing address was edited or chosen (with isAdd for an addition),
		// and result 2 means one was added. An addition sets index to the old list size, which is
		// the last position once the refetched list has grown by one, e.g. size 3 gives index 3.
		switch (result) {
			//更新数据
			case 1:
				boolean isAdd=intent.getBooleanExtra("isAdd",false);
				if(isAdd==true){
					index=addressList.size();
				}else{
					index=intent.getIntExtra("position",0);
				}
				isReturn=true;
				getUserAddress();
				break;
			//新增数据，默认选择最后一条
			case 2:
				index=addressList.size();
				isReturn=true;
				getUserAddress();
				break;
			default:
				break;

		}
	}

    //从服务器上获取用户地址
	@Background
	public void getUserAddress(){
		UserHttpMethod method=new UserHttpMethod();
		ExceptionHandle exceptionHandle=method.getAddress();
		getUserInfoMain(exceptionHandle);
	}

	@UiThread
	public void getUserInfoMain(ExceptionHandle exceptionHandle){
		// A null result means the fetch produced no data, and the shown address stays unchanged.
		String data=exceptionHandle.isToast(this);
		if(data!=null){
			getUserInfoFromString(data);
		}
	}

	//发起订单，进入支付界面
	@Background
	public void createOrder(JSONObject jsonObject){
		ProductHttpMethod method=new ProductHttpMethod();
		ExceptionHandle exceptionHandle=method.createOrder(jsonObject);
		createOrderMain(exceptionHandle);
	}

	@UiThread
	public void createOrderMain(ExceptionHandle exceptionHandle){
		String orderId=exceptionHandle.isToast(this);
		if(orderId!=null){
			//过滤orderId中带有的引号
			String id=orderId.replace("\"","");
			Log.d(TAG, "Create order result is:" + orderId);

			//进入支付界面
			if(firstPrice==0){
				//首付为0直接进入对应的订单界面
				Intent intent=new Intent(this, OrderActivity_.class);
				// With no first payment there is nothing to pay now: the app-wide activities are
				// finished through application.finishApp, and the order screen is opened.
				application.finishApp();
				startActivity(intent);
			}else{
				Intent intent=new Intent(this, PayActivity_.class);
				intent.putExtra("orderId",id);
				// Converts back to whole units with integer division, e.g. 5000 gives 50.
				intent.putExtra("firstPay",firstPrice/100);
				intent.putExtra("type","trade");
				startActivity(intent);
			}
		}
		}

    //分割用户的地址信息
	private void getUserInfoFromString(String data){
		Gson gson=new Gson();
		JsonParser parser=new JsonParser();

		//转化成数组
		JsonArray array=parser.parse(data).getAsJsonArray();
			// The list is rebuilt on every fetch, so its size and order reflect the latest server
			// data that index refers to.
			addressList=new ArrayList<>();
			for(JsonElement e:array){
				Address address=gson.fromJson(e,Address.class);
				addressList.add(address);
			}

			//设置地址
		if(isReturn){
			// Uses the index set by the result handler rather than searching for the default
			// address.
			Address address=addressList.get(index);
			nameTxt.setText(address.getConsigneeName());
			phoneNumberTxt.setText(address.getConsigneeMobile());
			addressTxt.setText(address.getAddress());
		}else{
			setAddress(addressList);
		}
	}

	//设置地址信息
	private void setAddress(List<Address> addressList){
		int addressLength=addressList.size();
		// Shows the first address flagged as default and records its position. If there is none,
		// the first entry is used, and an empty list leaves the fields unchanged.
		for(int i=0;i<addressLength;i++){
			Address address=addressList.get(i);
			boolean isDefaultAddress=address.isDefaultAddress();
			//如果是默认地址
			if(isDefaultAddress==true){
				nameTxt.setText(address.getConsigneeName());
				phoneNumberTxt.setText(address.getConsigneeMobile());
				addressTxt.setText(address.getAddress());
				isHaveDefaultAddress=true;
				index=i;
				return;
			}
		}
		//没有默认地址，设第一条为默认地址
		if(isHaveDefaultAddress==false&&addressLength>0){
			Address address=addressList.get(0);
			nameTxt.setText(address.getConsigneeName());
			phoneNumberTxt.setText(address.getConsigneeMobile());
			addressTxt.setText(address.getAddress());
			index=0;
		}
	}

	/**
	 * Reads the display strings from the intent's "data" bundle. The price string has its first
	 * five characters dropped before display, e.g. a prefix of five characters followed by "2999"
	 * shows 2999.
	 */
	private void getProductInfo(){
		//获取bundle
		Bundle bundle=getIntent().getBundleExtra("data");
		String id=bundle.getString("id");
		String title=bundle.getString("title");
		String picUrl=bundle.getString("picUrl");
		String price=bundle.getString("price");
		String first=bundle.getString("firstPrice");
		String months=bundle.getString("months");
		String per=bundle.getString("perPrice");

		//取出价格字符串中的实际价格
		price=price.substring(5);

		Log.d(TAG,"111");

		//设置显示
		titleTxt.setText(title);
		// Loads the product picture asynchronously with the shared display options from Util.
		ImageLoader.getInstance().displayImage(picUrl,picIcon, Util.options);
		firstTxt.setText(new StringBuilder().append("¥").append(first));
		mothsTxt.setText(months);
		perTxt.setText(new StringBuilder().append("¥").append(per));

		priceTxt.setText(price);
	}


	/**
	 * Builds and submits the order. It stops with a dialog while the list is not loaded or has no
	 * entry at index, e.g. index 2 needs at least 3 addresses.
	 */
	private void setArgs(){
		//地址还没取到或没有地址时，先提示选择收货地址
		if(addressList==null||addressList.size()<index+1){
			Util.showDialog(this,"请先选择收货地址!");
			return;
		}
		OrderLineDito orderLineDito=new OrderLineDito();
		OrderDto orderDto=new OrderDto();

		Bundle bundle=getIntent().getBundleExtra("data");
		String months=bundle.getString("months");
		String first=bundle.getString("firstPrice");

		// Drops the last two characters of the months text before parsing, e.g. "24" followed by
		// two unit characters gives 24 periods.
		months=months.substring(0,months.length()-2);
		int periods=Integer.valueOf(months);
		// The bundle holds the first payment in whole units, which is multiplied to hundredths,
		// e.g. "50" gives 5000.
		firstPrice=Integer.valueOf(first)*100;

		orderLineDito.setSkuId(bundle.getString("id"));
		orderLineDito.setSaleVolume(1);
		orderLineDito.setPeriods(periods);
		orderLineDito.setFirstPay(firstPrice);
		orderLineDito.setActFlag(false);

		orderDto.setOrderType("FORWARD");
		// The order uses the id of the address currently shown, which is the one at index.
		orderDto.setAddressId(addressList.get(index).getId());
		orderDto.setOrderLineDtos(orderLineDito);


		Gson gson=new Gson();
		String result=gson.toJson(orderDto);
		JSONObject jsonObject=null;
		try{
			// The Gson output is parsed back into an org.json JSONObject, because createOrder
			// takes that type.
			jsonObject=new JSONObject(result);
			createOrder(jsonObject);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
