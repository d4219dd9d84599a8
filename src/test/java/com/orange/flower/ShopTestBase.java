/*
 * Adds two helpers for the catalogue screens on top of AppTestBase. rows() reads every data row of
 * an adapter view through the adapter it wraps. pullUp() sends a real touch sequence, so the
 * pull-to-refresh library decides on its own that a pull-up happened.
 */
package com.orange.flower;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the catalogue screens: rows an adapter view shows, and a finger's pull-up at the end of a list. */
public abstract class ShopTestBase extends AppTestBase {
    protected static List<String> rows(AdapterView<?> view, int textId) {
        // Unwraps a HeaderViewListAdapter so only data rows are read. Each row is a newly built
        // view, and a view with no adapter gives an empty list.
        Adapter a = view.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            list.add(rowText(a.getView(i, null, view), textId));
        }
        return list;
    }

    /** Scrolls to the last row, then drags upwards and lets go. */
    protected static void pullUp(PullToRefreshBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        // Starts at the last position and steps back over disabled ones, stopping at 0. For
        // example, 12 rows with the last one disabled selects position 10.
        int last = list.getAdapter().getCount() - 1;
        while (last > 0 && !list.getAdapter().isEnabled(last)) {
            last--;
        }
        list.setSelection(last);
        // Advances the main looper's clock by 50 ms, so the scroll and layout that setSelection
        // posts take effect before the touch starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        // The gesture starts in the middle at 80% of the height; the 40 moves below go 5 px up
        // each, 10 ms apart, 200 px in all.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 5, 0));
        }
        // The up event comes at the last move's point, 500 ms after the down, which releases the
        // pull.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200, 0));
        idle();
    }
}
