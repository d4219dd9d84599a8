/*
 * Groups a month number, a double totalRepayment and a list of Repayment entries. totalRepayment
 * is stored on its own and never computed from the list here, so the two can disagree if only one
 * is updated.
 */
package com.orange.flower.model;

import java.util.List;

public class RepaymentsDto {
    private int month;
    private double totalRepayment;
    private List<Repayment> repayments;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public double getTotalRepayment() {
        return totalRepayment;
    }

    public void setTotalRepayment(double totalRepayment) {
        this.totalRepayment = totalRepayment;
    }

    public List<Repayment> getRepayments() {
        return repayments;
    }

    public void setRepayments(List<Repayment> repayments) {
        this.repayments = repayments;
    }
}
