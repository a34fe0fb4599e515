/*
 * Holds the decoded fields of the update-check reply: a business return code under TLV tag 1 and a
 * session ID under tag 100, both read back through the two getters.
 */
package com.mellario.skyappselfupdate.tlv.respone;

import com.skymarket.appstore.commons.codec.bean.AbsInPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

/**
 * 
 * 更新检测返回结果
 */
public class LauncherRespone extends AbsInPacket {

    /**
      * 业务返回码
      */
    @TLVAttribute(tag = 1, description = "业务返回码")
    private int result;
    
    /**
      * sessionID
      */
    @TLVAttribute(tag = 100, description = "sessionID")
    private String sessionID;
    
    public String getSessionID() {
        return sessionID;
    }

    public int getResult() {
        return result;
    }

}
