/*
 * Carries the outcome of one server call from the *HttpMethod classes back to the screen that made
 * it.
 */
package com.orange.flower.util;

import android.content.Context;

/**
 * Result of a server call: on success msg is the response body and code "200"; on failure msg is
 * the message to show and code the server's business code ("" when there is none).
 */
public class ExceptionHandle {
    private boolean isSuccess;
    public String msg;
    public String code = "";

    public ExceptionHandle(boolean isSuccess, String msg) {
        this.isSuccess = isSuccess;
        this.msg = msg;
    }

    public ExceptionHandle(boolean isSuccess, String msg, String code) {
        this.isSuccess = isSuccess;
        this.msg = msg;
        this.code = code;
    }

    /**
     * Returns msg on success; on failure it shows msg as a toast and returns null, so a caller can
     * treat null as a failure the user has already seen.
     */
    public String isToast(Context context) {
        if (isSuccess) {
            return msg;
        }
        Util.toastShow(context, msg);
        return null;
    }
}
