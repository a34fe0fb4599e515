package com.mellario.skyappselfupdate.tlv.respone;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

/**
 * The server's result (theme3d's Result, tags 10100 and 10101): nested under tag 20001 in
 * UpdateRespone, and the whole reply of the user data upload. 200 means success.
 */
@TLVAttribute(tag = 20001, description = "错误集合")
public class Result extends com.mellario.theme3d.response.Result {
    private static final long serialVersionUID = 1L;

    public int getResultCode() {
        return getErrorCode();
    }
}
