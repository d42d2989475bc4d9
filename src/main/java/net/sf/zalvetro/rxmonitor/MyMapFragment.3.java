package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.ListIterator;

/**
 * Map screen fragment. It keeps per-session map state in mSessionInfo.mMapFragmentInfo so circles
 * and the camera can be rebuilt each time the view is recreated.
 */
public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback {

    private SessionInfo mSessionInfo;
    private boolean mMapReady;
    private boolean hasView;
    private GoogleMap mMap;
    private MapView mMapView;
    private boolean mNeedUpdateLegend;
    private boolean mSetCameraPosition;
    private int mMode;
    private boolean mUseGPS;
    private MapRedrawTask mMapRedrawTask;

    /**
     * Builds one legend entry per visible registered cell. The technologies are walked in a fixed
     * order: LTE, WCDMA, GSM, CDMA, NR, TDSCDMA. Each entry takes the colour of the first chart
     * series whose identity matches that cell.
     */
    private void setLegendRegistered(ViewGroup viewGroup, Context context, int textSizeInPx, int legendRadiusInPx) {
        ChartData.SeriesInfo seriesInfo;
        MyCellIdentityLte cellIdentityLte;
        MyCellIdentityWcdma cellIdentityWcdma;
        MyCellIdentityGsm cellIdentityGsm;
        MyCellIdentityCdma cellIdentityCdma;
        MyCellIdentityNr cellIdentityNr;
        MyCellIdentityTdscdma cellIdentityTdscdma;

        ListIterator<MyCellIdentityLte> iteratorLte;
        ListIterator<MyCellIdentityWcdma> iteratorWcdma;
        ListIterator<MyCellIdentityGsm> iteratorGsm;
        ListIterator<MyCellIdentityCdma> iteratorCdma;
        ListIterator<MyCellIdentityNr> iteratorNr;
        ListIterator<MyCellIdentityTdscdma> iteratorTdscdma;

        boolean first;
        boolean visible;
        int i;
        int color;

        // first is set once for the whole method and is not reset per technology, so only the very
        // first entry added across all technologies gets first == true.
        first = true;
        i = 0;
        /* LTE */
        iteratorLte = mSessionInfo.mMapFragmentInfo.mRegisteredCellLte.listIterator();
        while (iteratorLte.hasNext()) {
            cellIdentityLte = iteratorLte.next();
            // Each mRegisteredCell*Visible list runs parallel to its cell list by index. It must
            // be at least as long as the cell list, or get(i) throws.
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.get(i);
            logOutput("RxM", "setLegendRegistered LTE pci=" + cellIdentityLte.getPci() + " eci=" + cellIdentityLte.getCi() + " mcc=" + cellIdentityLte.getMccString() + " mnc=" + cellIdentityLte.getMncString() + " earfcn=" + cellIdentityLte.getEarfcn() + " tac=" + cellIdentityLte.getTac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    // Only series of type 3 are compared with LTE cells. Each block below pairs
                    // its own type code with its own technology.
                    if (seriesInfo.mIdentity.getType() != 3) {
                        continue;
                    }
                    if (seriesInfo.mIdentity.getId1() == cellIdentityLte.getPci() && seriesInfo.mIdentity.getId2() == cellIdentityLte.getEarfcn()) {
                        logOutput("RxM", "setLegendRegistered LTE found pci=" + seriesInfo.mIdentity.getId1() + " earfcn=" + seriesInfo.mIdentity.getId2());
                        color = seriesInfo.mColor;
                        // The mask lowers the alpha byte and keeps RGB, giving a translucent fill
                        // with the full colour as the second value. For example, 0xFF3366CC &
                        // 0x77ffffff = 0x773366CC.
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        // Stop at the first matching series, so a cell gets at most one legend
                        // entry even if several series match.
                        break;
                    }
                }
            }
            // Advanced for hidden cells too, which keeps i aligned with the visibility list.
            i++;
        }

        /* WCDMA */
        i = 0;
        iteratorWcdma = mSessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.listIterator();
        while (iteratorWcdma.hasNext()) {
            cellIdentityWcdma = iteratorWcdma.next();
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.get(i);
            logOutput("RxM", "setLegendRegistered WCDMA psc=" + cellIdentityWcdma.getPsc() + " lci=" + cellIdentityWcdma.getCid() + " mcc=" + cellIdentityWcdma.getMccString() + " mnc=" + cellIdentityWcdma.getMncString() + " uarfcn=" + cellIdentityWcdma.getUarfcn() + " lac=" + cellIdentityWcdma.getLac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != 2) {
                        continue;
                    }
                    if (seriesInfo.mIdentity.getId1() == cellIdentityWcdma.getPsc() && seriesInfo.mIdentity.getId2() == cellIdentityWcdma.getUarfcn()) {
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
            i++;
        }

        /* GSM */
        i = 0;
        iteratorGsm = mSessionInfo.mMapFragmentInfo.mRegisteredCellGsm.listIterator();
        while (iteratorGsm.hasNext()) {
            cellIdentityGsm = iteratorGsm.next();
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.get(i);
            logOutput("RxM", "setLegendRegistered GSM bsic=" + cellIdentityGsm.getBsic() + " ci=" + cellIdentityGsm.getCid() + " mcc=" + cellIdentityGsm.getMccString() + " mnc=" + cellIdentityGsm.getMncString() + " arfcn=" + cellIdentityGsm.getArfcn() + " lac=" + cellIdentityGsm.getLac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != 0) {
                        continue;
                    }
                    // GSM is matched on LAC and CID, not on a code plus channel number as the
                    // other technologies are.
                    if ((seriesInfo.mIdentity.getId1() == cellIdentityGsm.getLac()) && (seriesInfo.mIdentity.getId2() == cellIdentityGsm.getCid())) {
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
            i++;
        }

        /* CDMA */
        i = 0;
        iteratorCdma = mSessionInfo.mMapFragmentInfo.mRegisteredCellCdma.listIterator();
        while (iteratorCdma.hasNext()) {
            cellIdentityCdma = iteratorCdma.next();
            if (mSessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.get(i)) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != 1) {
                        continue;
                    }
                    // CDMA needs all three ids to match: system, network and base station.
                    if ((seriesInfo.mIdentity.getId1() == cellIdentityCdma.getSystemId()) && (seriesInfo.mIdentity.getId2() == cellIdentityCdma.getNetworkId()) && (seriesInfo.mIdentity.getId3() == cellIdentityCdma.getBasestationId())) {
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
            i++;
        }

        /* NR */
        i = 0;
        iteratorNr = mSessionInfo.mMapFragmentInfo.mRegisteredCellNr.listIterator();
        while (iteratorNr.hasNext()) {
            cellIdentityNr = iteratorNr.next();
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.get(i);
            logOutput("RxM", "setLegendRegistered NR pci=" + cellIdentityNr.getPci() + " nci=" + cellIdentityNr.getNci() + " mcc=" + cellIdentityNr.getMccString() + " mnc=" + cellIdentityNr.getMncString() + " nrarfcn=" + cellIdentityNr.getNrarfcn() + " tac=" + cellIdentityNr.getTac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != 5) {
                        continue;
                    }
                    if (seriesInfo.mIdentity.getId1() == cellIdentityNr.getPci() && seriesInfo.mIdentity.getId2() == cellIdentityNr.getNrarfcn()) {
                        logOutput("RxM", "setLegendRegistered NR found pci=" + seriesInfo.mIdentity.getId1() + " nrarfcn=" + seriesInfo.mIdentity.getId2());
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
            i++;
        }

        /* TDSCDMA */
        i = 0;
        iteratorTdscdma = mSessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.listIterator();
        while (iteratorTdscdma.hasNext()) {
            cellIdentityTdscdma = iteratorTdscdma.next();
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.get(i);
            logOutput("RxM", "setLegendRegistered TDSCDMA cpid=" + cellIdentityTdscdma.getCpid() + " lci=" + cellIdentityTdscdma.getCid() + " mcc=" + cellIdentityTdscdma.getMccString() + " mnc=" + cellIdentityTdscdma.getMncString() + " uarfcn=" + cellIdentityTdscdma.getUarfcn() + " lac=" + cellIdentityTdscdma.getLac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != 4) {
                        continue;
                    }
                    if (seriesInfo.mIdentity.getId1() == cellIdentityTdscdma.getCpid() && seriesInfo.mIdentity.getId2() == cellIdentityTdscdma.getUarfcn()) {
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Rebuilds the legend for the current mMode from scratch.
     */
    private void setLegend(View view) {
        logOutput("RxM", "MyMapFragment setLegend");

        int textSizeInPx;
        int legendRadiusInPx;
        Context context;
        ViewGroup viewGroup;

        context = getContext();
        viewGroup = view.findViewById(R.id.map_legend);
        // Cleared first so repeated calls replace entries instead of appending to them.
        viewGroup.removeAllViews();

        // 16 sp text and a 4 dp marker radius, converted so they scale with the display and the
        // font settings.
        textSizeInPx = convertSpToPixels(context, 16);
        legendRadiusInPx = convertDpToPixels(context, 4);

        // check which mode
        switch (mMode) {
            case 1:
            case 2:
            case 3:
                setLegendType(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 4:
                setLegendRegistered(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 5:
                setLegendRxLevel(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 6:
                setLegendRSRQ(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 7:
                setLegendRxQual(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 8:
                setLegendLTETA(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case 9:
                setLegendGSMTA(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            // Any other mode leaves the legend empty.
            default:
                break;
        }

        // Cleared only after a rebuild, so a pending legend update is consumed here.
        mNeedUpdateLegend = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logOutput("RxM", "MyMapFragment onCreateView");

        View view;

        // Only fetched when none was set, so an already assigned session is kept.
        if(mSessionInfo == null)
            mSessionInfo = MainActivity.getMain().getLiveSessionInfo();

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.map_fragment, container, false);

        setLegend(view);

        // A new map starts with no camera placed by this fragment.
        mSetCameraPosition = false;
        mMapView = view.findViewById(R.id.map);

        // MapView needs its lifecycle calls forwarded by the host, and onCreate must come before
        // getMapAsync.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(MainActivity.getMain());

        // Circle objects belong to the previous map instance. They are dropped here and visibility
        // is reset so drawing starts fresh.
        if (mSessionInfo != null) {
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            clearVisibility(mSessionInfo);
        }

        // The circle options are rebuilt from the network info only when none exist yet but
        // measurements do.
        if (mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() == 0 && mSessionInfo.mFullNetworkInfoList.size() > 0) {
            recreateCircleOptionsList();
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        logOutput("RxM", "MyMapFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        hasView = true;
    }

    @Override
    public void onDestroyView() {
        logOutput("RxM", "MyMapFragment onDestroyView");
        super.onDestroyView();
        // Held while tearing down so map redraw work under the same lock does not see a
        // half-cleared state.
        MyLock.lockMapUI.lock();
        try {
            if (mMapRedrawTask != null) {
                // false lets a running redraw finish rather than interrupting it. Nulling the
                // field stops a second cancel.
                mMapRedrawTask.cancel(false);
                mMapRedrawTask = null;
            }
            // Both flags drop so later callbacks treat the map as absent until a new view and map
            // arrive.
            hasView = false;
            mMapReady = false;
            if (mSessionInfo != null) {
                // These circles were drawn on the destroyed map and cannot be reused.
                mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
                mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Runs under lockUI. mMapReady and mMap are stored even if the view is already gone and the
     * method returns early.
     */
    public void onMapReadyActual(GoogleMap googleMap) {
        logOutput("RxM", "MyMapFragment onMapReadyActual");

        synchronized (MyLock.lockUI) {
            View view;
            LatLng latLng;

            mMapReady = true;
            mMap = googleMap;

            // check if the view is still there.  Prevent crash.
            view = getView();
            if(view == null)
                return;

            if(mSessionInfo != null) {
                // A saved camera position wins. Without one, the camera centres on the newest
                // circle.
                if (mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                } else if (mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() > 0) {
                    CircleOptionsColor circleOptionsColor = null;

                    // Scans from the end because the list may hold null slots, and the last
                    // non-null entry is the most recent.
                    for (int i = (mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() - 1); i >= 0; i--) {
                        if (mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.get(i) != null) {
                            circleOptionsColor = mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.get(i);
                            break;
                        }
                    }

                    if (circleOptionsColor != null) {
                        latLng = circleOptionsColor.getCircleOptions().getCenter();
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(17)
                                .build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        mSetCameraPosition = true;
                    } else {
                        // No circle found, so the camera is left where the map put it.
                        mSetCameraPosition = false;
                    }
                }
            }

            if (mUseGPS) {
                // setMyLocationEnabled needs location permission to be granted at this point.
                mMap.setMyLocationEnabled(true);
                showAlwaysCenterStatus();
                mMap.setOnMyLocationButtonClickListener(MainActivity.getMain());
            }

            // MainActivity receives camera idle and circle clicks for this map.
            mMap.setOnCameraIdleListener(MainActivity.getMain());
            mMap.setOnCircleClickListener(MainActivity.getMain());

            ((CustomFrameLayout) view.findViewById(R.id.map_overlay)).setOnDragListener(this);

            // The saved position is applied again here, and this time it also marks the camera as
            // set.
            if(mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                mSetCameraPosition = true;
            }

            drawCircle(mSessionInfo);

            // -1 means no frozen position. Any other value restores the freeze without the extra
            // handling that the false argument turns off.
            if(mSessionInfo.mFreezePosition != -1) {
                freeze(mSessionInfo.mFreezePosition, false);
            }
        }
    }

}
