/*
 * Process-wide wrapper over the app's default SharedPreferences that gives typed get and set calls
 * by key, together with the key names used with them. getInstance must be called before any getter
 * or setter, because that is where the preferences object is bound. Each setter writes with
 * commit, which blocks until the value is stored; its result is dropped, so a failed write is not
 * reported to the caller.
 */
package com.valdelix.macrochip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceHelp {
    /**
     * Assigned on the first getInstance call and kept for the life of the process.
     */
    public static SharePreferenceHelp INSTANCE;
    private SharedPreferences preferences;

    /**
     * Key names. Each value takes the type of the setter that stored it, and reading it with a
     * getter of another type throws ClassCastException.
     */
    public static final String KEY_GROUP_ANIMATION_FLAG = "group_animation_flag";
    public static final String KEY_CONTACT_ANIMATION_FLAG1 = "contact_animation_flag1";
    public static final String KEY_CONTACT_ANIMATION_FLAG1_TIME = "contact_animation_flag1_time";
    public static final String KEY_CONTACT_ANIMATION_FLAG2 = "contact_animation_flag2";
    public static final String KEY_CONTACT_DETAIL_ANIMATION_FLAG = "contact_detail_animation_flag";
    public static final String KEY_SHOW_ONGOING_NOTIFICATION = "show_ongoing_notification";
    public static final String KEY_SYSTEM_CALL_FLAG = "system_call_flag";
    public static final String KEY_T9_SEARCH_FLAG = "t9_search_flag";
    public static final String KEY_VHUA_FRIENDS_FLAG = "vhua_friends_flag";
    public static final String KEY_USER_HEAD_UNSET_FLAG = "user_head_unset_flag";
    public static final String KEY_HAVE_CHANGE_VOICE_SHARED = "have_change_voice_shared";
    public static final String KEY_CURRENT_VOICE = "current_voice";
    public static final String KEY_ASSISTANT_NEW_IMAGE_VISIBLE = "assitant_new_image_visible";

    public static final String KEY_TOTAL_CALL_TIMES = "total_call_times";
    public static final String KEY_TOTAL_SAVE_MONEY = "total_save_money";

    public static final String KEY_FORWARD_PERCENT = "forward_percent";


    public static final String KEY_PLUGIN_PKGNAME = "plugin_pkgname";

    public static final String KEY_ALREADY_SET_PWD = "already_set_pwd";

    public static final String KEY_CACHE_SMR_LIST = "cache_smr_list";


    private SharePreferenceHelp() {
    }

    /**
     * Only the first call's context is used; later contexts are ignored. synchronized keeps two
     * concurrent first calls from building two instances.
     */
    public static synchronized SharePreferenceHelp getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SharePreferenceHelp();
            INSTANCE.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return INSTANCE;
    }


    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key) {
        // A missing key reads as an empty string, not null.
        return preferences.getString(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * putBoolean unboxes value, so a null Boolean throws NullPointerException.
     */
    public void setBooleanValue(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * A missing boolean reads as true here and in getBoolValue, so a flag that was never set
     * counts as on; use the two-argument form for a false default.
     */
    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, true);
    }

    public long getLongValue(String key) {
        // A missing long reads as 0.
        return preferences.getLong(key, 0l);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean getBoolValue(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * A missing int reads as 0.
     */
    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * After removal the getters return their defaults again; for example, getBooleanValue gives
     * true.
     */
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }


    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public float getFloatValue(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }
}
