/*
 * Lists products that match a keyword or category from the launching intent, sorted in one of
 * three orders, and loads further pages when the list is pulled up. setSort resets paging, builds
 * the query JSON and installs a pull listener bound to it, then sends the first request.
 * queryProduct runs the request on a background thread, and queryProductMain parses the reply on
 * the UI thread. getModelFromString uses isPull to decide whether a page replaces
 * searchProductList with a new adapter or is appended to the existing list.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.R;
import com.orange.flower.adapter.SearchAdapter;
import com.orange.flower.application.MyApplication;
import com.orange.flower.model.SearchProduct;
import com.orange.flower.model.SearchProductContent;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.search_activity)
public class SearchActivity extends Activity {

    /**
     * Sort keys sent to the server as "sortType"; sortType holds the one for the title tapped
     * last.
     */
    private final static String SORT_DEFAULT = "DEFAULT";
    private final static String SORT_SALE = "SALE";
    private final static String SORT_PRICE = "PRICE";

    private String sortType = SORT_DEFAULT;
    /**
     * Zero-based page index sent with each query; only setSort sets it back to 0.
     */
    private int page = 0;
    private String keyword;
    private String catId;
    /**
     * Set once a pull has asked for a further page, so that replies are appended; a new sort
     * clears it.
     */
    private boolean isPull = false;
    private SearchAdapter adapter;
    private List<SearchProduct> searchProductList;

    @ViewById(R.id.headerTitle)
    TextView headerTitle;
    @ViewById(R.id.headerPlusBtn)
    ImageButton headerPlusBtn;
    @ViewById(R.id.headerRightText)
    TextView headerRightTxt;
    @ViewById(R.id.searchTitle01)
    TextView title01;
    @ViewById(R.id.searchTitle02)
    TextView title02;
    @ViewById(R.id.searchTitle03)
    TextView title03;
    @ViewById(R.id.searchListview)
    PullToRefreshListView listView;

    @App
    MyApplication application;

    @AfterViews
    public void init() {
        application.addActivity(this);
        headerTitle.setText("搜索");
        headerPlusBtn.setVisibility(View.GONE);
        headerRightTxt.setVisibility(View.VISIBLE);
        headerRightTxt.setText("首页");

        // The first query uses the default sort.
        setSort();
    }

    @Click({R.id.headerBackBtn, R.id.headerBackBtnLinear, R.id.headerRightText, R.id.searchTitle01,
            R.id.searchTitle02, R.id.searchTitle03})
    public void clickMethod(View v) {
        switch (v.getId()) {
            case R.id.headerBackBtn:
            case R.id.headerBackBtnLinear:
                application.finishActivity(SearchActivity.this);
                break;
            case R.id.headerRightText:
                // Opens the home screen without closing this one.
                Intent intent = new Intent(SearchActivity.this, MainActivity_.class);
                startActivity(intent);
                break;
            case R.id.searchTitle01:
                // All three titles are greyed first and then the tapped one is turned red, so
                // exactly one shows as active.
                initTitle();
                title01.setTextColor(Color.rgb(255, 89, 89));
                sortType = SORT_DEFAULT;
                setSort();
                break;
            case R.id.searchTitle02:
                initTitle();
                title02.setTextColor(Color.rgb(255, 89, 89));
                sortType = SORT_SALE;
                setSort();
                break;
            case R.id.searchTitle03:
                initTitle();
                title03.setTextColor(Color.rgb(255, 89, 89));
                sortType = SORT_PRICE;
                setSort();
                break;
        }
    }

    @ItemClick(android.R.id.list)
    public void itemClickMethod(int position) {
        // The pull-to-refresh list keeps its own header at position 0, so tapping the first
        // product gives position 1, which maps to index 0.
        SearchProduct searchProduct = searchProductList.get(position - 1);
        String id = searchProduct.getId();
        Intent intent = new Intent(this, ProductDetailActivity_.class);
        intent.putExtra("productId", id);
        startActivity(intent);
    }

    @Background
    public void queryProduct(JSONObject json) {
        ProductHttpMethod method = new ProductHttpMethod();
        ExceptionHandle handle = method.queryProduct(json, page);
        queryProductMain(handle);
    }

    @UiThread
    public void queryProductMain(ExceptionHandle handle) {
        String result = handle.isToast(this);
        if (result != null) {
            getModelFromString(result);
        }
    }

    private void setSort() {
        // Only pulling up from the end triggers a refresh, so the empty pull-down handler is not
        // reached in this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        page = 0;
        isPull = false;
        try {
            // The intent extras are read again on each sort change, so the keyword and category
            // stay the same and only sortType differs.
            keyword = getIntent().getStringExtra("keyword");
            catId = getIntent().getStringExtra("catId");
            final JSONObject json = new JSONObject();
            json.put("sortType", sortType);
            if (StringUtils.isNotBlank(keyword)) {
                json.put("keyword", keyword);
            }
            if (StringUtils.isNotBlank(catId)) {
                json.put("catId", catId);
            }
            // Every query asks for descending order, whatever the sort key.
            json.put("desc", true);
            // Each sort change installs a new listener in place of the old one, so later pages are
            // fetched with the query for the current sort.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // page is incremented before the request so the next page is fetched. With
                    // no list yet (the first query failed) the first page is asked for again.
                    if (searchProductList != null) {
                        page++;
                        isPull = true;
                    }
                    queryProduct(json);
                    // This runs right after the request starts, not when it answers, so the
                    // refresh indicator hides before the page arrives.
                    listView.onRefreshComplete();
                }
            });

            queryProduct(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getModelFromString(String result) {
        Gson gson = new Gson();
        SearchProductContent searchProductContent = gson.fromJson(result, SearchProductContent.class);
        if (isPull) {
            // Appends the new page to the list on screen; the adapter holds this same list, so
            // notifying it is enough.
            searchProductList.addAll(searchProductContent.getContent());

            adapter.notifyDataSetChanged();
        } else {
            // A first page or a new sort replaces both the list and the adapter.
            searchProductList = searchProductContent.getContent();
            adapter = new SearchAdapter(this, searchProductList);
            listView.setAdapter(adapter);
        }
    }

    private void initTitle() {
        title01.setTextColor(Color.rgb(81, 81, 81));
        title02.setTextColor(Color.rgb(81, 81, 81));
        title03.setTextColor(Color.rgb(81, 81, 81));
    }

}
