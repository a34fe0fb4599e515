/*
 * Wrappers over Java reflection that swallow every failure. Lookups print the stack trace and
 * return null, and the reflect* helpers return null when given a null Field or Method, so callers
 * check for null instead of catching exceptions. Lookups use Class.getField and getMethod, which
 * find only public members, inherited ones included. setAccessible is still called before each
 * read, write or call.
 */
package com.mellario.launcher3d.pbc.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    
    public static Field getField(String className, String fname) {
        Field f = null;
        try {
            Class<?> clazz = Class.forName(className);
            // If Class.forName cannot find the class, the exception is caught here and null is
            // returned.
            f = getField(clazz, fname);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }
    
    public static Field getField(Class<?> clazz, String fname) {
        Field f = null;
        try {
            f = clazz.getField(fname);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public static void setField(Object obj, String fname, Object value) {
        // The field is searched on obj's runtime class, so a public field declared in a subclass
        // is found. A null obj throws NullPointerException here, outside any catch.
        Field f = getField(obj.getClass(), fname);
        if (f != null) {
            f.setAccessible(true);
            try {
                f.set(obj, value);
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a static field, obj may be null, because Field.get ignores it then.
     */
    public static Object reflectField(Field f, Object obj) {
        Object o = null;
        if (f == null) {
            return o;
        }
        try {
            f.setAccessible(true);
            o = f.get(obj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public static Object reflectField(Class<?> clazz, Object obj, String fname) {
        Field f = getField(clazz, fname);
        return reflectField(f, obj);
    }

    public static Object reflectField(String className, Object obj, String fname) {
        Field f = getField(className, fname);
        return reflectField(f, obj);
    }
    
    public static Method getMethod(String className, String methodName, Class<?> ... parameterTypes) {
        Method m = null;
        try {
            Class<?> clazz = Class.forName(className);
            m = getMethod(clazz, methodName, parameterTypes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }
    
    public static Method getMethod(Class<?> clazz, String methodName, Class<?> ... parameterTypes) {
        Method m = null;
        try {
            m = clazz.getMethod(methodName, parameterTypes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }
    
    /**
     * Returns null for a null Method, for any failure, and for a void method alike, so a null
     * result does not by itself mean failure. Exceptions thrown by the invoked method are caught
     * as well.
     */
    public static Object reflectMethod(Method m, Object obj, Object ... args) {
        Object o = null;
        if (m == null) {
            return o;
        }
        try {
            m.setAccessible(true);
            o = m.invoke(obj, args);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
