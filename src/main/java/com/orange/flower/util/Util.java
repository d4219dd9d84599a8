/*
 * Gathers app-wide static state and helpers: server base URLs, the current token and WeChat
 * response, shared image-loading and layout options, and the order-status sets that decide
 * OrderAdapter's buttons. It also holds shortcuts for toasts and dialogs, checks for phone and ID
 * numbers, and salted password hashing. All of these fields are mutable statics that every caller
 * shares.
 */
package com.orange.flower.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Util {
    /** Base address of the app's server; every *HttpMethod builds its URLs from it. */
    public static String SERVER = System.getProperty("flower.server", "http://api.flower-shop.example/api");
    /**
     * Can be overridden at startup through the flower.wechat system property, as SERVER can
     * through flower.server.
     */
    public static String WECHAT_SERVER = System.getProperty("flower.wechat", "https://api.weixin.qq.com");

    public static String token;
    public static BaseResp baseResp;

    /**
     * Every image load shares these options, so pictures are cached both in memory and on disk.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * One instance shared by every caller, so changing its fields changes them for all views given
     * it.
     */
    public static LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    // Order status values (Order.totalStatus.value) for which OrderAdapter shows each button.
    public static String[] BUY_AGAIN = { "FINISHED", "CANCELED" };
    public static String[] PAY_NOW = { "WAIT_PAY" };
    public static String[] CONFIRM = { "WAIT_RECEIVE" };
    /**
     * WAIT_PAY is in both PAY_NOW and CANCEL, so an unpaid order shows both buttons.
     */
    public static String[] CANCEL = { "WAIT_PAY" };

    public static void toastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastCustomShow(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Centred on screen, unlike toastShow, which keeps the system's default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showDialog(Context context, Class<?> cls, String msg) {
        showDialog(context, cls, msg, false);
    }

    /**
     * "确定" opens cls; with isFinish the calling screen closes as well.
     */
    public static void showDialog(final Context context, final Class<?> cls, String msg, final boolean isFinish) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast means isFinish needs an Activity context; with isFinish false
                        // any Context works.
                        context.startActivity(new Intent(context, cls));
                        if (isFinish) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts 11 digits starting with 1 whose second digit is 3 to 9: 13812345678 passes and
        // 12812345678 does not.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isIDNum(String id) {
        // Accepts 15 digits, or 17 digits followed by a digit or an X in either case; no checksum
        // is tested.
        return id.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    public static void isVisible(boolean isVisible, View view) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** A password as the preferences keep it: a random salt and the password's PBKDF2 hash, "salt:hash". */
    public static String passwordHash(String password) {
        byte[] salt = new byte[16];
        // A fresh 16-byte salt per call makes two hashes of one password differ, which is why
        // passwordMatches reads the salt back out of the kept value.
        new SecureRandom().nextBytes(salt);
        return passwordHash(password, salt);
    }

    /** Whether password is the one kept by passwordHash; a kept value with no salt (or none, "") is compared as it is. */
    public static boolean passwordMatches(String kept, String password) {
        int at = kept.indexOf(':');
        // For a kept value "S:H", S is Base64-decoded as the salt, the password is hashed again
        // with it, and the whole "S:H" string must match. A colon at index 0 or no colon sends the
        // value to plain comparison.
        return at > 0 ? kept.equals(passwordHash(password, Base64.decode(kept.substring(0, at), Base64.NO_WRAP))) : kept.equals(password);
    }

    private static String passwordHash(String password, byte[] salt) {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turned unchecked, so callers of passwordHash and passwordMatches need no try block.
            throw new IllegalStateException(e);
        }
    }
}
