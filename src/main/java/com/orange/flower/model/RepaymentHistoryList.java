/*
 * Wraps the RepaymentHistoryDto list that BillRecordAdapter shows, in field content.
 */
package com.orange.flower.model;

import java.util.List;

public class RepaymentHistoryList {
    private List<RepaymentHistoryDto> content;

    public List<RepaymentHistoryDto> getContent() {
        return content;
    }
}
