package com.valneno.pointwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.qm.lo.inter.DataRequestCallback;
import com.qm.lo.inter.PointCallback;
import com.qm.lo.utils.CustomAdBean;
import com.qm.pw.PyS;
import com.valneno.pointwall.util.StorageDirs;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class PlugInServiceTest extends ServerTest {
  private Application app;
  private volatile List<?> list;
  private volatile String listError, points, pointsError;
  private ServiceController<PyS> host;

  @Before
  public void startPlugIn() {
    app = RuntimeEnvironment.getApplication();
    PointWallManager.instance = null;
    AppStartListenService.customList.clear();
    PyS.dataCallback = new DataRequestCallback() {
      public void onSuccess(List l) { list = l; }
      public void onFailed(String error) { listError = error; }
    };
    PyS.pointCallback = new PointCallback() {
      public void onSuccess(String p) { points = p; }
      public void onFailed(String error) { pointsError = error; }
    };
    PyS.meta = new Bundle();
    PyS.meta.putString("appId", "YOUR_APP_ID");
    PyS.meta.putString("appSec", "YOUR_APP_SECRET");
    host = Robolectric.buildService(PyS.class).create();
    send("qm_ad_getdata", null);
    waitFor(() -> list != null);
  }

  private void send(String action, String adId) {
    app.sendBroadcast(new Intent(action).putExtra("adId", adId));
  }

  private File apk(String name) {
    return new File(StorageDirs.getDiyDir(app) + name);
  }

  @Test
  public void customAdsThroughThePlugInService() {
    assertEquals("101,102", list.stream().map(b -> ((CustomAdBean) b).getAd_id()).collect(Collectors.joining(",")));
    send("qm_ad_click", "101");
    waitFor(() -> reported("clicked", "ad_id=101&track_id=t2101"));

    send("qm_ad_download", "101");
    ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    waitFor(() -> notes.getNotification(101) != null
        && "下载完成 notes101.apk".equals(String.valueOf(notes.getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE))));
    Notification done = notes.getNotification(101);
    assertEquals(true, String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("已完成："));
    assertEquals(Uri.fromFile(apk("notes101.apk")), shadowOf(done.contentIntent).getSavedIntent().getData());
    assertEquals(51200, apk("notes101.apk").length());

    send("qm_ad_download", "101"); // cached: install
    shadowOf(Looper.getMainLooper()).idle();
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(apk("notes101.apk")), install.getData());

    install("com.example.notes101");
    server.setBalance(user(), 10);
    send("qm_ad_download", "101"); // installed: open, report actived, then setstep
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("com.example.notes101", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    waitFor(() -> reported("actived", "ad_id=101") && server.pendingAwards(user()) == 1);

    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes101")));
    waitFor(() -> reported("installed", "ad_id=101&track_id=t2101"));

    send("qm_ad_jfq_point", null);
    waitFor(() -> points != null);
    assertEquals("40", points);
    assertEquals(0, server.pendingAwards(user()));
    waitFor(() -> "恭喜您获得:30积分".equals(ShadowToast.getTextOfLatestToast()));

    PointWallManager.instance.updateProgress(50, "999"); // an ad no longer in the list: nothing to show
    host.destroy();
    assertNull(PointWallManager.instance);
    assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof PackageAddedReceiver));
  }

  @Test
  public void failuresReachTheHostAndABrokenDownloadLeavesNoFile() throws Exception {
    server.stop();
    try {
      send("qm_ad_getdata", null);
      send("qm_ad_jfq_point", null);
      waitFor(() -> listError != null && pointsError != null);
      assertEquals("网络连接失败，无法获取广告", listError);
      assertEquals("网络连接失败，无法获取积分", pointsError);
      try (ServerSocket broken = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"))) {
        send("qm_ad_download", "102");
        send("qm_ad_download", "102");
        waitFor(() -> "正在下载，请稍后".equals(ShadowToast.getTextOfLatestToast()));
        try (Socket s = broken.accept()) { // the answer breaks off after a part of the file
          s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 73728\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
          s.getOutputStream().write(new byte[8192]);
        }
      }
      PointWallManager.instance.downloadThread.join(10000);
      assertFalse(apk("bank102.apk").exists());
    } finally {
      server = AdServer.start(80, Paths.get("stubs/server/ads.tsv"), Paths.get("src/main/wall"));
    }
    send("qm_ad_download", "102");
    waitFor(() -> apk("bank102.apk").length() == 73728);
  }

}
