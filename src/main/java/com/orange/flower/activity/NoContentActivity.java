/*
 * Shows an empty-content screen whose header title comes from the "title" intent extra, hides the
 * header plus button, and closes itself through MyApplication when either back control is clicked.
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

@EActivity(R.layout.none_content_linear)
public class NoContentActivity extends Activity {

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerPlusBtn.setVisibility(View.GONE);

		// A missing extra gives null, which setText shows as empty text.
		String title = getIntent().getStringExtra("title");
		headerTitle.setText(title);
	}

	@Click({ R.id.headerBackBtn, R.id.headerBackBtnLinear })
	public void clickMethod() {
		application.finishActivity(this);
	}
}
