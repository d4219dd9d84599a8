/*
 * Shows the signed-in user's profile (avatar, name, phone, credit values and an authentication
 * button) plus a fixed menu list. On every resume it checks the stored token: with none it shows a
 * login prompt, otherwise it fetches the user record on a background thread and hands the result
 * back on the UI thread to dataFill. dataFill fills the views and saves selected fields to shared
 * preferences. The fields it sets (name, phone, image URLs, userInfo) are read later by the
 * QR-code dialog and by the authentication button handler.
 */
package com.orange.flower.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.flower.R;
import com.orange.flower.activity.EventActivity_;
import com.orange.flower.activity.HelpActivity_;
import com.orange.flower.activity.LoginActivity_;
import com.orange.flower.activity.NoContentActivity_;
import com.orange.flower.activity.PerfectInfoActivity_;
import com.orange.flower.activity.PersonalInfoActivity_;
import com.orange.flower.adapter.PersonalAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.personal_activity)
public class PersonalFragment extends Fragment
{
    @ViewById(R.id.personalHeadPic)
    CircleImageView headerImgView;
    @ViewById(R.id.personalUserName)
    TextView userNameTxt;
    @ViewById(R.id.personalPhoneNum)
    TextView phoneNumTxt;
    @ViewById(R.id.personalAuthenticateBtn)
    Button authenticateBtn;
    @ViewById(R.id.personalUsedValue)
    TextView usedCreditTxt;
    @ViewById(R.id.personalCreditValue)
    TextView totalCreditTxt;
    @ViewById(R.id.personalListview)
    ListView listView;
    /**
     * Rows built by getData in strs order, so a list position indexes strs directly in
     * itemClickMethod.
     */
    List<Map<String, Integer>> list;
    /**
     * strs and pics are parallel arrays; getData pairs them by index, so both must keep the same
     * length and order.
     */
    private final static int strs[] = {R.string.myEvent, R.string.myMessage, R.string.customerHotline, R.string.useHelp};
    @App
    MyApplication application;
    private final static int pics[] = {R.mipmap.personal_my_event, R.mipmap.personal_my_message, R.mipmap.personal_customer_hotline, R.mipmap.personal_help};
    private String userName, telNo, headImgUrl, qrCodeUrl;
    private JSONObject userInfo;
    private SharedPreferences sp;

    @AfterViews
    public void init()
    {
        sp = application.getSP();
        setListView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the token check and user fetch repeat each time the fragment
        // returns to the foreground.
        judgeIsUserInfo();
    }

    @Click({R.id.personalUserName, R.id.personalAuthenticateBtn})
    public void clickMethod(View v)
    {
        switch (v.getId())
        {
            case R.id.personalUserName:
                setCode();
                break;
            case R.id.personalAuthenticateBtn:
                judgeToActivity(authenticateBtn.getText().toString());
                break;
        }
    }

    @ItemClick(R.id.personalListview)
    public void itemClickMethod(int position)
    {
        Intent intent;
        // Switches on the string resource at that row rather than on the raw position, so each
        // entry keeps its action if strs is reordered.
        switch (strs[position])
        {
            case R.string.myEvent:
                intent = new Intent(getActivity(), EventActivity_.class);
                startActivity(intent);
                break;
            case R.string.myMessage:
                intent = new Intent(getActivity(), NoContentActivity_.class);
                startActivity(intent);
                break;
            case R.string.useHelp:
                intent = new Intent(getActivity(), HelpActivity_.class);
                startActivity(intent);
                break;
            case R.string.customerHotline:
                showTelDialog();
                break;
        }
    }

    /**
     * 显示电话号码的dialog
     */
    private void showTelDialog()
    {
        // The dialog is shown before its window is sized and given the custom layout;
        // setContentView on the window replaces the default dialog content.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay();
        // Sizes come from the display, e.g. a 1080 by 1920 display gives width (int)(1080 * 0.65)
        // = 702 and height (int)(1920 * 0.18) = 345.
        lp.height = (int) (d.getHeight() * 0.18);
        lp.width = (int) (d.getWidth() * 0.65);
        window.setAttributes(lp);
        window.setContentView(R.layout.tel_dialog);
        TextView sure = (TextView) window.findViewById(R.id.telSure);
        sure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                dialog.dismiss();
                startActivity(intent);
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.telCancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs off the UI thread through AndroidAnnotations; the request outcome is handed to
     * currentUserInfoMain, which runs on the UI thread so dataFill can touch views.
     */
    @Background
    public void getCurrentUserInfo()
    {
        UserHttpMethod method = new UserHttpMethod();
        ExceptionHandle handle = method.getCurrentUserInfo();
        currentUserInfoMain(handle);
    }

    @UiThread
    public void currentUserInfoMain(ExceptionHandle handle)
    {
        // isToast is given the activity, and the string it returns is what dataFill parses.
        String result = handle.isToast(getActivity());
        Log.d("-----------", "Result is:" + result);
        dataFill(result);
    }

    /**
     * set listview data
     */
    private void setListView()
    {
        list = getData();
        PersonalAdapter adapter = new PersonalAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    /**
     * if the user has no token, prompt to log in; otherwise load the user's info
     */
    private void judgeIsUserInfo()
    {
        // A missing token reads as the empty string, which counts as blank just like whitespace.
        String token = sp.getString("token", "");
        if (StringUtils.isBlank(token))
        {
            Util.showDialog(getActivity(), LoginActivity_.class, "您还未登录!请登录或注册账号!");
        }
        else
        {
            // Copies the token into the static Util.token before the request starts.
            Util.token = token;
            getCurrentUserInfo();
        }
    }

    /**
     * fill user's data
     *
     * @param result
     */
    private void dataFill(String result)
    {
        // Blank results are ignored, so a failed fetch leaves whatever the views already show.
        if (StringUtils.isNotBlank(result))
        {
            Log.d("MainData", result);
            int totalCredit = 0, currentCredit = 0;
            try
            {
                // getString and getJSONObject throw JSONException when a key is absent: a missing
                // top-level field skips every view update and the preference write, while a
                // missing authenticate title stops after the name, phone and avatar are set. Only
                // userCredit is optional.
                JSONObject jsonObject = new JSONObject(result);
                userName = jsonObject.getString("userName");
                telNo = jsonObject.getString("telNo");
                headImgUrl = jsonObject.getString("displayUrl");
                qrCodeUrl = jsonObject.getString("qrcodeUrl");
                JSONObject authenticate = jsonObject.getJSONObject("authenticate");
                JSONObject userAuthOffline = jsonObject.getJSONObject("userAuthOffline");
                userInfo = userAuthOffline;
                if (!jsonObject.isNull("userCredit"))
                {
                    JSONObject userCredit = jsonObject.getJSONObject("userCredit");
                    totalCredit = userCredit.getInt("totalCredit");
                    currentCredit = userCredit.getInt("currentCredit");
                    // Credits are divided by 100 with integer division before display, e.g. 12345
                    // shows as 123.
                    totalCreditTxt.setText(totalCredit / 100 + "");
                    usedCreditTxt.setText(currentCredit / 100 + "");
                }
                if (StringUtils.isBlank(userName))
                {
                    userNameTxt.setText(R.string.perfectUserInfoTxt);
                }
                else
                {
                    userNameTxt.setText(userName);
                }
                phoneNumTxt.setText(telNo);
                // Util.options supplies the display options for every image this fragment loads.
                ImageLoader.getInstance().displayImage(headImgUrl, headerImgView, Util.options);
                String tag = authenticate.getString("title");
                authenticateBtn.setText(tag);
                SharedPreferences sp = application.getSP();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("auth", tag);
                // When userCredit is absent, both stored credit values are "0" while the credit
                // views keep their earlier text.
                editor.putString("totalCredit", (totalCredit / 100) + "");
                editor.putString("currentCredit", (currentCredit / 100) + "");
                editor.putString("phone", telNo);
                editor.putString("userInfo", userInfo.toString());
                editor.putString("displayUrl", headImgUrl);
                // commit writes the edits synchronously before returning.
                editor.commit();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                new ExceptionHandle(false, "JSONException");
            }
        }
    }

    /**
     * listview content
     *
     * @return list items
     */
    private List<Map<String, Integer>> getData()
    {
        List<Map<String, Integer>> list = new ArrayList<>();
        int total = strs.length;
        for (int i = 0; i < total; i++)
        {
            Map<String, Integer> map = new HashMap<>();
            map.put("icon", pics[i]);
            map.put("txt", strs[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Builds the QR-code dialog from the fields last set by dataFill; before a successful load
     * they are still null.
     */
    public void setCode()
    {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.code_dialog);
        CircleImageView codePic = (CircleImageView) window.findViewById(R.id.codePic);
        TextView codeUserName = (TextView) window.findViewById(R.id.codeUserName),
            codePhoneNumber = (TextView) window.findViewById(R.id.codePhoneNumber);
        ImageView codeImage = (ImageView) window.findViewById(R.id.codeImage);
        ImageLoader.getInstance().displayImage(headImgUrl, codePic, Util.options);
        ImageLoader.getInstance().displayImage(qrCodeUrl, codeImage, Util.options);
        if (StringUtils.isBlank(userName))
        {
            codeUserName.setText(R.string.perfectUserInfoTxt);
        }
        else
        {
            codeUserName.setText(userName);
        }
        codePhoneNumber.setText(telNo);
    }

    /**
     * judge to PersonalInfoActivity_ or PerfectInfoActivity_
     *
     * @param status button'text
     */
    private void judgeToActivity(String status)
    {
        Intent intent;
        // status is the button text, which dataFill sets from the server's authenticate title. The
        // first literal opens PerfectInfoActivity_, the next two open PersonalInfoActivity_ with
        // phone and userInfo extras, and any other text does nothing.
        switch (status)
        {
            case "立即认证":
                intent = new Intent(getActivity(), PerfectInfoActivity_.class);
                startActivity(intent);
                break;
            case "待认证":
            case "认证成功":
                intent = new Intent(getActivity(), PersonalInfoActivity_.class);
                intent.putExtra("phone", telNo);
                // userInfo is set only by dataFill, so this branch needs a prior successful load.
                intent.putExtra("userInfo", userInfo.toString());
                startActivity(intent);
                break;
        }
    }
}
