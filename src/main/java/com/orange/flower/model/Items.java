/*
 * Wraps a single Item in a field named item.
 */
package com.orange.flower.model;

public class Items {
    private Item item;

    public Item getItem() {
        return item;
    }
}
