/*
 * Wraps one private SharedPreferences file as a lazily created process-wide singleton, exposing
 * typed get and put methods keyed by the string constants below. getInstance builds the instance
 * from App.getInstance() on first use under a class lock, so the application object must exist
 * before the first call. Every write goes through a fresh Editor and apply(), which updates memory
 * at once and persists to disk in the background, so reads see the new value immediately.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvifen.aflycn.global.App;

public class PreferenceCache {
    /**
     * These strings are the names actually stored on disk; changing any value, including
     * PREFS_NAME, leaves data saved under the old name unreachable.
     */
    public static final String PREFS_NAME             = "FlyCN_android_cache";
    public static final String KEY_DOWNLOAD_ID        = "download_id";
    public static final String KEY_APP_ENUM_VERSION   = "app_enum_version";
    public static final String KEY_APP_ENUM_BEAN      = "app_enum_bean";
    public static final String KEY_INTRODUCE_VERSION_NAME = "introduce_version_name";
    public static final String KEY_SHARE_INFO_CACHE   = "shareinfo_cache";
    public static final String KEY_USER_AUTO_LOGIN    = "user_auto_login";
    public static final String KEY_ACC_STATE          = "acc_state";
    public static final String KEY_READ_CONNECT_AGMT  = "readConnectAgmt";
    public static final String KEY_FIRST_OPEN         = "firt_open";
    public static final String KEY_BANNER_CACHE       = "banner_cache";
    public static final String KEY_USER_INFO          = "user_info";
    public static final String KEY_IS_LOGINED         = "is_logined";
    public static final String KEY_IP_ADDRESS         = "ip_address";
    public static final String KEY_IP_ADDRESS_STAMP   = "ip_address_stamp";
    public static final String KEY_CIPLIST_VER        = "ciplist_ver";
    public static final String KEY_CID                = "cid";
    public static final String KEY_IS_GUEST_MODE      = "is_guest_mode";
    public static final String KEY_ANDROID_ID         = "android_id";
    public static final String KEY_HAS_GUEST_ACC      = "has_guest_acc";
    public static final String KEY_MODE_SMART         = "mode_smart";
    public static final String KEY_MODE_GLOBAL        = "mode_global";
    public static final String KEY_MODE_APP           = "mode_app";
    public static final String KEY_APP_LIST_INFOS     = "app_list_infos";
    public static final String KEY_APP_ENABLED_LIST_INFOS = "app_enabled_list_infos";
    public static final String KEY_APP_SYS_LIST_INFOS = "app_sys_list_infos";
    public static final String KEY_APP_LIST_FROM_SER  = "app_list_FROM_SER";
    public static final String KEY_APP_LIST_SETT_EMPTY= "isAppListSettEmpty";
    public static final String KEY_APP_MODE_SETT_DONE = "isAppModeSettd";
    public static final String KEY_UNCONSUMED_ORDER_ID= "unconsumed_orderid";
    public static final String KEY_DEBUG_SWITCH_RELEASE = "DEBUG_SWITHC_RELEASE";
    public static final String KEY_SHOULD_WELCOME_DLG_DISPLAY = "SHOULD_WELCOME_DLG_DISPLAY";
    private SharedPreferences  preferences;
    private static PreferenceCache INSTANCE;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from building two instances.
     */
    public static PreferenceCache getInstance(){
        if (INSTANCE == null) {
            synchronized (PreferenceCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PreferenceCache(App.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Uses the application context, so no Activity is held.
     */
    private PreferenceCache(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PreferenceCache.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file at once, including login and mode state.
     */
    public void clear(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * A missing key is a no-op; the editor is created but never applied.
     */
    public void remove(String key){
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains(key)){
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Reading a key that was stored as another type makes SharedPreferences throw
     * ClassCastException.
     */
    public int getInt(String key,int defValue){
        Integer integer = preferences.getInt(key, defValue);
        // A String never equals an Integer, so this test always passes and the method returns the
        // stored int, or defValue when the key is absent.
        if (!"null".equals(integer)) {
            defValue = integer;
        }
        return defValue;
    }

    public long getLong(String key,long defValue){
        Long aLong = preferences.getLong(key, defValue);
        // As in getInt, the comparison never matches a Long, so the stored value or defValue comes
        // back.
        if (!"null".equals(aLong)) {
            defValue = aLong;
        }
        return defValue;
    }

    public String getString(String key,String defValue){
        String string = preferences.getString(key, defValue);
        // Here the test can match: a stored value equal to the text "null" is replaced by
        // defValue, so getString(k, "x") returns "x" for it, while an absent key already yields
        // defValue from getString.
        if (!"null".equals(string)) {
            defValue = string;
        }
        return defValue;
    }
    public boolean getBoolean(String key,boolean defValue){
        Boolean bool = preferences.getBoolean(key, defValue);
        if (!"null".equals(bool)) {
            defValue = bool;
        }
        return defValue;
    }

    public void putInt(String key,int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public void putLong(String key,long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    /**
     * Passing null as value removes the key, since SharedPreferences treats a null string put as a
     * removal.
     */
    public void putString(String key,String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public void putBoolean(String key,boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
}
