/*
 * Carries one chargeable ticket: ids, price, tax, free and paid point amounts, item list, status
 * and set date, all held as strings. It is the element type of the ticket list in
 * VseGetChargeTicketRespData. Field names stay in snake_case, so under Gson's default naming they
 * map to keys of the same spelling. Every setter returns this, so a ticket can be filled in one
 * chained expression, for example new ChargeTicket().setTicket_id(id).setStatus(s).
 */
package com.garvobex.onesdk.vse.bean;

public class ChargeTicket {
    private String ticket_id;
    private String ticket_price;
    private String ticket_tax;
    private String free_point;
    private String payed_point;
    private String item_list;
    private String status;
    private String  set_date;

    public String getTicket_id() {
        return ticket_id;
    }

    public ChargeTicket setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
        return this;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public ChargeTicket setTicket_price(String ticket_price) {
        this.ticket_price = ticket_price;
        return this;
    }

    public String getTicket_tax() {
        return ticket_tax;
    }

    public ChargeTicket setTicket_tax(String ticket_tax) {
        this.ticket_tax = ticket_tax;
        return this;
    }

    public String getFree_point() {
        return free_point;
    }

    public ChargeTicket setFree_point(String free_point) {
        this.free_point = free_point;
        return this;
    }

    public String getPayed_point() {
        return payed_point;
    }

    public ChargeTicket setPayed_point(String payed_point) {
        this.payed_point = payed_point;
        return this;
    }

    public String getItem_list() {
        return item_list;
    }

    public ChargeTicket setItem_list(String item_list) {
        this.item_list = item_list;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public ChargeTicket setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getSet_date() {
        return set_date;
    }

    public ChargeTicket setSet_date(String set_date) {
        this.set_date = set_date;
        return this;
    }
}
