package com.valneno.pointwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import com.ads.tracking.PrefsStore;
import com.download.task.DownloadInfo;
import com.download.task.EarnManager;
import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.download.task.TaskRegistry;
import com.valneno.pointwall.util.StorageDirs;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest extends ServerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<Float> earned = new CopyOnWriteArrayList<>();
  private final List<Integer> pendingWhenTold = new CopyOnWriteArrayList<>();

  @Before
  public void initSdk() {
    ShowActivity.mAssetManager = null;
    TaskRegistry.tasks.clear();
    QSdkManager.init(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
    QSdkManager.getsdkInstance().initOfferAd(app);
  }

  private ShowActivity openWall() {
    EarnManager.openWall(new QEarnNotifier() {
      public void getPoints(float points) {}
      public void getPointsFailed(String error) {}
      public void earnedPoints(float total, float amount) {
        earned.add(amount);
        pendingWhenTold.add(server.pendingAwards(user()));
      }
    });
    Intent intent = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
  }

  /** Opens the wall and waits until the server's list has reached the page. */
  private ShowActivity openWallWithList() {
    ShowActivity wall = openWall();
    waitFor(() -> "3 offers for you, 0 already completed".equals(ShadowToast.getTextOfLatestToast()));
    return wall;
  }

  private static String url(ShowActivity wall) {
    return shadowOf(wall.webView).getLastLoadedUrl();
  }

  private static JsCallAndroid page(ShowActivity wall, String name) {
    return (JsCallAndroid) shadowOf(wall.webView).getJavascriptInterface(name);
  }

  private static String ad(int i) throws Exception {
    return new JSONArray(new JSONObject(QSdkManager.andatastr).getString("data")).getString(i);
  }

  private static String status(ShowActivity wall, String ad) {
    page(wall, "index").passId(ad);
    shadowOf(Looper.getMainLooper()).idle();
    return url(wall);
  }

  @Test
  public void wallOpensWithTheListOrShowsTheErrorScreenWhoseButtonBuildsIt() {
    ShowActivity wall = openWallWithList();
    assertTrue(new File(wall.indexUrl.substring("file://".length())).exists());
    assertEquals("javascript:showData(" + JSONObject.quote(QSdkManager.andatastr) + ")", url(wall));
    assertTrue(new PrefsStore(app, "son_list").getValue("data").contains("\"ad_subject\":\"game2.apk\""));
    String remote = "http://api.adhost.example/page/3.html"; // opens in the browser, away from the page's interfaces
    shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, remote);
    assertEquals(remote, shadowOf(app).getNextStartedActivity().getDataString());

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    for (NetworkInfo info : cm.getAllNetworkInfo()) {
      shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }
    ShowActivity offline = openWall();
    Button reload = (Button) offline.errorLayout.getChildAt(2);
    assertEquals("重新加载", reload.getText().toString());
    assertNull(offline.webView);
    reload.performClick();
    assertEquals(offline.indexUrl, url(offline));
    waitFor(() -> url(offline).startsWith("javascript:showData("));
  }

  @Test
  public void clickOnAnAdDownloadsAndInstallsItOrOpensTheBrowserOrClosesTheWall() throws Exception {
    ShowActivity wall = openWallWithList();
    NetworkReceiver.isNetworkAvailable = true;
    List<String> urls = new ArrayList<>();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    page(wall, "index").clickOnAndroid(ad(0));
    Intent[] install = new Intent[1];
    waitFor(() -> { // one message at a time, to see every URL the handler loads
      while (!looper.isIdle()) {
        looper.runOneTask();
        urls.add(url(wall));
      }
      return (install[0] = shadowOf(app).getNextStartedActivity()) != null;
    });
    assertTrue(urls.stream().anyMatch(u -> u.matches("javascript:showStatus\\(\\{\"adid\":\"1\",\"status\":2,\"rate\":[1-9]\\d?}\\)")));
    assertTrue(url(wall).contains("\"status\":4"));
    File apk = new File(StorageDirs.getApkDir(app) + "game1.apk");
    assertEquals(40960, apk.length());
    assertEquals(Intent.ACTION_VIEW, install[0].getAction());
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    assertEquals(apk.getPath(), install[0].getData().getPath());

    page(wall, "index").clickOnAndroid(ad(0));
    assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

    page(wall, "index").clickOnAndroid(ad(2));
    Intent browser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://api.adhost.example/page/3.html", browser.getDataString());

    page(wall, "index").clickOnAndroid("padeClose");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(wall.isFinishing());
  }

  @Test
  public void adStatusIsSentToThePageAndTheClickReported() throws Exception {
    ShowActivity wall = openWallWithList();
    assertEquals("javascript:showStatus({\"status\":1,\"rate\":\"0\",\"adid\":\"1\"})", status(wall, ad(0)));
    waitFor(() -> reported("clicked?", "ad_id=1&track_id=t1001"));

    new PrefsStore(app, "download").putInt("game2.apkrate", 40);
    TaskRegistry.tasks.add(new DownloadInfo());
    assertEquals("javascript:showStatus({\"status\":2,\"rate\":\"40\",\"adid\":\"2\"})", status(wall, ad(1)));
    Files.write(Paths.get(StorageDirs.getApkDir(app) + "game2.apk"), new byte[] {1});
    assertEquals("javascript:showStatus({\"rate\":\"100\",\"adid\":\"2\",\"status\":3})", status(wall, ad(1)));
    PackageInfo game = new PackageInfo();
    game.packageName = "com.example.game2";
    shadowOf(app.getPackageManager()).installPackage(game);
    assertEquals("javascript:showStatus({\"rate\":\"100\",\"adid\":\"2\",\"status\":4})", status(wall, ad(1)));
  }

  @Test
  public void feedbackPageGetsTheListAndItsFormIsPosted() {
    ShowActivity wall = openWallWithList();
    wall.webView.loadUrl("file://" + StorageDirs.getPointwallDir(app) + "android/feedback.html");
    shadowOf(wall.webView).getWebChromeClient().onProgressChanged(wall.webView, 100);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:showData(" + JSONObject.quote(QSdkManager.andatastr) + ")", url(wall));

    page(wall, "feedback").cilckfeed("其他", "no points yet", "me@mail.example");
    assertTrue(reported("feedback?", "feedback_type=其他&feedback_content=no points yet&feedback_contact=me@mail.example"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
    assertEquals(wall.indexUrl, url(wall));
  }

  private static void setStep(String adId) {
    HttpRequester.sendRequest("http://wx.mob.adsdk.example/index.php/androidwall/point/setstep?",
        SdkCore.buildCommonParams() + "&ad_id=" + adId + "&track_id=t100" + adId + "&from=wallboard&", true);
  }

  @Test
  public void pendingAwardsAreEachToldOnceAfterTheirLogIsReported() {
    setStep("1");
    setStep("2");
    setStep("3");
    ShowActivity wall = openWall();
    shadowOf(wall.webView).getWebChromeClient().onProgressChanged(wall.webView, 100);
    waitFor(() -> !wall.awarding && server.pendingAwards(user()) == 0);
    assertEquals(List.of(50f, 80f, 20f), earned);
    assertEquals(List.of(2, 1, 0), pendingWhenTold);
    assertTrue(reported("awardpoint?", "log_id=1002"));

    setStep("101");
    wall.webView.loadUrl(wall.indexUrl);
    shadowOf(wall.webView).getWebChromeClient().onProgressChanged(wall.webView, 100);
    waitFor(() -> !wall.awarding && server.pendingAwards(user()) == 0);
    assertEquals(List.of(50f, 80f, 20f, 30f), earned);
  }
}
