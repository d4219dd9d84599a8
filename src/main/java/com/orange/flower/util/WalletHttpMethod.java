/*
 * Wraps the wallet endpoints under Util.SERVER: setting and changing the trade password, binding
 * and unbinding accounts, records, deposit, transfer, withdrawal and credit moves. Each method
 * returns the ExceptionHandle from this instance's HttpServer; passwords and the account are
 * URL-encoded, and other values go in as given.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Needed for the one-argument URLEncoder.encode used on passwords and the account.
 */
@SuppressWarnings("deprecation")
public class WalletHttpMethod {

    private HttpServer server;

    public WalletHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle hasTradePwd() {
        return server.httpGet(Util.SERVER + "/wallet/tradePwd");
    }

    public ExceptionHandle initPayPassword(String password) {
        return server.httpPost(Util.SERVER + "/wallet/tradePwd?password=%s", URLEncoder.encode(password));
    }

    public ExceptionHandle modifyPayPassword(String oldPassword, String newPassword) {
        return server.httpPost(Util.SERVER + "/wallet/tradePwd/modify?oldPassword=%s&newPassword=%s", URLEncoder.encode(oldPassword), URLEncoder.encode(newPassword));
    }

    public ExceptionHandle accountBind(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/wallet/account");
    }

    public ExceptionHandle unbindAccount(String channel) {
        return server.httpPost(Util.SERVER + "/wallet/account/unbind?channel=%s", channel);
    }

    /**
     * Takes size before page, the reverse of BillHttpMethod.getHistory and
     * UserHttpMethod.getOrderList, though the URL lists page first; swapped arguments quietly ask
     * for the wrong page.
     */
    public ExceptionHandle getAccountDetails(int size, int page) {
        return server.httpGet(Util.SERVER + "/wallet/record?page=" + page + "&size=" + size);
    }

    public ExceptionHandle deposit(String amount) {
        // amount is a String placed into the %s as given, so the caller chooses its format.
        return server.httpPost(Util.SERVER + "/wallet/deposit?amount=%s", amount);
    }

    public ExceptionHandle transfer(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/wallet/transfer");
    }

    public ExceptionHandle preWithdraw(String channel) {
        return server.httpGet(Util.SERVER + "/wallet/withdraw/pre?channel=" + channel);
    }

    public ExceptionHandle getBindDetail(String account) {
        return server.httpGet(Util.SERVER + "/wallet/account/detail?account=" + URLEncoder.encode(account));
    }

    public ExceptionHandle withdraw(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/wallet/withdraw");
    }

    public ExceptionHandle getCreditInfo(int amount) {
        // Same /wallet/credit path as creditToWallet: this GET carries an amount query and the
        // POST a JSON body.
        return server.httpGet(Util.SERVER + "/wallet/credit?amount=" + amount);
    }

    public ExceptionHandle creditToWallet(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/wallet/credit");
    }
}
