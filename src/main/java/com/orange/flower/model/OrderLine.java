/*
 * Plain bean for one commodity line: SKU id, commodity name, a CommodityIconFile, and whole-number
 * price and instalment fields (salePrice, pagePrice, preferentiaAmount, prePeriodsPay, periods,
 * firstPay). No arithmetic ties these numbers together here, so any relation between them must
 * already hold in whatever fills the bean.
 */
package com.orange.flower.model;

public class OrderLine {
    private String skuId;
    private String commodityName;
    /**
     * All amounts here are int, unlike the double amounts in BillDto and Repayment, so any
     * fractional value has to be rounded or scaled before it is set.
     */
    private int salePrice;
    private int pagePrice;
    private int preferentiaAmount;
    private int prePeriodsPay;
    private int periods;
    private int firstPay;
    private CommodityIconFile commodityIconFile;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }

    public int getPagePrice() {
        return pagePrice;
    }

    public void setPagePrice(int pagePrice) {
        this.pagePrice = pagePrice;
    }

    public int getPreferentiaAmount() {
        return preferentiaAmount;
    }

    public void setPreferentiaAmount(int preferentiaAmount) {
        this.preferentiaAmount = preferentiaAmount;
    }

    public int getPrePeriodsPay() {
        return prePeriodsPay;
    }

    public void setPrePeriodsPay(int prePeriodsPay) {
        this.prePeriodsPay = prePeriodsPay;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public CommodityIconFile getCommodityIconFile() {
        return commodityIconFile;
    }

    public void setCommodityIconFile(CommodityIconFile commodityIconFile) {
        this.commodityIconFile = commodityIconFile;
    }

    public int getFirstPay() {
        return firstPay;
    }

    public void setFirstPay(int firstPay) {
        this.firstPay = firstPay;
    }
}
