/*
 * Checks the second info line that the cell list adapters show, for registered and neighbour cells
 * in a channels scenario run for two simulated seconds. line asks the adapter for a fresh row view
 * and reads its list_info2 text. This checks the adapter's binding for that position, whatever
 * rows the ListView has laid out itself.
 */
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
        Host host = new Host("src/test/resources/channels.txt");
        MainActivity activity = host.start();
        host.advance(2);
        // Band 4 shares the 1700 MHz uplink region with band 3 but not its channel numbers.
        assertEquals(true, line(activity, R.id.list_registered, 0).contains("UARFCN 1600 (Band 4 (1700/2100): UL 1725.0 MHz, DL 2125.0 MHz)"));
        // A neighbour NR cell without an NCI shows none.
        String neighbour = line(activity, R.id.list_unregistered, 0);
        // The PCI must show while the NCI label is left out entirely, not shown with an empty
        // value.
        assertEquals(true, neighbour.contains("PCI 501"));
        assertEquals(false, neighbour.contains("NCI"));
        // Band 39 starts at 1880 MHz.
        assertEquals(true, line(activity, R.id.list_unregistered, 1).contains("1895.0 MHz"));
        // A CDMA base station south and west of 0/0 shows its position.
        assertEquals("Lat -9.37500  Lon -29.37500", line(activity, R.id.list_unregistered, 2));
    }

    private static String line(MainActivity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter build a new row for that position instead of
        // reusing one.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.list_info2)).getText().toString();
    }
}
