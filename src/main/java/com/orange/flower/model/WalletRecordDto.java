/*
 * One wallet record: occurrence time as a long, a record type string, a boolean direction flag and
 * an integer money amount.
 */
package com.orange.flower.model;

public class WalletRecordDto {
    private long occurTime;
    private String recordType;
    private boolean direction;
    private int money;

    public long getOccurTime() {
        return occurTime;
    }

    public String getRecordType() {
        return recordType;
    }

    public boolean isDirection() {
        return direction;
    }

    public int getMoney() {
        return money;
    }
}
