/*
 * Taps the hot-sale footer tab and checks the fragment swapped in, its empty-list message, the
 * header title and the tab's green colour.
 */
package com.orange.flower.fragment;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.activity.MainActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HotSaleFragmentTest extends AppTestBase {
    @Test
    public void hotSaleTabShowsItsPage() {
        MainActivity_ main = open(MainActivity_.class);
        click(main, R.id.footerHotSale);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.mainFragment);
        assertTrue(shown instanceof HotSaleFragment_);
        // The message is read as the first child of the fragment's root view; the casts fail if
        // the layout puts something else there.
        assertEquals("暂无热卖商品", ((TextView) ((ViewGroup) shown.getView()).getChildAt(0)).getText().toString());
        assertEquals("热卖", text(main, R.id.headerTitle));
        assertEquals(main.getResources().getColor(R.color.green), ((TextView) main.findViewById(R.id.footerHotSale)).getCurrentTextColor());
    }
}
