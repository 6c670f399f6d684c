package com.download.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import com.valneno.pointwall.QEarnNotifier;
import com.valneno.pointwall.QSdkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends ServerTest {

  static class Notifier implements QEarnNotifier {
    volatile Float points;
    volatile String error;

    public void getPoints(float m) {
      points = m;
    }

    public void getPointsFailed(String e) {
      error = e;
    }

    public void earnedPoints(float total, float earned) {}
  }

  @Test
  public void initFromTheManifestTakesIdSecretAndChannel() {
    QSdkManager.init(RuntimeEnvironment.getApplication());
    String params = SdkCore.buildCommonParams();
    assertTrue(params, params.startsWith("appid=YOUR_APP_ID&channel=1&user=&imei=" + SdkCore.rawImei + "&"));
    Uri query = Uri.parse("http://x/?" + params);
    assertEquals(QSdkManager.md5("YOUR_APP_IDYOUR_APP_SECRET" + query.getQueryParameter("time")),
        query.getQueryParameter("sign"));
  }

  @Test
  public void spendingMoreThanTheBalanceIsRefusedAndNothingBelowOneIsSent() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    QSdkManager.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
    server.setBalance(user(), 20);
    Notifier notifier = new Notifier();
    QSdkManager.getsdkInstance().spendPoints(notifier, 30);
    waitFor(() -> notifier.error != null);
    assertTrue(notifier.error, notifier.error.contains("20"));
    assertNull(notifier.points);

    QSdkManager.getsdkInstance().spendPoints(notifier, -5);
    QSdkManager.getsdkInstance().awardPoints(notifier, 0);
    Thread.sleep(300);
    QSdkManager.getsdkInstance().showpoints(notifier);
    waitFor(() -> notifier.points != null);
    assertEquals(20f, notifier.points, 0);
  }

  @Test
  public void awardsInARowAreEachCreditedAndAnErrorWithoutDataIsReported() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    QSdkManager.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
    server.setBalance(user(), 0);
    Notifier notifier = new Notifier();
    QSdkManager.getsdkInstance().awardPoints(notifier, 10);
    QSdkManager.getsdkInstance().awardPoints(notifier, 20);
    waitFor(() -> server.balance(user()) >= 30);
    Thread.sleep(300);
    assertEquals(30, server.balance(user()));

    new EarnManager(context).parsePointsResponse("{\"state\":\"error\",\"errorMessage\":\"unknown user\"}");
    assertEquals("unknown user", notifier.error);
  }
}
