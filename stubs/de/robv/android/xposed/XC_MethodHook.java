/*
 * Stand-in for the Xposed API (de.robv.android.xposed), which no registry serves; see XposedBridge.
 */
package de.robv.android.xposed;

/**
 * Code run before and after a hooked method; a result set before the call replaces the call.
 */
public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        private Object result;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
            returnEarly = true;
        }
    }
}
