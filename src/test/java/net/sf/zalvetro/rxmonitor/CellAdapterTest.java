package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import net.sf.zalvetro.rxmonitor.run.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellAdapterTest {

    @Test
    public void showsChannelBandsAndOnlyAvailableIds() throws Exception {
        Host host = new Host("src/test/resources/band4.txt");
        MainActivity activity = host.start();
        host.advance(2);
        // Band 4 shares the 1700 MHz uplink region with band 3 but not its channel numbers.
        assertEquals(true, line(activity, R.id.list_registered).contains("UARFCN 1600 (Band 4 (1700/2100): UL 1725.0 MHz, DL 2125.0 MHz)"));
        // A neighbour NR cell without an NCI shows none.
        String neighbour = line(activity, R.id.list_unregistered);
        assertEquals(true, neighbour.contains("PCI 501"));
        assertEquals(false, neighbour.contains("NCI"));
    }

    private static String line(MainActivity activity, int listId) {
        ListView list = activity.findViewById(listId);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_info2)).getText().toString();
    }
}
