/*
 * Feeds a ViewPager from a fixed list of views, and each view serves every page whose number maps
 * to it. instantiateItem detaches the view from any parent, adds it to the container and records
 * in pages which page took it last. destroyItem checks that map, so a page that lost its view to a
 * newer page leaves it in place.
 */
package com.orange.flower.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the views forever: page n shows view n % size. With few views one view can be
 * wanted at two pages at once: it is moved to the newer page, and only that page removes it.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private HashMap<View, Integer> pages = new HashMap<View, Integer>();

    public ViewPagerAdapter(Context context, ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A single view does not page.
        if (views.size() <= 1) {
            return views.size();
        }
        // Pages reach at most Integer.MAX_VALUE - 1, so position % views.size() never goes
        // negative.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, page 7 shows view 7 % 3 = 1.
        View view = views.get(position % views.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        pages.put(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With two views, pages 2 and 4 both want view 0; if page 2 is destroyed after page 4 took
        // the view, pages holds 4, so nothing is removed.
        if (pages.get(object) == position) {
            container.removeView((View) object);
        }
    }
}
