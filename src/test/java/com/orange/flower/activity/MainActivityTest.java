/*
 * Checks the launcher route: the package's launch intent names MainActivity_, and opening it with
 * that intent shows the five footer tabs with their labels. The home tab is green and the rest
 * light gray, and HomeFragment_ fills the main fragment slot.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.application.MyApplication_;
import com.orange.flower.fragment.HomeFragment_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {
    @Test
    public void launcherOpensOnHomeTabWithFiveTabs() {
        // The application class in use must be MyApplication_.
        assertTrue(app() instanceof MyApplication_);
        Intent launch = app().getPackageManager()
                .getLaunchIntentForPackage("com.orange.flower");
        assertEquals(MainActivity_.class.getName(), launch.getComponent().getClassName());

        Activity activity = open(MainActivity_.class, launch);

        int[] tabs = {R.id.footerHome, R.id.footerSort, R.id.footerHotSale, R.id.footerWallet, R.id.footerMine};
        int[] labels = {R.string.homePageTxt, R.string.sortPageTxt, R.string.hotSalePageTxt, R.string.walletTxt,
                R.string.personalTxt};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) activity.findViewById(tabs[i]);
            assertEquals(activity.getString(labels[i]), tab.getText().toString());
            // Only index 0, the home tab, is selected on launch, so only it is green.
            int color = activity.getResources().getColor(i == 0 ? R.color.green : R.color.lightGray);
            assertEquals(color, tab.getCurrentTextColor());
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainFragment) instanceof HomeFragment_);
    }
}
