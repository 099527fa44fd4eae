/*
 * Response holder for charge_get_ticket, holding a list of ChargeTicket.
 */
package com.garvobex.onesdk.vse.bean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class VseGetChargeTicketRespData implements IRespData{
    private List<ChargeTicket> ticket_list;

    /**
     * Returns an instance whose ticket list is empty rather than null. The response argument is
     * not read.
     */
    public static VseGetChargeTicketRespData parse(Response response){
        VseGetChargeTicketRespData mVseGetChargeTicketRespData=new VseGetChargeTicketRespData();
        mVseGetChargeTicketRespData.ticket_list=new ArrayList<>();

        return mVseGetChargeTicketRespData;
    }


}
