/*
 * Fixed numeric error codes in three bands: 1000–1019 for failures of a single call, such as
 * parameters, devices, peers, timeouts and redirects; 2000–2002 for server response, network
 * timeout and contact update; 3000–3001 for global network loss, real or simulated. An instance
 * wraps one such code and only exposes it through getCode, so the value can travel as an object.
 * The constructor does not check that a code belongs to the list.
 */
package com.valtanor.common;

public class GotaCallErrCode {
    public static final int CALL_ERR_NETWORKDISCONNECT = 1000;
    public static final int CALL_ERR_CALLPARAM = 1001;     // 呼叫参数错误
    public static final int CALL_ERR_INITFAIL = 1002;
    public static final int CALL_ERR_RECORD = 1003;
    public static final int CALL_ERR_OUTOFDISKSPACE = 1004;
    public static final int CALL_ERR_TIMEOUT = 1005;
    public static final int CALL_ERR_DISPATCHER_NOT_FOUND = 1006;
    public static final int CALL_ERR_DISPATCHER_OFFLINE = 1007;
    public static final int CALL_ERR_USER_OFFLINE = 1008;
    public static final int CALL_ERR_USER_BUSY = 1009;
    public static final int CALL_ERR_GROUP_NULL = 1010;
    public static final int CALL_ERR_GROUP_NO_ONLINE = 1011;
    public static final int CALL_ERR_CAMERA_OPEN_FAIL = 1012;
    public static final int CALL_ERR_MIC_OPEN_FAIL = 1013;
    public static final int CALL_ERR_CALL_DECLINED = 1014;
    public static final int CALL_ERR_CALL_REQUEST_TIME_OUT = 1015;
    public static final int CALL_ERR_CALL_FAILED = 1016;
    public static final int CALL_ERR_RESOURCE_NOT_FOUND = 1017;
    public static final int CALL_ERR_FORBID_PUSH_TO_GROUP = 1018;
    public static final int CALL_END_SERVER_REDIRECT_NEW_CALL = 1019; // 呼叫结束向服务器重定向新呼叫 
    
    public static final int CALL_ERR_SERVERNORESPONSE = 2000;
    public static final int CALL_ERR_NETWORKTIMEOUT = 2001;
    public static final int CALL_ERR_UPDATECONTACT = 2002;

    public static final int GLOBAL_ERR_NETWORKDOWN = 3000;
    public static final int GLOBAL_ERR_SIMULATE_NETWORKDOWN = 3001;
    
    /**
     * Defaults to 0, but the only constructor always overwrites it with the given code.
     */
    private int errcode = 0;
    
    public GotaCallErrCode(int code) {
        errcode = code;
    }
    
    public int getCode(){
        return errcode;
    }
}
