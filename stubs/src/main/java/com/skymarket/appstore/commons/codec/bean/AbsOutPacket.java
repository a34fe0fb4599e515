// Stand-in for the skymarket appstore-commons-codec outgoing packet base (served by no registry).
package com.skymarket.appstore.commons.codec.bean;

/** Base of the request beans that CodecUtils.encode writes. */
public abstract class AbsOutPacket {
}
