/*
 * Builds request URLs for two endpoints on Util.WECHAT_SERVER, one exchanging an authorization
 * code for a token and one fetching user info, and sends each as a GET through a single HttpServer
 * created with the object.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

public class WechatHttpMethod {

    /**
     * The query string already begins with '?', so further parameters must be appended with '&'.
     */
    private static final String TOKEN_URL = Util.WECHAT_SERVER + "/sns/oauth2/access_token" +
                                            "?appid=YOUR_APP_ID" +
                                            "&secret=YOUR_APP_SECRET" +
                                            "&grant_type=authorization_code";
    private static final String USERINFO_URL = Util.WECHAT_SERVER + "/sns/userinfo";
    private HttpServer server;

    public WechatHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle getTokenId(String code) {
        final String url = TOKEN_URL + "&code=" + code;
        return server.httpGet(url);
    }

    public ExceptionHandle getUserInfo(String token, String openId) {
        // USERINFO_URL carries no query, so this one starts with '?'.
        final String url = USERINFO_URL +
                     "?access_token=" + token +
                     "&openid=" + openId;
        return server.httpGet(url);
    }
}
