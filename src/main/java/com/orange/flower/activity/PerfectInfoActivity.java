/*
 * Collects the user's name, ID number, city, school, campus, enrolment year and dormitory, then
 * submits them and checks for a trade password. Location data loads as a chain of background
 * calls: each province in the response starts a city request, and each city starts a school
 * request. Every UI-thread step appends flat items to provinceArray, cityArray or schoolArray.
 * setJson links these flat lists by id and pid, attaching each city's schools to the city object.
 * The wheel pickers and submitData then index into those lists by the positions saved in setTxt.
 * After a successful submit, hasTradePassword decides whether to offer the payment password screen
 * or to close.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName PerfectInfoActivity
 * Function 完善信息页面
 */
@EActivity(R.layout.perfect_info_activity)
public class PerfectInfoActivity extends Activity {
    private static final String TAG = "PerfectInfoActivity";

    @App
    MyApplication application;

    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTilte;

    @ViewById(R.id.perfectNameEdit)
    EditText nameEdit;
    @ViewById(R.id.perfectNameClearBtn)
    ImageButton nameClearBtn;

    @ViewById(R.id.perfectIDNum)
    EditText IDEdit;
    @ViewById(R.id.perfectIDNumClearBtn)
    ImageButton IDClearBtn;

    @ViewById(R.id.perfectCity)
    TextView cityTxt;
    @ViewById(R.id.perfectCityLinear)
    RelativeLayout cityLinear;
    @ViewById(R.id.perfectSchool)
    TextView schoolTxt;
    @ViewById(R.id.perfectSchoolLinear)
    RelativeLayout schoolLinear;
    @ViewById(R.id.perfectGrade)
    TextView gradeTxt;
    @ViewById(R.id.perfectGradeLinear)
    RelativeLayout gradeLinear;

    @ViewById(R.id.perfectCampusEdit)
    EditText campusEdit;
    @ViewById(R.id.perfectCampusClearBtn)
    ImageButton campusClearBtn;

    @ViewById(R.id.perfectDormitoryEdit)
    EditText dormitoryEdit;

    /**
     * Main picker column. It shows provinces, schools or years, depending on wheelType.
     */
    @ViewById(R.id.perfectWheel)
    WheelView wheel;
    /**
     * Second picker column. It is visible only in CITY mode, where it lists city names next to the
     * provinces in wheel.
     */
    @ViewById(R.id.perfectWheelConf)
    WheelView wheelConf;

    /**
     * Overlay that holds the pickers. Tapping it, or the cancel button, hides it without changing
     * any selection.
     */
    @ViewById(R.id.perfectLinear)
    LinearLayout linear;

    private String[] provinces;
    private String[] cities;
    private String[] schools;
    private String[] years;

    /**
     * Positions confirmed in setTxt, starting at 0. submitData uses them to look up ids, so they
     * must still match the order of the arrays.
     */
    private int provinceIndex;
    private int cityIndex;
    private int schoolIndex;
    private int yearIndex;

    /**
     * Flat lists filled by the loader callbacks. Items are only ever appended, so every response
     * adds to them, in the order the responses arrive.
     */
    private JSONArray provinceArray = new JSONArray();
    private JSONArray cityArray = new JSONArray();
    private JSONArray schoolArray = new JSONArray();
    /**
     * Nested province tree built by setJson. The loaders replace it with an empty array so that
     * the next picker click rebuilds it.
     */
    private JSONArray positionArray = new JSONArray();

    private static final String SCHOOL = "school";
    private static final String GRADE = "grade";
    private static final String CITY = "city";

    /**
     * One of CITY, SCHOOL or GRADE. It is set when a picker opens, so that setTxt knows which
     * arrays and label the confirm button updates.
     */
    private String wheelType;



    /**
     * Runs after view injection. It registers with the application for finishActivity and starts
     * the province, city and school loading chain.
     */
    @AfterViews
    public void init(){
        application.addActivity(this);
        headerTilte.setText(R.string.perfectInfoTxt);
        headerPlusBtn.setVisibility(View.GONE);
        getProvinceData();
    }


    @Background
    public void getProvinceData(){
        UserHttpMethod method = new UserHttpMethod();
        ExceptionHandle handle = method.getProvince();
        getProvinceDataMain(handle);
    }

    /**
     * Each province is copied as an {id, value} item. getCityData(id) starts one city request per
     * province, so responses arrive in no fixed order. A JSONException stops the loop, and the
     * provinces already read stay in the list.
     */
    @UiThread
    public void getProvinceDataMain(ExceptionHandle handle){
        String result = handle.isToast(this);
        if(result != null){
            Log.d(TAG, "The provinces is:" + result);
            try {
                JSONArray resultArray = new JSONArray(result);
                int num = resultArray.length();
                for(int i=0;i<num;i++){
                    JSONObject json = resultArray.getJSONObject(i);
                    JSONObject provinceItem = new JSONObject();
                    String id = json.getString("id");
                    String province = json.getString("value");
                    provinceItem.put("id",id);
                    provinceItem.put("value",province);
                    getCityData(id);
                    provinceArray.put(provinceItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Background
    public void getCityData(String id){
        UserHttpMethod method = new UserHttpMethod();
        ExceptionHandle handle = method.getCity(id);
        getCityDataMain(handle);
    }

    /**
     * The city's pid is kept so that setJson can match it to a province id. getSchoolData(id) then
     * starts one further request per city.
     */
    @UiThread
    public void getCityDataMain(ExceptionHandle handle){
        String result = handle.isToast(this);
        if(result != null){
            Log.d(TAG, "The cities is:" + result);
            positionArray = new JSONArray();
            try {
                JSONArray resultArray = new JSONArray(result);
                int num = resultArray.length();
                for(int i=0;i<num;i++){
                    JSONObject json = resultArray.getJSONObject(i);
                    String id = json.getString("id");
                    String city = json.getString("value");
                    String pid = json.getString("pid");
                    JSONObject cityItem = new JSONObject();
                    cityItem.put("id",id);
                    cityItem.put("value",city);
                    cityItem.put("pid",pid);
                    getSchoolData(id);
                    cityArray.put(cityItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Background
    public void getSchoolData(String id){
        UserHttpMethod method = new UserHttpMethod();
        ExceptionHandle handle = method.getCity(id);
        getSchoolDataMain(handle);
    }

    /**
     * Adds school items with their pid. In setJson, a school belongs to the city whose id equals
     * that pid.
     */
    @UiThread
    public void getSchoolDataMain(ExceptionHandle handle){
        String result = handle.isToast(this);
        if(result != null){
            positionArray = new JSONArray();
            try {
                JSONArray resultArray = new JSONArray(result);
                int num = resultArray.length();
                for(int i=0;i<num;i++){
                    JSONObject json = resultArray.getJSONObject(i);
                    JSONObject schoolItem = new JSONObject();
                    schoolItem.put("id",json.getString("id"));
                    schoolItem.put("value",json.getString("value"));
                    schoolItem.put("pid",json.getString("pid"));
                    schoolArray.put(schoolItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Background
    public void submitPersonalData(JSONObject jsonObject){
        UserHttpMethod method = new UserHttpMethod();
        ExceptionHandle handle = method.submitPersonalData(jsonObject);
        submitPersonalDataMain(handle);
    }

    /**
     * A non-null result means the profile was accepted. The success toast is followed by the trade
     * password check, which decides where the user goes next.
     */
    @UiThread
    public void submitPersonalDataMain(ExceptionHandle handle){
        String result = handle.isToast(this);
        if(result != null){
            Util.toastShow(this,"完善成功,您已获得5000元信用额度");
            hasTradePassword();
        }
    }

    @Background
    public void hasTradePassword(){
        WalletHttpMethod method = new WalletHttpMethod();
        ExceptionHandle handle = method.hasTradePwd();
        hasTradePasswordMain(handle);
    }

    /**
     * When isToast returns null and the code is "10042", a dialog is shown that points to
     * PaymentPasswordActivity_. Any other null result does nothing. A non-null result closes this
     * screen.
     */
    @UiThread
    public void hasTradePasswordMain(ExceptionHandle handle){
        String result = handle.isToast(this);
        if(result == null){
            if(handle.code.equals("10042")){
                Util.showDialog(this, PaymentPasswordActivity_.class,handle.msg,true);
            }
        }else{
            application.finishActivity(this);
        }
    }



    @Click({R.id.headerBackBtnLinear, R.id.headerBackBtn,R.id.perfectNameClearBtn,R.id.perfectIDNumClearBtn
    ,R.id.perfectCityLinear,R.id.perfectSchoolLinear,R.id.perfectCampusClearBtn,R.id.perfectGradeLinear
    ,R.id.perfectCompleteBtn,R.id.perfectLinear,R.id.perfectCancel,R.id.perfectSure})
    public void clickMethod(View v){
        switch (v.getId()){
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;
            case R.id.perfectNameClearBtn:
                nameEdit.setText("");
                break;
            case R.id.perfectIDNumClearBtn:
                IDEdit.setText("");
                break;
            // setJson must run before the picker opens, because the school lookup reads the
            // "school" arrays that it attaches to each city.
            case R.id.perfectCityLinear:
                setJson();
                linear.setVisibility(View.VISIBLE);
                wheelType = CITY;
                try {
                    setCityWheel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The school list depends on the confirmed cityIndex. If the lookup fails, for example
            // because setJson has not attached that city's schools, the overlay is hidden again.
            case R.id.perfectSchoolLinear:
                setJson();
                linear.setVisibility(View.VISIBLE);
                wheelType = SCHOOL;
                try {
                    setSchoolWheel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    linear.setVisibility(View.GONE);
                }
                break;
            case R.id.perfectCampusClearBtn:
                campusEdit.setText("");
                break;
            case R.id.perfectGradeLinear:
                wheelType = GRADE;
                linear.setVisibility(View.VISIBLE);
                setGradeWheel();
                break;
            case R.id.perfectCompleteBtn:
                submitData();
                break;
            case R.id.perfectLinear:
            case R.id.perfectCancel:
                linear.setVisibility(View.GONE);
                break;
            case R.id.perfectSure:
                setTxt();
                break;
        }
    }

    @FocusChange({R.id.perfectNameEdit,R.id.perfectIDNum,R.id.perfectCampusEdit})
    public void focusChangeMethod(View v,boolean isFocus){
        switch (v.getId()){
            case R.id.perfectNameEdit:
                clearBtnIsVisible(isFocus,nameClearBtn);
                break;
            case R.id.perfectIDNum:
                clearBtnIsVisible(isFocus,IDClearBtn);
                break;
            case R.id.perfectCampusEdit:
                clearBtnIsVisible(isFocus,campusClearBtn);
                break;
        }
    }

    /**
     * Shows the clear button while its field has focus and removes it from the layout once focus
     * leaves.
     */
    public void clearBtnIsVisible(boolean isFocus, View v){
        if(isFocus){
            v.setVisibility(View.VISIBLE);
        }else{
            v.setVisibility(View.GONE);
        }
    }


    /**
     * Both columns are filled from the full flat lists. cities holds every loaded city in arrival
     * order, not only the cities of the selected province. wheelConf is shown because only this
     * mode uses two columns.
     */
    private void setCityWheel() throws JSONException {
        int provinceCount = provinceArray.length();
        int cityCount = cityArray.length();
        provinces = new String[provinceCount];
        cities = new String[cityCount];
        for(int i=0;i<provinceCount;i++){
            JSONObject provinceItem = provinceArray.getJSONObject(i);
            provinces[i] = provinceItem.getString("value");
        }
        for(int i=0;i<cityCount;i++){
            JSONObject cityItem = cityArray.getJSONObject(i);
            cities[i] = cityItem.getString("value");
        }
        wheel.setCurrentItem(0);
        wheelConf.setVisibility(View.VISIBLE);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this,provinces));
        wheelConf.setVisibleItems(3);
        wheelConf.setViewAdapter(new ArrayWheelAdapter<String>(this,cities));
    }

    /**
     * Reads the "school" array that setJson put on the city at cityIndex. With no city confirmed,
     * index 0 is used. getJSONArray throws if setJson has not added that key yet.
     */
    private void setSchoolWheel() throws JSONException {
        JSONArray citySchools = cityArray.getJSONObject(cityIndex).getJSONArray(SCHOOL);
        int len = citySchools.length();
        schools = new String[len];
        for(int i=0;i<len;i++){
            JSONObject schoolItem = citySchools.getJSONObject(i);
            schools[i] = schoolItem.getString("value");
        }
        wheel.setCurrentItem(0);
        wheelConf.setVisibility(View.GONE);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this,schools));
    }

    /**
     * Lists the current year and the 14 years before it, each with a suffix. All entries have four
     * digits and the same suffix, so the string sort puts them in numeric order. For current year
     * Y, index 0 is Y-14 and index 14 is Y.
     */
    private void setGradeWheel(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int len = 15;
        years = new String[len];
        for(int i=0;i<len;i++){
            years[i] = year+"年";
            year--;
        }
        Arrays.sort(years);
        wheel.setCurrentItem(0);
        wheel.setVisibleItems(3);
        wheelConf.setVisibility(View.GONE);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this,years));
    }

    /**
     * Saves the wheel positions as indexes and shows the chosen text. A new city clears the school
     * label, since the earlier schoolIndex pointed into a different city's school list.
     */
    private void setTxt(){
        switch (wheelType){
            case SCHOOL:
                schoolIndex = wheel.getCurrentItem();
                schoolTxt.setText(schools[schoolIndex]);
                break;
            case GRADE:
                yearIndex = wheel.getCurrentItem();
                gradeTxt.setText(years[yearIndex]);
                break;
            case CITY:
                provinceIndex = wheel.getCurrentItem();
                cityIndex = wheelConf.getCurrentItem();
                cityTxt.setText(provinces[provinceIndex] + " " + cities[cityIndex]);
                schoolTxt.setText("");
                break;
        }
        linear.setVisibility(View.GONE);
    }

    /**
     * Each field is checked in turn, and the first missing or invalid one is reported. The ids are
     * looked up by the saved indexes, not by the label text. The year label is sent unchanged as
     * "level".
     */
    private void submitData(){
        String name = nameEdit.getText().toString();
        String ID = IDEdit.getText().toString();
        String city = cityTxt.getText().toString();
        String school = schoolTxt.getText().toString();
        String campus = campusEdit.getText().toString();
        String grade = gradeTxt.getText().toString();
        String dormitory = dormitoryEdit.getText().toString();
        if(StringUtils.isBlank(name)){
            Util.toastShow(this,"姓名不能为空");
        }else if(StringUtils.isBlank(ID)){
            Util.toastShow(this,"身份证号不能为空");
        }else if(!Util.isIDNum(ID)){
            Util.toastShow(this,"身份证号不正确");
        }else if(StringUtils.isBlank(city)){
            Util.toastShow(this,"请先选择城市");
        }else if(StringUtils.isBlank(school)){
            Util.toastShow(this,"请先选择学校");
        }else if(StringUtils.isBlank(campus)){
            Util.toastShow(this,"请先填写您所在的校区");
        }else if(StringUtils.isBlank(grade)){
            Util.toastShow(this,"请先选择入学时间");
        }else if(StringUtils.isBlank(dormitory)){
            Util.toastShow(this,"请先填写您的宿舍地址");
        }else {
            try {
                JSONArray citySchools = cityArray.getJSONObject(cityIndex).getJSONArray(SCHOOL);
                JSONObject jsonObject = new JSONObject();
                int provinceId = provinceArray.getJSONObject(provinceIndex).getInt("id");
                int cityId = cityArray.getJSONObject(cityIndex).getInt("id");
                int schoolId = citySchools.getJSONObject(schoolIndex).getInt("id");
                jsonObject.put("level",grade);
                jsonObject.put("userName",name);
                jsonObject.put("province",provinceId);
                jsonObject.put("city",cityId);
                jsonObject.put("idNo",ID);
                jsonObject.put("school",schoolId);
                jsonObject.put("campus",campus);
                jsonObject.put("room",dormitory);
                submitPersonalData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while positionArray is empty. For each province it scans every city, and for each
     * city every school, so the work grows as provinces × cities × schools. A school joins a city
     * when its pid equals the city id. For example, a city with id 5 collects every school whose
     * pid is 5.
     */
    public void setJson(){
        if(positionArray.length() == 0) {
            int pleng = provinceArray.length();
            int cleng = cityArray.length();
            int sleng = schoolArray.length();
            for (int i = 0; i < pleng; i++) {
                try {
                    JSONObject provinceItem = provinceArray.getJSONObject(i);
                    int pid = provinceItem.getInt("id");
                    JSONArray jcity = new JSONArray();
                    for (int j = 0; j < cleng; j++) {
                        JSONObject cityItem = cityArray.getJSONObject(j);
                        int cid = cityItem.getInt("id");
                        int ppid = cityItem.getInt("pid");
                        JSONArray jschool = new JSONArray();
                        for (int k = 0; k < sleng; k++) {
                            JSONObject schoolItem = schoolArray.getJSONObject(k);
                            int spid = schoolItem.getInt("pid");
                            if (spid == cid) {
                                jschool.put(schoolItem);
                            }
                        }
                        // This changes the shared city object inside cityArray. setSchoolWheel and
                        // submitData read this "school" key later.
                        cityItem.put("school", jschool);
                        // Only the city's membership in a province's list depends on matching ids.
                        // Every city gets its school array either way.
                        if (ppid == pid) {
                            jcity.put(cityItem);
                        }
                    }
                    provinceItem.put("city", jcity);
                    positionArray.put(provinceItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Stops the whole rebuild at the first bad item. Any provinces added before it
                    // stay in positionArray.
                    break;
                }
            }
        }
    }
}
