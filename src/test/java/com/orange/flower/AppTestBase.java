/*
 * Shared base for the app's Robolectric tests. One FlowerServer is started per test class and
 * reset before every test, along with the app's static token and WeChat answer, so each test
 * starts logged out. Set-up helpers reach the server through the app's own HTTP method classes to
 * create users, credit, addresses and orders. Screen helpers build activities through Robolectric
 * controllers and record them in a static list, which the @After step closes once background work
 * has drained. Every UI helper runs the main looper after it acts, so callbacks posted by a click
 * or a finished request have run before the test asserts.
 */
package com.orange.flower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orange.flower.activity.MainActivity_;
import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.ProductHttpMethod;
import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;
import com.orange.flower.util.WalletHttpMethod;

import org.json.JSONException;
import org.json.JSONObject;
import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.FlowerServer;
import stubserver.Store;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the server replacement: @Background work does real HTTP on
 * its own threads, and await() runs the main looper until the screen shows what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The trade password setTradePassword() and creditUser() give a user. */
    protected static final String TRADE = "654321";

    /**
     * Started once per test class and shared by all of its tests; resetState() clears its data
     * before each test.
     */
    protected static FlowerServer server;

    /** The screens the running test opened, closed when it ends. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = FlowerServer.startForApp();
    }

    @Before
    public void resetState() {
        // The app's static fields outlive a single test in the same JVM. Clearing the token and
        // WeChat answer here keeps a test from starting logged in as the previous test's user.
        server.reset();
        Util.token = null;
        Util.baseResp = null;
    }

    /**
     * Ends any hold on background work, lets the work that ran answer, then closes the test's
     * screens: that stops their timers and takes their windows away, so nothing of this test lays
     * out a window while the next is set up.
     */
    @After
    public void closeScreens() {
        // Undoes any hold() so new tasks run on the default pool again; tasks still sitting in a
        // held list are not run.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        // The cast throws unless the default executor is a ThreadPoolExecutor. Its active count
        // and its queue are what tell the test that the app's background work is done.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        // Waiting first keeps a running request from finishing into a closed screen; the idle()
        // inside await() delivers the callbacks those requests posted.
        await("background work", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        // close() pauses, stops and destroys each screen, in the order the screens were opened.
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
        // Runs whatever the destruction posted, so nothing is left queued for the next test's
        // set-up.
        idle();
    }

    /** Holds back the app's background work in the list returned, until the test ends or sets the executor back. */
    protected static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // The executor only appends each task, so nothing runs until the test hands a task to
        // runHeld().
        BackgroundExecutor.setExecutor(held::add);
        return held;
    }

    /** Runs a held task to its end on a thread of its own. */
    protected static void runHeld(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        // join() returns only after the task has ended. UI updates it posted to the main looper
        // are queued but still need idle() to run.
        thread.join();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The "orange" preferences, where the app keeps the login and the token. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("orange", Context.MODE_PRIVATE);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, failing after ten seconds. */
    protected static void await(String what, BooleanSupplier cond) {
        // The deadline is 10000 ms of wall-clock time, because background requests run on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks from background threads run, since they
            // reach the screen only through the main looper.
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail() throws, so the loop never runs past the deadline.
                fail("timed out waiting for " + what);
            }
            try {
                // A short pause gives background threads time without spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast says text. */
    protected static void awaitToast(String text) {
        // Uses text.equals, so a null latest toast (none shown yet) simply keeps the wait going.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the latest dialog says text. */
    protected static void awaitDialog(String text) {
        await("dialog " + text, () -> text.equals(dialogMessage()));
    }

    protected static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        // String.valueOf turns the CharSequence message into text; a dialog that has no message
        // gives the string "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static AlertDialog latestDialog() {
        // Robolectric keeps the latest shown AlertDialog; this is null before any dialog has been
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** View id of the latest dialog, or null when no dialog was shown. */
    protected static View dialogView(int id) {
        AlertDialog dialog = latestDialog();
        // Searches the dialog's window, which holds the layout the app gave the dialog.
        return dialog == null ? null : dialog.getWindow().findViewById(id);
    }

    protected static String dialogText(int id) {
        // Throws NullPointerException when there is no dialog or no such view, and
        // ClassCastException when the view is not a TextView.
        return ((TextView) dialogView(id)).getText().toString();
    }

    /** The latest dialog's "确定" button. */
    protected static void confirmDialog() {
        // Throws NullPointerException if no dialog has been shown.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the trade password into the payment dialog and confirms. */
    protected static void payInDialog(String password) {
        ((TextView) dialogView(R.id.paymentPawsswordEdit)).setText(password);
        dialogView(R.id.paymentSurePayBtn).performClick();
        idle();
    }

    /** Makes the WeChat client count as installed. */
    protected static void installWeChat() {
        // Robolectric's package manager starts empty, so registering a PackageInfo under this
        // package name is enough for a lookup of that name to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Registers a user with the code the server "sent" and logs in as LoginActivity does: the
     * token and the login kept in the "orange" preferences.
     */
    protected static void signUp(String phone, String password) {
        UserHttpMethod method = new UserHttpMethod();
        // The server records the code it generates for the phone, and server.smsCode reads it
        // back, so no real SMS is involved.
        method.getCode(phone, "true");
        // ok() fails the test at once if registration or login is refused.
        ok(method.register(phone, password, server.smsCode(phone)));
        ok(method.login(phone, password));
        // Stores Util.token, which the login call has just set. commit() writes synchronously, so
        // screens opened next read the stored login.
        prefs().edit()
                .putString("phoneNumber", phone).putString("password", Util.passwordHash(password))
                .putString("token", Util.token).commit();
    }

    /** The preferences keep the password under key salted and hashed, not as it is. */
    protected static void assertKept(String key, String password) {
        String kept = prefs().getString(key, "");
        // assertNotEquals rules out the password being stored as typed; passwordMatches checks
        // that the kept value still verifies against it.
        assertNotEquals(password, kept);
        assertTrue(Util.passwordMatches(kept, password));
    }

    /** The server's answer to a call, failing with the call's message when the server refused it. */
    protected static String ok(ExceptionHandle call) {
        // isToast returns null when the server refused the call and leaves the reason in msg,
        // which becomes the failure message.
        String answer = call.isToast(app());
        assertNotNull(call.msg, answer);
        return answer;
    }

    /** Sends the personal data as PerfectInfoActivity does for the logged-in user: 5000 yuan credit. */
    protected static void grantCredit(String userName) {
        try {
            // The area codes nest: province 42, city 4201 and school 420101 each extend the one
            // before.
            ok(new UserHttpMethod().submitPersonalData(new JSONObject().put("level", "武汉大学").put("userName", userName)
                    .put("province", 42).put("city", 4201).put("idNo", "42010119990101123X").put("school", 420101)
                    .put("campus", "东区").put("room", "5-301")));
        } catch (JSONException e) {
            // Turns the checked JSONException into a test failure, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** Sets TRADE as the logged-in user's trade password. */
    protected static void setTradePassword() {
        ok(new WalletHttpMethod().initPayPassword(TRADE));
    }

    /** Signs up, has the personal data accepted (credit granted) and sets the trade password. */
    protected static Store.User creditUser(String phone) {
        // The calls run in this order because credit and the trade password are set for the user
        // that signUp has just logged in.
        signUp(phone, "pass1234");
        grantCredit("张三");
        setTradePassword();
        return server.store.byPhone(phone);
    }

    /** Moves credit into the wallet as SwitchToMoneyAccountActivity does. */
    protected static void cash(long fen, String periods) throws JSONException {
        // amount is in fen, so 500 yuan is passed as 50000.
        ok(new WalletHttpMethod().creditToWallet(new JSONObject().put("amount", fen).put("periods", periods)
                .put("tradePwd", TRADE)));
    }

    protected static String addAddress(String name, String city, boolean isDefault) throws JSONException {
        // Returns the new address's id, read from the JSON the server answers with. The mobile,
        // province and zip are fixed, and the street is built from the name, e.g. "李四" gives
        // "李四路1号".
        return new JSONObject(ok(new UserHttpMethod().addAddress(new JSONObject().put("consigneeName", name)
                .put("consigneeMobile", "13900001111").put("address", name + "路1号").put("province", "42")
                .put("city", city).put("zipCode", "430000").put("defaultAddress", isDefault)))).getString("id");
    }

    /** An order as VerifyOrderActivity sends it. */
    protected static String order(String productId, int firstPay, int periods, String addressId) throws JSONException {
        JSONObject line = new JSONObject().put("skuId", productId).put("saleVolume", 1).put("actFlag", false)
                .put("periods", periods).put("firstPay", firstPay);
        // The answer is a quoted JSON string, and replace strips every double quote, e.g. "abc"
        // with its quotes becomes abc.
        return ok(new ProductHttpMethod().createOrder(new JSONObject().put("orderType", "FORWARD")
                .put("addressId", addressId).put("orderLineDtos", line))).replace("\"", "");
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // get() returns the activity after setup() has taken it through create, start and resume.
        T activity = build(cls, intent).get();
        // Lets callbacks that onCreate and onResume posted run before the caller looks at the
        // screen.
        idle();
        return activity;
    }

    /** Builds and sets up a screen, which closes when the test ends. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        // Recording the controller lets closeScreens() destroy the screen after the test.
        screens.add(screen);
        return screen;
    }

    /** Opens the main screen on the tab its "type" extra names ("mine", "wallet"), as other screens open it. */
    protected static MainActivity_ openMainTab(String type) {
        return open(MainActivity_.class, new Intent(app(), MainActivity_.class).putExtra("type", type));
    }

    /** Opens the screen that from started last, as the system would. */
    protected static <T extends Activity> T next(Activity from) {
        // The explicit type witness lets the caller's assignment choose T; a wrong type shows up
        // as a ClassCastException at the caller.
        return AppTestBase.<T>start(from).get();
    }

    /** Starts the screen that from started last, keeping its controller for pause and resume. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's list, so two calls open two
        // different screens, or fail once the list is empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // The class name comes from the intent's component, so the intent must name an
            // explicit class. The unchecked cast is only checked where the caller uses the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = build(cls, intent);
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result child set to parent, as the system does when child finishes. */
    protected static void deliver(Activity parent, Activity child) {
        // The child's own intent is passed as the request, so the shadow can find the request code
        // the parent used when it started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Takes the screen started last off the list and names its class. */
    protected static String takeStartedClassName(Activity from) {
        // Unlike peekStartedClassName, this consumes the intent, and it throws
        // NullPointerException when nothing was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The class of the screen started last, left on the list; null when none was started. */
    protected static String peekStartedClassName(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks row position of list (header rows counted); the app's listeners read only the position. */
    protected static void clickRow(AdapterView<?> list, int position) {
        // The position is passed as the id as well, so a listener reading either argument gets the
        // same number.
        list.performItemClick(null, position, position);
        idle();
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        clickRow((AdapterView<?>) activity.findViewById(listId), position);
    }

    /** A fresh view of data row position of list (header rows skipped), whose buttons act on that item. */
    protected static View row(ListView list, int position) {
        // Adapter positions count header rows, so with one header, data row 0 is adapter position
        // 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of view id in data row position of list (header rows skipped). */
    protected static String rowText(ListView list, int position, int id) {
        return rowText(row(list, position), id);
    }

    /** The data rows of list (header and footer rows not counted), -1 while it has no adapter. */
    protected static int rowCount(ListView list) {
        // An adapter count of 5 with one header and one footer gives 3 data rows. Returning -1
        // lets await() tell a list that has not loaded yet from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Calls the list's pull-up listener straight away, as the library does when a pull-up ends (no finger gesture). */
    protected static void callPullUpListener(PullToRefreshListView view) {
        // Reads the library's private listener field by reflection; if no OnRefreshListener2 was
        // set, the next line throws NullPointerException.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
        listener.onPullUpToRefresh(view);
    }
}
