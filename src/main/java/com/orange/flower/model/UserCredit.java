/*
 * Holds current and total credit as doubles, nested inside User.
 */
package com.orange.flower.model;

public class UserCredit {
    private double currentCredit;
    private double totalCredit;

    public double getCurrentCredit() {
        return currentCredit;
    }

    public double getTotalCredit() {
        return totalCredit;
    }
}
