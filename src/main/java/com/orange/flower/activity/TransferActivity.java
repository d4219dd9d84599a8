/*
 * Runs a money transfer to another user, identified by a mobile number. The flow is: the confirm
 * button → judgeEdites validates the fields → getNameByPhone looks up the recipient's name in the
 * background → getNameByPhoneMain on the UI thread → showPayPasswordDialog → the dialog's pay
 * button → transfer in the background → transferMain on the UI thread. Each network call runs
 * through an @Background method and hands its ExceptionHandle to a matching @UiThread method,
 * where a null from isToast stops the chain. The dialog field and the isPaying flag are shared
 * between the dialog listeners and transferMain.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.transfer_activity)
public class TransferActivity extends Activity {

	@App
	MyApplication application;

	@ViewById(R.id.headerTitle)
	TextView headerTitle;

	@ViewById
	ImageButton headerPlusBtn;

	@ViewById
	TextView transferBalance;

	@ViewById
	TextView transferName;

	@ViewById
	ImageButton transferAccountClearBtn, transferMoneyClearBtn;

	@ViewById
	EditText transferAccountEdit, transferMoneyEdit;

	private static final String TAG="TransferActivity";

	//抽取出对话框
	private AlertDialog dialog;

	//确认后到转账应答前为true，再点确认不会再转一次
	private boolean isPaying;

	/**
	 * Runs once the annotated views are bound, so the header views and transferBalance can be set
	 * here.
	 */
	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.accountTxt);
		headerPlusBtn.setVisibility(View.GONE);

		setBalanceTxt();
	}

	//按钮事件
	@Click({R.id.headerBackBtnLinear,R.id.headerBackBtn,R.id.transferAccountClearBtn,R.id.transferMoneyClearBtn,R.id.transferSureBtn})
	public void clickMethod(View v){
		switch(v.getId()){
			case R.id.headerBackBtnLinear:
			case R.id.headerBackBtn:
				application.finishActivity(this);
				break;
			case R.id.transferAccountClearBtn:
				transferAccountEdit.setText("");
				break;
			case R.id.transferMoneyClearBtn:
				transferMoneyEdit.setText("");
				break;
			// Only starts the chain; the password dialog appears later, and only if validation
			// passes and the name lookup returns a result.
			case R.id.transferSureBtn:
				judgeEdites();
				break;
		}
	}

	//文本框事件
	@FocusChange({R.id.transferAccountEdit,R.id.transferMoneyEdit})
	public void focusChangeMethod(View v,boolean isFocus){
		switch(v.getId()){
			case R.id.transferAccountEdit:
				Util.isVisible(isFocus,transferAccountClearBtn);
				// When the account field loses focus and holds non-blank text, the recipient's
				// name is fetched and shown in transferName before the user confirms.
				if(!isFocus){
					String account=transferAccountEdit.getText().toString();
					if(StringUtils.isNotBlank(account)){
						getUserName(account);
					}
				}
				break;
			case R.id.transferMoneyEdit:
				Util.isVisible(isFocus,transferMoneyClearBtn);
				break;
		}
	}

	//开始转账
	@Background
	public void transfer(JSONObject jsonObject){
		WalletHttpMethod method=new WalletHttpMethod();
		ExceptionHandle exceptionHandle=method.transfer(jsonObject);
		transferMain(exceptionHandle);
	}

	@UiThread
	public void transferMain(ExceptionHandle exceptionHandle){
		// Cleared on every reply, success or failure, so a failed transfer can be retried from the
		// same dialog.
		isPaying=false;
		String records=exceptionHandle.isToast(this);
		//关闭对话框
		dialog.dismiss();

		// A non-null result counts as success: the dialog is already dismissed, a toast is shown
		// and the screen is closed.
		if(records!=null){
			Log.d(TAG,"the result is:"+records);

			Util.toastCustomShow(this,"转账成功!");

			//关闭当前Activity
			application.finishActivity(this);
		}
	}

	//根据手机号获取用户名
	@Background
	public void getNameByPhone(String phoneNumber){
		UserHttpMethod method=new UserHttpMethod();
		ExceptionHandle exceptionHandle=method.getNameByPhoneNumber(phoneNumber);
		getNameByPhoneMain(exceptionHandle,phoneNumber);
	}

	@UiThread
	public void getNameByPhoneMain(ExceptionHandle exceptionHandle,String phoneNumber){
		// Only a non-null name opens the dialog, so a failed lookup leaves the user on the form
		// with no transfer started.
		String username=exceptionHandle.isToast(this);
		if(username!=null){
			//过滤掉用户名中带有的引号
			String name=username.replace("\"","");
			//取出转账钱款
			String moneyStr=transferMoneyEdit.getText().toString();
			// Converts the yuan text to a value in hundredths, e.g. "12.5" gives 1250.0; this
			// value is later sent as amount.
			double money=Double.valueOf(moneyStr)*100;
			showPayPasswordDialog(phoneNumber,money,name);
		}
	}

	//根据手机号或者昵称获取姓名
	@Background
	public void getUserName(String account){
		UserHttpMethod method=new UserHttpMethod();
		ExceptionHandle exceptionHandle=method.getUserName(account);
		getUserNameMain(exceptionHandle);
	}

	@UiThread
	public void getUserNameMain(ExceptionHandle exceptionHandle){
		String userName=exceptionHandle.isToast(this);
		if(userName!=null){
			// The returned name comes with surrounding double quotes, which are stripped before
			// display, e.g. "\"Li\"" becomes Li.
			String name=userName.replace("\"","");
			transferName.setText(name);
		}
	}

	//判断各个文本框的格式是否正确
	private void judgeEdites(){
		String phoneNumber=transferAccountEdit.getText().toString();
		String moneyStr=transferMoneyEdit.getText().toString();

		// The checks run in order (account filled, valid mobile format, amount filled), and only
		// the first failing one is toasted.
		if(StringUtils.isBlank(phoneNumber)){
			Util.toastShow(this,"请先填写对方账户");
		}else{
			//判断格式是否正确
			boolean isPhoneNumber=Util.isMobileNO(phoneNumber);
			if(!isPhoneNumber){
				Util.toastShow(this,"手机格式不正确");
			}else{
				//判断金额
				if(StringUtils.isBlank(moneyStr)){
					Util.toastShow(this,"请先填写金额");
				}else{
					//获取对方姓名，弹出对话框
					getNameByPhone(phoneNumber);
				}
			}
		}
	}

	//显示支付密码
	private void showPayPasswordDialog(final String phoneNumber,final double money,final String userName){
		//先显示对话框
		dialog=new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is sized and given content, so the window
		// attributes below apply to the shown dialog.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window=dialog.getWindow();

		WindowManager.LayoutParams lp=window.getAttributes();
		Display d=window.getWindowManager().getDefaultDisplay();
		// Sizes the dialog relative to the display, e.g. a 1080x1920 display gives 480 px high and
		// 702 px wide.
		lp.height=(int)(d.getHeight()*0.25);
		lp.width=(int)(d.getWidth()*0.65);
		window.setAttributes(lp);
		// Clearing these flags lets the password field take focus and the soft keyboard open, as
		// the next line requests.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.payment_dialog);

		//找到布局里面相应的ID
		final TextView price=(TextView)window.findViewById(R.id.paymentPrice);
		ImageButton closeBtn=(ImageButton)window.findViewById(R.id.paymentCloseBtn);
		final EditText passwordEdit=(EditText)window.findViewById(R.id.paymentPawsswordEdit);
		TextView surePayBtn=(TextView)window.findViewById(R.id.paymentSurePayBtn);

		// Divides the value back down for display, e.g. 1250.0 shows as 12.5元.
		price.setText(money/100+"元");

		//关闭按钮点击事件
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//确认支付事件
		surePayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断密码是否为空
				String password=passwordEdit.getText().toString();
				if(StringUtils.isBlank(password)){
					Util.toastShow(TransferActivity.this,"您还没有输入支付密码!");
				}else if(!isPaying){
					//开始转账
					try{
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("tradePwd",password);
						jsonObject.put("amount",money);
						jsonObject.put("recordType","TRANSFER");
						jsonObject.put("target",phoneNumber);
						jsonObject.put("name",userName);

						// Set before the background call starts, so further taps are ignored until
						// transferMain clears the flag.
						isPaying=true;
						transfer(jsonObject);
					}catch (JSONException e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	//设置账户余额
	private void setBalanceTxt(){
		// The balance comes only from the launching intent's "balance" extra; if it is missing or
		// blank, transferBalance keeps its layout text.
		String balance=getIntent().getStringExtra("balance");
		if(StringUtils.isNotBlank(balance)){
			String balanceStr="<font color='#515151'>可转帐金额: </font><font color='#ff5959'>"+balance+"</font><font color='#515151'> 元</font>";
			transferBalance.setText(Html.fromHtml(balanceStr));
		}
	}

}
