/*
 * Wrapper whose only state is a list of LotteryPrize items in a field named content, with plain
 * accessors.
 */
package com.orange.flower.model;

import java.util.List;

public class LotteryList {
    private List<LotteryPrize> content;

    public List<LotteryPrize> getContent() {
        return content;
    }

    public void setContent(List<LotteryPrize> content) {
        this.content = content;
    }
}
