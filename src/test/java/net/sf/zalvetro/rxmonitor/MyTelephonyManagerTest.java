/*
 * Builds one platform CellInfo of each of six radio types, LTE, NR, WCDMA and GSM with
 * Robolectric's builders and CDMA and TD-SCDMA through their public constructors. It checks that
 * MyTelephonyManager.getMyCellInfoListFromCellInfoList turns them into the matching MyCellInfo
 * subclasses. The input order is kept, so output position i corresponds to input i and each result
 * is cast to its type by position. For every cell the registration flag, the connection status and
 * the SIM number passed in are carried over, along with each identity value and each signal value.
 * A null input list gives null rather than an empty list.
 */
package net.sf.zalvetro.rxmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthTdscdma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTelephonyManagerTest {

    /**
     * Common fields of every converted cell; the SIM must be the 2 passed to the conversion,
     * whatever the platform cell holds.
     */
    private static void assertCell(MyCellInfo cell, boolean registered, int connection) {
        assertEquals(registered, cell.isRegistered());
        assertEquals(connection, cell.getConnection());
        assertEquals(2, cell.getSIM());
    }

    @Test
    public void mapsEveryCellTypeWithItsValues() {
        // Registration alternates and connection statuses 0, 1 and 2 appear, so a value carried to
        // the wrong cell would show up in one of the assertions.
        List<CellInfo> platform = Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellConnectionStatus(1)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01")
                                .setCi(123456).setPci(77).setTac(4321).setEarfcn(1300).setBandwidth(20000).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10)
                                .setRssnr(15).setCqi(12).setTimingAdvance(5).build()).build(),
                CellInfoNrBuilder.newBuilder().setRegistered(false).setCellConnectionStatus(2)
                        .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("262").setMnc("02")
                                .setNci(68719476000L).setPci(500).setTac(777).setNrarfcn(632448).build())
                        .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setCsiRsrp(-100).setCsiRsrq(-11)
                                .setCsiSinr(10).setSsRsrp(-98).setSsRsrq(-12).setSsSinr(20).build()).build(),
                CellInfoWcdmaBuilder.newBuilder().setRegistered(true).setCellConnectionStatus(0)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("262").setMnc("03")
                                .setLac(100).setCid(200000).setPsc(300).setUarfcn(10700).build())
                        .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-70).setBer(3)
                                .setRscp(-90).setEcno(-8).build()).build(),
                CellInfoGsmBuilder.newBuilder().setRegistered(false).setCellConnectionStatus(0)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("262").setMnc("07")
                                .setLac(101).setCid(202).setArfcn(60).setBsic(33).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-80).setBer(2)
                                .setTimingAdvance(4).build()).build(),
                new CellInfoCdma(0, true, 0L, new CellIdentityCdma(11, 22, 33, 44, 55, null, null),
                        new CellSignalStrengthCdma(-90, -70, -100, -80, 6)),
                new CellInfoTdscdma(1, false, 0L, new CellIdentityTdscdma("460", "00", 66, 77, 88, 10054,
                        null, null, Collections.emptyList(), null), new CellSignalStrengthTdscdma(-75, 1, -85)));

        // SIM 2, so assertCell can tell a passed-in SIM from a default one.
        List<MyCellInfo> cells = MyTelephonyManager.getMyCellInfoListFromCellInfoList(platform, 2);

        assertEquals(6, cells.size());
        MyCellInfoLte lte = (MyCellInfoLte) cells.get(0);
        assertCell(lte, true, 1);
        MyCellIdentityLte lteId = lte.getCellIdentity();
        assertEquals(Arrays.asList("262", "01", 123456, 77, 4321, 1300, 20000), Arrays.asList(lteId.getMccString(),
                lteId.getMncString(), lteId.getCi(), lteId.getPci(), lteId.getTac(), lteId.getEarfcn(), lteId.getBandwidth()));
        MyCellSignalStrengthLte lteSs = lte.getCellSignalStrength();
        // The LTE dBm is the RSRP, -95, followed by RSRQ, RSSNR, CQI and timing advance in builder
        // order.
        assertEquals(Arrays.asList(-95, -10, 15, 12, 5), Arrays.asList(lteSs.getDbm(), lteSs.getRsrq(),
                lteSs.getRssnr(), lteSs.getCqi(), lteSs.getTimingAdvance()));

        MyCellInfoNr nr = (MyCellInfoNr) cells.get(1);
        assertCell(nr, false, 2);
        MyCellIdentityNr nrId = nr.getCellIdentity();
        assertEquals(Arrays.asList("262", "02", 68719476000L, 500, 777, 632448), Arrays.asList(nrId.getMccString(),
                nrId.getMncString(), nrId.getNci(), nrId.getPci(), nrId.getTac(), nrId.getNrarfcn()));
        MyCellSignalStrengthNr nrSs = nr.getCellSignalStrength();
        // NR keeps the CSI and SS readings apart: CSI -100, -11, 10 and SS -98, -12, 20.
        assertEquals(Arrays.asList(-100, -11, 10, -98, -12, 20), Arrays.asList(nrSs.getCsiRsrp(), nrSs.getCsiRsrq(),
                nrSs.getCsiSinr(), nrSs.getSsRsrp(), nrSs.getSsRsrq(), nrSs.getSsSinr()));

        MyCellInfoWcdma wcdma = (MyCellInfoWcdma) cells.get(2);
        assertCell(wcdma, true, 0);
        MyCellIdentityWcdma wcdmaId = wcdma.getCellIdentity();
        assertEquals(Arrays.asList("262", "03", 100, 200000, 300, 10700), Arrays.asList(wcdmaId.getMccString(),
                wcdmaId.getMncString(), wcdmaId.getLac(), wcdmaId.getCid(), wcdmaId.getPsc(), wcdmaId.getUarfcn()));
        MyCellSignalStrengthWcdma wcdmaSs = wcdma.getCellSignalStrength();
        // WCDMA dBm is the RSCP, -90, while the RSSI, -70, is kept as a separate value.
        assertEquals(Arrays.asList(-90, 3, -70, -8), Arrays.asList(wcdmaSs.getDbm(), wcdmaSs.getBitErrorRate(),
                wcdmaSs.getRssi(), wcdmaSs.getEcNo()));

        MyCellInfoGsm gsm = (MyCellInfoGsm) cells.get(3);
        assertCell(gsm, false, 0);
        MyCellIdentityGsm gsmId = gsm.getCellIdentity();
        assertEquals(Arrays.asList("262", "07", 101, 202, 60, 33), Arrays.asList(gsmId.getMccString(),
                gsmId.getMncString(), gsmId.getLac(), gsmId.getCid(), gsmId.getArfcn(), gsmId.getBsic()));
        MyCellSignalStrengthGsm gsmSs = gsm.getCellSignalStrength();
        // GSM dBm is the builder's RSSI, -80.
        assertEquals(Arrays.asList(-80, 2, 4), Arrays.asList(gsmSs.getDbm(), gsmSs.getBitErrorRate(),
                gsmSs.getTimingAdvance()));

        MyCellInfoCdma cdma = (MyCellInfoCdma) cells.get(4);
        assertCell(cdma, true, 0);
        MyCellIdentityCdma cdmaId = cdma.getCellIdentity();
        assertEquals(Arrays.asList(11, 22, 33, 44, 55), Arrays.asList(cdmaId.getNetworkId(), cdmaId.getSystemId(),
                cdmaId.getBasestationId(), cdmaId.getLongitude(), cdmaId.getLatitude()));
        MyCellSignalStrengthCdma cdmaSs = cdma.getCellSignalStrength();
        // Five values are carried through unchanged; the overall dBm is -100, the lower of the
        // CDMA -90 and EV-DO -100 readings.
        assertEquals(Arrays.asList(-90, -70, -100, -80, 6, -100), Arrays.asList(cdmaSs.getCdmaDbm(),
                cdmaSs.getCdmaEcio(), cdmaSs.getEvdoDbm(), cdmaSs.getEvdoEcio(), cdmaSs.getEvdoSnr(), cdmaSs.getDbm()));

        MyCellInfoTdscdma tdscdma = (MyCellInfoTdscdma) cells.get(5);
        assertCell(tdscdma, false, 1);
        MyCellIdentityTdscdma tdId = tdscdma.getCellIdentity();
        assertEquals(Arrays.asList("460", "00", 66, 77, 88, 10054), Arrays.asList(tdId.getMccString(),
                tdId.getMncString(), tdId.getLac(), tdId.getCid(), tdId.getCpid(), tdId.getUarfcn()));
        MyCellSignalStrengthTdscdma tdSs = tdscdma.getCellSignalStrength();
        // TD-SCDMA dBm is the RSCP, -85, with RSSI -75 kept separately.
        assertEquals(Arrays.asList(-85, 1, -75), Arrays.asList(tdSs.getDbm(), tdSs.getBitErrorRate(), tdSs.getRssi()));

        // A null list gives null, not an empty list, and the SIM number plays no part.
        assertNull(MyTelephonyManager.getMyCellInfoListFromCellInfoList(null, 1));
    }
}
