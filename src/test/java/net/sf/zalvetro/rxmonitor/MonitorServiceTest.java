/*
 * Calls the service's IMonitorService methods directly while the activity is stopped, so only the
 * test takes samples from the service's queue. setUp starts the host from a scenario with one LTE
 * serving cell, stops the activity, which switches the service to status-only, and then binds to
 * it. The tests advance simulated seconds and check how many samples are queued, which ones
 * getOldData and getSingleData hand back, and which notification icon is shown. levels reads the
 * dBm of the first registered cell of each sample, which must be LTE or the cast fails.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import net.sf.zalvetro.rxmonitor.run.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The service's own calls through IMonitorService, started and bound as Host does it. The
 * activity is stopped, so it takes no samples from the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private Host mHost;
    private IMonitorService mService;

    @Before
    public void setUp() throws Exception {
        // One serving cell at -90 dBm, from 6 s a second carrier and -100 dBm.
        mHost = new Host("src/test/resources/carriers.txt");
        mHost.start();
        mHost.activity.pause().stop();
        mService = IMonitorService.Stub.asInterface(mHost.service.onBind(null));
    }

    private static List<Integer> levels(List<NetworkInfo> samples) {
        List<Integer> levels = new ArrayList<>();
        for (NetworkInfo sample : samples)
            levels.add(((MyCellInfoLte) sample.getFirstRegisteredCellInfo()).getCellSignalStrength().getDbm());
        return levels;
    }

    @Test
    public void statusOnlyKeepsSamplesOutOfQueueAndGetOldDataKeepsNewest() throws Exception {
        // The sample of the start (0 s) is queued; the stopped activity made the service status-only.
        assertEquals(1, mService.getDataCount());
        mHost.advance(2);
        assertEquals(1, mService.getDataCount());

        mService.setStatusOnly(false);
        mHost.advance(3);
        assertEquals(4, mService.getDataCount());
        // getOldData(n) removes and returns up to n samples but always leaves the newest: of four,
        // two are taken, then one more, leaving one; with only the newest left it returns none.
        assertEquals(2, mService.getOldData(2).size());
        assertEquals(1, mService.getOldData(100).size());
        assertEquals(1, mService.getDataCount());
        assertEquals(0, mService.getOldData(100).size());

        // At 6 s the queue holds the 5 s sample at -90 dBm and the 6 s one at -100 dBm; getOldData
        // takes the older, getSingleData the newest, emptying the queue.
        mHost.advance(1);
        assertEquals(Arrays.asList(-90), levels(mService.getOldData(100)));
        assertEquals(Arrays.asList(-100), levels(Arrays.asList(mService.getSingleData())));
        assertEquals(0, mService.getDataCount());
    }

    private int icon() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reads the small icon of the notification posted with id 1.
        return shadowOf(manager).getNotification(1).getSmallIcon().getResId();
    }

    @Test
    public void notificationIconFollowsCarrierCountAndShowNumber() throws Exception {
        // Each change shows after the next sample: one carrier gives notification1ca; by 6 s the
        // second carrier gives notification2ca; switching the number off gives the plain icon, and
        // switching it on restores notification2ca.
        mHost.advance(1);
        assertEquals(R.drawable.notification1ca, icon());
        mHost.advance(5);
        assertEquals(R.drawable.notification2ca, icon());
        mService.setShowNumber(false);
        mHost.advance(1);
        assertEquals(R.drawable.notification, icon());
        mService.setShowNumber(true);
        mHost.advance(1);
        assertEquals(R.drawable.notification2ca, icon());
    }
}
