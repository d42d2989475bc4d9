/*
 * Builds a NetworkInfo from two connected LTE carriers and one unconnected neighbour, checks the
 * carrier count and band label, then checks the label and time stamp again on a copy read back
 * from a Parcel.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {
    private static final int MAX = Integer.MAX_VALUE;

    private static MyCellInfoLte lte(int connection, int pci, int earfcn) {
        // A connection of 1 alone gives a true first argument; pci also sets the cell id to 1000 +
        // pci, so the three cells differ.
        return new MyCellInfoLte(connection == 1, connection, 1,
                new MyCellIdentityLte("262", "01", 4321, 1000 + pci, pci, earfcn, MAX),
                new MyCellSignalStrengthLte(-95, -10, 15, 12, MAX));
    }

    @Test
    public void countsAndNamesTwoLteCarriersAlsoAfterAParcel() {
        // Primary on band 3, secondary on band 20, and a band-3 neighbour on the primary's channel.
        List<MyCellInfo> cells = Arrays.asList(lte(1, 10, 1300), lte(2, 20, 6300), lte(0, 30, 1300));
        NetworkInfo info = new NetworkInfo(cells, new TimeStamp("t", 0L), new LocationInfo(), "Op", "262", "01",
                false, null, null, null, false, 13, 13, 13, 0, 2, MAX, MAX, MAX, 1, MAX, MAX, "", "",
                MAX, MAX, MAX, MAX, MAX, MAX);

        assertEquals(2, info.getCA());
        // EARFCN 1300 lies in LTE band 3 (1800 MHz) and 6300 in band 20 (800 MHz); the neighbour
        // on 1300 adds neither a carrier nor a label entry.
        assertEquals("LTE 1800,800", info.getCAString(RuntimeEnvironment.getApplication()));

        // IMonitorService hands samples to a client in another process as a Parcel.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading starts where writing stopped unless the parcel is rewound.
        parcel.setDataPosition(0);
        NetworkInfo copy = NetworkInfo.CREATOR.createFromParcel(parcel);
        assertEquals("t", copy.getTimeStamp().getTimeString());
        assertEquals("LTE 1800,800", copy.getCAString(RuntimeEnvironment.getApplication()));
    }
}
