package garrovia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small key-value store over the app's default SharedPreferences, so every screen and view reads
 * the same values. An absent key reads as "" for strings and false for booleans.
 */
public class TinyDB
{
    private final SharedPreferences preferences;

    public TinyDB(Context ctx)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    public String getString(String key)
    {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key)
    {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }
}
