package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyCellIdentityLteTest {

    private static MyCellIdentityLte withEarfcn(int earfcn) {
        return new MyCellIdentityLte("262", "01", 1, 2, 3, earfcn, Integer.MAX_VALUE);
    }

    @Test
    public void mapsEarfcnToBand() {
        assertEquals(3, withEarfcn(1300).getBandNumber());
        assertEquals("1800", withEarfcn(1300).getBandName());
        // 4950..5009 lies between bands 11 and 12.
        assertEquals(Integer.MAX_VALUE, withEarfcn(5000).getBandNumber());
        assertEquals("", withEarfcn(5000).getBandName());
        assertEquals(Integer.MAX_VALUE, withEarfcn(Integer.MAX_VALUE).getBandNumber());
        assertEquals("", withEarfcn(Integer.MAX_VALUE).getBandName());
    }
}
