/*
 * Holds a product's details: id, title, an integer price, payment bounds minPay to maxPay, month
 * bounds minMonth to maxMonth, a thumbnail and a picture list, attribute groups as Type entries,
 * and detail, specs and inventory as text. All fields are private with no setters, so only
 * reflection-based deserialization fills them, and absent fields stay 0 or null.
 */
package com.orange.flower.model;

import java.util.List;

public class Product {
    private String id;
    private String title;
    private int price;
    private int minPay;
    private int maxPay;
    private int minMonth;
    private int maxMonth;
    private Thumb thumb;
    private List<Thumb> pictures;
    private List<Type> attrs;
    private String detail;
    private String specs;
    private String inventory;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getMinPay() {
        return minPay;
    }

    public int getMaxPay() {
        return maxPay;
    }

    public int getMinMonth() {
        return minMonth;
    }

    public int getMaxMonth() {
        return maxMonth;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public List<Thumb> getPictures() {
        return pictures;
    }

    public List<Type> getAttrs() {
        return attrs;
    }

    public String getDetail() {
        return detail;
    }

    public String getSpecs() {
        return specs;
    }

    public String getInventory() {
        return inventory;
    }
}
