package net.sf.zalvetro.rxmonitor;

import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.ListIterator;

public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback {

    /**
     * The first registered cell in list order decides the colour. The strongest reading among the
     * unregistered cells is used only when no registered cell of a known type exists.
     */
    private int getRegisteredCellRxLevelColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        // A missing network snapshot or cell list means there is nothing to colour, so the fill is
        // transparent.
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;
        // maxDbm starts at Integer.MIN_VALUE, which getRxLevelColorFill treats as no reading. An
        // empty list, or a list with no cell of a known type, therefore yields Color.TRANSPARENT.
        int maxDbm = Integer.MIN_VALUE;
        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (cell.isRegistered()) {
                if (cell instanceof MyCellInfoLte)
                    return getRxLevelColorFill(((MyCellInfoLte)cell).getCellSignalStrength().getDbm());
                if (cell instanceof MyCellInfoWcdma)
                    return getRxLevelColorFill(((MyCellInfoWcdma)cell).getCellSignalStrength().getDbm());
                if (cell instanceof MyCellInfoGsm)
                    return getRxLevelColorFill(((MyCellInfoGsm)cell).getCellSignalStrength().getDbm());
                if (cell instanceof MyCellInfoCdma)
                    return getRxLevelColorFill(((MyCellInfoCdma)cell).getCellSignalStrength().getDbm());
                if (cell instanceof MyCellInfoNr) {
                    MyCellSignalStrengthNr cellSignalStrengthNr = ((MyCellInfoNr)cell).getCellSignalStrength();
                    int csiRsrp = cellSignalStrengthNr.getCsiRsrp();
                    // Integer.MAX_VALUE marks an unavailable CSI RSRP, so the SS RSRP is used
                    // instead.
                    return getRxLevelColorFill((csiRsrp != Integer.MAX_VALUE) ? csiRsrp : cellSignalStrengthNr.getSsRsrp());
                }
                if (cell instanceof MyCellInfoTdscdma)
                    return getRxLevelColorFill(((MyCellInfoTdscdma)cell).getCellSignalStrength().getDbm());
                // A registered cell of an unrecognised type falls through to the next cell. It is
                // not counted towards maxDbm either.
                continue;
            }
            int dbm = Integer.MIN_VALUE;
            if (cell instanceof MyCellInfoLte)
                dbm = ((MyCellInfoLte)cell).getCellSignalStrength().getDbm();
            else
            if (cell instanceof MyCellInfoWcdma)
                dbm = ((MyCellInfoWcdma)cell).getCellSignalStrength().getDbm();
            else
            if (cell instanceof MyCellInfoGsm)
                dbm = ((MyCellInfoGsm)cell).getCellSignalStrength().getDbm();
            else
            if (cell instanceof MyCellInfoCdma)
                dbm = ((MyCellInfoCdma)cell).getCellSignalStrength().getDbm();
            else
            if (cell instanceof MyCellInfoNr) {
                MyCellSignalStrengthNr cellSignalStrengthNr = ((MyCellInfoNr)cell).getCellSignalStrength();
                dbm = cellSignalStrengthNr.getCsiRsrp();
                // This is the same CSI-to-SS fallback as for a registered NR cell, so both paths
                // compare like with like.
                if (dbm == Integer.MAX_VALUE)
                    dbm = cellSignalStrengthNr.getSsRsrp();
            }
            else
            if (cell instanceof MyCellInfoTdscdma)
                dbm = ((MyCellInfoTdscdma)cell).getCellSignalStrength().getDbm();
            if (dbm > maxDbm)
                maxDbm = dbm;
        }

        return getRxLevelColorFill(maxDbm);
    }

    /**
     * RSRQ is coloured with one entry per whole dB from -20 to -3. Values outside that range, and
     * the marker values, give Color.TRANSPARENT.
     */
    private int getRSRQColorFill(int rsrq) {
        if ((rsrq != Integer.MAX_VALUE) && (rsrq != Integer.MIN_VALUE) && (rsrq <= -3) && (rsrq >= -20)) {
            switch (rsrq) {
                case -20:
                    // Each colour is resolved through MainActivity.getMain() on every call, so the
                    // main activity must be available whenever a fill is computed.
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ20, null);
                case -19:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ19, null);
                case -18:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ18, null);
                case -17:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ17, null);
                case -16:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ16, null);
                case -15:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ15, null);
                case -14:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ14, null);
                case -13:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ13, null);
                case -12:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ12, null);
                case -11:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ11, null);
                case -10:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ10, null);
                case -9:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ9, null);
                case -8:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ8, null);
                case -7:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ7, null);
                case -6:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ6, null);
                case -5:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ5, null);
                case -4:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ4, null);
                case -3:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRSRQ3, null);
                default:
                    break;
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * Only a registered LTE or NR cell yields an RSRQ colour. Registered cells of other types are
     * skipped, and later registered cells are still examined.
     */
    private int getRegisteredCellRSRQColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;


        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (!cell.isRegistered())
                continue;
            if (cell instanceof MyCellInfoLte)
                return getRSRQColorFill(((MyCellInfoLte)cell).getCellSignalStrength().getRsrq());
            if (cell instanceof MyCellInfoNr) {
                MyCellSignalStrengthNr cellSignalStrengthNr = ((MyCellInfoNr)cell).getCellSignalStrength();
                int csiRsrq =  cellSignalStrengthNr.getCsiRsrq();
                // An NR cell prefers CSI RSRQ and falls back to SS RSRQ when CSI is marked
                // unavailable by Integer.MAX_VALUE.
                return getRSRQColorFill((csiRsrq != Integer.MAX_VALUE) ? csiRsrq : cellSignalStrengthNr.getSsRsrq());
            }
        }

        return Color.TRANSPARENT;
    }

    /**
     * The values 0 to 7 each map to their own colour. Anything else, including the marker values,
     * is transparent.
     */
    private int getRxQualColorFill(int rxQual) {
        if ((rxQual != Integer.MAX_VALUE) && (rxQual != Integer.MIN_VALUE) && (rxQual <= 7) && (rxQual >= 0)) {
            switch (rxQual) {
                case 0:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL0, null);
                case 1:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL1, null);
                case 2:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL2, null);
                case 3:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL3, null);
                case 4:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL4, null);
                case 5:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL5, null);
                case 6:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL6, null);
                case 7:
                    return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRXQUAL7, null);
                default:
                    break;
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * The bit error rate of the first registered GSM, WCDMA or TDSCDMA cell is shown on the RxQual
     * scale. Other registered types are skipped.
     */
    private int getRegisteredCellRxQualColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;
        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (!cell.isRegistered())
                continue;
            if (cell instanceof MyCellInfoGsm)
                return getRxQualColorFill(((MyCellInfoGsm)cell).getCellSignalStrength().getBitErrorRate());
            if (cell instanceof MyCellInfoWcdma)
                return getRxQualColorFill(((MyCellInfoWcdma)cell).getCellSignalStrength().getBitErrorRate());
            if (cell instanceof MyCellInfoTdscdma)
                return getRxQualColorFill(((MyCellInfoTdscdma)cell).getCellSignalStrength().getBitErrorRate());
        }
        return Color.TRANSPARENT;
    }

    /**
     * Accepted timing advance runs from 0 to 1345. Colours are named by the lower bound of each
     * band. For example, 5 maps to mapLTETA4, 150 maps to mapLTETA100, and anything from 400 to
     * 1345 maps to mapLTETA400.
     */
    private int getLTETAColorFill(int timingAdvance) {
        if ((timingAdvance != Integer.MAX_VALUE) && (timingAdvance != Integer.MIN_VALUE) && (timingAdvance >= 0) && (timingAdvance <= 1345)) {
            if (timingAdvance == 0)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA0, null);
            if (timingAdvance == 1)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA1, null);
            // From here on each test relies on the earlier ones having removed smaller values.
            // Reordering them would shift values into the wrong band.
            if (timingAdvance < 4)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA2, null);
            if (timingAdvance < 6)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA4, null);
            if (timingAdvance < 8)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA6, null);
            if (timingAdvance < 10)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA8, null);
            if (timingAdvance < 20)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA10, null);
            if (timingAdvance < 40)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA20, null);
            if (timingAdvance < 60)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA40, null);
            if (timingAdvance < 80)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA60, null);
            if (timingAdvance < 100)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA80, null);
            if (timingAdvance < 200)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA100, null);
            if (timingAdvance < 400)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA200, null);
            return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA400, null);
        }
        return Color.TRANSPARENT;
    }

    /**
     * Only the first registered LTE cell supplies a timing advance. Without one the result is
     * transparent.
     */
    private int getRegisteredCellLTETAColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;
        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (!cell.isRegistered())
                continue;
            if (cell instanceof MyCellInfoLte)
                return getLTETAColorFill(((MyCellInfoLte)cell).getCellSignalStrength().getTimingAdvance());
        }
        return Color.TRANSPARENT;
    }

    /**
     * Accepted timing advance runs from 0 to 63. Values 0 to 3 each get their own colour, and
     * larger values are banded by lower bound. For example, 13 maps to mapGSMTA12, and 50 to 63
     * map to mapGSMTA50.
     */
    private int getGSMTAColorFill(int timingAdvance) {
        if ((timingAdvance != Integer.MAX_VALUE) && (timingAdvance != Integer.MIN_VALUE) && (timingAdvance >= 0) && (timingAdvance <= 63)) {
            if (timingAdvance == 0)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA0, null);
            if (timingAdvance == 1)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA1, null);
            if (timingAdvance == 2)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA2, null);
            if (timingAdvance == 3)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA3, null);
            if (timingAdvance < 6)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA4, null);
            if (timingAdvance < 8)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA6, null);
            if (timingAdvance < 10)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA8, null);
            if (timingAdvance < 12)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA10, null);
            if (timingAdvance < 16)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA12, null);
            if (timingAdvance < 20)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA16, null);
            if (timingAdvance < 30)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA20, null);
            if (timingAdvance < 40)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA30, null);
            if (timingAdvance < 50)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA40, null);
            return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapGSMTA50, null);
        }
        return Color.TRANSPARENT;
    }

    /**
     * Only the first registered GSM cell supplies a timing advance. Without one the result is
     * transparent.
     */
    private int getRegisteredCellGSMTAColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;
        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (!cell.isRegistered())
                continue;
            if (cell instanceof MyCellInfoGsm)
                return getGSMTAColorFill(((MyCellInfoGsm)cell).getCellSignalStrength().getTimingAdvance());
        }
        return Color.TRANSPARENT;
    }

    /**
     * This returns the chart series colour whose identity matches the first registered cell found
     * in the session. It returns 0 rather than Color.TRANSPARENT, which has the same value. Unlike
     * the other fill methods, this one dereferences sessionInfo, so sessionInfo must not be null
     * here.
     */
    private int getRegisteredCellColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return 0;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return 0;
        for (ListIterator<MyCellInfo> cellIter = cellList.listIterator(); cellIter.hasNext(); ) {
            MyCellInfo cell = cellIter.next();
            if (!cell.isRegistered())
                continue;
            if (cell instanceof MyCellInfoLte) {
                MyCellIdentityLte cellLte = ((MyCellInfoLte)cell).getCellIdentity();
                // Series identity type codes used below are 0 GSM, 1 CDMA, 2 WCDMA, 3 LTE, 4
                // TDSCDMA and 5 NR. LTE and NR match on PCI and channel, while CDMA needs all
                // three ids.
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 3)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellLte.getPci()) && (seriesInfo.mIdentity.getId2() == cellLte.getEarfcn()))
                        return seriesInfo.mColor;
                }
                // A registered cell with no matching series does not end the search. Later
                // registered cells in the list are still tried.
                continue;
            }
            if (cell instanceof MyCellInfoWcdma) {
                MyCellIdentityWcdma cellWcdma = ((MyCellInfoWcdma)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 2)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellWcdma.getPsc()) && (seriesInfo.mIdentity.getId2() == cellWcdma.getUarfcn()))
                        return seriesInfo.mColor;
                }
                continue;
            }
            if (cell instanceof MyCellInfoGsm) {
                MyCellIdentityGsm cellGsm = ((MyCellInfoGsm)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 0)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellGsm.getLac()) && (seriesInfo.mIdentity.getId2() == cellGsm.getCid()))
                        return seriesInfo.mColor;
                }
                continue;
            }
            if (cell instanceof MyCellInfoCdma) {
                MyCellIdentityCdma cellCdma = ((MyCellInfoCdma)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 1)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellCdma.getSystemId()) && (seriesInfo.mIdentity.getId2() == cellCdma.getNetworkId()) &&
                        (seriesInfo.mIdentity.getId3() == cellCdma.getBasestationId()))
                        return seriesInfo.mColor;
                }
                continue;
            }
            if (cell instanceof MyCellInfoNr) {
                MyCellIdentityNr cellNr = ((MyCellInfoNr)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 5)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellNr.getPci()) && (seriesInfo.mIdentity.getId2() == cellNr.getNrarfcn()))
                        return seriesInfo.mColor;
                }
                continue;
            }
            if (cell instanceof MyCellInfoTdscdma) {
                MyCellIdentityTdscdma cellTdscdma = ((MyCellInfoTdscdma)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != 4)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellTdscdma.getCpid()) && (seriesInfo.mIdentity.getId2() == cellTdscdma.getUarfcn()))
                        return seriesInfo.mColor;
                }
            }
        }
        return 0;
    }

    /**
     * The thresholds give 5 dB bands named by their lower edge. For example, -57 is not above -55
     * but is above -60, so it maps to mapRxLevel60. A value of exactly -55 also lands in
     * mapRxLevel60. Anything at or below -120 maps to mapRxLevel120m.
     */
    private int getRxLevelColorFill(int dBm) {
        // Integer.MAX_VALUE and Integer.MIN_VALUE are the "no value" markers passed in by the
        // callers.
        if ((dBm != Integer.MAX_VALUE) && (dBm != Integer.MIN_VALUE)) {
            // The checks must stay in descending order, because each band relies on the earlier
            // tests having removed stronger values.
            if (dBm > -55)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel55, null);
            if (dBm > -60)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel60, null);
            if (dBm > -65)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel65, null);
            if (dBm > -70)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel70, null);
            if (dBm > -75)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel75, null);
            if (dBm > -80)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel80, null);
            if (dBm > -85)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel85, null);
            if (dBm > -90)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel90, null);
            if (dBm > -95)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel95, null);
            if (dBm > -100)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel100, null);
            if (dBm > -105)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel105, null);
            if (dBm > -110)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel110, null);
            if (dBm > -115)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel115, null);
            if (dBm > -120)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel120, null);
            return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapRxLevel120m, null);
        }
        return Color.TRANSPARENT;
    }
}
