/*
 * Starts the SDK for the host app. It takes appId, appSec and userId from the Bundle, falling back
 * to the saved appId and appSec, then initializes QSdkManager and its offer ad with the given
 * notifier. It saves the ids for later runs and starts the PyS service.
 */
package com.valneno.pointwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ads.tracking.PrefsStore;
import com.qm.pw.PyS;

public final class SdkStarter {
  private Context context;

  public SdkStarter(Context context) {
    this.context = context;
  }

  public final void start(QEarnNotifier notifier, Bundle meta) {
    String appId = meta.getString("appId");
    String appSec = meta.getString("appSec");
    String userId = meta.getString("userId");

    PrefsStore userPrefs = new PrefsStore(context, "user_info");

    if (TextUtils.isEmpty(appId)) {
      if (TextUtils.isEmpty(userPrefs.getValue("appId"))) {
        // With no appId anywhere, a toast is shown and nothing is initialized, saved or started.
        Toast.makeText(context, "未获取到appid、appsec,请确认输入正确", Toast.LENGTH_SHORT).show();
        return;
      }
      appId = userPrefs.getValue("appId");
      appSec = userPrefs.getValue("appSec");
    }

    if (TextUtils.isEmpty(userId))
      QSdkManager.init(context, appId, appSec);
    else {
      QSdkManager.init(context, appId, appSec, "", userId);
    }
    QSdkManager.getsdkInstance(context).initOfferAd(context);
    QSdkManager.getsdkInstance(context).setListener(notifier);

    // Saving these lets a later call, or PointWallManager's constructor, start without appId in
    // the Bundle, since both read the "user_info" prefs.
    userPrefs.putString("appId", appId);
    userPrefs.putString("appSec", appSec);

    new PrefsStore(context, "out_system").putString("version", "3.2.0");

    Intent downloadService = new Intent(context, PyS.class);
    context.startService(downloadService);
  }
}
