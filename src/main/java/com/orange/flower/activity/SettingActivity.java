/*
 * Runs the settings screen: a list of five entries whose clicks open other screens, check for an
 * app update or ask for an invite code, plus a logout panel shown and hidden by visibility. Each
 * network call runs in a @Background method that passes its ExceptionHandle to a matching
 * @UiThread method. The update path chains getVersionName, checkUpdate, checkUpdateMain, the
 * update dialog, getLatest, getLatestMain, the download dialog, downloadApk, downloadApkMain and
 * finally installApk. Confirming logout clears stored preferences and the static token, then opens
 * the login screen.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.adapter.SettingAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.AppDto;
import com.orange.flower.util.AppHttpMethod;
import com.orange.flower.util.DownLoadManager;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.setting_activity)
public class SettingActivity extends Activity {
	@App
	MyApplication application;
	@ViewById(R.id.headerTitle)
	TextView headerTitle;
	@ViewById(R.id.headerPlusBtn)
	ImageButton headerPlusBtn;
	@ViewById(R.id.settingListView)
	ListView listView;
	@ViewById(R.id.settingLoginoutLinear)
	LinearLayout loginoutLinear;
	private AlertDialog dialog;
	/**
	 * The array order sets the list order; SettingAdapter and the item-click handler both index
	 * into this same array.
	 */
	private static final int[] strs = { R.string.acountSettingTxt, R.string.feedbackTxt,
			R.string.checkUpdateTxt, R.string.aboutUsTxt, R.string.inviteCodeTxt };

	@AfterViews
	public void init() {
		application.addActivity(this);
		headerTitle.setText(R.string.settingTxt);
		headerPlusBtn.setVisibility(View.GONE);
		SettingAdapter adapter = new SettingAdapter(this, strs);
		listView.setAdapter(adapter);
	}

	@Click({ R.id.headerBackBtnLinear, R.id.headerBackBtn, R.id.settingLoginoutLinear,
			R.id.settingCancel, R.id.settingLoginoutTxt, R.id.settingLoginoutBtn })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.headerBackBtnLinear:
		case R.id.headerBackBtn:
			application.finishActivity(this);
			break;
		case R.id.settingLoginoutBtn:
			loginoutLinear.setVisibility(View.VISIBLE);
			break;
		case R.id.settingLoginoutLinear:
		case R.id.settingCancel:
			loginoutLinear.setVisibility(View.GONE);
			break;
		case R.id.settingLoginoutTxt:
			userLoginout();
			break;
		}
	}

	@ItemClick(R.id.settingListView)
	public void itemClickMehod(int position) {
		// Switching on the resource id rather than the position keeps each action tied to its text
		// if the array is reordered.
		int tag = strs[position];
		Intent intent = null;
		switch (tag) {
		case R.string.acountSettingTxt:
			// 账号设置
			intent = new Intent(this, AccountSettingActivity_.class);
			startActivity(intent);
			break;
		case R.string.feedbackTxt:
			// 意见反馈
			intent = new Intent(this, FeedbackActivity_.class);
			startActivity(intent);
			break;
		case R.string.checkUpdateTxt:
			// 检测更新,是不是最新版本
			String versionName = getVersionName();
			// getVersionName returns "error" when the version can't be read; it has already shown
			// a toast, so no check is made.
			if (!versionName.equals("error")) {
				checkUpdate(versionName);
			}
			break;
		case R.string.aboutUsTxt:
			// 关于我们
			intent = new Intent(this, AboutUsActivity_.class);
			startActivity(intent);
			break;
		case R.string.inviteCodeTxt:
			// 填写邀请码
			setInvicationDialog();
			break;
		}
	}

	@Background
	public void saveInviteCode(String code) {
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.saveInviteCode(code);
		saveInviteCodeMain(handle);
	}

	@Background
	public void userLoginout() {
		UserHttpMethod method = new UserHttpMethod();
		ExceptionHandle handle = method.loginout();
		userLoginoutMain(handle);
	}

	@Background
	public void checkUpdate(String version) {
		AppHttpMethod method = new AppHttpMethod();
		// Sends fixed app-name and platform strings together with the installed versionName.
		ExceptionHandle handle = method.checkUpdate("orange", version, "ANDROID");
		checkUpdateMain(handle);
	}

	@Background
	public void getLatest() {
		AppHttpMethod method = new AppHttpMethod();
		ExceptionHandle handle = method.getLatest("orange", "ANDROID");
		getLatestMain(handle);
	}

	@UiThread
	public void saveInviteCodeMain(ExceptionHandle handle) {
		String json = handle.isToast(this);
		// A non-blank response counts as accepted; the dialog field was set by
		// setInvicationDialog, the only place that calls saveInviteCode.
		if (!StringUtils.isBlank(json)) {
			dialog.dismiss();
		}
	}

	@UiThread
	public void userLoginoutMain(ExceptionHandle handle) {
		String json = handle.isToast(this);
		if (!StringUtils.isBlank(json)) {
			// All shared preferences are wiped and the token cleared before leaving, so the login
			// screen starts without a stored session.
			application.getSP().edit().clear().commit();
			Util.token = null;
			Intent intent = new Intent(this, LoginActivity_.class);
			application.finishActivity(this);
			startActivity(intent);
		}
	}

	@UiThread
	public void checkUpdateMain(ExceptionHandle handle) {
		String json = handle.isToast(this);
		if (json != null) {
			Log.d("sssss", json);
			// Only the exact response "true" means an update exists; any other text is treated as
			// already current.
			if (json.equals("true")) {
				showUpdateDialog();
			} else {
				Util.showDialog(this, "已经是最新版本了!");
			}
		}
	}

	@UiThread
	public void getLatestMain(ExceptionHandle handle) {
		String json = handle.isToast(this);
		if (json != null) {
			getModelFromString(json);
		}
	}

	public void setInvicationDialog() {

		// Kept in a field so saveInviteCodeMain can close it once the server accepts the code.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// The layout is set after show(), because AlertDialog builds its own content when first
		// shown and would replace a layout set earlier.
		window.setContentView(R.layout.invication_code_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		// The size is a share of the screen: on a 1080×1920 display this gives 288 pixels high and
		// 702 wide.
		lp.height = (int) (d.getHeight() * 0.15);
		lp.width = (int) (d.getWidth() * 0.65);
		window.setAttributes(lp);
		// Clearing these flags lets the EditText inside the AlertDialog take focus and receive the
		// soft keyboard, which the next line opens.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText invicationEdit = (EditText) window.findViewById(R.id.invicationEdit);
		Button invicationCancelBtn = (Button) window.findViewById(R.id.invicationCancelBtn);
		Button invicationSaveBtn = (Button) window.findViewById(R.id.invicationSaveBtn);
		invicationCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		invicationSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String invivationTxt = invicationEdit.getText().toString();
				// Blank input only shows a toast; the dialog stays open for another try.
				if (StringUtils.isBlank(invivationTxt)) {
					Util.toastShow(SettingActivity.this, "请先输入邀请码");
				} else {
					saveInviteCode(invivationTxt);
				}
			}
		});
	}

	private String getVersionName() {
		// 获取packagemanager的实例
		String packageName = this.getPackageName();
		PackageManager packageManager = getPackageManager();
		String versionName;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Util.toastShow(this, "获取版本号异常!");
			versionName = "error";
		}
		return versionName;
	}

	private void showUpdateDialog() {
		// A local dialog, separate from the invite-code field, so closing it never affects that
		// dialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.update_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		lp.height = (int) (d.getHeight() * 0.2);
		lp.width = (int) (d.getWidth() * 0.65);
		window.setAttributes(lp);
		TextView updateLater = (TextView) window.findViewById(R.id.updateLater);
		TextView updateNow = (TextView) window.findViewById(R.id.updateNow);
		updateLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		updateNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request starts in the background and the dialog closes at once without
				// waiting for its reply.
				getLatest();
				dialog.dismiss();
			}
		});
	}

	private void getModelFromString(String json) {
		Gson gson = new Gson();
		// The response is parsed as one JSON object; only its url is used, to start the download.
		AppDto appDto = gson.fromJson(json, AppDto.class);
		String url = appDto.getUrl();
		showDownloadDialog(url);
	}

	private void showDownloadDialog(String url) {
		Log.d("ttttt", "The url:" + url);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.progress_dialog);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		lp.height = (int) (d.getHeight() * 0.15);
		lp.width = (int) (d.getWidth() * 0.65);
		window.setAttributes(lp);
		ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progressBar);
		// The dialog is handed to the background download so downloadApkMain can close it
		// whichever way the download ends.
		downloadApk(url, progressBar, dialog);
	}

	@Background
	public void downloadApk(String url, ProgressBar progressBar, Dialog dialog) {
		File file = DownLoadManager.getFileFromServer(url, progressBar);
		downloadApkMain(file, dialog);
	}

	@UiThread
	public void downloadApkMain(File file, Dialog dialog) {
		// A null file means the download failed; the progress dialog closes in both branches.
		if (file == null) {
			dialog.dismiss();
			Util.showDialog(this, "下载apk出错,请重试!");
		} else {
			Log.d("1111", "下载成功");
			dialog.dismiss();
			installApk(file);
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
