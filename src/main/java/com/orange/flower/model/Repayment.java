/*
 * One repayment entry: a long day value, an id, a repaid flag, a double amount and a selection
 * flag; RepaymentsDto groups these in a list.
 */
package com.orange.flower.model;

public class Repayment {
    private long day;
    private String id;
    private boolean repaid;
    private double repayment;
    /**
     * Starts false; the getter is isSelect while the setter is setIsSelect.
     */
    private boolean isSelect = false;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRepaid() {
        return repaid;
    }

    public void setRepaid(boolean repaid) {
        this.repaid = repaid;
    }

    public double getRepayment() {
        return repayment;
    }

    public void setRepayment(double repayment) {
        this.repayment = repayment;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
