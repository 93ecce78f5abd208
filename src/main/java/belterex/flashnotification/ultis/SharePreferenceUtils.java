/*
 * Wraps the KEY_DATA preferences file behind one process-wide instance, with typed getters that
 * return fixed defaults when a key is unset. Setters write through one shared editor and commit
 * synchronously, so each value is on disk before the setter returns. The app list is stored as a
 * JSON string and decoded with Gson on each read.
 */
package belterex.flashnotification.ultis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import belterex.flashnotification.model.ApplicationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static belterex.flashnotification.ultis.SharePreferenceConstant.*;

public class SharePreferenceUtils {

    /**
     * Created lazily by the first getInstance call; later calls ignore the context they are given
     * and return this same instance.
     */
    private static SharePreferenceUtils instance;
    private SharedPreferences pre;
    /**
     * One editor is reused by every setter, and each put is followed by commit, so no pending edit
     * carries over from one call to the next.
     */
    private SharedPreferences.Editor editor;

    private SharePreferenceUtils(Context context) {
        pre = context.getSharedPreferences(KEY_DATA, Context.MODE_PRIVATE);
        editor = pre.edit();
    }

    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    /**
     * Returns an empty list when apps_list2 is unset or empty (Gson yields null for ""), otherwise
     * the list Gson decodes from the stored JSON.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> listData = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ApplicationInfo objects rather than plain maps.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String appData = pre.getString(KEY_APPS_LIST, null);
        if (appData != null) {
            listData = new Gson().fromJson(appData, type);
        }
        return listData != null ? listData : new ArrayList<ApplicationInfo>();

    }

    /**
     * Reads the same key as getEnable but defaults to true when unset, so the two return different
     * results until a value has been stored.
     */
    public boolean isFlashOnOff() {
        return pre.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    /**
     * Returns true until setFrist(false) has stored a value under the literal key "FristInstall".
     */
    public boolean isFrist() {
        return pre.getBoolean("FristInstall", true);
    }

    public void setFrist(boolean frist) {
        editor.putBoolean("FristInstall", frist);
        editor.commit();
    }

    public boolean isCall() {
        return pre.getBoolean("call", true);
    }

    public boolean isNormalMode() {
        return pre.getBoolean(KEY_NORMAL_MODE, true);
    }

    public boolean isVibrateMode() {
        return pre.getBoolean(KEY_VIBRATE_MODE, true);
    }


    public boolean isSilentMode() {
        return pre.getBoolean(KEY_SILENT_MODE, true);
    }

    /**
     * With nothing stored, times reads as 10, battery as 0 and manager_flash (in getFlash) as 2.
     */
    public int getTimes() {
        return pre.getInt(SharePreferenceConstant.KEY_TIME, 10);
    }

    public int getBattery() {
        return pre.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public int getFlash() {
        return pre.getInt(MANAGERFLASH, 2);
    }

    public void setFlash(int flashOn) {
        editor.putInt(MANAGERFLASH, flashOn);
        editor.commit();
    }

    /**
     * The on and off lengths fall back to 150 and 100 respectively when unset.
     */
    public int getOnLength() {
        return pre.getInt(KEY_ON_LENGTH, 150);
    }

    public int getOffLength() {
        return pre.getInt(KEY_OFF_LENGTH, 100);
    }

    public boolean isDNDOnOff() {
        return pre.getBoolean(KEY_DND, false);
    }

    public void setDNDOnOff(boolean dnd) {
        editor.putBoolean(KEY_DND, dnd);
        editor.commit();
    }

    /**
     * The DND start and stop values default to 1000 and 600 and are stored as plain ints by their
     * setters.
     */
    public int getDNDStartTime() {
        return pre.getInt(KEY_DND_START, 1000);
    }

    public void setDNDStartTime(int startTime) {
        editor.putInt(KEY_DND_START, startTime);
        editor.commit();
    }

    public int getDNDStopTime() {
        return pre.getInt(KEY_DND_STOP, 600);
    }

    public void setDNDStopTime(int stopTime) {
        editor.putInt(KEY_DND_STOP, stopTime);
        editor.commit();
    }

    /**
     * The notification and SMS toggles both read as false until a setter stores a value.
     */
    public boolean getNotification() {
        return pre.getBoolean(NOTIFICATION, false);
    }

    public void setNotification(boolean notification) {
        editor.putBoolean(NOTIFICATION, notification);
        editor.commit();
    }

    public boolean getSMS() {
        return pre.getBoolean(KEY_SMS, false);
    }

    public void setSMS(boolean sms) {
        editor.putBoolean(KEY_SMS, sms);
        editor.commit();
    }

    public boolean getEnable() {
        return pre.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, false);
    }

    /**
     * "DisableScreenOn" is a literal key used only by this getter and its setter, not one of the
     * shared constants.
     */
    public boolean getDisableScreenOn() {
        return pre.getBoolean("DisableScreenOn", false);
    }

    public void setDisableScreenOn(boolean disableScreenOn) {
        editor.putBoolean("DisableScreenOn", disableScreenOn);
        editor.commit();
    }
}
