/*
 * Wraps the user, address, area, credit and order-list endpoints under Util.SERVER, each call
 * returning the ExceptionHandle from this instance's HttpServer. POSTs that carry query values
 * pass a template with %s placeholders plus the values, while GETs build the URL by concatenation.
 * Passwords, the account and the invite code go through URLEncoder first; phone numbers, codes and
 * ids go in as given.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collections;

/**
 * Silences the deprecation of the one-argument URLEncoder.encode, which encodes with the
 * platform's default charset.
 */
@SuppressWarnings("deprecation")
public class UserHttpMethod {

    private HttpServer server;

    public UserHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle login(String phone, String password) {
        // The only call here that passes a null body and a true flag ahead of the template; the
        // password is encoded so characters such as & or + stay inside its own parameter.
        return server.httpPost(null, true, Util.SERVER + "/user/login?phone=%s&password=%s", phone, URLEncoder.encode(password));
    }

    public ExceptionHandle register(String phone, String password, String code) {
        return server.httpPost(Util.SERVER + "/user/register?phone=%s&password=%s&code=%s", phone, URLEncoder.encode(password), code);
    }

    public ExceptionHandle getCode(String phone) {
        return server.httpPost(Util.SERVER + "/user/sms?phone=%s", phone);
    }

    /**
     * flag fills the register parameter, while the one-argument getCode sends no register value at
     * all.
     */
    public ExceptionHandle getCode(String phone, String flag) {
        return server.httpPost(Util.SERVER + "/user/sms?phone=%s&register=%s", phone, flag);
    }

    public ExceptionHandle checkCode(String phone, String code) {
        return server.httpPost(Util.SERVER + "/user/sms/check?phone=%s&code=%s", phone, code);
    }

    public ExceptionHandle forgetPassword(String phone, String code, String password) {
        return server.httpPost(Util.SERVER + "/user/password/reset?phone=%s&code=%s&password=%s", phone, code, URLEncoder.encode(password));
    }

    public ExceptionHandle modifyPassword(String oldPassword, String newPassword) {
        return server.httpPost(Util.SERVER + "/user/password?oldPassword=%s&newPassword=%s", URLEncoder.encode(oldPassword), URLEncoder.encode(newPassword));
    }

    public ExceptionHandle getCurrentUserInfo() {
        return server.httpGet(Util.SERVER + "/user/current");
    }

    public ExceptionHandle submitOpinion(String content) {
        // The body is built from a one-entry map, so the JSON sent holds a single content field.
        return server.httpPost(new JSONObject(Collections.singletonMap("content", content)), Util.SERVER + "/user/feedback");
    }

    public ExceptionHandle getAddress() {
        return server.httpGet(Util.SERVER + "/user/address");
    }

    public ExceptionHandle deleteAddress(String id) {
        return server.httpPost(Util.SERVER + "/user/address/%s/delete", id);
    }

    public ExceptionHandle addAddress(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/user/address");
    }

    public ExceptionHandle getProvince() {
        return server.httpGet(Util.SERVER + "/area/province");
    }

    public ExceptionHandle getCity(String id) {
        return server.httpGet(Util.SERVER + "/area/" + id);
    }

    public ExceptionHandle submitPersonalData(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/user/auth");
    }

    public ExceptionHandle checkCredit(int amount) {
        return server.httpGet(Util.SERVER + "/user/credit/check?amount=" + amount);
    }

    public ExceptionHandle getOrderList(int page, int size) {
        return server.httpGet(Util.SERVER + "/order?page=" + page + "&size=" + size);
    }

    public ExceptionHandle getNameByPhoneNumber(String phone) {
        // This and getUserName hit the same name endpoint, keyed by phone or by account; only the
        // account is encoded.
        return server.httpGet(Util.SERVER + "/user/name?phone=" + phone);
    }

    public ExceptionHandle getUserName(String account) {
        return server.httpGet(Util.SERVER + "/user/name?account=" + URLEncoder.encode(account));
    }

    public ExceptionHandle saveInviteCode(String code) {
        return server.httpPost(Util.SERVER + "/user/invite?code=%s", URLEncoder.encode(code));
    }

    public ExceptionHandle loginout() {
        return server.httpPost(Util.SERVER + "/user/logout");
    }
}
