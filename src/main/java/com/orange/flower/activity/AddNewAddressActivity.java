/*
 * An address form that either adds a new delivery address or edits one passed in through the
 * intent, with a province and city picker built from two wheels. Province names load in the
 * background and, for each province, its cities are requested in turn; the UI-thread callbacks
 * collect everything into positionArray, where each province entry later gains a city list. The
 * picker and, when editing, the prefilled fields are set up only once the cities of the province
 * being shown arrive. Saving checks the fields, turns the wheel positions into province and city
 * ids and sends them, then finishes the activity.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.Address;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.CheckedChange;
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
 * The intent may carry an Address under "data" (edit mode), plus the booleans "isHaveDelete" and
 * "isSelect"; without "data" the form starts empty and adds a new address.
 */
@EActivity(R.layout.add_new_address_activity)
public class AddNewAddressActivity extends Activity {

    private static final String TAG = "AddNewAddressActivity";

    @App
    MyApplication application;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerTitle)
    TextView headerTilte;
    @ViewById(R.id.newAddSaveAndUseBtn)
    Button saveAndUseBtn;
    @ViewById(R.id.newAddConsignee)
    EditText consigneeEdit;
    @ViewById(R.id.newAddContactPhone)
    EditText contactPhoneEdit;
    @ViewById(R.id.newAddCity)
    TextView cityEdit;
    @ViewById(R.id.newAddDefault)
    CheckBox defaultCheckBox;
    @ViewById(R.id.newAddDetailedAddress)
    EditText detailedAddressEdit;
    @ViewById(R.id.newAddZipCode)
    EditText zipCodeEdit;
    @ViewById(R.id.newAddConsigneeClearBtn)
    ImageButton consigneeClearBtn;
    @ViewById(R.id.newAddContactPhoneClearBtn)
    ImageButton contactPhoneClearBtn;
    @ViewById(R.id.newAddDetailedAddressClearBtn)
    ImageButton detailedAddressClearBtn;
    @ViewById(R.id.newAddZipCodeClearBtn)
    ImageButton zipCodeClearBtn;
    @ViewById(R.id.newAddPositionLinear)
    LinearLayout positionLinear;
    @ViewById(R.id.newAddCities)
    WheelView cityWheel;
    @ViewById(R.id.newAddProvince)
    WheelView provinceWheel;
    /**
     * One object per province, in the same order as provinces, holding "id", "value" and, once its
     * cities arrive, a "city" array of {id, value} objects; the picker positions index into it.
     */
    private JSONArray positionArray = new JSONArray();
    /**
     * Replaced by a new array on every city response, so the array already attached to an earlier
     * province is never changed by a later response.
     */
    private JSONArray cityArray = new JSONArray();
    /**
     * Only a scratch object while provinces are parsed; every province gets its own new instance.
     */
    private JSONObject provinceJson = new JSONObject();
    /**
     * Names shown by the province wheel, in the same order as positionArray.
     */
    private String[] provinces;
    /**
     * Names shown by the city wheel; stays null until the shown province's cities arrive, which
     * the confirm button checks.
     */
    private String[] cities;
    /**
     * Null means add mode; it is read before any city callback can run, because those callbacks
     * are posted to the UI thread and init is already running there.
     */
    private Address defaultAddress;
    private boolean isHaveDelete;
    private String defaultID;
    private String defaultConsigneeName;
    private String defaultContactPhone;
    private String defaultDetailedAddress;
    private String defaultZipCode;
    private boolean isDefaultAddress;
    private int defaultProvinceID;
    private int defaultCityID;
    private boolean isSelect;

    /**
     * Starts the province download before judgePageType, which is still fine: the download's
     * result comes back through a UI-thread post, and that post can only run after init returns,
     * by which time defaultAddress is set.
     */
    @AfterViews
    public void init() {
        application.addActivity(this);
        getProvince();
        judgePageType();
    }

    @Click({R.id.newAddCityLinear,
            R.id.headerBackBtnLinear,
            R.id.newAddConsigneeClearBtn,
            R.id.newAddContactPhoneClearBtn,
            R.id.newAddDetailedAddressClearBtn,
            R.id.newAddZipCodeClearBtn,
            R.id.newAddSaveAndUseBtn,
            R.id.headerBackBtn,
            R.id.newAddCancelBtn,
            R.id.newAddSureBtn,
            R.id.newAddPositionLinear
    })
    public void clickMethod(View v) {
        // Back buttons close through the application, clear buttons empty their own field, the
        // city row opens the picker overlay, and cancel or a tap on the overlay itself hides it.
        switch (v.getId()) {
            case R.id.headerBackBtnLinear:
            case R.id.headerBackBtn:
                application.finishActivity(this);
                break;
            case R.id.newAddConsigneeClearBtn:
                consigneeEdit.setText("");
                break;
            case R.id.newAddContactPhoneClearBtn:
                contactPhoneEdit.setText("");
                break;
            case R.id.newAddDetailedAddressClearBtn:
                detailedAddressEdit.setText("");
                break;
            case R.id.newAddZipCodeClearBtn:
                zipCodeEdit.setText("");
                break;
            case R.id.newAddCityLinear:
                positionLinear.setVisibility(View.VISIBLE);
                break;
            case R.id.newAddCancelBtn:
            case R.id.newAddPositionLinear:
                positionLinear.setVisibility(View.GONE);
                break;
            case R.id.newAddSureBtn:
                positionLinear.setVisibility(View.GONE);
                // Until the provinces and the shown province's cities have loaded there is
                // nothing to pick.
                if (provinces == null || cities == null) {
                    break;
                }
                String province = provinces[provinceWheel.getCurrentItem()];
                String city = cities[cityWheel.getCurrentItem()];
                // The two-space "province  city" format is the same one setCityName writes; save
                // only checks this text for blankness and takes the ids from the wheels.
                cityEdit.setText(province + "  " + city);
                break;
            case R.id.newAddSaveAndUseBtn:
                modifyOrAddAddress();
                break;

        }
    }

    /**
     * Swaps the checkbox image so that it follows the checked state, whether the user or
     * setDefaultData changed it.
     */
    @CheckedChange(R.id.newAddDefault)
    public void checkedChangeMethod(boolean isChecked) {
        if (isChecked) {
            defaultCheckBox.setButtonDrawable(R.mipmap.rectangles_selected);
        } else {
            defaultCheckBox.setButtonDrawable(R.mipmap.rectangles);
        }
    }

    /**
     * Runs off the UI thread with AndroidAnnotations and hands the response to getProvinceMain,
     * which runs on the UI thread.
     */
    @Background
    public void getProvince() {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.getProvince();
        getProvinceMain(exceptionHandle);
    }

    /**
     * One request per province; the responses can come back in any order, so getCityMain matches
     * each list to its province by pid rather than by arrival order.
     */
    @Background
    public void getCity(String id) {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.getCity(id);
        getCityMain(exceptionHandle);
    }

    /**
     * Used for both adding and editing; the two differ only by whether the JSON carries an "id".
     */
    @Background
    public void modifyOrAddAddressBack(JSONObject jsonObject) {
        UserHttpMethod userHttpMethod = new UserHttpMethod();
        ExceptionHandle exceptionHandle = userHttpMethod.addAddress(jsonObject);
        modifyOrAddAddressMain(exceptionHandle);
    }

    /**
     * When isToast returns a blank string nothing is parsed, provinces stays null and no city
     * requests are made, so the picker never fills.
     */
    @UiThread
    public void getProvinceMain(ExceptionHandle exceptionHandle) {
        String result = exceptionHandle.isToast(this);
        if (!StringUtils.isBlank(result)) {
            Log.d(TAG, "Province is:" + result);
            try {
                JSONArray jsonArray = new JSONArray(result);
                int size = jsonArray.length();
                provinces = new String[size];
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    provinceJson = new JSONObject();
                    provinceJson.put("id", jsonObject.getString("id"));
                    provinceJson.put("value", jsonObject.getString("value"));
                    provinces[i] = jsonObject.getString("value");
                    // Kept in the order of provinces, so a province wheel position finds its entry.
                    positionArray.put(provinceJson);
                    // Requests the cities for this province right away, so N provinces cause N
                    // background requests.
                    getCity(jsonObject.getString("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the name list and the {id, value} list for one province's cities, attaches the list
     * to that province in positionArray, and sets up the wheels only if this province is the one
     * to show.
     */
    @UiThread
    public void getCityMain(ExceptionHandle exceptionHandle) {
        String result = exceptionHandle.isToast(this);
        if (!StringUtils.isBlank(result)) {
            Log.d(TAG, "City is:" + result);
            try {
                JSONArray jsonArray = new JSONArray(result);
                int size = jsonArray.length();
                String[] names = new String[size];
                // A fresh array for each response; reusing the old one would make every province
                // share one city list.
                cityArray = new JSONArray();
                for (int i = 0; i < size; i++) {
                    JSONObject cityJson = new JSONObject();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    cityJson.put("id", jsonObject.getString("id"));
                    cityJson.put("value", jsonObject.getString("value"));
                    names[i] = jsonObject.getString("value");
                    cityArray.put(cityJson);
                }
                // The cities name their province by pid, and are kept with that province only.
                int pid = jsonArray.getJSONObject(0).getInt("pid");
                for (int i = 0; i < positionArray.length(); i++) {
                    // The ids were stored as strings, but getInt converts a numeric string, so "5"
                    // matches a pid of 5.
                    if (positionArray.getJSONObject(i).getInt("id") == pid) {
                        positionArray.getJSONObject(i).put("city", cityArray);
                    }
                }
                // The city wheel shows the cities of the province on the province wheel or, when
                // editing, of the address's own province. The form is prefilled once, when those
                // arrive.
                int shownID = defaultAddress == null
                        ? positionArray.getJSONObject(provinceWheel.getCurrentItem()).getInt("id")
                        : defaultAddress.getProvince();
                if (pid == shownID) {
                    cities = names;
                    setWheelView();
                    if (defaultAddress != null) {
                        setDefaultData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a non-blank result the activity closes; when the caller asked with "isSelect" it first
     * sets result code 1 with "isAdd" true.
     */
    @UiThread
    public void modifyOrAddAddressMain(ExceptionHandle exceptionHandle) {
        String result = exceptionHandle.isToast(this);
        if (!StringUtils.isBlank(result)) {
            if (isSelect) {

            }
            isSelect = getIntent().getBooleanExtra("isSelect", false);
            if (isSelect) {
                Intent intent = new Intent();
                intent.putExtra("isAdd", true);
                setResult(1, intent);
            }
            application.finishActivity(this);
        }
    }


    /**
     * Each of the four text fields shows its clear button only while it has focus.
     */
    @FocusChange({R.id.newAddConsignee,
            R.id.newAddContactPhone,
            R.id.newAddDetailedAddress,
            R.id.newAddZipCode})
    public void focusChangeMethod(View view, boolean isFocus) {
        switch (view.getId()) {
            case R.id.newAddConsignee:
                clearBtnIsVisible(isFocus, consigneeClearBtn);
                break;
            case R.id.newAddContactPhone:
                clearBtnIsVisible(isFocus, contactPhoneClearBtn);
                break;
            case R.id.newAddDetailedAddress:
                clearBtnIsVisible(isFocus, detailedAddressClearBtn);
                break;
            case R.id.newAddZipCode:
                clearBtnIsVisible(isFocus, zipCodeClearBtn);
                break;
        }
    }

    /**
     * Shows the given view when isFocus is true and removes it from the layout otherwise.
     */
    public void clearBtnIsVisible(boolean isFocus, View view) {
        if (isFocus) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Judge the page type
     **/
    private void judgePageType() {
        // Sets the header title for add or edit mode and hides the header's plus button in both.
        defaultAddress = (Address) getIntent().getSerializableExtra("data");
        isHaveDelete = getIntent().getBooleanExtra("isHaveDelete", false);
        headerPlusBtn.setVisibility(View.GONE);
        if (defaultAddress == null) {
            headerTilte.setText(R.string.addNewAddress);
        } else {
            headerTilte.setText(R.string.modifyAddressTxt);
            if (isHaveDelete) {
            }
        }
    }

    /**
     * Called from getCityMain once the address's own province's cities are attached, so
     * setCityName can find both its province and its city list.
     */
    private void setDefaultData() {
        defaultID = defaultAddress.getId();
        defaultConsigneeName = defaultAddress.getConsigneeName();
        defaultContactPhone = defaultAddress.getConsigneeMobile();
        defaultCityID = defaultAddress.getCity();
        defaultProvinceID = defaultAddress.getProvince();
        defaultDetailedAddress = defaultAddress.getAddress();
        defaultZipCode = defaultAddress.getZipCode();
        isDefaultAddress = defaultAddress.isDefaultAddress();
        consigneeEdit.setText(defaultConsigneeName);
        contactPhoneEdit.setText(defaultContactPhone);
        setCityName(defaultProvinceID, defaultCityID);
        detailedAddressEdit.setText(defaultDetailedAddress);
        zipCodeEdit.setText(defaultZipCode);
        if (isDefaultAddress) {
            defaultCheckBox.setButtonDrawable(R.mipmap.rectangles_selected);
            defaultCheckBox.setChecked(true);
        } else {
            defaultCheckBox.setButtonDrawable(R.mipmap.rectangles);
            defaultCheckBox.setChecked(false);
        }
    }

    /**
     * 设置默认地址数据用的; the wheels are set to the address's own province and city, so that a
     * save without re-picking keeps them.
     **/
    private void setCityName(int pID, int cityID) {
        // Searches positionArray by id, not by position, because the address stores ids.
        int size = positionArray.length();
        String provinceName = null;
        String cityName = null;
        try {
            for (int i = 0; i < size; i++) {
                JSONObject positionJSON = positionArray.getJSONObject(i);
                int PID = positionJSON.getInt("id");
                if (PID == pID) {
                    provinceName = positionJSON.getString("value");
                    provinceWheel.setCurrentItem(i);
                    Log.d(TAG, "ProvinceName is:" + provinceName);
                    // This local array shadows the field of the same name and holds only this
                    // province's cities.
                    JSONArray positionArray = positionJSON.getJSONArray("city");
                    int citySize = positionArray.length();
                    for (int j = 0; j < citySize; j++) {
                        JSONObject cityJSON = positionArray.getJSONObject(j);
                        int CID = cityJSON.getInt("id");
                        if (cityID == CID) {
                            cityName = cityJSON.getString("value");
                            // For example, an address with province 5 and city 12 sets the
                            // province wheel to 5's position in positionArray and the city wheel
                            // to 12's position in that province's city list.
                            cityWheel.setCurrentItem(j);
                            Log.d(TAG, "CityName is:" + cityName);
                        }
                    }
                }
            }
            // The same two-space "province  city" text that the confirm button writes.
            cityEdit.setText(provinceName + "  " + cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial wheel view aim set the adapter of the city and province
     **/
    public void setWheelView() {
        // Rebuilds both adapters from the current provinces and cities arrays, so it must run
        // after cities has been set.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, provinces));
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
        provinceWheel.setVisibleItems(3);
        cityWheel.setVisibleItems(3);
    }

    /**
     * Add a new address or modify the existing one
     **/
    private void modifyOrAddAddress() {
        // Checks, in order, consignee, phone (not blank, then format), city text, detailed address
        // and zip code, and stops with a toast at the first one that fails.
        String consignee = consigneeEdit.getText().toString();
        String contactPhone = contactPhoneEdit.getText().toString();
        String city = cityEdit.getText().toString();
        String detailedAddress = detailedAddressEdit.getText().toString();
        String zipCode = zipCodeEdit.getText().toString();
        boolean defaultAddress = defaultCheckBox.isChecked();
        if (StringUtils.isBlank(consignee)) {
            Util.toastShow(this, "收货人不能为空");
        } else {
            if (StringUtils.isBlank(contactPhone)) {
                Util.toastShow(this, "联系电话不能为空");
            } else if (!Util.isMobileNO(contactPhone)) {
                Util.toastShow(this, "联系电话格式不正确");
            } else {
                if (StringUtils.isBlank(city)) {
                    Util.toastShow(this, "城市不能为空");
                } else {
                    if (StringUtils.isBlank(detailedAddress)) {
                        Util.toastShow(this, "详细地址不能为空");
                    } else {
                        if (StringUtils.isBlank(zipCode)) {
                            Util.toastShow(this, "邮政编码不能为空");
                        } else {
                            // Both positions point into positionArray, for example province item 2
                            // and city item 1 become positionArray[2].id and
                            // positionArray[2].city[1].id.
                            int provinceItem = provinceWheel.getCurrentItem();
                            int cityItem = cityWheel.getCurrentItem();
                            try {
                                // Ids come from the wheels' current positions, not from the text
                                // shown in cityEdit; the city from the chosen province's cities.
                                String procinceID = positionArray.getJSONObject(provinceItem).getString("id");
                                String cityID = positionArray.getJSONObject(provinceItem).getJSONArray("city")
                                        .getJSONObject(cityItem).getString("id");
                                JSONObject addAddressJson = new JSONObject();
                                addAddressJson.put("address", detailedAddress);
                                addAddressJson.put("city", cityID);
                                addAddressJson.put("province", procinceID);
                                addAddressJson.put("zipCode", zipCode);
                                addAddressJson.put("consigneeMobile", contactPhone);
                                addAddressJson.put("consigneeName", consignee);
                                addAddressJson.put("defaultAddress", defaultAddress);
                                Log.d(TAG, "defaultAddress is:" + defaultAddress);
                                // defaultID is set only by setDefaultData in edit mode, so a new
                                // address goes out without an "id".
                                if (!StringUtils.isBlank(defaultID)) {
                                    addAddressJson.put("id", defaultID);
                                }
                                // Hands the request to the background thread; closing the activity
                                // waits for modifyOrAddAddressMain.
                                modifyOrAddAddressBack(addAddressJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

}
