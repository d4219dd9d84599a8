/*
 * Shows the hot-sale layout with no behavior of its own.
 */
package com.orange.flower.fragment;

import android.app.Fragment;

import com.orange.flower.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.hot_sale_activity)
public class HotSaleFragment extends Fragment
{}
