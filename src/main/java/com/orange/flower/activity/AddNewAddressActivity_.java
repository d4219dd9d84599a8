/*
 * Adds view binding, listener wiring and thread dispatch on top of AddNewAddressActivity, the
 * screen for adding or editing an address. In onCreate it temporarily installs its own notifier so
 * that registration lands on it. Every later setContentView fires onViewChanged, which looks up
 * the widgets, routes their events to the parent's handlers and then calls init(). Network-style
 * methods run the parent's body on a background executor. The matching *Main methods are posted
 * back to the main looper. IntentBuilder_ builds the launch intent and sends results to a fragment
 * when started from one.
 */
package com.orange.flower.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication_;
import com.orange.flower.util.ExceptionHandle;

import kankan.wheel.widget.WheelView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

/**
 * Final subclass, so callers must start this class rather than AddNewAddressActivity for the
 * fields to be bound and the listeners set.
 */
public final class AddNewAddressActivity_
    extends AddNewAddressActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it only calls back listeners that registered while it was the active
     * one, which is what onCreate arranges.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread no matter
     * which thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Order matters here. The notifier swap comes first so that init_ registers this activity on
     * onViewChangedNotifier_. The application field is set before super.onCreate runs, so the
     * parent may already use it there. The previous notifier is restored before setContentView,
     * and that call then triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.add_new_address_activity);
    }

    /**
     * Registers with whatever notifier is current, which is why it must run inside the swap done
     * in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
    }

    /**
     * Each setContentView overload notifies after the layout is in place, so the views are bound
     * again whenever the content changes.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The parent body is queued rather than run inline, so it runs on the UI thread even when a
     * background task calls it. Even a caller already on the UI thread sees it run later.
     * getCityMain and modifyOrAddAddressMain follow the same pattern.
     */
    @Override
    public void getProvinceMain(final ExceptionHandle handle) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AddNewAddressActivity_.super.getProvinceMain(handle);
            }
        });
    }

    @Override
    public void modifyOrAddAddressMain(final ExceptionHandle handle) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AddNewAddressActivity_.super.modifyOrAddAddressMain(handle);
            }
        });
    }

    @Override
    public void getCityMain(final ExceptionHandle handle) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AddNewAddressActivity_.super.getCityMain(handle);
            }
        });
    }

    /**
     * Runs the parent's getProvince off the UI thread and returns at once. Results are expected to
     * come back through getProvinceMain. getCity and modifyOrAddAddressBack are wrapped the same
     * way.
     */
    @Override
    public void getProvince() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddNewAddressActivity_.super.getProvince();
                } catch (Throwable e) {
                    // Hands any failure to the process-wide default handler, so errors in
                    // background work are treated like uncaught ones instead of ending silently
                    // inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void modifyOrAddAddressBack(final JSONObject json) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddNewAddressActivity_.super.modifyOrAddAddressBack(json);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getCity(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AddNewAddressActivity_.super.getCity(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Entry points for launching this screen. Each overload only picks which IntentBuilder_
     * constructor supplies the context.
     */
    public static AddNewAddressActivity_ .IntentBuilder_ intent(Context context) {
        return new AddNewAddressActivity_ .IntentBuilder_(context);
    }

    public static AddNewAddressActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new AddNewAddressActivity_ .IntentBuilder_(fragment);
    }

    public static AddNewAddressActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AddNewAddressActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Called after the layout is set. findViewById returns null for ids absent from the current
     * layout, so each listener is attached only to views that were found. Every click goes to
     * clickMethod, which has to tell the source apart by view id. Focus changes on the four edit
     * fields go to focusChangeMethod. The checkbox state goes to checkedChangeMethod.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        saveAndUseBtn = ((Button) hasViews.findViewById(R.id.newAddSaveAndUseBtn));
        detailedAddressEdit = ((EditText) hasViews.findViewById(R.id.newAddDetailedAddress));
        cityWheel = ((WheelView) hasViews.findViewById(R.id.newAddCities));
        positionLinear = ((LinearLayout) hasViews.findViewById(R.id.newAddPositionLinear));
        headerPlusBtn = ((ImageButton) hasViews.findViewById(R.id.headerPlusBtn));
        zipCodeClearBtn = ((ImageButton) hasViews.findViewById(R.id.newAddZipCodeClearBtn));
        detailedAddressClearBtn = ((ImageButton) hasViews.findViewById(R.id.newAddDetailedAddressClearBtn));
        consigneeClearBtn = ((ImageButton) hasViews.findViewById(R.id.newAddConsigneeClearBtn));
        cityEdit = ((TextView) hasViews.findViewById(R.id.newAddCity));
        contactPhoneEdit = ((EditText) hasViews.findViewById(R.id.newAddContactPhone));
        zipCodeEdit = ((EditText) hasViews.findViewById(R.id.newAddZipCode));
        provinceWheel = ((WheelView) hasViews.findViewById(R.id.newAddProvince));
        headerTilte = ((TextView) hasViews.findViewById(R.id.headerTitle));
        consigneeEdit = ((EditText) hasViews.findViewById(R.id.newAddConsignee));
        defaultCheckBox = ((CheckBox) hasViews.findViewById(R.id.newAddDefault));
        contactPhoneClearBtn = ((ImageButton) hasViews.findViewById(R.id.newAddContactPhoneClearBtn));
        {
            // The header back button and its surrounding layout are looked up only to attach
            // clicks and are not kept in fields. Either one triggers the same clickMethod.
            View view = hasViews.findViewById(R.id.headerBackBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddNewAddressActivity_.this.clickMethod(view);
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.headerBackBtnLinear);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddNewAddressActivity_.this.clickMethod(view);
                    }
                }
                );
            }
        }
        // The clear buttons are stored in fields by the bindings above and reuse them here. A
        // missing id leaves the field null and simply skips the listener.
        if (consigneeClearBtn!= null) {
            consigneeClearBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        if (contactPhoneClearBtn!= null) {
            contactPhoneClearBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        if (detailedAddressClearBtn!= null) {
            detailedAddressClearBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        if (zipCodeClearBtn!= null) {
            zipCodeClearBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        {
            // The city row and the position row both open into clickMethod too. The parent decides
            // from the id what a tap on each row does.
            View view = hasViews.findViewById(R.id.newAddCityLinear);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddNewAddressActivity_.this.clickMethod(view);
                    }
                }
                );
            }
        }
        if (positionLinear!= null) {
            positionLinear.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.newAddSureBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddNewAddressActivity_.this.clickMethod(view);
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.newAddCancelBtn);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddNewAddressActivity_.this.clickMethod(view);
                    }
                }
                );
            }
        }
        if (saveAndUseBtn!= null) {
            saveAndUseBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddNewAddressActivity_.this.clickMethod(view);
                }
            }
            );
        }
        // Focus changes on the consignee, phone, detailed-address and zip-code fields all share
        // one handler. That handler receives the view, so it can tell which field changed.
        if (consigneeEdit!= null) {
            consigneeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddNewAddressActivity_.this.focusChangeMethod(view, hasFocus);
                }
            }
            );
        }
        if (contactPhoneEdit!= null) {
            contactPhoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddNewAddressActivity_.this.focusChangeMethod(view, hasFocus);
                }
            }
            );
        }
        if (detailedAddressEdit!= null) {
            detailedAddressEdit.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddNewAddressActivity_.this.focusChangeMethod(view, hasFocus);
                }
            }
            );
        }
        if (zipCodeEdit!= null) {
            zipCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    AddNewAddressActivity_.this.focusChangeMethod(view, hasFocus);
                }
            }
            );
        }
        // Only the new checked state is forwarded, not the button, because this is the single
        // checkbox wired here.
        if (defaultCheckBox!= null) {
            defaultCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AddNewAddressActivity_.this.checkedChangeMethod(isChecked);
                }
            }
            );
        }
        // Called last, so init() can rely on every field above being bound and every listener
        // being attached.
        init();
    }

    /**
     * Fluent intent builder for this activity. A fragment is remembered only when it was the
     * launch source, so startForResult can route the result back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddNewAddressActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddNewAddressActivity_.class);
        }

        /**
         * Takes its context from fragment.getActivity(), so the fragment must already be attached
         * when the builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddNewAddressActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AddNewAddressActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, then platform fragment, then the context in the base
         * builder. The result is delivered to the onActivityResult of whichever object started it.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

}
