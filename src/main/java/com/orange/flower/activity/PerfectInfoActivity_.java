/*
 * Subclass of PerfectInfoActivity that wires up its parent: it fills the view fields from the
 * layout, sends clicks and focus changes to the parent's handlers, and moves the parent's data
 * methods onto other threads. onCreate first registers this object with a view notifier. Then
 * setContentView fires onViewChanged, which looks up views, attaches listeners and finally calls
 * init(). Methods ending in Main are posted to a main-looper handler, while the plain data-loading
 * and submit methods run the parent's body on BackgroundExecutor. IntentBuilder_ builds the Intent
 * for this activity and starts it from a context, a platform fragment or a support fragment.
 */
package com.orange.flower.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class PerfectInfoActivity_ extends PerfectInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and notifies them whenever content is set;
     * registerOnViewChangedListener adds to whichever notifier is current, so this one must be
     * installed before init_ runs (see onCreate).
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted by the Main overrides runs on the UI
     * thread whichever thread calls them.
     */
    private Handler handler_;

    public PerfectInfoActivity_()
    {
        handler_ = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one. init_ registers through the current notifier, so the swap must come before init_.
        // It is undone right after super.onCreate so that later registrations do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content fires notifyViewChanged and so onViewChanged; this works only because
        // init_ has already registered the activity as a listener.
        setContentView(R.layout.perfect_info_activity);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigns the application singleton before any view callback, so init() and the click
        // handlers can use it.
        application = MyApplication_.getInstance();
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each setContentView overload re-runs onViewChanged, so the view fields, listeners and
        // init() are all redone whenever the layout is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers get a builder, add extras to it, then start it; the three overloads differ only in
     * who launches the activity and receives its result.
     */
    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews)
    {
        // findViewById returns null when an id is absent from the current layout, so every
        // listener below is attached only after a null check.
        wheel = (WheelView)hasViews.findViewById(R.id.perfectWheel);
        linear = (LinearLayout)hasViews.findViewById(R.id.perfectLinear);
        dormitoryEdit = (EditText)hasViews.findViewById(R.id.perfectDormitoryEdit);
        gradeTxt = (TextView)hasViews.findViewById(R.id.perfectGrade);
        nameClearBtn = (ImageButton)hasViews.findViewById(R.id.perfectNameClearBtn);
        nameEdit = (EditText)hasViews.findViewById(R.id.perfectNameEdit);
        campusEdit = (EditText)hasViews.findViewById(R.id.perfectCampusEdit);
        wheelConf = (WheelView)hasViews.findViewById(R.id.perfectWheelConf);
        headerTilte = (TextView)hasViews.findViewById(R.id.headerTitle);
        headerPlusBtn = (ImageButton)hasViews.findViewById(R.id.headerPlusBtn);
        IDClearBtn = (ImageButton)hasViews.findViewById(R.id.perfectIDNumClearBtn);
        campusClearBtn = (ImageButton)hasViews.findViewById(R.id.perfectCampusClearBtn);
        cityLinear = (RelativeLayout)hasViews.findViewById(R.id.perfectCityLinear);
        gradeLinear = (RelativeLayout)hasViews.findViewById(R.id.perfectGradeLinear);
        cityTxt = (TextView)hasViews.findViewById(R.id.perfectCity);
        schoolTxt = (TextView)hasViews.findViewById(R.id.perfectSchool);
        IDEdit = (EditText)hasViews.findViewById(R.id.perfectIDNum);
        schoolLinear = (RelativeLayout)hasViews.findViewById(R.id.perfectSchoolLinear);
        // The back buttons, clear buttons, complete button, the wheel panel's cancel and sure
        // buttons and the row layouts all feed the single clickMethod, which has to tell them
        // apart by view id.
        View headerBackBtn = hasViews.findViewById(R.id.headerBackBtn);
        if (headerBackBtn != null)
            headerBackBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        View headerBackBtnLinear = hasViews.findViewById(R.id.headerBackBtnLinear);
        if (headerBackBtnLinear != null)
            headerBackBtnLinear.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (nameClearBtn != null)
            nameClearBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (IDClearBtn != null)
            IDClearBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (campusClearBtn != null)
            campusClearBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        View completeBtn = hasViews.findViewById(R.id.perfectCompleteBtn);
        if (completeBtn != null)
            completeBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (cityLinear != null)
            cityLinear.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        View cancelBtn = hasViews.findViewById(R.id.perfectCancel);
        if (cancelBtn != null)
            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        View sureBtn = hasViews.findViewById(R.id.perfectSure);
        if (sureBtn != null)
            sureBtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (linear != null)
            linear.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (schoolLinear != null)
            schoolLinear.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        if (gradeLinear != null)
            gradeLinear.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickMethod(view);
                }

            });
        // The three text fields share focusChangeMethod, which receives the field and whether it
        // gained or lost focus.
        if (nameEdit != null)
            nameEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                public void onFocusChange(View view, boolean hasFocus)
                {
                    focusChangeMethod(view, hasFocus);
                }

            });
        if (IDEdit != null)
            IDEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                public void onFocusChange(View view, boolean hasFocus)
                {
                    focusChangeMethod(view, hasFocus);
                }

            });
        if (campusEdit != null)
            campusEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                public void onFocusChange(View view, boolean hasFocus)
                {
                    focusChangeMethod(view, hasFocus);
                }

            });
        // init() runs last, so every view field is already assigned and every listener attached
        // when it executes.
        init();
    }

    public void getProvinceDataMain(final ExceptionHandle handle)
    {
        // The post is queued and the call returns at once; the parent's body runs later on the
        // main thread, so a background task can hand its result here to update views.
        handler_.post(new Runnable() {

            public void run()
            {
                PerfectInfoActivity_.super.getProvinceDataMain(handle);
            }

        });
    }

    /**
     * Same main-thread posting as getProvinceDataMain; the handle is captured by the Runnable and
     * passed on unchanged.
     */
    public void getCityDataMain(final ExceptionHandle handle)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                PerfectInfoActivity_.super.getCityDataMain(handle);
            }

        });
    }

    /**
     * Same main-thread posting; the parent's school handling runs on the UI thread after this call
     * returns.
     */
    public void getSchoolDataMain(final ExceptionHandle handle)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                PerfectInfoActivity_.super.getSchoolDataMain(handle);
            }

        });
    }

    /**
     * Same main-thread posting; the submit result is handled on the UI thread.
     */
    public void submitPersonalDataMain(final ExceptionHandle handle)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                PerfectInfoActivity_.super.submitPersonalDataMain(handle);
            }

        });
    }

    /**
     * Same main-thread posting for the trade-password check result.
     */
    public void hasTradePasswordMain(final ExceptionHandle handle)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                PerfectInfoActivity_.super.hasTradePasswordMain(handle);
            }

        });
    }

    public void getCityData(final String provinceId)
    {
        // Runs the parent's getCityData on BackgroundExecutor's threads with zero delay instead of
        // on the caller's thread, so the caller returns before the request finishes.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    PerfectInfoActivity_.super.getCityData(provinceId);
                }
                catch (Throwable throwable)
                {
                    // Any Throwable is passed to the default uncaught-exception handler together
                    // with the worker thread, so the failure is reported the way a crash would be
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void hasTradePassword()
    {
        // Same background dispatch as getCityData, with the same error routing.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    PerfectInfoActivity_.super.hasTradePassword();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void getProvinceData()
    {
        // Runs the parent's province loading off the caller's thread; its result is expected to
        // come back through getProvinceDataMain.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    PerfectInfoActivity_.super.getProvinceData();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void getSchoolData(final String cityId)
    {
        // Background dispatch of the parent's school lookup for the given city id, with failures
        // routed as in getCityData.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    PerfectInfoActivity_.super.getSchoolData(cityId);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public void submitPersonalData(final JSONObject jsonObject)
    {
        // Submits the JSON on a worker thread; the captured jsonObject is the same object the
        // caller passed, so changing it before the task runs changes what gets submitted.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    PerfectInfoActivity_.super.submitPersonalData(jsonObject);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Wraps an Intent aimed at this activity and remembers the fragment, if any, that created it,
     * so results go back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * The support fragment is checked first and then the platform fragment. Each constructor
         * sets at most one of them. The superclass's context-based start runs only when neither is
         * set, so onActivityResult reaches whoever created the builder.
         */
        public void startForResult(int requestCode)
        {
            if (fragmentSupport_ != null)
            {
                fragmentSupport_.startActivityForResult(intent, requestCode);
                return;
            }
            if (fragment_ != null)
            {
                fragment_.startActivityForResult(intent, requestCode);
                return;
            } else
            {
                super.startForResult(requestCode);
                return;
            }
        }

        public IntentBuilder_(Context context)
        {
            super(context, com.orange.flower.activity.PerfectInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // Uses the fragment's host activity as the Context, so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), com.orange.flower.activity.PerfectInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment)
        {
            // Same as the platform-fragment constructor, but stores the support fragment for
            // startForResult.
            super(fragment.getActivity(), com.orange.flower.activity.PerfectInfoActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
