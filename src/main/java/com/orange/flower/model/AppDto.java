/*
 * Holds one url; with no setter, only reflection can fill it.
 */
package com.orange.flower.model;

public class AppDto {
    private String url;

    public String getUrl() {
        return url;
    }
}
