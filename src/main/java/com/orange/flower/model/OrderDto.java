/*
 * Holds one order request: an order type string, an address id, and one OrderLineDito carrying the
 * line details.
 */
package com.orange.flower.model;

public class OrderDto {
    private String orderType;
    /**
     * A single OrderLineDito rather than a list, so each OrderDto carries exactly one SKU.
     */
    private OrderLineDito orderLineDtos;
    private String addressId;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public OrderLineDito getOrderLineDtos() {
        return orderLineDtos;
    }

    public void setOrderLineDtos(OrderLineDito orderLineDtos) {
        this.orderLineDtos = orderLineDtos;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
