package net.sf.zalvetro.rxmonitor;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.ListIterator;

public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback
{
    /**
     * Set when a legend refresh was wanted while there was no view or updates were paused.
     */
    private boolean mNeedUpdateLegend;

    /**
     * Result of selectLocation: the chosen coordinates and their accuracy, whether they came from
     * the network fix, and whether neither fix was recent enough.
     */
    public class SelectedLocation
    {
        public LatLng mLatLng;
        public float mAccuracy;
        public boolean mIsNetwork;
        public boolean mIsTooOld;

        public SelectedLocation(LatLng latLng, float accuracy, boolean isNetwork, boolean isTooOld)
        {
            mLatLng = latLng;
            mAccuracy = accuracy;
            mIsNetwork = isNetwork;
            mIsTooOld = isTooOld;
        }
    }

    /**
     * Fill and stroke colours as ARGB ints. In modes 4 to 9 the fill is the stroke colour with its
     * alpha byte masked.
     */
    private class ColorFillStroke
    {
        public int mColorFill;
        public int mColorStroke;

        public ColorFillStroke(int colorFill, int colorStroke)
        {
            mColorFill = colorFill;
            mColorStroke = colorStroke;
        }
    }

    private boolean hasView = false;
    private int mMode = 0;

    /**
     * Merges the registered cells of one sample into the per-technology lists in
     * sessionInfo.mMapFragmentInfo, then refreshes the legend if needed. sessionInfo must be
     * non-null whenever the sample holds a registered cell.
     */
    private void updateDataForLegend(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean isPause)
    {
        // A null NetworkInfo or cell list returns before the legend check, so a pending refresh
        // waits for a later sample with cell data.
        if (networkInfo == null)
        {
            return;
        }

        List<MyCellInfo> myCellInfoList = networkInfo.getCellInfo();

        if (myCellInfoList == null)
        {
            return;
        }

        boolean gotAnyCell = false;

        ListIterator<MyCellInfo> myCellInfoListIterator = myCellInfoList.listIterator();
        while (myCellInfoListIterator.hasNext())
        {
            final MyCellInfo myCellInfo = myCellInfoListIterator.next();
            // Only registered cells enter the legend lists; unregistered entries are skipped.
            if (!myCellInfo.isRegistered())
            {
                continue;
            }

            if (myCellInfo instanceof MyCellInfoLte)
            {
                final MyCellIdentityLte currentMyCellIdentityLte = ((MyCellInfoLte) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final int numLte = sessionInfo.mMapFragmentInfo.mRegisteredCellLte.size();
                int lteCounter = 0;

                while (lteCounter < numLte)
                {
                    final MyCellIdentityLte myCellIdentityLte = sessionInfo.mMapFragmentInfo.mRegisteredCellLte.get(lteCounter);
                    // An exact match ends the search without changing the list.
                    if (!currentMyCellIdentityLte.equals(myCellIdentityLte))
                    {
                        // A different identity on the same PCI and EARFCN may be the same cell
                        // reported with incomplete fields. It is merged only when at least one
                        // side has a cell id outside 0..268435455 (2^28 - 1).
                        if ((currentMyCellIdentityLte.getPci() == myCellIdentityLte.getPci()) &&
                            (currentMyCellIdentityLte.getEarfcn() == myCellIdentityLte.getEarfcn()))
                        {
                            boolean currentBadCid;
                            int current = 0;
                            // "current" counts faults of the newly observed identity and
                            // "incoming" those of the stored one. A bad cell id, a missing MCC or
                            // MNC, and a TAC outside 0..65535 each count one.
                            if ((currentMyCellIdentityLte.getCi() < 0) || (currentMyCellIdentityLte.getCi() > 268435455))
                            {
                                currentBadCid = true;
                                current++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean newBadCid;
                            int incoming = 0;
                            if ((myCellIdentityLte.getCi() < 0) || (myCellIdentityLte.getCi() > 268435455))
                            {
                                newBadCid = true;
                                incoming++;
                            }
                            else
                            {
                                newBadCid = false;
                            }
                            // Two valid cell ids mean two different cells, so keep searching
                            if (currentBadCid || newBadCid)
                            {
                                if ((currentMyCellIdentityLte.getMccString() == null) || (currentMyCellIdentityLte.getMncString() == null))
                                {
                                    current++;
                                }
                                if ((myCellIdentityLte.getMccString() == null) || (myCellIdentityLte.getMncString() == null))
                                {
                                    incoming++;
                                }
                                if ((currentMyCellIdentityLte.getTac() < 0) || (currentMyCellIdentityLte.getTac() > 65535))
                                {
                                    current++;
                                }
                                if ((myCellIdentityLte.getTac() < 0) || (myCellIdentityLte.getTac() > 65535))
                                {
                                    incoming++;
                                }
                                // The stored entry is replaced by the newly observed identity when
                                // the stored one has more faults, or when only the stored one has
                                // a bad cell id. Example: stored has a bad CI and a null MCC
                                // (incoming = 2) and the new one has a valid CI but a bad TAC
                                // (current = 1), so the new one wins. If both CIs are bad and only
                                // the new one lacks an MCC (current 2 against incoming 1), the
                                // stored entry stays.
                                if ((incoming > current) || (newBadCid && !currentBadCid))
                                {
                                    // Only the identity is swapped. The flag at the same index in
                                    // mRegisteredCellLteVisible is left as is, so both lists stay
                                    // index-aligned.
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellLte.set(lteCounter, currentMyCellIdentityLte);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        gotNewCell = false;
                        break;
                    }
                    lteCounter++;
                }
                // A cell that matched nothing is appended to the identity list, and FALSE is
                // appended to the visibility list. Every branch keeps this pairing so the two
                // lists stay the same length.
                if (gotNewCell)
                {
                    sessionInfo.mMapFragmentInfo.mRegisteredCellLte.addLast(currentMyCellIdentityLte);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
            else if (myCellInfo instanceof MyCellInfoWcdma)
            {
                final MyCellIdentityWcdma currentMyCellIdentityWcdma = ((MyCellInfoWcdma) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final int numWcdma = sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.size();
                int wcdmaCounter = 0;

                while (wcdmaCounter < numWcdma)
                {
                    final MyCellIdentityWcdma myCellIdentityWcdma = sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.get(wcdmaCounter);
                    if (!currentMyCellIdentityWcdma.equals(myCellIdentityWcdma))
                    {
                        // Same merge rules as the LTE branch, matched on PSC and UARFCN, with the
                        // cell id limit 268435455 and LAC in place of TAC.
                        if ((currentMyCellIdentityWcdma.getPsc() == myCellIdentityWcdma.getPsc()) &&
                            (currentMyCellIdentityWcdma.getUarfcn() == myCellIdentityWcdma.getUarfcn()))
                        {
                            boolean currentBadCid;
                            int current = 0;
                            if ((currentMyCellIdentityWcdma.getCid() < 0) || (currentMyCellIdentityWcdma.getCid() > 268435455))
                            {
                                currentBadCid = true;
                                current++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean newBadCid;
                            int incoming = 0;
                            if ((myCellIdentityWcdma.getCid() < 0) || (myCellIdentityWcdma.getCid() > 268435455))
                            {
                                newBadCid = true;
                                incoming++;
                            }
                            else
                            {
                                newBadCid = false;
                            }
                            if (currentBadCid || newBadCid)
                            {
                                if ((currentMyCellIdentityWcdma.getMccString() == null) || (currentMyCellIdentityWcdma.getMncString() == null))
                                {
                                    current++;
                                }
                                if ((myCellIdentityWcdma.getMccString() == null) || (myCellIdentityWcdma.getMncString() == null))
                                {
                                    incoming++;
                                }
                                if ((currentMyCellIdentityWcdma.getLac() < 0) || (currentMyCellIdentityWcdma.getLac() > 65535))
                                {
                                    current++;
                                }
                                if ((myCellIdentityWcdma.getLac() < 0) || (myCellIdentityWcdma.getLac() > 65535))
                                {
                                    incoming++;
                                }
                                if ((incoming > current) || (newBadCid && !currentBadCid))
                                {
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.set(wcdmaCounter, currentMyCellIdentityWcdma);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        gotNewCell = false;
                        break;
                    }
                    wcdmaCounter++;
                }
                if (gotNewCell)
                {
                    sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.addLast(currentMyCellIdentityWcdma);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
            else if (myCellInfo instanceof MyCellInfoGsm)
            {
                final MyCellIdentityGsm currentMyCellIdentityGsm = ((MyCellInfoGsm) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final int numGsm = sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.size();
                int gsmCounter = 0;

                while (gsmCounter < numGsm)
                {
                    final MyCellIdentityGsm myCellIdentityGsm = sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.get(gsmCounter);
                    if (!currentMyCellIdentityGsm.equals(myCellIdentityGsm))
                    {
                        // GSM cells match when CID and LAC are equal. They also match when BSIC
                        // and ARFCN are equal and in range on both sides (BSIC 0..255, ARFCN
                        // 0..1023). Out-of-range values never match under the second rule.
                        if (((currentMyCellIdentityGsm.getCid() == myCellIdentityGsm.getCid()) &&
                             (currentMyCellIdentityGsm.getLac() == myCellIdentityGsm.getLac())) ||
                            ((currentMyCellIdentityGsm.getBsic() >= 0) && (currentMyCellIdentityGsm.getBsic() <= 255) &&
                             (myCellIdentityGsm.getBsic() >= 0) && (myCellIdentityGsm.getBsic() <= 255) &&
                             (currentMyCellIdentityGsm.getBsic() == myCellIdentityGsm.getBsic()) &&
                             (currentMyCellIdentityGsm.getArfcn() >= 0) && (currentMyCellIdentityGsm.getArfcn() < 1024) &&
                             (myCellIdentityGsm.getArfcn() >= 0) && (myCellIdentityGsm.getArfcn() < 1024) &&
                             (currentMyCellIdentityGsm.getArfcn() == myCellIdentityGsm.getArfcn())))
                        {
                            boolean currentBadCid;
                            int current = 0;
                            // GSM cell ids are checked against 0..65535 (2^16 - 1), not the 28-bit
                            // limit used for LTE, WCDMA and TD-SCDMA.
                            if ((currentMyCellIdentityGsm.getCid() < 0) || (currentMyCellIdentityGsm.getCid() > 65535))
                            {
                                currentBadCid = true;
                                current++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean newBadCid;
                            int incoming = 0;
                            if ((myCellIdentityGsm.getCid() < 0) || (myCellIdentityGsm.getCid() > 65535))
                            {
                                newBadCid = true;
                                incoming++;
                            }
                            else
                            {
                                newBadCid = false;
                            }
                            if (currentBadCid || newBadCid)
                            {
                                if ((currentMyCellIdentityGsm.getMccString() == null) || (currentMyCellIdentityGsm.getMncString() == null))
                                {
                                    current++;
                                }
                                if ((myCellIdentityGsm.getMccString() == null) || (myCellIdentityGsm.getMncString() == null))
                                {
                                    incoming++;
                                }
                                if ((currentMyCellIdentityGsm.getLac() < 0) || (currentMyCellIdentityGsm.getLac() > 65535))
                                {
                                    current++;
                                }
                                if ((myCellIdentityGsm.getLac() < 0) || (myCellIdentityGsm.getLac() > 65535))
                                {
                                    incoming++;
                                }
                                if ((incoming > current) || (newBadCid && !currentBadCid))
                                {
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.set(gsmCounter, currentMyCellIdentityGsm);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        gotNewCell = false;
                        break;
                    }
                    gsmCounter++;
                }
                if (gotNewCell)
                {
                    // Add data for new cell
                    sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.addLast(currentMyCellIdentityGsm);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
            else if (myCellInfo instanceof MyCellInfoCdma)
            {
                final MyCellIdentityCdma currentMyCellIdentityCdma = ((MyCellInfoCdma) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final ListIterator<MyCellIdentityCdma> myCellIdentityCdmaListIterator = sessionInfo.mMapFragmentInfo.mRegisteredCellCdma.listIterator();
                while (myCellIdentityCdmaListIterator.hasNext())
                {
                    MyCellIdentityCdma myCellIdentityCdma = myCellIdentityCdmaListIterator.next();
                    // CDMA cells are deduplicated only by exact equality. Partial identities are
                    // not merged as in the other branches.
                    if (currentMyCellIdentityCdma.equals(myCellIdentityCdma))
                    {
                        gotNewCell = false;
                        break;
                    }
                }
                if (gotNewCell)
                {
                    // Add data for new cell
                    sessionInfo.mMapFragmentInfo.mRegisteredCellCdma.addLast(currentMyCellIdentityCdma);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
            else if (myCellInfo instanceof MyCellInfoTdscdma)
            {
                final MyCellIdentityTdscdma currentMyCellIdentityTdscdma = ((MyCellInfoTdscdma) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final int numTdscdma = sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.size();
                int tdscdmaCounter = 0;

                while (tdscdmaCounter < numTdscdma)
                {
                    final MyCellIdentityTdscdma myCellIdentityTdscdma = sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.get(tdscdmaCounter);
                    if (!currentMyCellIdentityTdscdma.equals(myCellIdentityTdscdma))
                    {
                        // Same merge rules as the LTE branch, matched on CPID and UARFCN, with LAC
                        // in place of TAC.
                        if ((currentMyCellIdentityTdscdma.getCpid() == myCellIdentityTdscdma.getCpid()) &&
                            (currentMyCellIdentityTdscdma.getUarfcn() == myCellIdentityTdscdma.getUarfcn()))
                        {
                            boolean currentBadCid;
                            int current = 0;
                            if ((currentMyCellIdentityTdscdma.getCid() < 0) || (currentMyCellIdentityTdscdma.getCid() > 268435455))
                            {
                                currentBadCid = true;
                                current++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean newBadCid;
                            int incoming = 0;
                            if ((myCellIdentityTdscdma.getCid() < 0) || (myCellIdentityTdscdma.getCid() > 268435455))
                            {
                                newBadCid = true;
                                incoming++;
                            }
                            else
                            {
                                newBadCid = false;
                            }
                            if (currentBadCid || newBadCid)
                            {
                                if ((currentMyCellIdentityTdscdma.getMccString() == null) || (currentMyCellIdentityTdscdma.getMncString() == null))
                                {
                                    current++;
                                }
                                if ((myCellIdentityTdscdma.getMccString() == null) || (myCellIdentityTdscdma.getMncString() == null))
                                {
                                    incoming++;
                                }
                                if ((currentMyCellIdentityTdscdma.getLac() < 0) || (currentMyCellIdentityTdscdma.getLac() > 65535))
                                {
                                    current++;
                                }
                                if ((myCellIdentityTdscdma.getLac() < 0) || (myCellIdentityTdscdma.getLac() > 65535))
                                {
                                    incoming++;
                                }
                                if ((incoming > current) || (newBadCid && !currentBadCid))
                                {
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.set(tdscdmaCounter, currentMyCellIdentityTdscdma);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        gotNewCell = false;
                        break;
                    }
                    tdscdmaCounter++;
                }
                if (gotNewCell)
                {
                    sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.addLast(currentMyCellIdentityTdscdma);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
            else if (myCellInfo instanceof MyCellInfoNr)
            {
                final MyCellIdentityNr currentMyCellIdentityNr = ((MyCellInfoNr) myCellInfo).getCellIdentity();
                boolean gotNewCell = true;

                final int numNr = sessionInfo.mMapFragmentInfo.mRegisteredCellNr.size();
                int nrCounter = 0;

                while (nrCounter < numNr)
                {
                    final MyCellIdentityNr myCellIdentityNr = sessionInfo.mMapFragmentInfo.mRegisteredCellNr.get(nrCounter);
                    if (!currentMyCellIdentityNr.equals(myCellIdentityNr))
                    {
                        // Same merge rules as the LTE branch, matched on PCI and NRARFCN.
                        if ((currentMyCellIdentityNr.getPci() == myCellIdentityNr.getPci()) &&
                            (currentMyCellIdentityNr.getNrarfcn() == myCellIdentityNr.getNrarfcn()))
                        {
                            boolean currentBadCid;
                            int current = 0;
                            // NR cell identities are longs, valid from 0 to 68719476735 (2^36 -
                            // 1).
                            if ((currentMyCellIdentityNr.getNci() < 0) || (currentMyCellIdentityNr.getNci() > 68719476735L))
                            {
                                currentBadCid = true;
                                current++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean newBadCid;
                            int incoming = 0;
                            if ((myCellIdentityNr.getNci() < 0) || (myCellIdentityNr.getNci() > 68719476735L))
                            {
                                newBadCid = true;
                                incoming++;
                            }
                            else
                            {
                                newBadCid = false;
                            }
                            if (currentBadCid || newBadCid)
                            {
                                if ((currentMyCellIdentityNr.getMccString() == null) || (currentMyCellIdentityNr.getMncString() == null))
                                {
                                    current++;
                                }
                                if ((myCellIdentityNr.getMccString() == null) || (myCellIdentityNr.getMncString() == null))
                                {
                                    incoming++;
                                }
                                if ((currentMyCellIdentityNr.getTac() < 0) || (currentMyCellIdentityNr.getTac() > 65535))
                                {
                                    current++;
                                }
                                if ((myCellIdentityNr.getTac() < 0) || (myCellIdentityNr.getTac() > 65535))
                                {
                                    incoming++;
                                }
                                if ((incoming > current) || (newBadCid && !currentBadCid))
                                {
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellNr.set(nrCounter, currentMyCellIdentityNr);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        gotNewCell = false;
                        break;
                    }
                    nrCounter++;
                }
                if (gotNewCell)
                {
                    // Add data for new cell
                    sessionInfo.mMapFragmentInfo.mRegisteredCellNr.addLast(currentMyCellIdentityNr);
                    sessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.addLast(Boolean.FALSE);
                    gotAnyCell = true;
                }
            }
        }

        // The legend is redrawn when an earlier refresh is still pending, or when mMode is 4 and a
        // new registered cell was added.
        if (mNeedUpdateLegend || (gotAnyCell && (mMode == 4)))
        {
            // Without a view, or while paused, the refresh is deferred by setting
            // mNeedUpdateLegend, so a later call can draw it.
            if (hasView && !isPause)
            {
                setLegend(getView());
            }
            else
            {
                mNeedUpdateLegend = true;
            }
        }
    }

    /**
     * Chooses between the GPS and network fixes of a sample and, when a text view is given, shows
     * which one was used. Returns null when networkInfo is null or the sample has no GPS
     * coordinates. A null text view only skips the label.
     */
    private SelectedLocation selectLocation(NetworkInfo networkInfo, TextView locationTextView)
    {
        if (networkInfo == null)
        {
            if (locationTextView != null)
            {
                locationTextView.setText(getString(R.string.map_no_location));
                locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationNoData, null));
            }
            return null;
        }

        LatLng latLng;
        float accuracy;
        boolean isNetwork;
        boolean tooOld = false;
        boolean useNetwork = false;

        LocationInfo locationInfo = networkInfo.getLocationInfo();

        // Double.MAX_VALUE marks a missing coordinate. A sample without GPS coordinates returns
        // null even if a network fix exists. locationInfo must be non-null here.
        if (locationInfo.hasData() && (locationInfo.getGPSLongitude() != Double.MAX_VALUE) && (locationInfo.getGPSLatitude() != Double.MAX_VALUE))
        {
            long time = networkInfo.getTimeStamp().getTimeValue();
            long gpsTime = locationInfo.getGPSTime();
            long networkTime = locationInfo.getNetworkTime();
            long gpsTimeDiff = time - gpsTime;
            long networkTimeDiff = time - networkTime;
            float gpsAccuracy = locationInfo.getGPSAccuracy();
            float networkAccuracy = locationInfo.getNetworkAccuracy();
            logOutput("RxM", "MyMapFragment selectLocation gpsTimeDiff=" + gpsTimeDiff + " networkTimeDiff=" + networkTimeDiff +
                             " time" + time + " gpsTime" + gpsTime + " networkTime" + networkTime);
            // GPS is kept when its fix lies within 100000 timestamp units of the sample, either
            // side. The exception is a network fix more than 1000 units newer whose accuracy value
            // is below 90% of the GPS one. Example: time 500000, gpsTime 450000, networkTime
            // 452000, accuracies 20 and 10. Here 10 < 18 and 452000 > 451000, so the network fix
            // is used if it has coordinates and lies within the window.
            if ((gpsTimeDiff <= 100000L) && (gpsTimeDiff >= -100000L) &&
                ((networkTime <= gpsTime + 1000) || !(networkAccuracy < (gpsAccuracy * 0.9))))
            {
                // GPS fix is recent and the network fix is not both newer and more accurate
                useNetwork = false;
            }
            else if ((networkTimeDiff > 100000) || (networkTimeDiff < -100000) ||
                     (locationInfo.getNetworkLatitude() == Double.MAX_VALUE) || (locationInfo.getNetworkLongitude() == Double.MAX_VALUE))
            {
                // No usable fix - the newer of the two is shown as too old
                tooOld = true;
            }
            else
            {
                useNetwork = true;
            }

            if (tooOld)
            {
                if (locationTextView != null)
                {
                    locationTextView.setText(getString(R.string.map_too_old));
                    locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationTooOld, null));
                }
                // On equal times the GPS fix wins. The result is flagged too old either way.
                if (gpsTime >= networkTime)
                {
                    latLng = new LatLng(locationInfo.getGPSLatitude(), locationInfo.getGPSLongitude());
                    accuracy = gpsAccuracy;
                    isNetwork = false;
                }
                else
                {
                    latLng = new LatLng(locationInfo.getNetworkLatitude(), locationInfo.getNetworkLongitude());
                    accuracy = networkAccuracy;
                    isNetwork = true;
                }
            }
            else if (useNetwork)
            {
                latLng = new LatLng(locationInfo.getNetworkLatitude(), locationInfo.getNetworkLongitude());
                accuracy = locationInfo.getNetworkAccuracy();
                isNetwork = true;
                if (locationTextView != null)
                {
                    locationTextView.setText(getString(R.string.map_use_network));
                    locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationNetwork, null));
                }
            }
            else
            {
                latLng = new LatLng(locationInfo.getGPSLatitude(), locationInfo.getGPSLongitude());
                accuracy = locationInfo.getGPSAccuracy();
                isNetwork = false;
                if (locationTextView != null)
                {
                    locationTextView.setText(getString(R.string.map_use_gps));
                    locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationGPS, null));
                }
            }
        }
        else // no location data
        {
            if (locationTextView != null)
            {
                locationTextView.setText(getString(R.string.map_no_location));
                locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationNoData, null));
            }
            return null;
        }

        return new SelectedLocation(latLng, accuracy, isNetwork, tooOld);
    }

    /**
     * Picks the fill and stroke colours for the session's map mode. Modes 4 to 9 return null when
     * their helper yields 0. The default case returns a non-null object with both colours 0.
     * networkInfo must be non-null for modes 1 to 3.
     */
    private ColorFillStroke getColorFillStroke(SessionInfo sessionInfo, NetworkInfo networkInfo)
    {
        int c, cs;

        // This switch reads the session's mode, not the fragment's own mMode field.
        switch (sessionInfo.mMapFragmentInfo.mMode)
        {
            case 4:
                c = getRegisteredCellColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                // The stroke keeps the helper's colour, and the fill ANDs its alpha byte with 0x77
                // while RGB stays unchanged. Example: 0xFF3366CC gives a fill of 0x773366CC, and
                // an alpha of 0x80 becomes 0x00.
                c &= 0x77ffffff;
                break;

            case 5:
                c = getRegisteredCellRxLevelColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case 6:
                c = getRegisteredCellRSRQColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case 7:
                c = getRegisteredCellRxQualColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case 8:
                c = getRegisteredCellLTETAColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case 9:
                c = getRegisteredCellGSMTAColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case 1:
            {
                int networkType = networkInfo.getNetworkType();
                int nrState = networkInfo.getNrStateCS();
                logOutput("RxM", "MyMapFragment getColorFillStroke networkType=" + networkType);

                // Integer.MAX_VALUE marks an unknown type. The fallback order is the general type,
                // then the data type, then the voice type. An IWLAN data type also falls back to
                // the voice type.
                if (networkType == Integer.MAX_VALUE)
                {
                    networkType = networkInfo.getDataNetworkType();

                    if ((networkType == Integer.MAX_VALUE) || (networkType == TelephonyManager.NETWORK_TYPE_IWLAN))
                    {
                        networkType = networkInfo.getVoiceNetworkType();
                    }
                }
                logOutput("RxM", "MyMapFragment getColorFillStroke networkTypeFinal=" + networkType);

                c = getNetworkTypeColorFill(networkType, nrState);
                cs = getNetworkTypeColorStroke(networkType, nrState);
                logOutput("RxM", "MyMapFragment getColorFillStroke c=" + c + " cs=" + cs);
            }
            break;

            case 2:
            {
                // Voice mode prefers the voice type and falls back to the general type. The NR
                // state comes from the CS side.
                int networkType = networkInfo.getVoiceNetworkType();
                int nrState = networkInfo.getNrStateCS();

                if (networkType == Integer.MAX_VALUE)
                {
                    networkType = networkInfo.getNetworkType();
                }

                c = getNetworkTypeColorFill(networkType, nrState);
                cs = getNetworkTypeColorStroke(networkType, nrState);
            }
            break;

            case 3:
            {
                // Data mode uses the PS NR state, unlike modes 1 and 2, which use the CS state.
                int networkType = networkInfo.getDataNetworkType();
                int nrState = networkInfo.getNrStatePS();

                if (networkType == Integer.MAX_VALUE)
                {
                    networkType = networkInfo.getNetworkType();
                }

                c = getNetworkTypeColorFill(networkType, nrState);
                cs = getNetworkTypeColorStroke(networkType, nrState);
            }
            break;

            default:
                c = 0;
                cs = 0;
        }

        return new ColorFillStroke(c, cs);
    }
}
