// Stand-in for the skymarket appstore-commons-codec incoming packet base (served by no registry).
package com.skymarket.appstore.commons.codec.bean;

/** Base of the response beans that CodecUtils.decode fills. */
public abstract class AbsInPacket {
}
