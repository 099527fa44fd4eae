/*
 * Response holder for sp_init_start, declaring no fields.
 */
package com.garvobex.onesdk.vse.bean;

import okhttp3.Response;

public class VseInitStartRespData implements IRespData {


            /**
             * Returns a new empty instance without reading the response.
             */
            public static VseInitStartRespData parse(Response response) {
                return new VseInitStartRespData();
            }
        }
