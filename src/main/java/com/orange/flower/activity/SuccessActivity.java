/*
 * Shows a result screen whose header title and message come from the "title" and "success" intent
 * extras. Any back control or the return button closes it through the application's
 * finishActivity, after init registered it with addActivity.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.success_activity)
public class SuccessActivity extends Activity {
	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.successTxt)
	TextView successTxt;

	@AfterViews
	public void init() {
		application.addActivity(this);
		// A missing extra yields null, which TextView shows as empty text.
		String title = getIntent().getStringExtra("title");
		String txt = getIntent().getStringExtra("success");
		headerTitle.setText(title);
		successTxt.setText(txt);
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.returnBtn })
	public void clickMethod() {
		application.finishActivity(this);
	}

}
