package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.download.task.SdkCore;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in ad server (stubs/server) on 127.0.0.1:80 for a test class. */
public abstract class ServerTest {
  protected static AdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = AdServer.start(80, Paths.get("stubs/server/ads.tsv"), Paths.get("src/main/wall"));
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** The server's key for the user the SDK was initialised with (no user name). */
  protected static String user() {
    return AdServer.userKey("YOUR_APP_ID", "", SdkCore.rawImei);
  }

  /** Runs the main looper, to which the SDK's threads post, until the condition holds. */
  protected static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** True when the server recorded a request whose entry starts with the prefix and holds the text. */
  protected static boolean reported(String prefix, String text) {
    synchronized (server.reports) {
      return server.reports.stream().anyMatch(r -> r.startsWith(prefix) && r.contains(text));
    }
  }

  /** Installs a fake app with a launcher activity, so that the SDK finds and opens it. */
  protected static void install(String pkg) {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    shadowOf(pm).installPackage(info);
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = pkg;
    launcher.activityInfo.name = pkg + ".Main";
    launcher.activityInfo.applicationInfo = info.applicationInfo;
    shadowOf(pm).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
  }
}
