package com.orange.flower.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.orange.flower.AppTestBase;
import com.orange.flower.R;
import com.orange.flower.activity.EventActivity_;
import com.orange.flower.activity.HelpActivity_;
import com.orange.flower.activity.LoginActivity_;
import com.orange.flower.activity.MainActivity_;
import com.orange.flower.activity.NoContentActivity_;
import com.orange.flower.activity.PerfectInfoActivity_;
import com.orange.flower.activity.PersonalInfoActivity_;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalFragmentTest extends AppTestBase {
    /**
     * Any pixel will do because the server's pictures are one colour throughout. The cast fails on
     * a drawable that is not a bitmap, so callers test instanceof first.
     */
    static int colour(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /** The one colour of the server's image file name + ".png". */
    static int colourOf(String name) {
        // Mirrors the server: the hash of the full file name is ORed with 0x303030 and its low 24
        // bits are kept. It is then made opaque, because getPixel returns ARGB and the server
        // writes only three colour bytes per pixel. A hash ending 0x000102 gives 0xff303132.
        return 0xff000000 | ((name + ".png").hashCode() | 0x303030) & 0xffffff;
    }

    @Test
    public void mineTabShowsUserAndOpensItsRows() {
        signUp("13800000001", "pass123");
        Store.User u = server.store.byPhone("13800000001");
        MainActivity_ main = openMainTab("mine");
        await("user", () -> "立即认证".equals(text(main, R.id.personalAuthenticateBtn)));
        assertEquals("请完善个人信息", text(main, R.id.personalUserName));
        assertEquals("13800000001", text(main, R.id.personalPhoneNum));
        assertEquals("0", text(main, R.id.personalCreditValue));
        ImageView head = (ImageView) main.findViewById(R.id.personalHeadPic);
        await("avatar", () -> head.getDrawable() instanceof BitmapDrawable && colour(head) == colourOf("avatar-" + u.id));
        click(main, R.id.personalAuthenticateBtn);
        assertTrue(next(main) instanceof PerfectInfoActivity_);

        click(main, R.id.personalUserName);
        AlertDialog code = latestDialog();
        assertEquals("请完善个人信息", dialogText(R.id.codeUserName));
        assertEquals("13800000001", dialogText(R.id.codePhoneNumber));
        ImageView qr = (ImageView) code.findViewById(R.id.codeImage);
        await("qr code", () -> qr.getDrawable() instanceof BitmapDrawable && colour(qr) == colourOf("qrcode-" + u.id));
        code.dismiss();

        clickRow(main, R.id.personalListview, 0);
        assertTrue(next(main) instanceof EventActivity_);
        clickRow(main, R.id.personalListview, 1);
        assertTrue(next(main) instanceof NoContentActivity_);
        clickRow(main, R.id.personalListview, 3);
        assertTrue(next(main) instanceof HelpActivity_);
        // Row 2 opens a dialog rather than a screen. Its confirm button must start a direct call,
        // read from the next started intent.
        clickRow(main, R.id.personalListview, 2);
        dialogView(R.id.telSure).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        grantCredit("张三");
        // The server's user object is edited directly. Going to home and back makes the tab fetch
        // it again.
        u.current = 350000;
        click(main, R.id.footerHome);
        click(main, R.id.footerMine);
        await("authed user", () -> "认证成功".equals(text(main, R.id.personalAuthenticateBtn)));
        assertEquals("张三", text(main, R.id.personalUserName));
        // 5000 is the server's grant of 500000 divided by 100. The used value shows currentCredit
        // the same way: 350000 gives 3500.
        assertEquals("5000", text(main, R.id.personalCreditValue));
        assertEquals("3500", text(main, R.id.personalUsedValue));
        click(main, R.id.personalAuthenticateBtn);
        PersonalInfoActivity_ info = next(main);
        assertEquals("张三", text(info, R.id.infoName));
        assertEquals("13800000001", text(info, R.id.infoPhoneNumber));
    }

    @Test
    public void withoutLoginOffersLoginAndStaleLoginShowsServerMessage() {
        MainActivity_ main = openMainTab("mine");
        awaitDialog("您还未登录!请登录或注册账号!");
        confirmDialog();
        assertTrue(next(main) instanceof LoginActivity_);

        signUp("13800000002", "pass123");
        // With the server's tokens dropped, the app holds one the server no longer knows. The
        // server answers that with 401 and the message awaited below.
        server.store.tokens.clear();
        MainActivity_ again = openMainTab("mine");
        awaitToast("您还未登录,请先登录");
        assertEquals("", text(again, R.id.personalPhoneNum));
    }
}
