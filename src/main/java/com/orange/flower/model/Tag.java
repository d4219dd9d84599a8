/*
 * Pairs a value string with a Status; SearchProduct holds a list.
 */
package com.orange.flower.model;

public class Tag {
    private String value;
    private Status status;

    public String getValue() {
        return value;
    }

    public Status getStatus() {
        return status;
    }
}
