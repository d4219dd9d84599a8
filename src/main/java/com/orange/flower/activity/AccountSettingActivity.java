/*
 * Shows the account settings screen: a header titled for account settings with its plus button
 * hidden, and a list with one row per string id in strs. init registers this activity with the
 * shared application object, and the back handler asks that same object to finish it. A tapped
 * row's string id is mapped back to the screen it opens. AndroidAnnotations generates the subclass
 * that injects the fields and wires these handlers, which is why the started activities are the
 * underscore-suffixed classes.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.adapter.SettingAdapter;
import com.orange.flower.application.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.account_setting_activity)
public class AccountSettingActivity extends Activity {
	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.accountSettingListview)
	ListView listView;
	/**
	 * Both the row order and the switch keys in itemClickMethod come from this array, so a new row
	 * needs an entry here and a matching case there.
	 */
	private static final int[] strs = { R.string.addressManagerTxt, R.string.changePasswordTxt,
			R.string.creditCertificationTxt };

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.acountSettingTxt);
		headerPlusBtn.setVisibility(View.GONE);
		listView.setAdapter(new SettingAdapter(this, strs));
	}

	@Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn })
	public void click(View view) {
		application.finishActivity(this);
	}

	@ItemClick(R.id.accountSettingListview)
	public void itemClickMethod(int position) {
		Intent intent = null;
		switch (strs[position]) {
		case R.string.addressManagerTxt:
			intent = new Intent(this, AddressManagerActivity_.class);
			break;
		case R.string.changePasswordTxt:
			intent = new Intent(this, ChangePasswordActivity_.class);
			break;
		case R.string.creditCertificationTxt:
			intent = new Intent(this, CreditCertificationActivity_.class);
			break;
		}
		startActivity(intent);
	}
}
