/*
 * Static help screen. init registers it with MyApplication, sets the header title from a literal
 * and hides the plus button, and either header back control closes it through MyApplication.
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

@EActivity(R.layout.help_activity)
public class HelpActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText("常见问题");
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Click({R.id.headerBackBtnLinear, R.id.headerBackBtn})
    public void clickMethod() {
        application.finishActivity(this);
    }
}
