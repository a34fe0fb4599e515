package com.mellario.theme3d.response;

import com.skymarket.appstore.commons.codec.bean.AbsInPacket;
import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

/**
 * Reply to a LogRequest (feedback and usage statistics uploads).
 */
public class LogResponse extends AbsInPacket {

    @TLVAttribute(tag = 20002)
    private Result result;

    public Result getResult() {
        return result;
    }
}
