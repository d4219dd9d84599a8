/*
 * Shows product categories in a list beside a pull-to-refresh product grid, with a search box that
 * opens the search screen. After the views are bound, categories are fetched on a background
 * thread and handed to the UI thread. There they become tag maps, the first category is selected
 * and its products are queried at once. Choosing another category resets paging and queries that
 * category, while pulling up on the grid advances the page and appends the results. The page
 * counter and isPull flag are shared by setGridview, the refresh listener and getModelFromString,
 * which uses isPull to decide between replacing and appending the grid data.
 */
package com.orange.flower.fragment;

import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.orange.flower.R;
import com.orange.flower.activity.ProductDetailActivity_;
import com.orange.flower.activity.SearchActivity_;
import com.orange.flower.adapter.TypedGridviewAdapter;
import com.orange.flower.adapter.TypedListviewAdapter;
import com.orange.flower.model.Item;
import com.orange.flower.model.Items;
import com.orange.flower.model.Product;
import com.orange.flower.model.ProductContent;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.typed_products_activity)
public class TypedProductsFragment extends Fragment {

    private static final String TAG="TypedProductsFragment";

    @ViewById(R.id.typedListview)
    ListView listView;

    @ViewById(R.id.typedGridview)
    PullToRefreshGridView gridView;

    @ViewById(R.id.typedSearchEdit)
    EditText searchEdit;

    @ViewById(R.id.typedSearchBtn)
    ImageButton searchBtn;

    private List<Items> items;

    private TypedGridviewAdapter adapter;

    /**
     * Products backing the grid adapter; replaced on a fresh query, extended on pull-up, and
     * indexed directly by gridviewItemClick.
     */
    private List<Product> list;

    /**
     * Zero-based page index sent with each product query; reset to 0 whenever a category is
     * chosen.
     */
    private int page=0;

    /**
     * True when the pending query came from a pull-up, so its results are appended instead of
     * replacing the grid.
     */
    private boolean isPull=false;

    /**
     * One map per category with keys item and isSelected; after getTags or a row tap exactly one
     * entry is marked selected.
     */
    private List<Map<String,Object>> tagList;

    private SharedPreferences sp;



    /**
     * Runs once the annotated views are bound, so the later UI-thread callbacks can fill listView
     * and gridView.
     */
    @AfterViews
    public void init(){
        getTypedProducts();
    }

    @Click({R.id.typedFrameLayout,R.id.typedSearchBtn})
    public void clickMethod(View view){
        switch (view.getId()){
            case R.id.typedFrameLayout:
                searchEdit.requestFocus();
                // Tapping the frame moves focus to the search box and shows the soft keyboard.
                InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit,InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.typedSearchBtn:
                String keyword=searchEdit.getText().toString();
                // Blank or whitespace-only input only shows a toast; otherwise the raw text is
                // passed on as the keyword extra.
                if(StringUtils.isBlank(keyword)) {
                    Util.toastShow(getActivity(), "11111");
                }else{
                    Intent intent=new Intent(getActivity(), SearchActivity_.class);
                    intent.putExtra("keyword",keyword);
                    startActivity(intent);
                }
                break;
            default:break;
        }
    }

    @FocusChange({R.id.typedSearchEdit})
    public void focusChange(boolean hasFocus){
        InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Gaining focus toggles the keyboard, while losing it hides the keyboard using the edit
        // box's window token.
        if(hasFocus==true){
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);

        }
    }

    @Background
    public void getTypedProducts(){
        ProductHttpMethod productHttpMethod=new ProductHttpMethod();
        // The network call runs off the main thread; the result is forwarded to
        // getTypedProductsMain, which the annotation runs on the UI thread.
        ExceptionHandle result=productHttpMethod.getTypedProducts();
        getTypedProductsMain(result);
    }

    @UiThread
    public void getTypedProductsMain(ExceptionHandle result){
        // A null from isToast stops processing; only a non-null string is parsed into categories.
        String s=result.isToast(getActivity());
        if(s!=null)
            getItems(s);
    }

    @Background
    public void queryProduce(JSONObject jsonObject){
        ProductHttpMethod productHttpMethod=new ProductHttpMethod();
        // page is read when this task runs, so it carries the value last set by setGridview or the
        // pull-up handler.
        ExceptionHandle result=productHttpMethod.queryProduct(jsonObject,page);
        queryProduceMain(result);
    }

    @UiThread
    public void queryProduceMain(ExceptionHandle result){
        String s=result.isToast(getActivity());
        if(s!=null){
            getModelFromString(s);
        }

    }

    @ItemClick(R.id.typedListview)
    public void itemClickMethod(int position){
        TypedListviewAdapter listviewAdapter=(TypedListviewAdapter)listView.getAdapter();
        // Clears every isSelected flag, marks the tapped row and redraws the list, then loads that
        // category through setGridview, which restarts paging at 0.
        int len=tagList.size();
        for(int i=0;i<len;i++){
            Map<String,Object> map=tagList.get(i);
            map.put("isSelected",false);
        }
        tagList.get(position).put("isSelected",true);
        listviewAdapter.notifyDataSetChanged();
        Item item=(Item)tagList.get(position).get("item");
        String id=item.getId();
        setGridview(id);

    }

    @ItemClick(R.id.gridview)
    public void gridviewItemClick(int position){
        Log.d(TAG,"product list is:"+list);
        Product product=list.get(position);
        Intent intent=new Intent(getActivity(),ProductDetailActivity_.class);
        intent.putExtra("productId",product.getId());
        getActivity().startActivity(intent);
    }



    private void getItems(String string){
        Gson gson=new Gson();
        JsonParser parser=new JsonParser();
        // The response must be a JSON array of objects; each element becomes an Items whose inner
        // Item feeds the tags.
        JsonArray jsonArray=parser.parse(string).getAsJsonArray();
        items=new ArrayList<Items>();
        for(JsonElement element:jsonArray){
            JsonObject jsonObject=element.getAsJsonObject();
            Items item=gson.fromJson(jsonObject,Items.class);
            items.add(item);
        }
        getTags(items);
    }

    private void getTags(List<Items> list_gson){
        // An empty category array leaves the list, the grid and tagList untouched.
        if(list_gson.size()!=0) {
            int len = list_gson.size();
            tagList=new ArrayList<Map<String, Object>>();
            for(int i=0;i<len;i++){
                Map<String,Object> map=new HashMap<String, Object>();
                Item item=list_gson.get(i).getItem();
                map.put("item",item);
                // The first category starts selected, matching the category whose products are
                // loaded below.
                if(i==0){
                    map.put("isSelected",true);
                }else{
                    map.put("isSelected",false);
                }
                tagList.add(map);
            }
            setListview(tagList);
            setGridview(list_gson.get(0).getItem().getId());
        }
    }

    private void setListview(List<Map<String,Object>> list){
        TypedListviewAdapter listviewAdapter=new TypedListviewAdapter(getActivity(),list);
        listView.setAdapter(listviewAdapter);

    }

    private void setGridview(String catId){
        // Only pull-up is enabled; the pull-down callback below does nothing.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        page=0;
        isPull=false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sortType", "DEFAULT");
            jsonObject.put("catId",catId);
            jsonObject.put("desc", true);
            // A new listener is installed on each category change and captures this category's
            // jsonObject, so pull-up keeps paging the current category.
            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                        // load the next page and append it to the grid
                        page++;
                        isPull = true;
                        // For example, after the first load page is 0; one pull-up sends page 1
                        // with the same filter, and getModelFromString appends those items.
                        queryProduce(jsonObject);
                        gridView.onRefreshComplete();

                    }
                });

            // The first query for the category uses page 0 with isPull false, so the grid adapter
            // is rebuilt from scratch.
            queryProduce(jsonObject);
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getModelFromString(String string){
        Gson gson=new Gson();
        ProductContent content=gson.fromJson(string,ProductContent.class);
        // isPull stays true after a pull-up until the next setGridview, so later pull-ups keep
        // appending to the same list and adapter.
        if(isPull==true){
            list.addAll(content.getContent());
            adapter.notifyDataSetChanged();
        }else{
            list=content.getContent();
            adapter=new TypedGridviewAdapter(getActivity(),list);
            gridView.setAdapter(adapter);
        }
    }

}
