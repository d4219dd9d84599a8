/*
 * Shows a bound WeChat or Alipay account and unbinds it. The channel and display name come from
 * the launching intent. The unbind request runs in the background, and its result is handled on
 * the UI thread. On success, a toast is shown and the screen is closed three seconds later by a
 * timer.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.unbind_activity)
public class UnbindActivity extends Activity {

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;

	@ViewById
	TextView unbindName,unbindNameTag;

	private static final String WECHAT="WEIXIN";

	private static final String ALIPAY="ALIPAY";

	/**
	 * Read from the intent in setDefaultName and sent as is by unbindAccount, so the label and the
	 * request always use the same value.
	 */
	private String channel;

	private Timer timer;

	private TimerTask task;



	@AfterViews
	public void init(){
		application.addActivity(this);
		headerTitle.setText(R.string.unbindTxt);
		setDefaultName();
	}

	//执行按钮点击事件
	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,R.id.unbindBtn})
	public void clickMethod(View v){
		switch(v.getId()){
			case R.id.headerBackBtnLinear:
			case R.id.headerBackBtn:
				application.finishActivity(this);
				break;
			case R.id.unbindBtn:
				unbindAccount();
				break;
		}
	}

	//解绑微信、支付宝
	@Background
	public void unbindAccount(){
		WalletHttpMethod method=new WalletHttpMethod();
		ExceptionHandle exceptionHandle=method.unbindAccount(channel);
		unbindAccountMain(exceptionHandle);
	}

	@UiThread
	public void unbindAccountMain(ExceptionHandle exceptionHandle){
		String message=exceptionHandle.isToast(this);
		if(message!=null){
			Util.toastCustomShow(this,"解绑成功!");

			startTimer();
		}
	}

	//设置默认的解绑用户名
	private void setDefaultName(){
		channel=getIntent().getStringExtra("channel");
		String name=getIntent().getStringExtra("name");
		// Any channel value other than WECHAT gets the Alipay label.
		if(channel.equals(WECHAT)){
			unbindNameTag.setText(R.string.wechatNameTxt);
		}else{
			unbindNameTag.setText(R.string.alipayNameTxt);
		}
        unbindName.setText(name);
	}

	private void startTimer(){
		// The timer and task are created lazily and kept in fields so that stopTimer can cancel
		// them and clear them.
		if(timer==null){
			timer=new Timer();
		}
		if(task==null){
			task=new TimerTask() {
				@Override
				public void run() {
					application.finishActivity(UnbindActivity.this);
					stopTimer();
				}
			};
		}
		// The delay gives the success toast 3000 ms before the screen closes; the task then runs
		// on the Timer's own thread.
		timer.schedule(task,3000);
	}

	/**
	 * Called from inside the task once it has finished the activity, and resets both fields to
	 * null.
	 */
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(task!=null){
			task.cancel();
			task=null;
		}
	}
}
