/*
 * Holds one prize: its title, the product's name and price, an expiry time as a long, and an order
 * id. Fields are private with getters only.
 */
package com.orange.flower.model;

public class LotteryPrize {
    private String title;
    private String productName;
    private double productPrice;
    private long expiredTime;
    private String orderId;

    public String getTitle() {
        return title;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getOrderId() {
        return orderId;
    }
}
