/*
 * Wraps one private SharedPreferences file with typed put and get calls and fixed key names for
 * login, role, user and cached data. getInstance keeps the first instance it makes, but the
 * preferences handle is static, so every instance, including one built directly with the public
 * constructor, reads and writes the same store. Each put opens an editor, writes one value and
 * calls apply, so memory updates at once and the disk write happens later.
 */
package com.renrevo.ordermanagement.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public  class SharedPreferenceUtils {

    private static final String PREFERENCE_NAME = "Shiv_SharedPreference";
    private static SharedPreferences preferences;
    private static SharedPreferenceUtils ft_SharedPreference;

    public final static  String KEY_IS_LOGIN = "is_login";
    public final static String KEY_ROLE = "KEY_ROLE";
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_USER_NAME = "USER_NAME";
    public static final String KEY_USER_DOCREF_ID = "USER_docref_id";
    public static final String KEY_STAFF_LIST_DATA = "STAFF_LIST_DATA";
    public static final String KEY_CLIENT_LIST_DATA = "CLIENT_LIST_DATA";
    public static final String KEY_GET_DATA = "GET_DATA";
    public static final String KEY_CURRENT_DATE = "CURRENT_DATE";
    public static final String KEY_DELIVERY_DEFAULT_HOURS = "delivery_default_time";

    public final static String KEY_Is_Fisrt_Time = "Is_Fisrt_Time";
    public static final String KEY_Curr_Timestamp = "KEY_Curr_Timestamp";

    public SharedPreferenceUtils(Context context) {
        // Assigns the static field, so each new instance replaces the handle used by all the
        // others.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
    public static SharedPreferenceUtils getInstance(Context context) {
        if (ft_SharedPreference == null) {
            ft_SharedPreference = new SharedPreferenceUtils(context);
        }
        return ft_SharedPreference;
    }
    public void putString(final String key, final String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public void putBoolean(final String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(String.valueOf(key), value);
        editor.apply();
    }

    /**
     * Unboxes the Float, so a null value throws NullPointerException; putLong and the putInt
     * overloads behave the same.
     */
    public void putFloat(final String key, final Float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
    public void putLong(final String key, final Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putInt(final String key, final Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Stores under the key's decimal text, so int key 5 and the String key "5" share one entry.
     */
    public void putInt(final int key, final Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(String.valueOf(key), value);
        editor.apply();
    }

    public void putStringSet(final String key, final Set<String> value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * Reads a double stored as its raw 64-bit pattern by putDouble_to_Long; the default goes
     * through the same bits, so it comes back unchanged, for example 1.5 in and 1.5 out with no
     * rounding.
     */
    public double getDouble_to_Long(String key, double defaultValue) {
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(defaultValue)));
    }
    public void putDouble_to_Long(String key, double value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(String.valueOf(key), Double.doubleToLongBits(value));
        editor.apply();
    }

    public String getString(final String key, final String defaultValue) {
         return preferences.getString(key, defaultValue);
    }
    public Float getFloat(final String key) {
         return preferences.getFloat(key,0.0f);
    }
    /**
     * Returns null when the key is absent, unlike the overload that takes a default.
     */
    public String getString(final String key)
    {
        return preferences.getString(key, null);
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(String.valueOf(key), defaultValue);
    }
    /**
     * Absent keys read as false here and as 0 for getLong, getInt and getFloat, so a stored zero
     * looks the same as nothing stored.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
    public long getLong(final String key) {
        return preferences.getLong(key, 0);
    }
    public int getInt(final String key) {
        return preferences.getInt(String.valueOf(key), 0);
    }
    public int getInt(final String key, int defaultValue) {
        return preferences.getInt(String.valueOf(key), defaultValue);
    }

    public int getInt(final int key) {

        if(KEY_Is_Fisrt_Time.equalsIgnoreCase(String.valueOf(key))) {

            return preferences.getInt(String.valueOf(key), 1);
        }else{

            return preferences.getInt(String.valueOf(key), 0);
        }

    }

    /**
     * Returns null when absent; a returned set belongs to SharedPreferences and should not be
     * changed in place, so copy it before editing and store the copy with putStringSet.
     */
    public Set<String> getStringSet(final String key) {
        return preferences.getStringSet(key, null);
    }




}
