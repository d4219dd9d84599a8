/*
 * Holds one trueName string, filled only by reflection, read by getter.
 */
package com.orange.flower.model;

public class BindDetail {
    private String trueName;

    public String getTrueName() {
        return trueName;
    }
}
