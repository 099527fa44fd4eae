/*
 * Response holder for charge_check, with a numeric code, a message and a nested Rows block.
 */
package com.garvobex.onesdk.vse.bean;

import okhttp3.Response;

public class VseChargeCheckRespData implements IRespData {
    private int code;
    private String message;
    private Rows rows;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the response had no rows block, including every object made by parse.
     */
    public Rows getRows() {
        return rows;
    }

    /**
     * Returns a fresh instance with code 0 and null message and rows; the response argument is not
     * read.
     */
    public static VseChargeCheckRespData parse(Response response) {
        return new VseChargeCheckRespData();
    }

    public class Rows {

        public String getPermit_mode() {
            return permit_mode;
        }

        public String getCharge_id() {
            return charge_id;
        }

        public int getUser_mode() {
            return user_mode;
        }

        public String permit_mode;

        public String charge_id;
        public int user_mode;
    }
}
