/*
 * One past payment: a double amount and a long payAt value, with plain accessors.
 */
package com.orange.flower.model;

public class RepaymentHistoryDto {
    private double amount;
    private long payAt;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getPayAt() {
        return payAt;
    }

    public void setPayAt(long payAt) {
        this.payAt = payAt;
    }
}
