/*
 * Serializable detail of one repayment: a name, a long tradeTime, a double repayment and an int
 * dueRepayment; BillDto holds two lists of these.
 */
package com.orange.flower.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure and any field
 * change alters it.
 */
public class RepaymentDetailDto implements Serializable{
    private String name;
    private long tradeTime;
    private double repayment;
    private int dueRepayment;

    public double getRepayment() {
        return repayment;
    }

    public void setRepayment(double repayment) {
        this.repayment = repayment;
    }

    public int getDueRepayment() {
        return dueRepayment;
    }

    public void setDueRepayment(int dueRepayment) {
        this.dueRepayment = dueRepayment;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(long tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
