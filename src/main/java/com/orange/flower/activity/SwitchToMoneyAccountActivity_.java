/*
 * Wires up the annotated parent activity. onCreate installs its own view-change notifier,
 * registers itself and injects the application before super.onCreate, then sets the layout. Each
 * setContentView override notifies that notifier, so onViewChanged binds every view field,
 * attaches click, focus and text listeners that forward to the parent's methods, and then calls
 * init. The @UiThread methods post to a main-looper Handler and the @Background methods run the
 * parent's bodies on BackgroundExecutor, so callers on either thread return at once.
 * IntentBuilder_ builds the launching intent from a Context or from either Fragment type.
 */
package com.orange.flower.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication_;
import com.orange.flower.util.ExceptionHandle;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

/**
 * Final concrete activity; the parent's annotations take effect only through the overrides below.
 */
public final class SwitchToMoneyAccountActivity_
    extends SwitchToMoneyAccountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the listener registered in
        // init_ goes to this instance's notifier and not to a shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.switch_to_money_account_activity);
    }

    /**
     * Registers this activity with whatever notifier is installed at that moment, which onCreate
     * has just set to onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
    }

    /**
     * Each setContentView variant notifies, so replacing the content binds the fields and
     * listeners again and runs init again.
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
     * Static entry points that return a builder for the launching intent; the three overloads
     * differ only in where the result of startForResult is delivered.
     */
    public static SwitchToMoneyAccountActivity_ .IntentBuilder_ intent(Context context) {
        return new SwitchToMoneyAccountActivity_ .IntentBuilder_(context);
    }

    public static SwitchToMoneyAccountActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SwitchToMoneyAccountActivity_ .IntentBuilder_(fragment);
    }

    public static SwitchToMoneyAccountActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SwitchToMoneyAccountActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Fields are filled by id lookup, and each listener is attached only when its view is found.
     * The back buttons and switchBtn have no field, so they are looked up locally and all forward
     * to clickMethod.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        warningTxt03 = ((TextView) hasViews.findViewById(R.id.switchWarningTxt03));
        linear01 = ((LinearLayout) hasViews.findViewById(R.id.switchLinear01));
        chargeEdit = ((EditText) hasViews.findViewById(R.id.switchChargeEdit));
        warningTxt04 = ((TextView) hasViews.findViewById(R.id.switchWarningTxt04));
        linear04 = ((LinearLayout) hasViews.findViewById(R.id.switchLinear04));
        valueTxt04 = ((TextView) hasViews.findViewById(R.id.switchValueTxt04));
        creditTxt = ((TextView) hasViews.findViewById(R.id.switchCreditTxt));
        warningTxt01 = ((TextView) hasViews.findViewById(R.id.switchWarningTxt01));
        linear03 = ((LinearLayout) hasViews.findViewById(R.id.switchLinear03));
        valueTxt03 = ((TextView) hasViews.findViewById(R.id.switchValueTxt03));
        warningTxt02 = ((TextView) hasViews.findViewById(R.id.switchWarningTxt02));
        valueTxt02 = ((TextView) hasViews.findViewById(R.id.switchValueTxt02));
        headerTitle = ((TextView) hasViews.findViewById(R.id.headerTitle));
        headerPlusBtn = ((ImageButton) hasViews.findViewById(R.id.headerPlusBtn));
        linear02 = ((LinearLayout) hasViews.findViewById(R.id.switchLinear02));
        valueTxt01 = ((TextView) hasViews.findViewById(R.id.switchValueTxt01));
        {
            View view = hasViews.findViewById(R.id.headerBackBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SwitchToMoneyAccountActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.headerBackBtnLinear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SwitchToMoneyAccountActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        if (linear01!= null) {
            linear01.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SwitchToMoneyAccountActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (linear02!= null) {
            linear02.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SwitchToMoneyAccountActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (linear03!= null) {
            linear03.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SwitchToMoneyAccountActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (linear04!= null) {
            linear04.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SwitchToMoneyAccountActivity_.this.clickMethod(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.switchBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SwitchToMoneyAccountActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        // Forwards hasFocus so the parent can query as soon as the amount field loses focus.
        if (chargeEdit!= null) {
            chargeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    SwitchToMoneyAccountActivity_.this.foucesChangeMethod(hasFocus);
                }

            }
            );
        }
        {
            // One TextWatcher drives all three hooks in order: before cancels the pending lookup,
            // on stores the new text in amount, and after schedules the next lookup.
            final TextView view = ((TextView) hasViews.findViewById(R.id.switchChargeEdit));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        SwitchToMoneyAccountActivity_.this.beforeTextChangeMethod();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SwitchToMoneyAccountActivity_.this.textChangeMethod(view);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        SwitchToMoneyAccountActivity_.this.afterTextChangeMethod();
                    }

                }
                );
            }
        }
        // init runs last, after every field and listener is in place, as @AfterViews needs.
        init();
    }

    /**
     * Returns at once and runs the parent body later on the main thread, so getCreditInfo can call
     * it from a background thread and still touch views.
     */
    @Override
    public void getCreditInfoMain(final ExceptionHandle handle) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SwitchToMoneyAccountActivity_.super.getCreditInfoMain(handle);
            }

        }
        );
    }

    /**
     * Same hand-off as getCreditInfoMain, so the dialog and the activity are closed on the main
     * thread.
     */
    @Override
    public void creditToWalletMain(final ExceptionHandle handle) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SwitchToMoneyAccountActivity_.super.creditToWalletMain(handle);
            }

        }
        );
    }

    /**
     * Runs the parent's network call on BackgroundExecutor and returns at once, so the UI thread
     * and the Timer thread never block on it. Any Throwable goes to the default uncaught exception
     * handler instead of being lost on the executor thread.
     */
    @Override
    public void getCreditInfo(final int value) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SwitchToMoneyAccountActivity_.super.getCreditInfo(value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background hand-off as getCreditInfo, applied to the transfer request.
     */
    @Override
    public void creditToWallet(final JSONObject jsonObject) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SwitchToMoneyAccountActivity_.super.creditToWallet(jsonObject);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * startForResult checks the support fragment first, then the framework fragment, and otherwise
     * falls back to the plain Context start, so the result returns to whichever fragment built the
     * intent.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SwitchToMoneyAccountActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two is set, depending on which constructor was used.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SwitchToMoneyAccountActivity_.class);
        }

        /**
         * The fragment's host activity serves as the Context for the intent.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SwitchToMoneyAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SwitchToMoneyAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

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
