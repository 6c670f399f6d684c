package com.valneno.pointwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.sun.net.httpserver.HttpServer;
import com.ads.tracking.PrefsStore;
import com.download.task.DownloadInfo;
import com.download.task.DownloadTask;
import com.download.task.EarnManager;
import com.download.task.SdkCore;
import com.download.task.TaskRegistry;
import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.util.AppLauncher;
import com.valneno.pointwall.util.StorageDirs;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import testsupport.ServerTest;

/** Jobs 7 (installed app), 11 (install tracking), 12 (trial time) and 13 (network back). */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends ServerTest {
  private static final String[][] ADS = {
    {"1", "game1.apk", "com.example.game1", "t1001", "Install and play for 30 seconds"},
    {"2", "game2.apk", "com.example.game2", "t1002", "Install and register an account"},
  };
  private Application app;
  private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

  private final QEarnNotifier notifier = new QEarnNotifier() {
    public void getPoints(float points) { seen.add("points " + points); }
    public void getPointsFailed(String error) { seen.add("failed " + error); }
    public void earnedPoints(float total, float earned) { seen.add("earned " + total + " " + earned); }
  };

  private final Handler page = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      seen.add(msg.what + " " + msg.obj);
    }
  };

  private ServiceController<AppStartListenService> controller;

  @Before
  public void startSdk() {
    app = RuntimeEnvironment.getApplication();
    QSdkManager.init(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
    ShowActivity.mAssetManager = null;
    ShowActivity.qumiNotifier = notifier;
    EarnManager.earnNotifier = notifier;
  }

  /** Stops the service's scan timer, so that it does not run into the next test. */
  @After
  public void stopService() {
    if (controller != null) {
      controller.destroy();
    }
  }

  private AppStartListenService listenService(Intent intent) {
    controller = Robolectric.buildService(AppStartListenService.class, intent).create().startCommand(0, 1);
    return controller.get();
  }

  private String launched() {
    return shadowOf(app).getNextStartedActivity().getComponent().getPackageName();
  }

  private String listenedAd() {
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(AppStartListenService.class.getName(), service.getComponent().getClassName());
    return service.getStringExtra("student_id");
  }

  /** Reports of this test's user (each test has a new device id). */
  private static int count(String prefix) {
    synchronized (server.reports) {
      return (int) server.reports.stream()
          .filter(r -> r.startsWith(prefix) && r.contains("imei=" + SdkCore.rawImei)).count();
    }
  }

  @Test
  public void clickOnAnInstalledAppLaunchesItAndRewardsTheActivation() throws Exception {
    install("com.example.game1");
    server.setBalance(user(), 100);
    String[] ad = ADS[0];
    JSONObject json = new JSONObject().put("ad_id", ad[0]).put("ad_subject", ad[1]).put("package_name", ad[2])
        .put("download_url", "http://api.adhost.example/apk/1.apk").put("tips_text", ad[4])
        .put("track_id", ad[3]).put("time_need", "30").put("web_jump", "0");
    new JsCallAndroid(app, page).clickOnAndroid(json.toString());
    assertEquals("com.example.game1", launched());
    waitFor(() -> seen.contains("0 javascript:updatePoint(150)"));
    assertTrue(reported("actived", "ad_id=1&track_id=t1001"));
    assertTrue(listenedAd().contains("\"adpackagename\":\"com.example.game1\""));
    waitFor(() -> seen.contains("earned 150.0 50.0"));

    // an installed app without a launcher activity: nothing to open, the activation is still reported
    PackageInfo noLauncher = new PackageInfo();
    noLauncher.packageName = ADS[1][2];
    shadowOf(app.getPackageManager()).installPackage(noLauncher);
    new JsCallAndroid(app, page).clickOnAndroid(json.put("ad_id", "2").put("package_name", ADS[1][2]).toString());
    waitFor(() -> reported("actived", "ad_id=2&track_id=t1001"));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void installedAppIsReportedLaunchedActivatedAndListenedToAndRemovalReported() {
    String[] ad = ADS[1];
    install(ad[2]);
    PrefsStore download = new PrefsStore(app, "download");
    download.putString(ad[2] + "id", ad[0]);
    download.putString(ad[2] + "name", ad[1]);
    download.putString(ad[2] + "track", ad[3]);
    download.putString(ad[2] + "tips", ad[4]);
    download.putString(ad[2] + "time", "60");
    AppLauncher.packageName = ad[2];
    new ApkReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad[2])));
    assertEquals(ad[2], launched());
    assertTrue(listenedAd().contains("\"adid\":\"2\""));
    waitFor(() -> reported("installed", "ad_id=2&track_id=t1002") && reported("actived", "ad_id=2")
        && reported("pakagemodify", "action=add&packagename=" + ad[2]));
    assertEquals(ad[4], ShadowToast.getTextOfLatestToast());
    new ApkReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ad[2])));
    waitFor(() -> reported("pakagemodify", "action=remove&packagename=" + ad[2]));
  }

  private static Intent listen(String id, String name, String pkg, String track, int timeNeed) throws Exception {
    JSONObject ad = new JSONObject().put("adid", id).put("adname", name).put("adpackagename", pkg)
        .put("adtrackid", track).put("timeneed", String.valueOf(timeNeed));
    return new Intent().putExtra("student_id", ad.toString());
  }

  private void inFront(String pkg) {
    List<RunningAppProcessInfo> list = new ArrayList<>();
    for (String p : new String[] {"android.system", "com.android.phone", "com.android.launcher", pkg}) {
      RunningAppProcessInfo info = new RunningAppProcessInfo(p, list.size() + 1, new String[] {p});
      list.add(info);
    }
    shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(list);
  }

  private static int usedTime(AppStartListenService service, int i) {
    return ((AdItem) service.listenList.get(i)).getUsedTime();
  }

  @Test
  public void appKeptInFrontHasItsStepReportedOnceAndLeavingEarlyIsNoticed() throws Exception {
    inFront("com.example.game1");
    AppStartListenService service = listenService(listen("1", "game1.apk", "com.example.game1", "t1001", 2));
    waitFor(() -> reported("setstep", "ad_id=1&track_id=t1001"));
    waitFor(() -> usedTime(service, 0) >= 4);

    controller.withIntent(listen("2", "game2.apk", "com.example.game2", "t1002", 60)).startCommand(0, 2);
    inFront("com.example.game2");
    waitFor(() -> usedTime(service, 1) >= 2);
    inFront("com.example.other");
    waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("game2.apk "));
    assertEquals(1, count("setstep"));
  }

  /** Robolectric lists one process: the scan asks /proc (ProcessUtils), which finds no app here. */
  @Test
  public void appCountsAsInFrontWhenTheProcessListCannotTell() throws Exception {
    listenService(listen("2", "game2.apk", "com.example.game2", "t1002", 2));
    waitFor(() -> reported("setstep", "ad_id=2"));
  }

  @Test
  public void listenRulesOpenTheirAppsInTurnAndPointsBroadcastsReachThePointsCalls() {
    install("com.example.notes101");
    install("com.example.bank102");
    Intent rules = new Intent().putExtra("str_to_listen", "com.example.notes101|Notes,com.example.bank102|Bank")
        .putExtra("timinterval", "1").putExtra("appinterval", "2");
    listenService(rules);
    waitFor(() -> reported("open", "packagename=com.example.bank102"));
    assertTrue(reported("open", "packagename=com.example.notes101"));
    assertEquals("com.example.bank102", launched()); // latest first
    assertEquals("com.example.notes101", launched());

    server.setBalance(user(), 100);
    app.sendBroadcast(new Intent("add").putExtra("point", 10));
    waitFor(() -> seen.contains("points 110.0"));
    app.sendBroadcast(new Intent("spend").putExtra("point", 30));
    waitFor(() -> seen.contains("points 80.0"));
    server.setBalance(user(), 5);
    app.sendBroadcast(new Intent("show_point"));
    waitFor(() -> seen.contains("points 5.0"));
  }

  @Test
  public void networkBackResumesEveryPausedDownload() {
    StorageDirs.createDirectories(app);
    TaskRegistry.tasks.clear();
    for (String[] ad : ADS) {
      AdItem item = new AdItem();
      item.adId = ad[0];
      item.setAdName(ad[1]);
      item.setPackageName(ad[2]);
      item.setTrackId(ad[3]);
      item.setDownloadUrl("http://api.adhost.example/apk/" + ad[0] + ".apk");
      item.setTipsText(ad[4]);
      item.setTimeNeedText("30");
      DownloadInfo paused = new DownloadInfo();
      paused.setAdInfo(item);
      paused.setHandler(page);
      TaskRegistry.tasks.add(paused);
    }
    DownloadTask.downloadState = 1;
    NetworkReceiver.isNetworkAvailable = false;
    new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(TaskRegistry.tasks.isEmpty());
    String dir = StorageDirs.getApkDir(app);
    waitFor(() -> new File(dir + "game1.apk").length() == 40960 && new File(dir + "game2.apk").length() == 65536
        && reported("downloaded", "ad_id=1") && reported("downloaded", "ad_id=2"));
  }

  /** A server that streams the APK in chunks gives no length: the download still runs to its end. */
  @Test
  public void downloadWithoutALengthFromTheServerIsCompleted() throws Exception {
    byte[] apk = new byte[5000];
    HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 8123), 0);
    chunked.createContext("/", ex -> {
      String range = ex.getRequestHeaders().getFirst("Range");
      int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
      ex.sendResponseHeaders(range == null ? 200 : 206, 0);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(apk, from, apk.length - from);
      }
    });
    chunked.start();
    try {
      StorageDirs.createDirectories(app);
      NetworkReceiver.isNetworkAvailable = true;
      AdItem item = new AdItem();
      item.adId = "9";
      item.setAdName("chunked9.apk");
      item.setPackageName("com.example.chunked9");
      item.setDownloadUrl("http://127.0.0.1:8123/9.apk");
      new DownloadTask(item, page, app).start();
      waitFor(() -> seen.stream().anyMatch(m -> m.startsWith("3 ")));
      assertEquals(5000, new File(StorageDirs.getApkDir(app) + "chunked9.apk").length());
    } finally {
      chunked.stop(0);
    }
  }
}
