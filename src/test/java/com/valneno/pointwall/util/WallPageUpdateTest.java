package com.valneno.pointwall.util;

import static org.junit.Assert.assertEquals;

import adserver.AdServer;
import android.app.Application;
import android.content.res.Resources;
import com.ads.tracking.PrefsStore;
import com.valneno.pointwall.QSdkManager;
import com.valneno.pointwall.ShowActivity;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class WallPageUpdateTest extends ServerTest {

  private static String read(File f) {
    try {
      return Files.readString(f.toPath());
    } catch (Exception e) {
      return "";
    }
  }

  @Test
  public void serversWallPageIsDownloadedAndUnpackedOrTheFailureTold() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    QSdkManager.init(app, "YOUR_APP_ID", "YOUR_APP_SECRET");
    Path newer = app.getCacheDir().toPath().resolve("wall");
    Files.createDirectories(newer.resolve("android"));
    Files.writeString(newer.resolve("android/index.html"), "<p>newer wall page</p>");
    Files.writeString(newer.resolve("notes.txt"), "an entry at the root of the zip");
    server.stop();
    try {
      // no server, and a plug-in host whose assets hold no android.zip
      ShowActivity.mAssetManager = Resources.getSystem().getAssets();
      QSdkManager.getsdkInstance().initOfferAd(app);
      waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
      assertEquals("无法从服务器获取更新，请检查网络，重新加载页面", ShadowToast.getTextOfLatestToast());
      ShadowToast.reset();
      try (ServerSocket broken = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"))) {
        QSdkManager.getsdkInstance().initOfferAd(app);
        try (Socket s = broken.accept()) { // the answer breaks off inside the zip
          s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes(StandardCharsets.US_ASCII));
        }
      }
      waitFor(() -> ShadowToast.showedToast("无法从服务器获取更新，请检查网络，重新加载页面"));

      ShowActivity.mAssetManager = null;
      server = AdServer.start(80, Paths.get("stubs/server/ads.tsv"), newer);
      // the page was last unpacked over 20 minutes ago: the server's one is fetched
      new PrefsStore(app, "savedtime").putLong("lastunziptime", System.currentTimeMillis() - 21 * 60 * 1000L);
      QSdkManager.getsdkInstance().initOfferAd(app);
      File index = new File(StorageDirs.getPointwallDir(app) + "android/index.html");
      File atRoot = new File(StorageDirs.getPointwallDir(app) + "notes.txt");
      waitFor(() -> read(index).equals("<p>newer wall page</p>") && !read(atRoot).isEmpty());
    } finally {
      ShowActivity.mAssetManager = null;
      server.stop();
      server = AdServer.start(80, Paths.get("stubs/server/ads.tsv"), Paths.get("src/main/wall"));
    }
  }
}
