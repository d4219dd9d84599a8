/*
 * Bean for one order line request: SKU id, saleVolume, actFlag, periods, firstPay and a free-text
 * clientRemark; OrderDto embeds one instance. Unset fields keep Java defaults of null, 0 and
 * false.
 */
package com.orange.flower.model;

public class OrderLineDito {
    private String skuId;
    private int saleVolume;
    /**
     * Defaults to false, so a flag that was never set looks the same as an explicit false.
     */
    private boolean actFlag;
    private int periods;
    private String clientRemark;
    private int firstPay;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public boolean isActFlag() {
        return actFlag;
    }

    public void setActFlag(boolean actFlag) {
        this.actFlag = actFlag;
    }

    public int getSaleVolume() {
        return saleVolume;
    }

    public void setSaleVolume(int saleVolume) {
        this.saleVolume = saleVolume;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public String getClientRemark() {
        return clientRemark;
    }

    public void setClientRemark(String clientRemark) {
        this.clientRemark = clientRemark;
    }

    public int getFirstPay() {
        return firstPay;
    }

    public void setFirstPay(int firstPay) {
        this.firstPay = firstPay;
    }
}
