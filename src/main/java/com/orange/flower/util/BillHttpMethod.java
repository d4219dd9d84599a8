/*
 * Issues the bill GETs: one month's bill by year and month, paged history, and the repayment list,
 * each URL built from Util.SERVER and returned as an ExceptionHandle.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

public class BillHttpMethod {

    private HttpServer server;

    public BillHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle getBill(int year, int month) {
        return server.httpGet(Util.SERVER + "/bill?year=" + year + "&month=" + month);
    }

    public ExceptionHandle getHistory(int page, int size) {
        return server.httpGet(Util.SERVER + "/bill/history?page=" + page + "&size=" + size);
    }

    public ExceptionHandle getRepayments() {
        return server.httpGet(Util.SERVER + "/bill/repayments");
    }
}
