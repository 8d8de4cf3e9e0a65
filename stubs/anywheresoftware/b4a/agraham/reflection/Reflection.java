/*
 * Stand-in for the Reflection library: fields and methods of a target object by name.
 */
package anywheresoftware.b4a.agraham.reflection;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {
    public Object Target;

    public Object GetActivityBA(BA ba) {
        return ba.getActivityBA();
    }

    public Object GetActivity(BA ba) {
        return ba.getActivityBA().activity;
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object GetField(String name) throws Exception {
        return findField(Target.getClass(), name).get(Target);
    }

    public Object GetStaticField(String className, String name) throws Exception {
        return findField(Class.forName(className), name).get(null);
    }

    private static Class<?> typeOf(String name) throws ClassNotFoundException {
        switch (name) {
            case "java.lang.int":
                return int.class;
            case "java.lang.float":
                return float.class;
            case "java.lang.long":
                return long.class;
            case "java.lang.double":
                return double.class;
            case "java.lang.boolean":
                return boolean.class;
            default:
                return Class.forName(name);
        }
    }

    private static Object parse(Class<?> type, String value) {
        if (type == int.class)
            return (int) Double.parseDouble(value);
        if (type == float.class)
            return Float.parseFloat(value);
        if (type == long.class)
            return (long) Double.parseDouble(value);
        if (type == double.class)
            return Double.parseDouble(value);
        if (type == boolean.class)
            return Boolean.parseBoolean(value);
        return value;
    }

    private Method findMethod(String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method that takes one argument of the named type, given as text. */
    public Object RunMethod2(String name, String value, String typeName) throws Exception {
        Class<?> type = typeOf(typeName);
        return findMethod(name, new Class<?>[] {type}).invoke(Target, parse(type, value));
    }

    public Object RunMethod4(String name, Object[] args, String[] typeNames) throws Exception {
        Class<?>[] types = new Class<?>[typeNames.length];
        for (int i = 0; i < types.length; i++)
            types[i] = typeOf(typeNames[i]);
        return findMethod(name, types).invoke(Target, args);
    }
}
