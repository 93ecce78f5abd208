/*
 * Holds the key names for the app's single SharedPreferences store; KEY_DATA is the name of that
 * preferences file itself rather than an entry key inside it.
 */
package belterex.flashnotification.ultis;

public class SharePreferenceConstant {
    public static final String KEY_FLASH_ALERT = "flash_alert";
    public static final String KEY_APPS_LIST = "apps_list2";
    public static final String KEY_TIME = "times";
    public static final String KEY_DATA = "data_app";
    public static final String KEY_BATTERY = "battery";
    public static final String KEY_NORMAL_MODE = "nomal";
    public static final String KEY_VIBRATE_MODE = "vibrate";
    public static final String KEY_SILENT_MODE = "silent";
    public static final String KEY_ON_LENGTH = "sms_on";
    public static final String KEY_OFF_LENGTH = "sms_off";
    /**
     * These keys are package-private, so only classes in this package, such as
     * SharePreferenceUtils through its static import, can use them.
     */
    static final String KEY_DND = "dnd";
    static final String MANAGERFLASH = "manager_flash";
    static final String KEY_DND_START = "dnd_start";
    static final String KEY_DND_STOP = "dnd_stop";
    static final String NOTIFICATION = "notification";
    static final String KEY_SMS = "sms";
}
