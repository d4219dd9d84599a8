/*
 * Names one attribute group of a Product and lists its option Items.
 */
package com.orange.flower.model;

import java.util.List;

public class Type {
    private String name;
    private List<Item> items;

    public String getName() {
        return name;
    }

    public List<Item> getItems() {
        return items;
    }
}
