/*
 * Sends free-text feedback. The submit click checks the text on the UI thread,
 * UserHttpMethod.submitOpinion runs on a background thread, and its ExceptionHandle comes back to
 * the UI thread. There a non-blank result shows a success toast and closes the screen through
 * MyApplication.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.feedback_activity)
public class FeedbackActivity extends Activity {
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTitle;

    @ViewById(R.id.feedbackEdit)
    EditText edit;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText(R.string.feedbackTxt);
        headerPlusBtn.setVisibility(View.GONE);
    }

    @Click({R.id.feedbackSubmitBtn, R.id.headerBackBtn, R.id.headerBackBtnLinear})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;
            case R.id.feedbackSubmitBtn:
                String content = edit.getText().toString();
                // Blank includes whitespace-only input, so "   " is rejected with a toast and no
                // request is made.
                if (StringUtils.isBlank(content)) {
                    Util.toastShow(this, "请先输入你想要反馈的内容!");
                    break;
                }

                submitOipnion(content);
                break;
            default:
                break;
        }
    }

    /**
     * The text is taken as read at click time, so edits made after the click are not sent.
     */
    @Background
    public void submitOipnion(String content) {
        UserHttpMethod httpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = httpMethod.submitOpinion(content);
        submitOipnionMain(exceptionHandle);
    }

    @UiThread
    public void submitOipnionMain(ExceptionHandle exceptionHandle) {
        String result = exceptionHandle.isToast(this);
        // isBlank treats null, empty and whitespace-only results alike as failure, so in each of
        // those cases the screen stays open with the text kept.
        if (!StringUtils.isBlank(result)) {
            Util.toastShow(this, "提交成功");
            application.finishActivity(this);
        }
    }
}
