/*
 * Posts a JSON body to the lottery prize endpoint under Util.SERVER.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

import org.json.JSONObject;

public class LotteryHttpMethod {

    private HttpServer server;

    public LotteryHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle getLotteryList(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/lottery/prize");
    }
}
