/*
 * Holds a user's wallet balance, a UserCredit with current and total credit, and an authentication
 * Status.
 */
package com.orange.flower.model;

public class User {
    private double walletBalance;
    private UserCredit userCredit;
    private Status authenticate;

    public double getWalletBalance() {
        return walletBalance;
    }

    public UserCredit getUserCredit() {
        return userCredit;
    }

    public Status getAuthenticate() {
        return authenticate;
    }
}
