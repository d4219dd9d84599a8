/*
 * Pairs a machine value with a display title, used by Order and Tag.
 */
package com.orange.flower.model;

public class Status {
    private String value;
    private String title;

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
