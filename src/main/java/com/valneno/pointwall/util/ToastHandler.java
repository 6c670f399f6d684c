/*
 * Handler that shows a long toast for message 0, using the message's obj as the Context; other
 * codes are ignored.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
    final AssetUnzipper updater;

    ToastHandler(AssetUnzipper assetUpdate) {
        updater = assetUpdate;
    }


    public final void handleMessage(final Message message) {
        switch (message.what) {
        case 0:
            // obj must be a Context, or the cast throws.
            Toast.makeText((Context) message.obj, "无法从服务器获取更新，请检查网络，重新加载页面", Toast.LENGTH_LONG).show();
            break;
        }
    }
}
