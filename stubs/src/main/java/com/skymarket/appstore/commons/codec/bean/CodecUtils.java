// Stand-in for the skymarket appstore-commons-codec entry points (served by no registry).
package com.skymarket.appstore.commons.codec.bean;

public class CodecUtils {

    public static byte[] encode(Object bean, BeanCodecSupportTLV codec) throws Exception {
        return codec.encode(bean);
    }

    public static <T> T decode(byte[] data, BeanCodecSupportTLV codec, Class<T> type) throws Exception {
        return codec.decode(data, type);
    }
}
