/*
 * Invokes a method found by its exact name and parameter types. The search starts at the given
 * class and climbs through each superclass, and the method it finds is made accessible, so private
 * and protected methods can be called too. The instance helpers and the static helper all go
 * through findMethod. The no-argument forms pass empty type and argument arrays.
 */
package com.ixtatro.toolkit;

import java.lang.reflect.Method;

/**
 * Calls methods by name, including non-public ones declared on a superclass.
 */
public class Reflection {

    public static Object invokeMethod(Object obj, String methodName) throws ReflectiveOperationException {
        return invokeMethod(obj, methodName, new Class[0], new Object[0]);
    }

    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws ReflectiveOperationException {
        return findMethod(obj.getClass(), methodName, parameterTypes).invoke(obj, args);
    }

    public static Object invokeStaticMethod(Class<?> cls, String methodName) throws ReflectiveOperationException {
        return findMethod(cls, methodName, new Class[0]).invoke(null);
    }

    private static Method findMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        // getDeclaredMethod sees only what one class declares, so this loop is what reaches
        // inherited non-public methods. The most derived match wins, and interfaces are never
        // searched.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }
}
