package com.ixneno.saat.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: the Builder (run once from MainApp.onCreate) picks the
 * SharedPreferences file, and the static calls read and write it.
 */
public final class Prefs {
    /**
     * Null until Builder.build has run, so any static call before that throws
     * NullPointerException.
     */
    private static SharedPreferences ms_prefs;

    public static boolean getBoolean(String key, boolean defValue) {
        return ms_prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk later, but a get right after it already sees the new value.
        ms_prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return ms_prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        ms_prefs.edit().putInt(key, value).apply();
    }

    /**
     * setContext is required before build. The mode defaults to MODE_PRIVATE, and the default-file
     * flag defaults to off.
     */
    public static class Builder {
        private Context m_context;
        private int m_mode = Context.MODE_PRIVATE;
        private String m_prefsName;
        private boolean m_useDefault = false;

        public Builder setContext(Context context) {
            m_context = context;
            return this;
        }

        public Builder setMode(int mode) {
            m_mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            m_prefsName = prefsName;
            return this;
        }

        /**
         * true: the app's default preferences file (package name + "_preferences"), the one
         * PreferenceManager uses, instead of the file named by setPrefsName.
         */
        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            m_useDefault = useDefault;
            return this;
        }

        public void build() {
            // With useDefault true, any name given to setPrefsName is ignored.
            String name = m_useDefault ? m_context.getPackageName() + "_preferences" : m_prefsName;
            ms_prefs = m_context.getSharedPreferences(name, m_mode);
        }
    }
}
