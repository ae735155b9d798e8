package com.dralabex.module.common.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes an object's fields by name, private ones and inherited ones included.
 */
public class Reflect {
    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) throws ReflectException {
        try {
            return (T) field(name).get(object);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Reflect set(String name, Object value) throws ReflectException {
        try {
            field(name).set(object, value);
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        if (object == null) {
            throw new NoSuchFieldException(name);
        }
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
