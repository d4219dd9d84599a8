package com.orange.flower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.orange.flower.util.UserHttpMethod;
import com.orange.flower.util.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.FlowerServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the server replacement: @Background work does real HTTP on
 * its own threads, and await() runs the main looper until the screen shows what a test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static FlowerServer server;

    @BeforeClass
    public static void startServer() {
        server = FlowerServer.startForApp();
    }

    @Before
    public void resetState() {
        server.reset();
        Util.token = null;
        Util.baseResp = null;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds, failing after ten seconds. */
    protected static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast says text. */
    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the latest dialog says text. */
    protected static void awaitDialog(String text) {
        await("dialog " + text, () -> text.equals(dialogMessage()));
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Registers a user with the code the server "sent" and logs in as LoginActivity does: the
     * token and the login kept in the "orange" preferences.
     */
    protected static void signUp(String phone, String password) {
        UserHttpMethod method = new UserHttpMethod();
        method.getCode(phone, "true");
        assertNotNull(method.register(phone, password, server.smsCode(phone)).isToast(app()));
        assertNotNull(method.login(phone, password).isToast(app()));
        app().getSharedPreferences("orange", Context.MODE_PRIVATE).edit()
                .putString("phoneNumber", phone).putString("password", password)
                .putString("token", Util.token).commit();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return open(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
