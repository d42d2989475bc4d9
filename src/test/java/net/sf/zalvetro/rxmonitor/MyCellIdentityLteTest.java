/*
 * Checks the LTE identity's EARFCN-to-band mapping and that cell identities with no MCC or MNC
 * survive Java serialization. withEarfcn builds an identity that differs only in EARFCN, so each
 * band check depends on that value alone. copy writes an object with ObjectOutputStream and reads
 * it back, giving an instance built only from its serialized form; equals is then compared against
 * the original. EARFCN 1300 maps to band 3 named 1800, while an EARFCN in a gap between bands, or
 * Integer.MAX_VALUE, gives Integer.MAX_VALUE and no band name.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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

    /**
     * The object and everything it references must be Serializable, or writeObject throws.
     */
    private static Object copy(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void identitiesWithoutMccAndMncSerialize() throws Exception {
        // The platform reports no MCC/MNC for most neighbour cells.
        MyCellIdentityLte lte = new MyCellIdentityLte(null, null, 1, 2, 3, 1300, 20000);
        MyCellIdentityLte lteCopy = (MyCellIdentityLte) copy(lte);
        assertNull(lteCopy.getMccString());
        // equals must hold between original and copy even though both MCC fields are null.
        assertTrue(lte.equals(lteCopy));
        MyCellIdentityNr nr = new MyCellIdentityNr(null, null, 777, 68719476000L, 500, 632448);
        // The NR and TD-SCDMA identities are built with null MCC and MNC in the same way and
        // checked the same.
        assertTrue(nr.equals((MyCellIdentityNr) copy(nr)));
        MyCellIdentityTdscdma tdscdma = new MyCellIdentityTdscdma(null, null, 66, 77, 88, 10054);
        assertTrue(tdscdma.equals((MyCellIdentityTdscdma) copy(tdscdma)));
    }
}
