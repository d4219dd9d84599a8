/*
 * Exercises the personal-data form that grants credit: name, ID number, campus and dormitory text
 * fields, plus city, school and entry-year wheel pickers filled from place lists loaded from the
 * stub server. Places are provinces, cities and schools linked by pid. The tests read the screen's
 * private arrays through reflection to know when all places have loaded and which row holds a
 * city. pick drives the shared picker panel, and placeId reads back the ids the server stored. A
 * successful submit grants credit and, unless the user already has a trade password, asks for one.
 */
package com.orange.flower.activity;

import android.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PerfectInfoActivityTest extends AppTestBase {

    /** Opens the screen from the "mine" tab's 立即认证 button and waits for the places to load. */
    private static PerfectInfoActivity open() {
        MainActivity main = open(MainActivity_.class);
        click(main, R.id.footerMine);
        // The button only reads 立即认证 once the user's state has loaded, so wait for that before
        // clicking.
        await("auth button", () -> "立即认证".equals(text(main, R.id.personalAuthenticateBtn)));
        click(main, R.id.personalAuthenticateBtn);
        PerfectInfoActivity p = next(main);
        awaitPlaces(p);
        return p;
    }

    /** Waits until every province's cities and every city's schools have arrived (each place has some). */
    static void awaitPlaces(PerfectInfoActivity p) {
        // Places load in steps, so the check compares parent ids: cities are complete once their
        // distinct pids cover every province, and schools once theirs cover every city; for
        // example, two provinces and cities carrying pids 42 and 43 give a set of size 2 and pass.
        await("places", () -> {
            JSONArray provinces = ReflectionHelpers.getField(p, "provinceArray"), cities = ReflectionHelpers.getField(p, "cityArray"),
                    schools = ReflectionHelpers.getField(p, "schoolArray");
            return provinces.length() > 0 && parents(cities).size() == provinces.length() && parents(schools).size() == cities.length();
        });
    }

    /**
     * A missing pid becomes an empty string and counts as one parent.
     */
    private static Set<String> parents(JSONArray places) {
        Set<String> pids = new HashSet<>();
        for (int i = 0; i < places.length(); i++) {
            pids.add(places.optJSONObject(i).optString("pid"));
        }
        return pids;
    }

    /** Opens a picker row, turns the wheels to the given rows and confirms. */
    private static void pick(PerfectInfoActivity p, int row, int... items) {
        // The panel must open on the click and close on confirm; the second wheel index is set
        // only when given, as for the two-wheel city picker.
        click(p, row);
        assertEquals(View.VISIBLE, p.findViewById(R.id.perfectLinear).getVisibility());
        ((WheelView) p.findViewById(R.id.perfectWheel)).setCurrentItem(items[0]);
        if (items.length > 1) {
            ((WheelView) p.findViewById(R.id.perfectWheelConf)).setCurrentItem(items[1]);
        }
        click(p, R.id.perfectSure);
        assertEquals(View.GONE, p.findViewById(R.id.perfectLinear).getVisibility());
    }

    private static void fill(PerfectInfoActivity p, String name, String id, String campus, String room) {
        type(p, R.id.perfectNameEdit, name);
        type(p, R.id.perfectIDNum, id);
        type(p, R.id.perfectCampusEdit, campus);
        type(p, R.id.perfectDormitoryEdit, room);
    }

    /** The row of the named city on the city wheel, which lists every province's cities. */
    private static int cityRow(PerfectInfoActivity p, String name) {
        JSONArray cities = ReflectionHelpers.getField(p, "cityArray");
        // The name must be on the wheel: the loop has no upper bound and returns only on a match.
        for (int i = 0; ; i++) {
            if (name.equals(cities.optJSONObject(i).optString("value"))) {
                return i;
            }
        }
    }

    private static void fillPickAndSubmit(PerfectInfoActivity p) {
        // Picks entry-year row 0 and leaves city and school as the caller chose them.
        fill(p, "赵六", "420101199901011234", "北校区", "2栋202");
        pick(p, R.id.perfectGradeLinear, 0);
        click(p, R.id.perfectCompleteBtn);
        awaitToast("完善成功,您已获得5000元信用额度");
    }

    private static int placeId(Store.User u, String key) {
        // authOffline holds each picked place as a JSON object, and only its id is compared.
        return ((JsonObject) u.authOffline.get(key)).get("id").getAsInt();
    }

    @Test
    public void submitsPersonalDataGrantsCreditAndAsksForATradePassword() {
        signUp("13800000031", "pass01");
        PerfectInfoActivity p = open();
        // Focus alone shows the clear button, and clearing empties the field.
        p.findViewById(R.id.perfectNameEdit).requestFocus();
        assertEquals(View.VISIBLE, p.findViewById(R.id.perfectNameClearBtn).getVisibility());
        type(p, R.id.perfectNameEdit, "x");
        click(p, R.id.perfectNameClearBtn);
        assertEquals("", text(p, R.id.perfectNameEdit));

        fill(p, "张三", "42010119990101123X", "主校区", "5栋301");
        // Province row 0 and city row 2 give 湖北省 襄阳市, stored below as city id 4206; school row 1
        // of that city is id 420602.
        pick(p, R.id.perfectCityLinear, 0, 2);
        assertEquals("湖北省 襄阳市", text(p, R.id.perfectCity));
        pick(p, R.id.perfectSchoolLinear, 1);
        assertEquals("襄阳职业技术学院", text(p, R.id.perfectSchool));
        pick(p, R.id.perfectGradeLinear, 12);
        // Entry-year row 12 is two years before the current year, so the expected label is
        // computed rather than fixed.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2) + "年", text(p, R.id.perfectGrade));
        click(p, R.id.perfectCompleteBtn);
        awaitToast("完善成功,您已获得5000元信用额度");
        awaitDialog("您还未设置支付密码,请先设置支付密码");

        Store.User u = server.store.byPhone("13800000031");
        assertTrue(u.authed);
        // The 5000-yuan credit is stored as 500000.
        assertEquals(500000, u.total);
        assertEquals("张三", u.userName);
        assertEquals("42010119990101123X", u.authOffline.get("idNo"));
        assertEquals(4206, placeId(u, "cityItem"));
        assertEquals(420602, placeId(u, "schoolItem"));
        assertEquals("5栋301", u.authOffline.get("room"));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2) + "年", u.authOffline.get("level"));

        // Confirming the trade-password prompt closes this screen and starts the trade password
        // screen.
        confirmDialog();
        assertTrue(p.isFinishing());
        assertEquals(PaymentPasswordActivity_.class.getName(),
                takeStartedClassName(p));
    }

    @Test
    public void showsTheCodesMessagesForMissingOrBadFields() {
        signUp("13800000032", "pass01");
        PerfectInfoActivity p = open();
        // Checks run in this order: name, ID presence, ID format, city, then school, campus, entry
        // year and dormitory; a 16-digit ID is refused, while the 18-digit ones used elsewhere
        // pass.
        String[][] steps = {{"", "", "", "", "姓名不能为空"}, {"李四", "", "", "", "身份证号不能为空"},
                {"李四", "4201011999010112", "", "", "身份证号不正确"}, {"李四", "420101199901011234", "", "", "请先选择城市"}};
        for (String[] s : steps) {
            fill(p, s[0], s[1], s[2], s[3]);
            click(p, R.id.perfectCompleteBtn);
            awaitToast(s[4]);
        }
        pick(p, R.id.perfectCityLinear, 0, 0);
        click(p, R.id.perfectCompleteBtn);
        awaitToast("请先选择学校");
        pick(p, R.id.perfectSchoolLinear, 3);
        assertEquals("武汉理工大学", text(p, R.id.perfectSchool));
        click(p, R.id.perfectCompleteBtn);
        awaitToast("请先填写您所在的校区");
        fill(p, "李四", "420101199901011234", "南校区", "");
        click(p, R.id.perfectCompleteBtn);
        awaitToast("请先选择入学时间");
        click(p, R.id.perfectGradeLinear);
        // Cancel closes the year picker without choosing a year.
        click(p, R.id.perfectCancel);
        assertEquals("", text(p, R.id.perfectGrade));
        pick(p, R.id.perfectGradeLinear, 14);
        click(p, R.id.perfectCompleteBtn);
        awaitToast("请先填写您的宿舍地址");
        // No refusal marked the user as authed.
        assertFalse(server.store.byPhone("13800000032").authed);
    }

    @Test
    public void closesWithoutPromptWhenATradePasswordIsSet() {
        signUp("13800000033", "pass01");
        server.store.byPhone("13800000033").tradePwd = "123456";
        PerfectInfoActivity p = open();
        fill(p, "王五", "420101199901011234", "东校区", "1栋101");
        pick(p, R.id.perfectCityLinear, 0, 0);
        pick(p, R.id.perfectSchoolLinear, 0);
        pick(p, R.id.perfectGradeLinear, 0);
        // Keeps the last dialog so the check below can show that submitting opened no new one.
        AlertDialog before = latestDialog();
        click(p, R.id.perfectCompleteBtn);
        await("closed", p::isFinishing);
        assertTrue(latestDialog() == before);
        // City row 0 and school row 0 give id 420101.
        assertEquals(420101, placeId(server.store.byPhone("13800000033"), "schoolItem"));
    }

    @Test
    public void pickersOpenedBeforeThePlacesArriveAndAChangedCityKeepTheSchoolRight() {
        signUp("13800000034", "pass01");
        PerfectInfoActivity p;
        synchronized (server) { // the server answers nothing while this holds its lock
            p = open(PerfectInfoActivity_.class);
            // Tapping the school row before any places have arrived must not open the picker.
            click(p, R.id.perfectSchoolLinear);
            assertEquals(View.GONE, p.findViewById(R.id.perfectLinear).getVisibility());
        }
        // Provinces arrive first; the city picker is opened and cancelled now, before all cities
        // and schools are in, and the later picks must still work.
        await("provinces", () -> ReflectionHelpers.<JSONArray>getField(p, "provinceArray").length() > 0);
        click(p, R.id.perfectCityLinear);
        click(p, R.id.perfectCancel);
        awaitPlaces(p);
        pick(p, R.id.perfectCityLinear, 0, 0);
        pick(p, R.id.perfectSchoolLinear, 1);
        assertEquals("华中科技大学", text(p, R.id.perfectSchool));
        // Changing the city clears the chosen school, so a school of the old city is never
        // submitted; school row 0 of the new city is id 420501.
        pick(p, R.id.perfectCityLinear, 0, 1);
        assertEquals("", text(p, R.id.perfectSchool));
        pick(p, R.id.perfectSchoolLinear, 0);
        assertEquals("三峡大学", text(p, R.id.perfectSchool));
        fillPickAndSubmit(p);
        assertEquals(420501, placeId(server.store.byPhone("13800000034"), "schoolItem"));
    }

    @Test
    public void aCityOfEitherProvinceListsItsOwnSchools() {
        // The server's area list is extended through reflection, and the finally block removes the
        // added entries even if an assertion fails, so the list is back as before.
        JsonArray areas = ReflectionHelpers.getField(server, "areas");
        JsonArray hunan = new Gson().fromJson("[{id:43,pid:0,value:'湖南省'},{id:4301,pid:43,value:'长沙市'},"
                + "{id:4302,pid:43,value:'株洲市'},{id:430101,pid:4301,value:'湖南大学'},{id:430201,pid:4302,value:'湖南工业大学'}]", JsonArray.class);
        areas.addAll(hunan);
        try {
            signUp("13800000035", "pass01");
            PerfectInfoActivity p = open();
            // Province row 1 is the added 湖南省, after the existing province at row 0.
            pick(p, R.id.perfectCityLinear, 1, cityRow(p, "株洲市"));
            assertEquals("湖南省 株洲市", text(p, R.id.perfectCity));
            pick(p, R.id.perfectSchoolLinear, 0);
            assertEquals("湖南工业大学", text(p, R.id.perfectSchool));
            // Switching back to 湖北省 must list that province's schools again, not 湖南省's.
            pick(p, R.id.perfectCityLinear, 0, cityRow(p, "襄阳市"));
            pick(p, R.id.perfectSchoolLinear, 1);
            assertEquals("襄阳职业技术学院", text(p, R.id.perfectSchool));
            fillPickAndSubmit(p);
            assertEquals(420602, placeId(server.store.byPhone("13800000035"), "schoolItem"));
        } finally {
            for (JsonElement e : hunan) {
                areas.remove(e);
            }
        }
    }
}
