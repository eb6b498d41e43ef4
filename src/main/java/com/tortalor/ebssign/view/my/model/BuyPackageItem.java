/*
 * Holds one purchasable package parsed from a JSON object: its id, name, description, validity and
 * price. The values are read-only after construction.
 */
package com.tortalor.ebssign.view.my.model;

import com.tortalor.ebssign.model.BaseItem;

import org.json.JSONObject;

/**
 * 可购买的套餐 item
 */
public class BuyPackageItem implements BaseItem {
    private String productId;//产品编号
    private String productName;//产品名称
    private String productFormat;//套餐说明
    private String productRange;//有效期
    private double productPrice;//价格

    /**
     * Missing keys do not throw. optString yields an empty string and optDouble yields NaN, so a
     * package without ProductPrice has the price NaN rather than 0.
     */
    public BuyPackageItem(JSONObject object) {
        this.productId = object.optString("ProductId");
        this.productName = object.optString("ProductName");
        this.productFormat = object.optString("ProductFormat");
        this.productRange = object.optString("ProductRange");
        this.productPrice = object.optDouble("ProductPrice");
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductFormat() {
        return productFormat;
    }

    public String getProductRange() {
        return productRange;
    }

    public double getProductPrice() {
        return productPrice;
    }
}
