/*
 * Uses reflection to flatten a bean into a String map of request parameters, walking from the
 * bean's class up through its superclasses until Object.
 */
package com.norvarex.youyuan.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把 bean 的字段转为请求参数：参数名即字段名，只取非空的字符串、数字和布尔值，
 * 其中的对象（User 等）和列表不作为参数。
 */
public class MyMap {

    public static Map<String, String> getValueMap(Object bean) {
        Map<String, String> map = new HashMap<String, String>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static and compiler-generated fields are skipped, as is any type isPlain
                // rejects, such as Character or a List.
                if (Modifier.isStatic(modifiers) || field.isSynthetic() || !isPlain(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    // Subclasses are visited first, so when a superclass declares a field with the
                    // same name, the subclass value is kept.
                    if (value != null && !map.containsKey(field.getName())) {
                        // String.valueOf turns an int into "3" and a boolean into "true";
                        // primitive fields are never null, so they are included even when they
                        // hold 0 or false.
                        map.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    private static boolean isPlain(Class<?> type) {
        // Primitives cover int, boolean, char and the other primitive types, while boxed numbers
        // are accepted as subclasses of Number.
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class;
    }

}
