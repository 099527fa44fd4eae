/*
 * Row type that ORMLite stores for an order, keyed by order id, holding the request JSON saved for
 * that order and the time the row was built. The @Expose marks on orderId and checkOrderReqJson
 * matter only to a Gson configured to honor them, which would then leave updatetime out.
 */
package com.garvobex.onesdk.google.db;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DBOrderInfo {
    /**
     * Primary key, so createOrUpdate replaces an existing row with the same order id instead of
     * adding a second one.
     */
    @Expose
    @DatabaseField(id = true)
    public String orderId;
    @Expose
    @DatabaseField()
    public String checkOrderReqJson;
    /**
     * Milliseconds since the epoch; OrderDao sorts on this column by its name "updatetime".
     */
    @DatabaseField()
    public long updatetime;

    /**
     * No-argument constructor that ORMLite uses to build objects from query results.
     */
    public DBOrderInfo() {
    }

    /**
     * Stamps the current time, so rows created later sort after earlier ones.
     */
    public DBOrderInfo(String orderId, String checkOrderReqJson) {
        this.orderId = orderId;
        this.checkOrderReqJson = checkOrderReqJson;
        this.updatetime = new Date().getTime();
    }

    public String getCheckOrderReqJson() {
        return checkOrderReqJson;
    }

    public void setCheckOrderReqJson(String checkOrderReqJson) {
        this.checkOrderReqJson = checkOrderReqJson;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "DBOrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", checkOrderReqJson='" + checkOrderReqJson + '\'' +
                ", updatetime=" + updatetime +
                '}';
    }
}
