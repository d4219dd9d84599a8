package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.orange.flower.R;
import com.orange.flower.application.MyApplication_;
import com.orange.flower.fragment.HomeFragment_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FlowerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() {
        FlowerServer.startForApp();
    }

    @Test
    public void launcherOpensOnHomeTabWithFiveTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication_);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.orange.flower");
        assertEquals(MainActivity_.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int[] tabs = {R.id.footerHome, R.id.footerSort, R.id.footerHotSale, R.id.footerWallet, R.id.footerMine};
        int[] labels = {R.string.homePageTxt, R.string.sortPageTxt, R.string.hotSalePageTxt, R.string.walletTxt,
                R.string.personalTxt};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = (TextView) activity.findViewById(tabs[i]);
            assertEquals(activity.getString(labels[i]), tab.getText().toString());
            int color = activity.getResources().getColor(i == 0 ? R.color.green : R.color.lightGray);
            assertEquals(color, tab.getCurrentTextColor());
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainFragment) instanceof HomeFragment_);
    }
}
