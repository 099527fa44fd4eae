/*
 * Holds server result codes, three base URLs and endpoint paths. getUserServerUrl joins a base URL
 * chosen from the integer "debugconfig" metadata with the given path.
 */
package com.garvobex.onesdk.common;

import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.ContextUtil;

public class VseConstants {

    public final static short RESULT_CODE_SUCCESS = 200;
    public final static short RESULT_CODE_BALANCE_LESS = 2003;

    public final static String URL_DEV_SERVER  = "http://10.18.6.128:8084";
    public final static String URL_TEST_SERVER = "https://test-sdk.gameserver.example";
    public final static String URL_RELEASED    = "https://sdk.gameserver.example";
    
    public static String getUserServerUrl(String path)
    {
    	String baseUrl = URL_RELEASED;
    	int debugValue =  BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig");
    	// A value of 1 or 2 picks the test server. A value of 3, or any other value, keeps the
    	// released base, so "/vector/switch" becomes the released URL followed by
    	// "/vector/switch".
    	switch (debugValue){
    	case 1:
    		baseUrl = URL_TEST_SERVER;
    		break;
    	case 2:
    		baseUrl= URL_TEST_SERVER;
    		break;
    	case 3:
    		baseUrl= URL_RELEASED;
    		break;
    	}
    	StringBuilder sb = new StringBuilder(baseUrl).append(path);
    	return sb.toString();
    }
    
    public static final String GET_IDENTITY 	= "/vector/getIdentity";
    public static final String VECTOR_NOTIFY	= "/vector/notify_v1_0";
    public static final String VECTOR_SWITCH    = "/vector/switch";
   
    
    public static final String GOOGLE_ADDORDER = "/google/addOrder";
}
