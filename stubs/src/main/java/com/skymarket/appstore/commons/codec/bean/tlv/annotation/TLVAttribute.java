// Stand-in for the skymarket appstore-commons-codec TLV annotation (served by no registry).
package com.skymarket.appstore.commons.codec.bean.tlv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The wire tag of a field, or of a bean class when it travels nested inside another bean. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface TLVAttribute {

    int tag();

    String description() default "";
}
