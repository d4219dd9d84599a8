/*
 * Tests paying a seller by scanning a QR code from the wallet tab. scan() draws a QR code into a
 * fake camera preview frame and feeds it to the scanner; the scanner's result is handed back to
 * the main screen, which opens the pay screen for a known seller code. The tests check the user's
 * balance and per-seller totals in server.store, along with each error toast. hold() and run()
 * capture background tasks and release them in order, which lets a tap made before the seller
 * loads, and a double tap on pay, be checked.
 */
package com.orange.flower.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.orange.flower.AppTestBase;
import com.orange.flower.R;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanCodePayActivityTest extends AppTestBase {

    private static Activity walletTab() {
        Activity main = open(MainActivity_.class);
        click(main, R.id.footerWallet);
        return main;
    }

    /** Shows the scanner a 640x480 NV21 frame holding text as a QR code and hands its answer back. */
    private static void scan(Activity main, String text) throws Exception {
        click(main, R.id.headerPlusBtn);
        Activity scanner = next(main);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M));
        // An NV21 frame is a 640x480 luminance plane followed by half as many chroma bytes, 460800
        // in all. Filling with 128 leaves the chroma neutral, and the loop below rewrites only the
        // luminance plane.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300x300 code is centred: (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90.
                // Dark modules get luminance 0 and everything else 255.
                int mx = x - 170, my = y - 90;
                boolean dark = mx >= 0 && my >= 0 && mx < 300 && my < 300 && m.get(mx, my);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The scanner's private camera field is read by reflection, and the shadow calls its
        // preview callback directly, as a real preview frame would.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        // A decoded code must finish the scanner at once; deliver then passes its result to main.
        assertTrue(scanner.isFinishing());
        deliver(main, scanner);
    }

    private static Activity payScreen(Activity main, String seller) {
        Activity pay = next(main);
        // The seller name arrives from a background call, so the wait confirms the right seller is
        // loaded before any amount is typed.
        await("seller", () -> seller.equals(text(pay, R.id.scanSeller)));
        return pay;
    }

    @Test
    public void scannedSellersArePaidFromTheWallet() throws Exception {
        Store.User user = creditUser("13800000041");
        cash(50000, "3");
        Activity main = walletTab();
        String[][] sellers = {{"flower://scanPay/SP10001", "校园便利店", "120", "S1"},
                {"flower://scanPay/SP10002", "学府餐厅", "30", "S2"}};
        long balance = 50000;
        for (String[] s : sellers) {
            scan(main, s[0]);
            Activity pay = payScreen(main, s[1]);
            type(pay, R.id.scanEdit, s[2]);
            click(pay, R.id.scanBtn);
            assertEquals(s[2] + "元", dialogText(R.id.paymentPrice));
            payInDialog(TRADE);
            await("paid", pay::isFinishing);
            assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
            // Amounts are yuan on screen and fen in the store: 50000 − 12000 − 3000 leaves 35000
            // after both sellers.
            balance -= Long.parseLong(s[2]) * 100;
            assertEquals(balance, user.balance);
            // Each seller starts with no balance, so its total must equal this single payment.
            assertEquals(Long.parseLong(s[2]) * 100, (long) server.store.sellerBalance.get(s[3]));
        }
    }

    @Test
    public void unknownCodesAndPaymentMistakesShowTheirMessages() throws Exception {
        Store.User user = creditUser("13800000042");
        cash(10000, "3");
        Activity main = walletTab();
        scan(main, "https://example.com/hello");
        awaitToast("商户没有注册过!");
        assertNull(peekStartedClassName(main));

        // An unregistered seller code still opens the pay screen, which then shows the toast and
        // finishes itself.
        scan(main, "flower://scanPay/SP99999");
        Activity unknown = next(main);
        awaitToast("没有这个商户, 请确认!");
        assertTrue(unknown.isFinishing());

        scan(main, "flower://scanPay/SP10003");
        Activity pay = payScreen(main, "东区打印店");
        click(pay, R.id.scanBtn);
        awaitToast("请先输入支付金额!");
        type(pay, R.id.scanEdit, "20");
        click(pay, R.id.scanBtn);
        payInDialog("");
        awaitToast("您还没有输入支付密码!");
        payInDialog("000000");
        awaitToast("支付密码错误");
        // The 10000 fen cashed is 100 yuan, so 200 yuan fails and the pay screen stays open.
        type(pay, R.id.scanEdit, "200");
        click(pay, R.id.scanBtn);
        payInDialog(TRADE);
        awaitToast("钱包余额不足");
        assertTrue(!pay.isFinishing());
        // Clearing the toasts means the matching text seen next must come from this attempt and
        // not the one before.
        ShadowToast.reset();
        type(pay, R.id.scanEdit, "12345678901");
        click(pay, R.id.scanBtn);
        payInDialog(TRADE);
        awaitToast("钱包余额不足");
        assertEquals(10000, user.balance);
        // Across every failed attempt, neither the user nor seller S3 may have moved any money.
        assertNull(server.store.sellerBalance.get("S3"));
    }

    /** Lets the held background work go, one task after another. */
    private static void run(List<Runnable> held) throws InterruptedException {
        // The default executor is restored first, so tasks started by the held ones run normally;
        // runHeld then lets the held tasks go one at a time, in order.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        for (Runnable r : held) {
            runHeld(r);
        }
    }

    @Test
    public void payingWaitsForTheSellerAndATapWhilePayingSendsNothing() throws Exception {
        Store.User user = creditUser("13800000043");
        cash(10000, "3");
        // The seller lookup is captured here, so it has not run when pay is tapped.
        List<Runnable> held = hold();
        Activity pay = open(ScanCodePayActivity_.class,
                new Intent(app(), ScanCodePayActivity_.class).putExtra("sellerCode", "SP10001"));
        type(pay, R.id.scanEdit, "30");
        click(pay, R.id.scanBtn);
        // With no seller loaded, the tap gives only this toast and no password dialog.
        assertEquals("还未获取到商户信息!", ShadowToast.getTextOfLatestToast());
        assertNull(latestDialog());
        run(held);
        await("seller", () -> "校园便利店".equals(text(pay, R.id.scanSeller)));
        click(pay, R.id.scanBtn);
        // Both taps' payment requests are captured and released together; the balance drops once
        // (10000 − 3000 = 7000), so the second tap sent nothing.
        held = hold();
        payInDialog(TRADE);
        payInDialog(TRADE);
        run(held);
        await("paid", pay::isFinishing);
        assertEquals(7000, user.balance);
        assertEquals(3000, (long) server.store.sellerBalance.get("S1"));
    }
}
