/*
 * Shows the signed-in user's wallet figures and a menu leading to orders, bills and the security
 * center. On every resume it checks the stored token: with none it shows a login dialog, otherwise
 * it stores the token in Util and fetches the current user in the background. The user JSON fills
 * the balance fields on the UI thread and then starts a trade-password check, which may prompt the
 * user to set a payment password. strs and pics are parallel arrays that build the menu rows and
 * also map a tapped row back to its screen.
 */
package com.orange.flower.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orange.flower.R;
import com.orange.flower.activity.BillActivity_;
import com.orange.flower.activity.CashAccountActivity_;
import com.orange.flower.activity.CreditAccountActivity_;
import com.orange.flower.activity.LoginActivity_;
import com.orange.flower.activity.OrderActivity_;
import com.orange.flower.activity.PaymentPasswordActivity_;
import com.orange.flower.activity.SecurityCenterActivity_;
import com.orange.flower.adapter.PersonalAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.User;
import com.orange.flower.model.UserCredit;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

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

@EFragment(R.layout.wallet_activity)
public class WalletFragment extends Fragment{

    @ViewById(R.id.walletBalance)
    TextView baleanceTxt;

    @ViewById(R.id.walletAvailablebalance)
    TextView availablebalanceTxt;

    @ViewById(R.id.walletUsedbalance)
    TextView usedbalanceTxt;

    @ViewById(R.id.walletListview)
    ListView listView;

    /**
     * Menu labels in display order; pics must keep the same length and order, since getData pairs
     * the two arrays by index.
     */
    private int[] strs=new int[]{R.string.orderTxt,R.string.billTxt,R.string.securityCenterTxt};

    private int[] pics=new int[]{R.mipmap.wallet_my_order,R.mipmap.wallet_my_bill,R.mipmap.wallet_security_center};

    private List<Map<String,Integer>> list;

    @App
    MyApplication application;

    private SharedPreferences sp;

    @AfterViews
    public void init(){

        // sp must be set here because judgeIsUserInfo, called from onResume after the views are
        // created, reads the token from it.
        sp=application.getSP();
        setListview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so the wallet figures are fetched again each time the
        // fragment becomes visible.
        judgeIsUserInfo();
    }

    @Click({R.id.walletAccountLinear,R.id.walletAvailablebalanceLinear})
    public void clickMethod(View view){
         switch(view.getId()){
             case R.id.walletAccountLinear:
                 Intent accountIntent=new Intent(getActivity(),CashAccountActivity_.class);
                 startActivity(accountIntent);
                 break;
             case R.id.walletAvailablebalanceLinear:
                 Intent intent=new Intent(getActivity(),CreditAccountActivity_.class);
                 startActivity(intent);
                 break;
             default:break;
         }
    }

    @Background
    public void hasTradePassword(){
        WalletHttpMethod walletHttpMethod=new WalletHttpMethod();
        ExceptionHandle result=walletHttpMethod.hasTradePwd();
        hasTradePasswordMain(result);
    }

    @UiThread
    public void hasTradePasswordMain(ExceptionHandle result){
        // The code is inspected only when isToast returns null; 10042 opens a dialog leading to
        // the payment password screen with the server's msg.
        String string=result.isToast(getActivity());
            // code 10042: no payment password set yet
            if(string==null){
                if(result.code.equals("10042")){
                    Util.showDialog(getActivity(),PaymentPasswordActivity_.class,result.msg);
                }
            }

    }

    @Background
    public void getUserInfo() {
        UserHttpMethod userHttpMethod=new UserHttpMethod();
        ExceptionHandle result=userHttpMethod.getCurrentUserInfo();
        getUserInfoMain(result);
    }

    @UiThread
    public void getUserInfoMain(ExceptionHandle result){
        String string=result.isToast(getActivity());
        if(string!=null)
            getModelFromString(string);

    }

    @ItemClick(R.id.walletListview)
    public void itemClickMetod(int position){
        // Switching on the string id taken from strs, not on the raw position, keeps each row
        // bound to its screen if strs is reordered.
        switch (strs[position]){
            case R.string.billTxt:
                Intent intentBill=new Intent(getActivity(), BillActivity_.class);
                startActivity(intentBill);
                break;
            case R.string.orderTxt:
                Intent intent=new Intent(getActivity(), OrderActivity_.class);
                startActivity(intent);
                break;
            case R.string.securityCenterTxt:
                Intent intentSecurityCenter=new Intent(getActivity(), SecurityCenterActivity_.class);
                startActivity(intentSecurityCenter);
                break;
        }
    }

    private void setListview(){
        list=getData();
        PersonalAdapter adapter=new PersonalAdapter(getActivity(),list);
        listView.setAdapter(adapter);
    }

    private List<Map<String,Integer>> getData(){
        List<Map<String,Integer>> list=new ArrayList<Map<String, Integer>>();
        int len=strs.length;
        for(int i=0;i<len;i++){
            Map<String,Integer> map=new HashMap<String, Integer>();
            map.put("icon",pics[i]);
            map.put("txt",strs[i]);
            list.add(map);
        }
        return list;
    }

    private void judgeIsUserInfo(){
        String token=sp.getString("token","");
        // A missing or blank token shows a dialog leading to the login screen and skips the
        // network request.
        if(StringUtils.isBlank(token)){
            Util.showDialog(getActivity(), LoginActivity_.class, "您还未登录!请登录或注册账号!");
        }else{
            Util.token=token;
            getUserInfo();
        }
    }

    private void getModelFromString(String string){
        Gson gson=new Gson();
        User user=gson.fromJson(string,User.class);
        UserCredit userCredit=user.getUserCredit();
        // Amounts are stored as hundredths and divided by 100.0 for display, so a raw balance of
        // 12345 shows as 123.45.
        double walletBalance=user.getWalletBalance();
        double currentCredit=userCredit.getCurrentCredit();
        double totalCredit=userCredit.getTotalCredit();
        baleanceTxt.setText(String.valueOf(walletBalance/100.0));
        availablebalanceTxt.setText(String.valueOf(currentCredit/100.0));
        // Used credit is total minus current; for example, total 50000 and current 20000 display
        // as 300.0.
        usedbalanceTxt.setText(String.valueOf((totalCredit-currentCredit)/100.0));
        // The trade-password check starts only after the user info has been parsed, which needs a
        // token to be present.
        hasTradePassword();
    }
}
