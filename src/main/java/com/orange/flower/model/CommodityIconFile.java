/*
 * Holds one smallUrl, shaped like Thumb; only reflection fills it.
 */
package com.orange.flower.model;

public class CommodityIconFile {
    private String smallUrl;

    public String getSmallUrl() {
        return smallUrl;
    }
}
