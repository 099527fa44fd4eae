/*
 * Holds one store purchase: the product id, the raw purchase data string and its signature.
 * OrderChecker parses purchaseData as JSON to read its developer payload and forwards both
 * purchaseData and sign in the check request.
 */
package com.garvobex.onesdk.google.entity;

public class ConsumeData {
    private String productId;
    /**
     * JSON text whose developerPayload must start with the order id, followed by a comma.
     */
    private String purchaseData;
    /**
     * Copied unchanged into the request's sign field.
     */
    private String sign;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "ConsumeData{" +
                "productId='" + productId + '\'' +
                ", purchaseData='" + purchaseData + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
