package com.orange.flower.model;

import java.util.List;

/**
 * Wrapper whose single field content holds a list of WalletRecordDto items, with plain accessors.
 */
public class WalletRecord {
    private List<WalletRecordDto> content;

    public List<WalletRecordDto> getContent() {
        return content;
    }

    public void setContent(List<WalletRecordDto> content) {
        this.content = content;
    }
}
