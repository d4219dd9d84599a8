/*
 * Wrapper whose single field content holds a list of SearchProduct items, with plain accessors.
 */
package com.orange.flower.model;

import java.util.List;

public class SearchProductContent {
    private List<SearchProduct> content;

    public List<SearchProduct> getContent() {
        return content;
    }

    public void setContent(List<SearchProduct> content) {
        this.content = content;
    }
}
