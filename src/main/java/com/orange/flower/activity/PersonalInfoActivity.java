/*
 * Shows a user's profile as read-only text. After the views are bound, init registers the activity
 * with the application, sets the header title, hides the plus button and fills the fields from two
 * Intent extras. Either back control asks the application to finish the activity.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.personal_info_activity)
public class PersonalInfoActivity extends Activity{

	@App MyApplication application;

	@ViewById(R.id.infoName) TextView nameTxt;
	@ViewById(R.id.infoID) TextView IDTxt;
	@ViewById(R.id.infoPhoneNumber) TextView phoneTxt;
	@ViewById(R.id.infoSchool) TextView schoolTxt;
	@ViewById(R.id.infoAddress) TextView addressTxt;
	@ViewById(R.id.headerTitle) TextView headerTitle;
	@ViewById(R.id.headerPlusBtn) ImageButton headerPlusBtn;


	@AfterViews
	public void init(){
		// Registering lets the application track this activity; clickMethod later finishes it
		// through the same object.
		application.addActivity(this);
		headerTitle.setText(R.string.personalInfoTxt);
		headerPlusBtn.setVisibility(View.GONE);
		setDefaultData();
	}

	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn})
	public void clickMethod(View v){
		switch(v.getId()){
		case R.id.headerBackBtn:
		case R.id.headerBackBtnLinear:
			application.finishActivity(this);
			break;
		}
	}

	private void setDefaultData(){
		// Both values come from the starting Intent: phone is shown as given, while userInfo must
		// be a JSON string with the keys read below.
		String phoneNumber=getIntent().getStringExtra("phone");
		String userInfo=getIntent().getStringExtra("userInfo");
		try {
			// Every key is read before any setText, so a missing key or nested item throws
			// JSONException first; it is only printed, and every field keeps its layout default.
			JSONObject userInfoJson=new JSONObject(userInfo);
			String userName=userInfoJson.getString("actualName");
			String IDNumber=userInfoJson.getString("idNo");
			String schoolName=userInfoJson.getJSONObject("schoolItem").getString("value");
			String campus=userInfoJson.getString("campus");
			String room=userInfoJson.getString("room");
			String provinceName=userInfoJson.getJSONObject("provinceItem").getString("value");
			String cityName=userInfoJson.getJSONObject("cityItem").getString("value");
			nameTxt.setText(userName);
			IDTxt.setText(IDNumber);
			phoneTxt.setText(phoneNumber);
			schoolTxt.setText(schoolName);
			// Joins province, city, school, campus and room with single spaces; for example
			// province "A", city "B", school "C", campus "D" and room "E" give "A B C D E".
			addressTxt.setText(provinceName + " " + cityName + " " +
					schoolName + " " + campus + " " + room);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
