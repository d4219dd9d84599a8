/*
 * Pairs a payment id with a Status value held in the field payCode, with plain accessors.
 */
package com.orange.flower.model;

public class Payment {
    private String id;
    private Status payCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Status getPayCode() {
        return payCode;
    }

    public void setPayCode(Status payCode) {
        this.payCode = payCode;
    }
}
