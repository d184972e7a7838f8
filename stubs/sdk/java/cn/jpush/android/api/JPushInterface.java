/*
 * Stand-in for the JPush client SDK (not served by any registry), written from the app's calls.
 * A push service needs its servers and a device, so this keeps only what the app can see: the
 * alias and tags it registers, stored in the private preferences file "jpush_stand_in" and logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Registers this device under the alias and tags; an empty alias and no tags clear them.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        Set<String> sorted = new TreeSet<>(tags);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alias", alias).putStringSet("tags", sorted).apply();
        Log.i(TAG, "alias=" + alias + " tags=" + sorted);
    }
}
