package com.norribex.meterboxprobes.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list of beans by one of their properties, read through its getter.
 */
public class SortListUtil {

    /**
     * Sorts in place by the value of get&lt;FieldName&gt;(), "asc" or "desc"; equal values keep
     * their order. The values must be Comparable (e.g. the "yyyy-MM-dd HH:mm:ss" texts of
     * createTime, which sort as times).
     */
    public static <T> void sort(List<T> list, final String fieldName, final String order) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int result = value(a, fieldName).compareTo(value(b, fieldName));
                return "desc".equals(order) ? -result : result;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Object> value(Object bean, String fieldName) {
        try {
            Method getter = bean.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
            return (Comparable<Object>) getter.invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }
}
