/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which no registry serves: only the
 * members the app calls. The result of a permission request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /**
     * @param isAll whether every requested permission was granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param quick whether Android will not ask the user again (denied for good)
     */
    void noPermission(List<String> denied, boolean quick);
}
