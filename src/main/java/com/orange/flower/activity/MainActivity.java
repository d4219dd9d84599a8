/*
 * Hosts the main screen: a header bar and five footer tabs that swap a fragment into the
 * mainFragment container. init registers the activity with the application and opens the tab named
 * by the "type" intent extra, falling back to "home". Every tab switch goes through setFragment,
 * which first calls cleanTextView to reset all tabs to their unselected look and hide the header
 * controls, then turns back on only what the chosen tab needs. Clicks are routed by view id in
 * click, where the plus button opens either the scanner or a placeholder screen depending on
 * isHomePage. A scan result that contains a seller code is passed on to the payment screen, and
 * the back key must be pressed twice within two seconds to quit.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.fragment.HomeFragment;
import com.orange.flower.fragment.HomeFragment_;
import com.orange.flower.fragment.HotSaleFragment;
import com.orange.flower.fragment.HotSaleFragment_;
import com.orange.flower.fragment.PersonalFragment;
import com.orange.flower.fragment.PersonalFragment_;
import com.orange.flower.fragment.TypedProductsFragment;
import com.orange.flower.fragment.TypedProductsFragment_;
import com.orange.flower.fragment.WalletFragment;
import com.orange.flower.fragment.WalletFragment_;
import com.orange.flower.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.main_activity)
public class MainActivity extends Activity {
	@App
	MyApplication application;
	@ColorRes(R.color.lightGray)
	int lightGray;
	@ColorRes(R.color.green)
	int greenColor;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerBackBtnLinear)
	LinearLayout headerBackBtnLinear;
	@ViewById(R.id.headerBackBtn)
	ImageButton headerBackBtn;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.headerRightText)
	TextView headerRightText;
	@ViewById(R.id.headerRelative)
	RelativeLayout headerRelative;
	@ViewById(R.id.headerSearchEdit)
	EditText headerSearchEdit;
	@ViewById(R.id.footerHome)
	TextView home;
	@ViewById(R.id.footerSort)
	TextView sort;
	@ViewById(R.id.footerHotSale)
	TextView hotSale;
	@ViewById(R.id.footerWallet)
	TextView wallet;
	@ViewById(R.id.footerMine)
	TextView mine;
	/**
	 * Fragments for the non-home tabs, created on the first switch to that tab and reused after
	 * that; home gets a fresh HomeFragment_ on every visit.
	 */
	private PersonalFragment personalFragment;
	private WalletFragment walletFragment;
	private HotSaleFragment hotFragment;
	private TypedProductsFragment sortFragment;
	/**
	 * Request code sent with the scanner launch and matched in onActivityResult.
	 */
	private final static int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * True only while the home tab is shown: setFragment("home") sets it and cleanTextView clears
	 * it. It decides what the header plus button opens.
	 */
	private boolean isHomePage = false;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
	 * the first press always prompts.
	 */
	private long mExitTime;

	@AfterViews
	public void init() {
		// Registers with the application so that finishApp in onKeyDown can close this activity
		// together with the others it tracks.
		application.addActivity(this);
		String type = this.getIntent().getStringExtra("type");
		// A null, empty or whitespace-only extra falls back to the home tab.
		if (StringUtils.isNotBlank(type)) {
			setFragment(type);
		} else {
			setFragment("home");
		}
	}

	public void setFragment(String type) {
		// Resets first so that only the chosen tab ends up highlighted and only its header
		// controls are visible; every case below starts from this baseline of hidden controls and
		// a visible title.
		cleanTextView();
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// A type that matches no case gets only the reset, and the transaction commits with no
		// replace, so the previous fragment stays in place.
		switch (type) {
		case "home":
			// Home hides the title and shows the personal icon, the message button and the search
			// bar (headerRelative) in its place.
			headerTitle.setVisibility(View.GONE);
			headerBackBtnLinear.setVisibility(View.VISIBLE);
			headerBackBtn.setBackgroundResource(R.mipmap.personal_icon);
			headerPlusBtn.setVisibility(View.VISIBLE);
			headerPlusBtn.setBackgroundResource(R.mipmap.message_icon);
			headerRelative.setVisibility(View.VISIBLE);
			isHomePage = true;
			home.setTextColor(greenColor);
			Drawable homeDrawable = getDrawable(String.valueOf(R.mipmap.home_page_selected));
			home.setCompoundDrawables(null, homeDrawable, null, null);
			// A new instance on every visit, unlike the other tabs, which keep their cached
			// fragment.
			HomeFragment homeFragment = new HomeFragment_();
			transaction.replace(R.id.mainFragment, homeFragment);
			break;
		case "sort":
			headerTitle.setText(R.string.sortPageTxt);
			sort.setTextColor(greenColor);
			Drawable sortDrawable = getDrawable(String.valueOf(R.mipmap.sort_selected));
			sort.setCompoundDrawables(null, sortDrawable, null, null);
			// Created once and reused, so later visits reattach the same instance.
			if (sortFragment == null) {
				sortFragment = new TypedProductsFragment_();
			}
			transaction.replace(R.id.mainFragment, sortFragment);
			break;
		case "hot":
			headerTitle.setText(R.string.hotSalePageTxt);
			hotSale.setTextColor(greenColor);
			Drawable hotDrawable = getDrawable(String.valueOf(R.mipmap.hot_sale_selected));
			hotSale.setCompoundDrawables(null, hotDrawable, null, null);
			if (hotFragment == null) {
				hotFragment = new HotSaleFragment_();
			}
			transaction.replace(R.id.mainFragment, hotFragment);
			break;
		case "wallet":
			headerTitle.setText(R.string.walletTxt);
			// Wallet reuses the plus button with a scan icon; because isHomePage stays false here,
			// tapping it opens the scanner.
			headerPlusBtn.setVisibility(View.VISIBLE);
			headerPlusBtn.setBackgroundResource(R.mipmap.scan_icon);
			wallet.setTextColor(greenColor);
			Drawable walletDrawable = getDrawable(String.valueOf(R.mipmap.wallet_selected));
			wallet.setCompoundDrawables(null, walletDrawable, null, null);
			if (walletFragment == null) {
				walletFragment = new WalletFragment_();
			}
			transaction.replace(R.id.mainFragment, walletFragment);
			break;
		case "mine":
			// Only the "mine" tab shows the right header text, which opens settings in click.
			headerRightText.setVisibility(View.VISIBLE);
			headerTitle.setText(R.string.personalTxt);
			mine.setTextColor(greenColor);
			Drawable mineDrawable = getDrawable(String.valueOf(R.mipmap.mine_selected));
			mine.setCompoundDrawables(null, mineDrawable, null, null);
			if (personalFragment == null) {
				personalFragment = new PersonalFragment_();
			}
			transaction.replace(R.id.mainFragment, personalFragment);
			break;
		}
		transaction.commit();
	}

	@FocusChange(R.id.headerSearchEdit)
	public void focusChangeMethod(boolean isFocus) {
		// Focus is cleared explicitly whenever the search field reports losing it.
		if (isFocus == false) {
			headerSearchEdit.clearFocus();
		}
	}

	@Click( { R.id.footerHome, R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.footerSort, R.id.footerHotSale,
			R.id.footerWallet, R.id.footerMine, R.id.headerPlusBtn, R.id.headerRelative, R.id.headerSearchEdit,
			R.id.headerSearchBtn, R.id.headerRightText })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.footerHome:
			setFragment("home");
			break;
		case R.id.footerSort:
			setFragment("sort");
			break;
		case R.id.footerHotSale:
			setFragment("hot");
			break;
		case R.id.footerWallet:
			setFragment("wallet");
			break;
		case R.id.footerMine:
			setFragment("mine");
			break;
		// scan
		case R.id.headerPlusBtn:
			// Outside home the plus button starts the scanner for a result. On home it shows the
			// message icon and opens NoContentActivity_ instead.
			if (isHomePage == false) {
				Intent intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				// CLEAR_TOP means that if the scanner is already in the task, the activities above
				// it are closed rather than a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			} else {
				Intent intent = new Intent(this, NoContentActivity_.class);
				startActivity(intent);
			}
			break;
		// Both the icon and its wrapper open the personal tab, because on home this slot shows the
		// personal icon.
		case R.id.headerBackBtn:
		case R.id.headerBackBtnLinear:
			setFragment("mine");
			break;
		case R.id.headerRelative:
			// Tapping the search bar focuses the field and forces the soft keyboard open.
			headerSearchEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.headerSearchBtn:
			// A blank keyword only shows a toast. Otherwise the keyword is sent to SearchActivity_
			// as the "keyword" extra, and the field is cleared before the launch.
			String keyword = headerSearchEdit.getText().toString();
			if (StringUtils.isBlank(keyword)) {
				Util.toastShow(this, "请先输入您想要搜索的商品名称");
			} else {
				Intent intent = new Intent(this, SearchActivity_.class);
				intent.putExtra("keyword", keyword);
				headerSearchEdit.setText("");
				startActivity(intent);
			}
			break;
		case R.id.headerRightText:
			Intent settingIntent = new Intent(this, SettingActivity_.class);
			startActivity(settingIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner request is handled; any other request code is ignored after the super
		// call.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// A result that contains "scanPay" is split on "/" and its last segment becomes
				// the seller code. For example, "a/scanPay/123" gives ["a","scanPay","123"] and
				// sellerCode "123"; because StringUtils.split drops empty tokens, "a/scanPay/123/"
				// also gives "123". Any other result only shows a toast.
				if (result.contains("scanPay")) {
					String[] parts = StringUtils.split(result, "/");
					String sellerCode = parts[parts.length - 1];
					Intent intent = new Intent(this, ScanCodePayActivity_.class);
					intent.putExtra("sellerCode", sellerCode);
					startActivity(intent);
				} else {
					Util.toastShow(this, "商户没有注册过!");
				}
			}
			break;
		}
	}

	/**
	 * Puts all five footer tabs into their gray, unselected-icon state, hides the plus button,
	 * right text, back button and search bar, shows the title, and clears isHomePage; setFragment
	 * relies on this baseline.
	 */
	public void cleanTextView() {
		home.setTextColor(lightGray);
		Drawable homeDrawable = getDrawable(String.valueOf(R.mipmap.home_page));
		home.setCompoundDrawables(null, homeDrawable, null, null);
		sort.setTextColor(lightGray);
		Drawable sortDrawable = getDrawable(String.valueOf(R.mipmap.sort));
		sort.setCompoundDrawables(null, sortDrawable, null, null);
		hotSale.setTextColor(lightGray);
		Drawable hotDrawable = getDrawable(String.valueOf(R.mipmap.hot_sale));
		hotSale.setCompoundDrawables(null, hotDrawable, null, null);
		wallet.setTextColor(lightGray);
		Drawable walletDrawable = getDrawable(String.valueOf(R.mipmap.wallet));
		wallet.setCompoundDrawables(null, walletDrawable, null, null);
		mine.setTextColor(lightGray);
		Drawable mineDrawable = getDrawable(String.valueOf(R.mipmap.mine));
		mine.setCompoundDrawables(null, mineDrawable, null, null);
		headerPlusBtn.setVisibility(View.GONE);
		headerRightText.setVisibility(View.GONE);
		headerBackBtnLinear.setVisibility(View.GONE);
		headerTitle.setVisibility(View.VISIBLE);
		headerRelative.setVisibility(View.GONE);
		isHomePage = false;
	}

	/**
	 * Takes a resource id written as a decimal string and parses it back to an int before loading.
	 * Bounds are set to the intrinsic size because setCompoundDrawables, unlike its
	 * WithIntrinsicBounds variant, draws nothing for a drawable that has no bounds.
	 */
	public Drawable getDrawable(String tag) {
		Drawable drawable = getResources().getDrawable(Integer.valueOf(tag));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two-second window: with mExitTime 0, a press at 10000 prompts and stores 10000; a
			// press at 11500 differs by 1500, which is at most 2000, so the app exits; a press at
			// 12500 would have prompted again.
			if (System.currentTimeMillis() - mExitTime > 2 * 1000) {
				Util.toastShow(this, "再按一次返回键退出");
				mExitTime = System.currentTimeMillis();
			} else {
				// finishApp closes the tracked activities before System.exit ends the process.
				application.finishApp();
				// 正常退出
				System.exit(0);
			}
			// Back is always consumed here, so the default back handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
