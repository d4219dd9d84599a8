/*
 * Holds one smallUrl, used by Product and SearchProduct for pictures.
 */
package com.orange.flower.model;

public class Thumb {
    private String smallUrl;

    public String getSmallUrl() {
        return smallUrl;
    }
}
