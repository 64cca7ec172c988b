/*
 * Stand-in for the Xposed API (de.robv.android.xposed), which no registry serves; see XposedBridge.
 */
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Finds classes and methods and hooks them. The last argument of findAndHookMethod is the hook,
 * the ones before it the method's parameter types.
 */
public final class XposedHelpers {

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(className);
        }
    }

    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... typesAndHook) {
        findAndHookMethod(findClass(className, classLoader), methodName, typesAndHook);
    }

    public static void findAndHookMethod(Class<?> cls, String methodName, Object... typesAndHook) {
        Class<?>[] types = Arrays.copyOf(typesAndHook, typesAndHook.length - 1, Class[].class);
        try {
            Method method = cls.getDeclaredMethod(methodName, types);
            XposedBridge.hooks.add(new XposedBridge.Hook(method, (XC_MethodHook) typesAndHook[types.length]));
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(cls.getName() + "#" + methodName);
        }
    }
}
