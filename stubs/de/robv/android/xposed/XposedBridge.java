/*
 * Stand-in for the Xposed framework's API (de.robv.android.xposed), which no registry serves: only
 * the members the module calls. It records hooks instead of rewriting methods: a host reads hooks
 * and lines, and runs a hook through Hook.call where the real framework would run it around the
 * method.
 */
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The hooks the modules installed and the lines they logged.
 */
public final class XposedBridge {

    public static final List<Hook> hooks = new ArrayList<>();
    public static final List<String> lines = new ArrayList<>();

    public static void log(String text) {
        lines.add(text);
    }

    /**
     * A hooked method and its hook.
     */
    public static final class Hook {
        public final Method method;
        public final XC_MethodHook callback;

        Hook(Method method, XC_MethodHook callback) {
            this.method = method;
            this.callback = callback;
        }

        /**
         * Runs the hook around a call of the method that returned result; answers what the caller
         * gets.
         */
        public Object call(Object result) throws Throwable {
            XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
            callback.beforeHookedMethod(param);
            if (!param.returnEarly) {
                param.setResult(result);
            }
            callback.afterHookedMethod(param);
            return param.getResult();
        }

        @Override
        public String toString() {
            return method.getDeclaringClass().getName() + "#" + method.getName();
        }
    }
}
