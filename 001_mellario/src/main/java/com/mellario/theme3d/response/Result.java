package com.mellario.theme3d.response;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.io.Serializable;

/**
 * Outcome of a theme server request, nested at tag 20002 in ThemeListResponse and LogResponse.
 * errorCode 200 means success.
 */
public class Result implements Serializable {
    private static final long serialVersionUID = 1L;

    @TLVAttribute(tag = 10100)
    private int errorCode;
    @TLVAttribute(tag = 10101)
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "Result [errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
    }
}
