/*
 * Mutable bean for one bill: an id, two long time values (billAt, dueAt), a double repayment
 * amount, a due flag, a Status, and two lists of RepaymentDetailDto, one for product entries and
 * one for cash entries. Setters store the given list reference directly and getters hand it back,
 * so callers share the same list, which stays null until set.
 */
package com.orange.flower.model;

import java.util.List;

public class BillDto {
    private String id;
    private long billAt;
    private long dueAt;
    private double repayment;
    private boolean due;
    private Status status;
    /**
     * Both lists hold the same RepaymentDetailDto type, and nothing here keeps them apart or
     * totals them into repayment.
     */
    private List<RepaymentDetailDto> productRepayments;
    private List<RepaymentDetailDto> cashRepayments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<RepaymentDetailDto> getProductRepayments() {
        return productRepayments;
    }

    public void setProductRepayments(List<RepaymentDetailDto> productRepayments) {
        this.productRepayments = productRepayments;
    }

    public long getBillAt() {
        return billAt;
    }

    public void setBillAt(long billAt) {
        this.billAt = billAt;
    }

    public long getDueAt() {
        return dueAt;
    }

    public void setDueAt(long dueAt) {
        this.dueAt = dueAt;
    }

    public double getRepayment() {
        return repayment;
    }

    public void setRepayment(double repayment) {
        this.repayment = repayment;
    }

    public boolean isDue() {
        return due;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<RepaymentDetailDto> getCashRepayments() {
        return cashRepayments;
    }

    public void setCashRepayments(List<RepaymentDetailDto> cashRepayments) {
        this.cashRepayments = cashRepayments;
    }
}
