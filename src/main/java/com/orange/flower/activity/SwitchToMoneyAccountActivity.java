/*
 * Moves money from a credit account into the wallet: the user types an amount in yuan, picks one
 * of four instalment options, and confirms it with a payment password. Typing restarts a
 * one-second Timer, and when it fires, or when the field loses focus, getCreditInfo asks for
 * instalment data for the amount in fen. getCreditInfoMain then sorts the reply by numeric period,
 * fills the four labels and refills periods in the same order. The confirm button opens a password
 * dialog that sends periods.get(index) through creditToWallet, and creditToWalletMain closes the
 * dialog and the screen on success.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.BeforeTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, clicks, text watchers and threading are wired by the generated
 * SwitchToMoneyAccountActivity_, so that subclass is the one to launch for these fields to be
 * filled.
 */
@EActivity(R.layout.switch_to_money_account_activity)
public class SwitchToMoneyAccountActivity extends Activity{

	private static final String TAG = "SwitchToMoneyActivity";
	
	/**
	 * Registers this screen in init and closes it in clickMethod and creditToWalletMain.
	 */
	@App
	MyApplication application;
	
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	
	@ViewById(R.id.switchWarningTxt03)
	TextView warningTxt03;
	@ViewById(R.id.switchLinear01)
	LinearLayout linear01;
	@ViewById(R.id.switchChargeEdit)
	EditText chargeEdit;
	@ViewById(R.id.switchWarningTxt04)
	TextView warningTxt04;
	@ViewById(R.id.switchLinear04)
	LinearLayout linear04;
	@ViewById(R.id.switchValueTxt04)
	TextView valueTxt04;
	@ViewById(R.id.switchCreditTxt)
	TextView creditTxt;
	@ViewById(R.id.switchWarningTxt01)
	TextView warningTxt01;
	@ViewById(R.id.switchLinear03)
	LinearLayout linear03;
	@ViewById(R.id.switchValueTxt03)
	TextView valueTxt03;
	@ViewById(R.id.switchWarningTxt02)
	TextView warningTxt02;
	@ViewById(R.id.switchLinear02)
	LinearLayout linear02;
	@ViewById(R.id.switchValueTxt01)
	TextView valueTxt01;
	@ViewById(R.id.switchValueTxt02)
	TextView valueTxt02;
	
	/**
	 * Debounce pair: stopTimer cancels and nulls both, and startTimer creates new ones, because a
	 * cancelled java.util.Timer cannot be scheduled again.
	 */
	private Timer timer;
	private TimerTask task;
	private long currentTime;
	/**
	 * Latest raw text of the amount field in yuan; the timer task reads it on the Timer's own
	 * thread.
	 */
	private String amount;

	/** 计数器 ——> 根据具体选择的金额，获取对应的期数去转入信用账户 */
	private int index = 0;
	/** 所有期数的集合 ——> 集合中的元素存放顺序与label显示的顺序和catch回来存入字典的顺序相同 */
	private List<String> periods = new ArrayList<>();
	/** 输入支付密码的对话框 */
	private AlertDialog dialog;
	/** True from a confirm until its answer, so a second tap sends nothing more. */
	private boolean isPaying;
	
	/**
	 * Runs once the views are bound: it registers with the application so finishActivity can close
	 * this screen, hides the plus button and shows the credit limit from the launching intent.
	 */
	@AfterViews
	public void init(){
		application.addActivity(this);
		headerTitle.setText(R.string.switchToMoneyAccountTxt);
		headerPlusBtn.setVisibility(View.GONE);
		setCreditTxt();
	}

	@Override
	protected void onDestroy() {
		// A lookup still pending must not fire for a closed screen.
		stopTimer();
		super.onDestroy();
	}
	
	/**
	 * Each of the four options first resets all of them to green through clearLinear, then
	 * highlights itself in red and sets index 0 to 3. That index is a position in periods, which
	 * is sorted ascending, so the first option picks the smallest period.
	 */
	@Click({R.id.headerBackBtn,R.id.headerBackBtnLinear,R.id.switchLinear01,R.id.switchLinear02,R.id.switchLinear03,
		R.id.switchLinear04,R.id.switchBtn})
	public void clickMethod(View v){
		switch (v.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.switchLinear01:
			clearLinear();
			index = 0;
			linear01.setBackgroundResource(R.mipmap.red_btn_bg);
			valueTxt01.setTextColor(0xFFFF5959);
			warningTxt01.setTextColor(0xFFFF5959);
			break;
		case R.id.switchLinear02:
			clearLinear();
			index = 1;
			linear02.setBackgroundResource(R.mipmap.red_btn_bg);
			valueTxt02.setTextColor(0xFFFF5959);
			warningTxt02.setTextColor(0xFFFF5959);
			break;
		case R.id.switchLinear03:
			clearLinear();
			index = 2;
			linear03.setBackgroundResource(R.mipmap.red_btn_bg);
			valueTxt03.setTextColor(0xFFFF5959);
			warningTxt03.setTextColor(0xFFFF5959);
			break;
		case R.id.switchLinear04:
			clearLinear();
			index = 3;
			linear04.setBackgroundResource(R.mipmap.red_btn_bg);
			valueTxt04.setTextColor(0xFFFF5959);
			warningTxt04.setTextColor(0xFFFF5959);
			break;
		case R.id.switchBtn:
			// Amount is whole yuan, converted to fen before the dialog: "25" gives 2500.0.
			String amountValue = chargeEdit.getText().toString();
			if (StringUtils.isBlank(amountValue)) {
				Util.toastShow(this, "请先输入金额");
				return ;
			}
			// periods stays empty until a lookup reply has been parsed, so this check keeps the
			// dialog from opening with nothing for periods.get(index).
			if (periods.isEmpty()) {
				Util.toastShow(this, "还未获取到分期信息!");
				return ;
			}
			//把元转化成分
			double value = Double.valueOf(amountValue) * 100;
			showPayPasswordDialog(value);
			break;
		}
	}
	
	/**
	 * Leaving the field cancels the pending debounce and queries at once, so the blur and the
	 * timer don't both send a lookup for the same text; "12.5" becomes 1250 fen, and the int cast
	 * drops any fraction of a fen.
	 */
	@FocusChange(R.id.switchChargeEdit)
	public void foucesChangeMethod(boolean isFocus){
		if(!isFocus){
			stopTimer();
			amount = chargeEdit.getText().toString();
			if (StringUtils.isBlank(amount)) {
				return ;
			}
			int amountValue = (int) (Double.valueOf(amount) * 100);
			getCreditInfo(amountValue);
		}
	}
	
	/**
	 * Each edit cancels the pending lookup here, and afterTextChangeMethod schedules a new one, so
	 * the request goes out one second after the last keystroke.
	 */
	@BeforeTextChange(R.id.switchChargeEdit)
	public void beforeTextChangeMethod(){
		stopTimer();
	}
	
	@TextChange(R.id.switchChargeEdit)
	public void textChangeMethod(TextView textView){
		Log.d(TAG, "textChange:" + textView.getText().toString());
		amount = textView.getText().toString();
	}
	
	@AfterTextChange(R.id.switchChargeEdit)
	public void afterTextChangeMethod(){
		 currentTime = System.currentTimeMillis();
		 startTimer();
	}
	
	/**
	 * Called from the UI thread on blur and from the Timer thread; the subclass runs this body on
	 * BackgroundExecutor and posts getCreditInfoMain to the main thread.
	 */
	@Background
	public void getCreditInfo(int value){
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.getCreditInfo(value);
		getCreditInfoMain(handle);
	}
	
	/**
	 * A null result from isToast skips every update. The reply is a JSON object whose keys are
	 * period counts and whose values are label texts, plus a minMoney entry that is dropped here.
	 */
	@UiThread
	public void getCreditInfoMain(ExceptionHandle handle){
		String result = handle.isToast(this);
		if(result != null){
			Log.d(TAG, "the result is:" + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				Iterator<String> it = jsonObject.keys();
				Map<String,String> map = new HashMap<>();
		        while(it.hasNext()){
		        	String key = it.next();
		        	String value = jsonObject.getString(key);
		        	if (!key.equals("minMoney")) {
		        		map.put(key, value);
					}
		        }
		        //根据期数 从小到大排序
		        Map<String, String> sortMap = sortMapByKey(map);
		        List<String> list = new ArrayList<String>();
		        // periods is rebuilt in label order: keys 12, 3, 6 and 24 come out as 3, 6, 12 and
		        // 24, where plain string order would put 12 first.
		        periods.clear();
		        for(Map.Entry<String,String> entry: sortMap.entrySet()){
		        	list.add(entry.getValue());
		        	periods.add(entry.getKey());
		        }
		        valueTxt01.setText(list.get(0));
		        valueTxt02.setText(list.get(1));
		        valueTxt03.setText(list.get(2));
		        valueTxt04.setText(list.get(3));
		        Log.d(TAG, "list is:" + list.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the body built by the dialog's submit button and hands the reply to
	 * creditToWalletMain.
	 */
	@Background
	public void creditToWallet(JSONObject jsonObject){
		WalletHttpMethod method = new WalletHttpMethod();
		ExceptionHandle handle = method.creditToWallet(jsonObject);
		creditToWalletMain(handle);
	}
	
	/**
	 * isPaying is cleared before the result is checked, so a failed reply lets the user submit
	 * again from the same dialog.
	 */
	@UiThread
	public void creditToWalletMain(ExceptionHandle handle){
		isPaying = false;
		String result = handle.isToast(this);
		if (result != null) {
			Log.d(TAG, "creditToWallet result is:" + result);
			Util.toastCustomShow(this, "转账成功!");
			dialog.dismiss();
			application.finishActivity(this);
		}
	}
	
	/**
	 * Resets all four options to the unselected green look before clickMethod highlights one.
	 */
	private void clearLinear(){
		linear01.setBackgroundResource(R.mipmap.green_btn_bg);
		valueTxt01.setTextColor(0xFF16CD9B);
		warningTxt01.setTextColor(0xFF16CD9B);
		linear02.setBackgroundResource(R.mipmap.green_btn_bg);
		valueTxt02.setTextColor(0xFF16CD9B);
		warningTxt02.setTextColor(0xFF16CD9B);
		linear03.setBackgroundResource(R.mipmap.green_btn_bg);
		valueTxt03.setTextColor(0xFF16CD9B);
		warningTxt03.setTextColor(0xFF16CD9B);
		linear04.setBackgroundResource(R.mipmap.green_btn_bg);
		valueTxt04.setTextColor(0xFF16CD9B);
		warningTxt04.setTextColor(0xFF16CD9B);
	}
	
	/**
	 * Schedules a single run 1000 ms later, and the task reads amount when it fires, not when it
	 * is scheduled.
	 */
	private void startTimer(){
		if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    if (StringUtils.isBlank(amount)) {
                        return;
                    }
                    int amountValue = (int) (Double.valueOf(amount) * 100);
                    //此处是在子线程中去执行请求
					getCreditInfo(amountValue);
                }
            };
        }
        timer.schedule(task,1000);
	}
	
	/**
	 * Does nothing when nothing is pending, so blur, each edit and onDestroy can all call it.
	 */
	private void stopTimer(){
		if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
	}
	
	/**
	 * 使用 Map按key进行排序
	 */
	public static Map<String, String> sortMapByKey(Map<String, String> map) {
		// Null or empty input returns null, not an empty map.
		if (map == null || map.isEmpty()) {
			return null;
		}
		// The TreeMap orders entries by the keys' integer values through MapKeyComparator.
		Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
		sortMap.putAll(map);
		return sortMap;
	}
	
	/**
	 * Parses both keys as ints and returns 1 when key1 is greater or equal and -1 otherwise, so it
	 * never returns 0. A key that is not an integer throws NumberFormatException.
	 */
	public static class MapKeyComparator implements Comparator<String> {

		@Override
		public int compare(String key1, String key2) {
			int period1 = Integer.valueOf(key1);
			int period2 = Integer.valueOf(key2);
			return period1 >= period2 ? 1 : -1;
		}
	}
	
	/**
	 * 显示输入支付密码的dialog
	 */
	private void showPayPasswordDialog(final double money){
		// The dialog is shown first, then its window is sized to 25% of display height and 65% of
		// width: a 1920 by 1080 display gives 480 by 702 pixels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		lp.height = (int) (d.getHeight() * 0.25);
		lp.width = (int) (d.getWidth() * 0.65);
		window.setAttributes(lp);
		window.setContentView(R.layout.payment_dialog);
		// AlertDialog windows are flagged so they don't take the soft keyboard; clearing those
		// flags lets the password field get focus and input, and the soft input mode raises the
		// keyboard when the dialog opens.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		TextView price = (TextView) window.findViewById(R.id.paymentPrice);
		ImageButton closeBtn = (ImageButton) window.findViewById(R.id.paymentCloseBtn);
		final EditText passwordEdit = (EditText) window.findViewById(R.id.paymentPawsswordEdit);
		TextView surePayBtn = (TextView) window.findViewById(R.id.paymentSurePayBtn);
		// money is a double in fen, so 2500.0 shows as "25.0元".
		price.setText(money/100 + "元");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A blank password is rejected before the isPaying check, and isPaying is set just before
		// the request, so repeated taps while a request is out send nothing.
		surePayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				if (StringUtils.isBlank(password)) {
					Util.toastShow(SwitchToMoneyAccountActivity.this, "您还没有输入支付密码!");
					return ;
				}
				if (isPaying) {
					return ;
				}
				//put all args
				try {
					// Sends the selected period, the amount in fen as a double, and the password.
					// The dialog opens only once periods holds a lookup result.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("periods", periods.get(index));
					jsonObject.put("amount", money);
					jsonObject.put("tradePwd", password);
					//request
					isPaying = true;
					creditToWallet(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The credit text comes from the "credit" intent extra and is set between coloured spans; a
	 * missing extra is concatenated as the text "null".
	 */
	private void setCreditTxt(){
		String credit = getIntent().getStringExtra("credit");
		creditTxt.setText(Html.fromHtml("<font color='#515151'>信用账户可用额度 ¥</font><font color='#ff5959'>" + credit + "</font><font color='#515151'>元</font>"));
	}
}
