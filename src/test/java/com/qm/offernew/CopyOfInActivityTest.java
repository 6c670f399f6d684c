package com.qm.offernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.valneno.pointwall.QSdkManager;
import com.valneno.pointwall.ShowActivity;
import com.valneno.pointwall.util.StorageDirs;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testsupport.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class CopyOfInActivityTest extends ServerTest {

  private CopyOfInActivity start(int balance) {
    ActivityController<CopyOfInActivity> controller = Robolectric.buildActivity(CopyOfInActivity.class).create();
    server.setBalance(user(), balance);
    controller.start().resume().visible();
    return controller.get();
  }

  private static String shown(CopyOfInActivity activity) {
    return ((TextView) activity.findViewById(R.id.points_display)).getText().toString();
  }

  @Test
  public void startsTheSdkOpensTheWallAndShowsTheBalance() {
    CopyOfInActivity activity = start(120);
    assertNotNull(QSdkManager.getsdkInstance());
    assertTrue(new File(StorageDirs.getPointwallDir(activity) + "android/index.html").exists());
    Intent wall = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShowActivity.class.getName(), wall.getComponent().getClassName());
    waitFor(() -> shown(activity).equals("120.0"));
  }

  @Test
  public void buttonsShowSpendAndAwardPoints() {
    CopyOfInActivity activity = start(100);
    waitFor(() -> shown(activity).equals("100.0"));
    activity.findViewById(R.id.minus).performClick();
    waitFor(() -> shown(activity).equals("70.0"));
    activity.findViewById(R.id.plus).performClick();
    waitFor(() -> shown(activity).equals("80.0"));
    server.setBalance(user(), 5);
    activity.findViewById(R.id.points).performClick();
    waitFor(() -> shown(activity).equals("5.0"));
  }
}
