package com.valneno.pointwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.ads.tracking.PrefsStore;
import com.download.task.SdkCore;
import com.qm.lo.inter.QMPlugin;
import com.qm.pw.PyS;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class PlugInWallTest extends ServerTest {
  private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

  @After
  public void normalMode() {
    ShowActivity.mAssetManager = null;
  }

  private QMPlugin wall() {
    QMPlugin wall = new ShowActivity();
    wall.onAttach(host, host.getAssets(), host.getResources());
    return wall;
  }

  @Test
  public void hostActivityRunsTheWall() {
    Bundle ids = new Bundle();
    ids.putString("appId", "YOUR_APP_ID");
    ids.putString("appSec", "YOUR_APP_SECRET");
    ids.putString("userId", "u16");
    QMPlugin wall = wall();
    wall.onCreate(ids);
    wall.onStart();
    wall.onResume();
    String params = SdkCore.buildCommonParams();
    assertTrue(params, params.startsWith("appid=YOUR_APP_ID&") && params.contains("&user=u16&"));
    assertEquals(PyS.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
    ViewGroup page = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl().endsWith("/android/index.html"));
    waitFor(() -> "3 offers for you, 0 already completed".equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void withoutIdsTheSavedOnesElseAToast() {
    ShowActivity unset = (ShowActivity) wall();
    unset.onCreate(new Bundle());
    assertEquals("未获取到appid、appsec,请确认输入正确", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(host).getNextStartedService());
    // the wall's list request still runs to its end, on a fresh install too
    waitFor(() -> shadowOf(unset.webView).getLastLoadedUrl().startsWith("javascript:showData("));

    PrefsStore saved = new PrefsStore(host, "user_info");
    saved.putString("appId", "SAVED_ID");
    saved.putString("appSec", "SAVED_SEC");
    wall().onCreate(new Bundle());
    assertTrue(SdkCore.buildCommonParams().startsWith("appid=SAVED_ID&"));
    assertEquals(PyS.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
  }
}
