/*
 * Builds the app-version URLs under Util.SERVER and sends them as GET requests through this
 * instance's HttpServer, returning the ExceptionHandle. Values are joined in unencoded, so they
 * must already be safe in a query.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

public class AppHttpMethod {

    private HttpServer server;

    public AppHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle checkUpdate(String app, String version, String platform) {
        return server.httpGet(Util.SERVER + "/app/check?app=" + app + "&version=" + version + "&platform=" + platform);
    }

    public ExceptionHandle getLatest(String app, String platform) {
        return server.httpGet(Util.SERVER + "/app/latest?app=" + app + "&platform=" + platform);
    }
}
