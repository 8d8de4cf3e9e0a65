/*
 * Stand-in for the JavaObject library: constructs objects, calls methods and reads fields by
 * name, and turns a listener interface into events of the calling module.
 */
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class JavaObject extends AbsObjectWrapper<Object> {
    /** After InitializeStatic the object is the class itself, and calls go to its static members. */
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(classFor(className));
        return this;
    }

    public JavaObject InitializeContext(BA ba) {
        setObject(ba.context);
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : classFor(className).getConstructors()) {
            if (fits(c.getParameterTypes(), a)) {
                setObject(c.newInstance(a));
                return this;
            }
        }
        throw new NoSuchMethodException("No constructor of " + className + " takes these arguments.");
    }

    /** A class by its name, nested classes written with dots as in source. */
    private static Class<?> classFor(String name) throws ClassNotFoundException {
        String n = name;
        while (true) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException e) {
                int dot = n.lastIndexOf('.');
                if (dot < 0)
                    throw new ClassNotFoundException(name);
                n = n.substring(0, dot) + "$" + n.substring(dot + 1);
            }
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class)
            return Integer.class;
        if (primitive == long.class)
            return Long.class;
        if (primitive == boolean.class)
            return Boolean.class;
        if (primitive == float.class)
            return Float.class;
        if (primitive == double.class)
            return Double.class;
        if (primitive == short.class)
            return Short.class;
        if (primitive == byte.class)
            return Byte.class;
        return Character.class;
    }

    private boolean isStatic() {
        return getObject() instanceof Class;
    }

    private Class<?> targetClass() {
        return isStatic() ? (Class<?>) getObject() : getObject().getClass();
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Method m : targetClass().getMethods()) {
            if (m.getName().equals(name) && fits(m.getParameterTypes(), a))
                return m.invoke(isStatic() ? null : getObject(), a);
        }
        throw new NoSuchMethodException(targetClass().getName() + "." + name);
    }

    public Object GetField(String name) throws Exception {
        Field f;
        try {
            f = targetClass().getField(name);
        } catch (NoSuchFieldException e) {
            f = targetClass().getDeclaredField(name);
            f.setAccessible(true);
        }
        return f.get(isStatic() ? null : getObject());
    }

    public JavaObject GetFieldJO(String name) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(GetField(name));
        return jo;
    }

    /**
     * An object of the listener interface whose every call raises <event>_event(methodName, args)
     * in the module of ba; a call the module does not answer returns defaultValue.
     */
    public Object CreateEvent(final BA ba, String interfaceName, String eventName, final Object defaultValue)
            throws ClassNotFoundException {
        final String event = eventName.toLowerCase(BA.cul) + "_event";
        Class<?> listener = classFor(interfaceName);
        return Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Event " + event;
                }
                Object r = ba.raiseEvent2(proxy, true, event, false, method.getName(), args == null ? new Object[0] : args);
                return r != null ? r : defaultValue;
            }
        });
    }
}
