/*
 * Saves a string under the key data in the son_list prefs file; each save replaces the previous
 * one.
 */
package com.valneno.pointwall.util;

import android.content.Context;

import com.ads.tracking.PrefsStore;

public final class SonListStore {
    private Context context;
    private PrefsStore store;

    public SonListStore(final Context context) {
        this.context = context;
        store = new PrefsStore(context, "son_list");
    }

    public final void saveData(String sonListStr) {
        store.putString("data", sonListStr);
    }

}
