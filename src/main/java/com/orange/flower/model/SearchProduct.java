/*
 * One search result: id, title, page price and price per month as doubles, a month count, a
 * thumbnail and a list of Tag. Unlike Product, prices here are doubles.
 */
package com.orange.flower.model;

import java.util.List;

public class SearchProduct {
    private String id;
    private String title;
    private double pagePrice;
    private double pricePerMonth;
    private int month;
    private Thumb thumb;
    private List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPagePrice() {
        return pagePrice;
    }

    public double getPricePerMonth() {
        return pricePerMonth;
    }

    public int getMonth() {
        return month;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
