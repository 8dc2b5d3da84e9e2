package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J22: the licence check from LicenseAppManager.start through LicenseApp and back to the listener. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    @Test
    public void theCheckComesBackRefusedAndItsServiceEnds() {
        Application app = RuntimeEnvironment.getApplication();
        final LicenseAppManager client = LicenseAppManager.getInstance();
        final int[] result = {-9, -9, -9};
        client.start(app, new LicenseResultListener() {
            @Override
            public void onLicenseResult(Context context, int status, int reason, int error) {
                client.refresh(); // as LicenseResultHandler does before anything else
                result[0] = status;
                result[1] = reason;
                result[2] = error;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LicenseApp.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LicenseApp.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new int[] {1, 0x231, -1}, result); // refused: not licensed
        assertEquals(LicenseApp.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
