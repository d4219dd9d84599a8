/*
 * Checks the prize list under the mine tab's first row, row by row, against the store's prizes for
 * the same user. It also checks that an expired login shows the server's message and leaves the
 * list without an adapter.
 */
package com.orange.flower.activity;

import android.view.View;
import android.widget.ListView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class EventActivityTest extends AppTestBase {
    @Test
    public void myEventsListPrizesWithTheirStates() {
        signUp("13800000041", "pass123");
        MainActivity_ main = openMainTab("mine");
        clickRow(main, R.id.personalListview, 0);
        EventActivity_ events = next(main);
        ListView list = (ListView) events.findViewById(R.id.eventListview);
        await("prizes", () -> list.getAdapter() != null);
        // Rows are expected in the store's order, so row i is compared with prizes.get(i).
        List<Map<String, Object>> prizes = server.store.byPhone("13800000041").prizes;
        assertEquals(3, list.getAdapter().getCount());
        String[] states = {"未使用", "已使用", "已过期"};
        // Expiry is shown as a GMT+8 date, so formatting the stored millis the same way gives the
        // expected text.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            Map<String, Object> p = prizes.get(i);
            assertEquals(p.get("title"), rowText(row, R.id.eventTitle));
            assertEquals(p.get("productName"), rowText(row, R.id.eventProductName));
            // Prices are stored in hundredths: 5000 would show as ¥50.0.
            assertEquals("¥" + (Long) p.get("productPrice") / 100.0, rowText(row, R.id.eventPrice));
            assertEquals(day.format(new Date((Long) p.get("expiredTime"))), rowText(row, R.id.eventExpiredTime));
            assertEquals(states[i], rowText(row, R.id.eventStatus));
            // Only row 0, the unused prize, has its button shown.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.eventBtn).getVisibility());
        }
    }

    @Test
    public void expiredLoginShowsServerMessageAndNoList() {
        signUp("13800000042", "pass123");
        // Clearing the store's tokens makes the token the app holds unknown to the server.
        server.store.tokens.clear();
        EventActivity_ events = open(EventActivity_.class);
        awaitToast("您还未登录,请先登录");
        assertEquals(null, ((ListView) events.findViewById(R.id.eventListview)).getAdapter());
    }
}
