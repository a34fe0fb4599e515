// Stand-in for the skymarket appstore-commons-codec TLV bean codec (served by no registry).
// Wire form as theme3d's InfoBuffer/InfoResolver: records of tag:int32 BE | length:int32 BE | value.
package com.skymarket.appstore.commons.codec.bean;

import com.skymarket.appstore.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binds values to the @TLVAttribute fields of a bean and its superclasses. int 4 bytes, long 8,
 * short 2, byte 1, String UTF-8, byte[] raw, a bean nested as its own records, a list as one
 * record per element. Null values are left out; of two fields with one tag (a subclass
 * redeclaring it) the first non-null, most-derived one is written, and decoding sets both.
 */
public class BeanCodecSupportTLV {

    byte[] encode(Object bean) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Set<Integer> written = new HashSet<Integer>();
        for (Field f : fields(bean.getClass())) {
            int tag = f.getAnnotation(TLVAttribute.class).tag();
            Object v = f.get(bean);
            if (v == null || !written.add(tag)) {
                continue;
            }
            if (v instanceof List) {
                for (Object e : (List<?>) v) {
                    record(out, tag, value(e));
                }
            } else {
                record(out, tag, value(v));
            }
        }
        return out.toByteArray();
    }

    <T> T decode(byte[] data, Class<T> type) throws Exception {
        List<Field> fields = fields(type);
        ByteBuffer buf = ByteBuffer.wrap(data);
        TLVAttribute own = type.getAnnotation(TLVAttribute.class);
        // a bean sent whole in its own class-tag record (e.g. Result inside 20001)
        if (own != null && data.length >= 8 && buf.getInt(0) == own.tag()
                && buf.getInt(4) == data.length - 8 && field(fields, own.tag()) == null) {
            return decode(Arrays.copyOfRange(data, 8, data.length), type);
        }
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        T bean = c.newInstance();
        while (buf.remaining() >= 8) {
            int tag = buf.getInt();
            byte[] v = new byte[buf.getInt()];
            buf.get(v);
            for (Field f : fields) {
                if (f.getAnnotation(TLVAttribute.class).tag() == tag) {
                    set(bean, f, v);
                }
            }
        }
        return bean;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(TLVAttribute.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field field(List<Field> fields, int tag) {
        for (Field f : fields) {
            if (f.getAnnotation(TLVAttribute.class).tag() == tag) {
                return f;
            }
        }
        return null;
    }

    private static void record(ByteArrayOutputStream out, int tag, byte[] v) {
        out.write(ByteBuffer.allocate(8).putInt(tag).putInt(v.length).array(), 0, 8);
        out.write(v, 0, v.length);
    }

    private byte[] value(Object v) throws Exception {
        if (v instanceof Integer) {
            return ByteBuffer.allocate(4).putInt((Integer) v).array();
        } else if (v instanceof Long) {
            return ByteBuffer.allocate(8).putLong((Long) v).array();
        } else if (v instanceof Short) {
            return ByteBuffer.allocate(2).putShort((Short) v).array();
        } else if (v instanceof Byte) {
            return new byte[] {(Byte) v};
        } else if (v instanceof String) {
            return ((String) v).getBytes("UTF-8");
        } else if (v instanceof byte[]) {
            return (byte[]) v;
        }
        return encode(v);
    }

    @SuppressWarnings("unchecked")
    private void set(Object bean, Field f, byte[] v) throws Exception {
        if (List.class.isAssignableFrom(f.getType())) {
            List<Object> list = (List<Object>) f.get(bean);
            if (list == null) {
                list = new ArrayList<Object>();
                f.set(bean, list);
            }
            ParameterizedType pt = (ParameterizedType) f.getGenericType();
            list.add(read((Class<?>) pt.getActualTypeArguments()[0], v));
        } else {
            f.set(bean, read(f.getType(), v));
        }
    }

    private Object read(Class<?> t, byte[] v) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(v);
        if (t == int.class || t == Integer.class) {
            return b.getInt();
        } else if (t == long.class || t == Long.class) {
            return b.getLong();
        } else if (t == short.class || t == Short.class) {
            return b.getShort();
        } else if (t == byte.class || t == Byte.class) {
            return b.get();
        } else if (t == String.class) {
            return new String(v, "UTF-8");
        } else if (t == byte[].class) {
            return v;
        }
        return decode(v, t);
    }
}
