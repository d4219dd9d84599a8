/*
 * Extends the product-detail screen with view binding, click and text wiring, and thread routing.
 * onCreate makes this instance's notifier current, runs init_ and the parent's onCreate, then sets
 * the layout. Setting the layout fires the notifier, which calls onViewChanged to look up each
 * view, attach listeners that forward to the parent's handlers, and finally call init(). Methods
 * ending in Main are posted to the main looper, while the data-loading methods run the parent's
 * code on a background executor. IntentBuilder_ builds the launch intent from a context or a
 * fragment.
 */
package com.orange.flower.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public final class ProductDetailActivity_
    extends ProductDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onCreate makes it the current one so that the listener
     * registered in init_ attaches here and not to another screen's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so Runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Entry point for launching this screen: returns a builder whose intent targets this class.
     */
    public static ProductDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ProductDetailActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants let startForResult launch through that fragment, so the result goes to
     * the fragment and not to its host activity.
     */
    public static ProductDetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ProductDetailActivity_.IntentBuilder_(fragment);
    }

    public static ProductDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new ProductDetailActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier and keeps the previous one for restoring. Registration
        // in init_ depends on this swap happening first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the application field is already set while the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the prior notifier so that registrations made elsewhere later are not routed to
        // this screen.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore still fires this instance's notifier through the
        // setContentView override, which binds views and calls init().
        setContentView(R.layout.product_detail_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity on whichever notifier is current, which onCreate has just made
        // this instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
    }

    /**
     * Each setContentView variant notifies only after the parent has installed the views, so the
     * lookups in onViewChanged find them. Replacing the layout later rebinds every field and calls
     * init() again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the current layout lacks that id. The listener blocks below
        // check for null before attaching.
        colorLinear = ((LinearLayout) hasViews.findViewById(R.id.detailColorLinear));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        headerPlusBtn = ((ImageButton) hasViews.findViewById(R.id.headerPlusBtn));
        buyPerPrice = ((TextView) hasViews.findViewById(R.id.buyPerPrice));
        title = ((TextView) hasViews.findViewById(R.id.detailTitle));
        webView = ((WebView) hasViews.findViewById(R.id.detailWebview));
        buyPrice = ((TextView) hasViews.findViewById(R.id.buyPrice));
        headerTitle = ((TextView) hasViews.findViewById(R.id.headerTitle));
        buyTotalTimes = ((TextView) hasViews.findViewById(R.id.buyTotalTimes));
        buyWarning = ((TextView) hasViews.findViewById(R.id.buyWarning));
        productDetail = ((TextView) hasViews.findViewById(R.id.detailProductDetail));
        buyTitle = ((TextView) hasViews.findViewById(R.id.buyTitle));
        packageList = ((TextView) hasViews.findViewById(R.id.detailPackageList));
        buyBtn = ((Button) hasViews.findViewById(R.id.buyBtn));
        typeLinear = ((LinearLayout) hasViews.findViewById(R.id.detailTypeLiner));
        buyInclude = hasViews.findViewById(R.id.detailBuyInclude);
        buyPriceEdit = ((EditText) hasViews.findViewById(R.id.buyPriceEdit));
        price = ((TextView) hasViews.findViewById(R.id.detailPrice));
        buyPic = ((ImageView) hasViews.findViewById(R.id.buyPic));
        dotLinear = ((LinearLayout) hasViews.findViewById(R.id.dotLinear));
        buyTimes = ((TextView) hasViews.findViewById(R.id.buyTimes));
        specification = ((TextView) hasViews.findViewById(R.id.detailSpecification));
        closeBtn = ((ImageButton) hasViews.findViewById(R.id.buyCloseBtn));
        {
            // Views looked up only inside these blocks are not kept in fields; they just get a
            // click listener.
            View view = hasViews.findViewById(R.id.headerBackBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Every click listener in this method forwards the tapped view to the same
                        // clickMethod, so the parent tells the controls apart only by the view it
                        // receives.
                        ProductDetailActivity_.this.clickMethod(view);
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
                        ProductDetailActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        if (productDetail!= null) {
            productDetail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (specification!= null) {
            specification.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (packageList!= null) {
            packageList.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.detailtTimeBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetailActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        if (buyInclude!= null) {
            buyInclude.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (closeBtn!= null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (buyTimes!= null) {
            buyTimes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        if (buyBtn!= null) {
            buyBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetailActivity_.this.clickMethod(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.buyEditLinear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetailActivity_.this.clickMethod(view);
                    }

                }
                );
            }
        }
        if (buyPriceEdit!= null) {
            // Focus gain or loss on the price field reaches focusChange only as a boolean; the
            // view itself is not passed.
            buyPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ProductDetailActivity_.this.focusChange(hasFocus);
                }

            }
            );
        }
        {
            // Same id as buyPriceEdit, looked up again as a TextView so the watcher can hand it to
            // textChangeMethod.
            final TextView textView = ((TextView) hasViews.findViewById(R.id.buyPriceEdit));
            if (textView!= null) {
                textView.addTextChangedListener(new TextWatcher() {


                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Fires on every edit. For example, typing three digits calls textChangeMethod
                    // three times. The before and after callbacks are left empty.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ProductDetailActivity_.this.textChangeMethod(textView);
                    }

                }
                );
            }
        }
        // Called last so that init() sees every field above already bound and every listener
        // attached.
        init();
    }

    @Override
    public void getMonthRatesMain(final ExceptionHandle handle) {
        // Posting means the parent's method runs later on the UI thread, even when this is called
        // from the main thread. Code after the call cannot rely on it having run.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.getMonthRatesMain(handle);
            }

        }
        );
    }

    @Override
    public void getProductByTagsMain(final ExceptionHandle handle) {
        // Same deferred UI-thread posting; handle is captured as a final for the Runnable.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.getProductByTagsMain(handle);
            }

        }
        );
    }

    @Override
    public void checkCreditMain(final ExceptionHandle handle) {
        // Same deferred UI-thread posting as the other Main methods.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.checkCreditMain(handle);
            }

        }
        );
    }

    @Override
    public void main(final int page) {
        // page is captured as a final so the posted Runnable passes the value given at call time.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.main(page);
            }

        }
        );
    }

    @Override
    public void getProductDetailMain(final ExceptionHandle handle) {
        // Same deferred UI-thread posting; handle is captured as a final for the Runnable.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetailActivity_.super.getProductDetailMain(handle);
            }

        }
        );
    }

    @Override
    public void getProductByTags(final String productId, final String cId, final String tId) {
        // Returns at once. The parent's getProductByTags runs on a background thread with the
        // three ids captured as finals.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.getProductByTags(productId, cId, tId);
                } catch (Throwable e) {
                    // Any Throwable from the parent's code is handed to the process's default
                    // uncaught-exception handler along with the worker thread, so it is not
                    // swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getMonthRates() {
        // Returns at once; the parent's getMonthRates runs on a background thread with the same
        // error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.getMonthRates();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void checkCredit(final int needToStaging) {
        // needToStaging is captured as a final and passed unchanged to the parent's checkCredit on
        // a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.checkCredit(needToStaging);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getProductDetail() {
        // Returns at once; the parent's getProductDetail runs on a background thread with the same
        // error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.getProductDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductDetailActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on which constructor was used. startForResult
         * checks them to choose who launches.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductDetailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), ProductDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProductDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, and otherwise falls
            // back to the context. Launching through a fragment routes the result to that
            // fragment's onActivityResult.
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
