/*
 * Wraps a list of Product in field content, like Content for orders.
 */
package com.orange.flower.model;

import java.util.List;

public class ProductContent {
    private List<Product> content;

    public List<Product> getContent() {
        return content;
    }
}
