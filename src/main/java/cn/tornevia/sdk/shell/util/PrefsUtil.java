/*
 * Opens one private SharedPreferences file, named by PREFS_NAME, from the application held by
 * ShellContext, and reads string and boolean values from it with caller-supplied defaults.
 */
package cn.tornevia.sdk.shell.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.tornevia.sdk.shell.ShellContext;

@SuppressLint("NewApi")
public class PrefsUtil {

    private static final String PREFS_NAME = "cn.tornevia.gamesdk.pref";

    public static SharedPreferences getPrefs(){
        int flags = Context.MODE_PRIVATE;
        // MODE_MULTI_PROCESS makes the platform recheck the file for changes made by other
        // processes; older platforms get plain private mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // this flag require API 11.
            flags |= Context.MODE_MULTI_PROCESS;
        }

        return ShellContext.getApplication().getSharedPreferences(PREFS_NAME, flags);
    }

    public static String getString(String prefKey, String defVal){
        return getPrefs().getString(prefKey, defVal);
    }

    public static boolean getBoolean(String prefKey, boolean defVal){
        return getPrefs().getBoolean(prefKey, defVal);
    }
}
