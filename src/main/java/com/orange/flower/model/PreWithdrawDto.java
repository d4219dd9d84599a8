/*
 * Holds one account string, read through getAccount.
 */
package com.orange.flower.model;

public class PreWithdrawDto {
    private String account;

    public String getAccount() {
        return account;
    }
}
