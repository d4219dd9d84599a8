/*
 * Shows a static about screen. Once the views are bound, it registers itself with the shared
 * application, sets the header title and hides the header's plus button. Either back control
 * closes it through the same application object, so the application controls how the activity
 * ends.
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

@EActivity(R.layout.aboutus_activity)
public class AboutUsActivity extends Activity {

    @App
    MyApplication application;

    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;

    @AfterViews
    public void init() {
        // Registering here lets the application finish this activity later, as the back handler
        // below does.
        application.addActivity(this);
        headerTitle.setText(R.string.aboutUsTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod() {
        application.finishActivity(this);
    }
}
