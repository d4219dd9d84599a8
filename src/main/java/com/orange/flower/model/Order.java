/*
 * Holds one order: id, order time as text, user name, overall Status, delivery Address, order
 * lines and Payment. The value of totalStatus is what Util's BUY_AGAIN, PAY_NOW, CONFIRM and
 * CANCEL arrays are matched against.
 */
package com.orange.flower.model;

import java.util.List;

public class Order {
    private String orderId;
    private String orderTime;
    private String userName;
    private Status totalStatus;
    private Address userAddress;
    private List<OrderLine> orderLines;
    private Payment payment;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getUserName() {
        return userName;
    }

    public Status getTotalStatus() {
        return totalStatus;
    }

    public Address getUserAddress() {
        return userAddress;
    }

    public List<OrderLine> getOrderLines() {
        return orderLines;
    }

    public Payment getPayment() {
        return payment;
    }
}
