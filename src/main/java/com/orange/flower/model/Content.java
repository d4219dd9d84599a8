/*
 * Wraps a list of Order in a field named content, null until set.
 */
package com.orange.flower.model;

import java.util.List;

public class Content {
    private List<Order> content;

    public List<Order> getContent() {
        return content;
    }
}
