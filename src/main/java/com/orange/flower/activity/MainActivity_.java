/*
 * Subclass that carries out MainActivity's annotations: it resolves colors and the application
 * instance before onCreate, binds the view fields and the click and focus listeners once the
 * layout is set, and then calls init. An OnViewChangedNotifier links these steps: init_ registers
 * this activity as a listener, each setContentView override fires the notifier, and onViewChanged
 * does the lookups. IntentBuilder_ builds intents that target MainActivity_ and can start one for
 * a result from a context or from either kind of fragment.
 */
package com.orange.flower.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance; every setContentView overload fires it, so onViewChanged runs
     * after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the current static one while init_ runs, so
        // registerOnViewChangedListener attaches to it. The previous notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then calls init, so
        // init runs at the end of onCreate with the views ready.
        setContentView(R.layout.main_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Colors and the application are resolved before any view exists, because init,
        // setFragment and cleanTextView use them as soon as the views are bound.
        lightGray = resources_.getColor(R.color.lightGray);
        greenColor = resources_.getColor(R.color.green);
        application = MyApplication_.getInstance();
    }

    /**
     * Each overload calls super first so that the views exist before onViewChanged looks them up.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points that return a builder whose intent targets MainActivity_.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id. An id missing from the layout leaves its field null, and
        // the null checks below then skip its listener.
        headerPlusBtn = ((ImageButton) hasViews.findViewById(R.id.headerPlusBtn));
        headerBackBtn = ((ImageButton) hasViews.findViewById(R.id.headerBackBtn));
        headerSearchEdit = ((EditText) hasViews.findViewById(R.id.headerSearchEdit));
        home = ((TextView) hasViews.findViewById(R.id.footerHome));
        sort = ((TextView) hasViews.findViewById(R.id.footerSort));
        wallet = ((TextView) hasViews.findViewById(R.id.footerWallet));
        headerBackBtnLinear = ((LinearLayout) hasViews.findViewById(R.id.headerBackBtnLinear));
        hotSale = ((TextView) hasViews.findViewById(R.id.footerHotSale));
        mine = ((TextView) hasViews.findViewById(R.id.footerMine));
        headerTitle = ((TextView) hasViews.findViewById(R.id.headerTitle));
        headerRightText = ((TextView) hasViews.findViewById(R.id.headerRightText));
        headerRelative = ((RelativeLayout) hasViews.findViewById(R.id.headerRelative));
        // Every click listener forwards to click, which switches on the view id, so one handler
        // serves all the ids.
        if (headerBackBtn!= null) {
            headerBackBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (headerBackBtnLinear!= null) {
            headerBackBtnLinear.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (headerRightText!= null) {
            headerRightText.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (mine!= null) {
            mine.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (wallet!= null) {
            wallet.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (hotSale!= null) {
            hotSale.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (sort!= null) {
            sort.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (home!= null) {
            home.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (headerPlusBtn!= null) {
            headerPlusBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (headerRelative!= null) {
            headerRelative.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        if (headerSearchEdit!= null) {
            headerSearchEdit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
            // The search field also forwards focus changes, with the new focus state, to
            // focusChangeMethod.
            headerSearchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MainActivity_.this.focusChangeMethod(hasFocus);
                }

            }
            );
        }
        // The search button has no field; it is looked up only to attach its click listener.
        View view = hasViews.findViewById(R.id.headerSearchBtn);
        if (view!= null) {
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.click(view);
                }

            }
            );
        }
        // init runs last, after every field is bound, because setFragment and cleanTextView touch
        // these views.
        init();
    }

    /**
     * Keeps the fragment that created it, if any, so a result started through startForResult is
     * delivered to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment takes priority, then a framework fragment; otherwise the builder
            // starts the activity from its context.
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
