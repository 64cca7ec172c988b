package shared.core.base.constants;

import com.telvevo.app.common.Common;

/**
 * Broadcast actions: the app tells the Xposed module in other apps to refresh its prevent list
 * (the module listens for Common.BROADCAST_REFRESH), and the records screen asks for its records.
 */
public class AppConstants {

    public static String ACTION_CLEAR_PREVENT_LIST = Common.PACKAGE_GEEK + ".CLEAR_PREVENT_LIST";
    public static String ACTION_REFRESH_PREVENT_LIST = Common.BROADCAST_REFRESH;
    public static String ACTION_REFRESH_STATUS = Common.PACKAGE_GEEK + ".REFRESH_STATUS";
    public static String recordKey = Common.PACKAGE_GEEK + ".RECORD";
}
