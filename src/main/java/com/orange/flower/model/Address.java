/*
 * Holds one delivery address: consignee name and phone, the address text, zip code, numeric
 * province and city ids, and a default flag. It has no setters or constructor, so only
 * reflection-based deserialization fills it, and being Serializable lets it travel whole in an
 * Intent extra.
 */
package com.orange.flower.model;

import java.io.Serializable;

public class Address implements Serializable {
    private String id;
    private String consigneeName;
    private String consigneeMobile;
    private String address;
    private String zipCode;
    private int province;
    private int city;
    private boolean defaultAddress;

    public String getId() {
        return id;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeMobile() {
        return consigneeMobile;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }
}
