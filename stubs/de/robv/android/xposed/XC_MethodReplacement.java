/*
 * Stand-in for the Xposed API (de.robv.android.xposed), which no registry serves; see XposedBridge.
 */
package de.robv.android.xposed;

/**
 * A hook that replaces the method: returnConstant answers the given value.
 */
public class XC_MethodReplacement extends XC_MethodHook {

    private final Object value;

    private XC_MethodReplacement(Object value) {
        this.value = value;
    }

    public static XC_MethodReplacement returnConstant(Object value) {
        return new XC_MethodReplacement(value);
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) {
        param.setResult(value);
    }
}
