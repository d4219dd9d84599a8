/*
 * Holds a seller's id and name, each exposed through a getter.
 */
package com.orange.flower.model;

public class Seller {
    private String id;
    private String sellerName;

    public String getId() {
        return id;
    }

    public String getSellerName() {
        return sellerName;
    }
}
