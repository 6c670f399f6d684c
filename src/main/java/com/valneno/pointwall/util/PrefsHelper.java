/*
 * Reads and writes long values in one SharedPreferences file opened in private mode (0),
 * committing each write synchronously.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    public PrefsHelper(final Context context, final String saveName) {
        this.context = context;
        prefs = this.context.getSharedPreferences(saveName, 0);
        editor = prefs.edit();
    }

    public final void putLongValue(final String name, final Long value) {
        editor = prefs.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public final long getLong(final String name) {
        // Missing keys give 1111111111L, the same value AssetUnzipper compares its saved time
        // against.
        return prefs.getLong(name, 1111111111L);
    }
}
