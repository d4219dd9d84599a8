/*
 * Wraps the product, order, payment and seller endpoints under Util.SERVER, each call going
 * through this instance's HttpServer and returning an ExceptionHandle. The GET URLs are built by
 * concatenation, while cancelOrder and confirmOrder hand httpPost a template with a %s and the
 * order id separately.
 */
package com.orange.flower.util;

import com.orange.flower.server.HttpServer;

import org.json.JSONObject;

public class ProductHttpMethod {

    private HttpServer server;

    public ProductHttpMethod() {
        server = new HttpServer();
    }

    public ExceptionHandle getTypedProducts() {
        return server.httpGet(Util.SERVER + "/product/category");
    }

    public ExceptionHandle queryProduct(JSONObject json, int page) {
        return server.httpPost(json, Util.SERVER + "/product/query?page=" + page);
    }

    public ExceptionHandle getProductDetail(String id) {
        return server.httpGet(Util.SERVER + "/product/" + id);
    }

    public ExceptionHandle getProductDetailByTags(String id, String colorId, String typeId) {
        // Same path as getProductDetail, with colorId and typeId appended unencoded as color and
        // type.
        return server.httpGet(Util.SERVER + "/product/" + id + "?color=" + colorId + "&type=" + typeId);
    }

    public ExceptionHandle getMonthRates() {
        return server.httpGet(Util.SERVER + "/product/rates");
    }

    public ExceptionHandle createOrder(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/order");
    }

    public ExceptionHandle pay(JSONObject json) {
        return server.httpPost(json, Util.SERVER + "/pay");
    }

    public ExceptionHandle getOrder(String id) {
        return server.httpGet(Util.SERVER + "/order/" + id);
    }

    public ExceptionHandle cancelOrder(String id) {
        // The id fills the %s in the path instead of being concatenated as in getOrder.
        return server.httpPost(Util.SERVER + "/order/%s/cancel", id);
    }

    public ExceptionHandle confirmOrder(String id) {
        return server.httpPost(Util.SERVER + "/order/%s/confirm", id);
    }

    public ExceptionHandle getSeller(String code) {
        return server.httpGet(Util.SERVER + "/seller/" + code);
    }
}
