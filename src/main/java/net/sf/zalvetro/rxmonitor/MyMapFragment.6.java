package net.sf.zalvetro.rxmonitor;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map page that draws one circle per recorded network sample on a Google map. Circle state lives
 * in the session's mMapFragmentInfo, so it outlives this view; map work is done under
 * MyLock.lockMapUI.
 */
public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback {
    private SessionInfo mSessionInfo;
    private MapView mMapView;
    private GoogleMap mMap;
    private int mMode;
    private MapRedrawTask mMapRedrawTask;
    private boolean mSetCameraPosition;
    private boolean mNeedUpdateLegend;

    private boolean mMapReady;
    private boolean hasView;

    /**
     * Adds map circles for samples inside the visible area widened by a quarter on each side, and
     * removes those outside it. circleList is kept index-aligned with circleOptionsList: a null
     * entry is a sample with no circle on the map, and every index below optionsCount gets a slot.
     * In mode 4, mFullNetworkInfoList must share the same indexes, since it is read by the
     * circle's index.
     */
    private void drawCircle(SessionInfo info) {
        logOutput("RxM", "MyMapFragment drawCircle");
        MyLock.lockMapUI.lock();
        try {
            // A redraw task is rebuilding the lists; drawing now would read them half-built.
            if (mMapRedrawTask != null) {
                return;
            }
            if (!hasView || !mMapReady) {
                return;
            }
            if (!getUserVisibleHint()) {
                return;
            }
            // With a zero radius, the inside tests below check only the circle centre.
            final double radius = 0.0;
            int mode = mMode;
            MyLinkedListArray<CircleOptionsColor> circleOptionsList = info.mMapFragmentInfo.mFullCircleOptionsList;
            MyLinkedListArray<Circle> circleList = info.mMapFragmentInfo.mFullCircleList;
            int optionsCount = circleOptionsList.size();
            boolean legendChanged;

            // The camera is positioned once per view. A saved zoom is reused; 17 is the zoom used
            // when none was saved.
            if (!mSetCameraPosition) {
                logOutput("RxM", "MyMapFragment drawCircle not set");
                // Center the camera on the most recent circle, or else on the most recent location
                MyLinkedListArray.MyLinkedListArrayReverseIterator iterator = circleOptionsList.listReverseIterator();
                CircleOptionsColor lastColor = null;
                while (iterator.hasNext()) {
                    lastColor = (CircleOptionsColor) iterator.next();
                    if (lastColor != null) {
                        break;
                    }
                }
                if (lastColor != null) {
                    logOutput("RxM", "MyMapFragment drawCircle not set found");
                    LatLng center = lastColor.getCircleOptions().getCenter();
                    float zoom = info.mMapFragmentInfo.mCameraPosition != null
                            ? info.mMapFragmentInfo.mCameraPosition.zoom : 17.0F;
                    CameraPosition position = CameraPosition.builder().target(center).zoom(zoom).build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    mSetCameraPosition = true;
                } else if (info.mFullNetworkInfoList.size() != 0) {
                    logOutput("RxM", "MyMapFragment drawCircle not set not found");
                    LocationInfo locationInfo = info.mFullNetworkInfoList.get(info.mFullNetworkInfoList.size() - 1)
                            .getLocationInfo();
                    if (locationInfo.hasData()) {
                        // Uses whichever fix has the smaller accuracy value; a tie goes to the
                        // network fix.
                        LatLng center = locationInfo.getGPSAccuracy() < locationInfo.getNetworkAccuracy()
                                ? new LatLng(locationInfo.getGPSLatitude(), locationInfo.getGPSLongitude())
                                : new LatLng(locationInfo.getNetworkLatitude(), locationInfo.getNetworkLongitude());
                        float zoom = info.mMapFragmentInfo.mCameraPosition != null
                                ? info.mMapFragmentInfo.mCameraPosition.zoom : 17.0F;
                        CameraPosition position = CameraPosition.builder().target(center).zoom(zoom).build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                        mSetCameraPosition = true;
                    }
                }
            }

            LatLngBounds visibleBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            LatLngBounds lastBounds = info.mMapFragmentInfo.mLastVisibleLatLngBounds;
            double north = visibleBounds.northeast.latitude;
            double east = visibleBounds.northeast.longitude;
            double south = visibleBounds.southwest.latitude;
            double west = visibleBounds.southwest.longitude;
            logOutput("RxM", "MyMapFragment drawCircle bound1 lat1=" + south + " lat2=" + north
                    + " lon1=" + west + " lon2=" + east);
            // Extend the visible area by a quarter of its size on each side
            double latSpan = north - south;
            double lonSpan = east - west;
            boolean wrapped = false;
            // East below west means the view crosses the 180th meridian. The span is taken the
            // long way round, and the inside tests switch to getWrapLon.
            if (lonSpan < 0.0) {
                lonSpan += 360.0;
                wrapped = true;
            }
            double latMargin = latSpan / 4.0;
            double maxLat = north + latMargin;
            double minLat = south - latMargin;
            double lonMargin = lonSpan / 4.0;
            double maxLon = east + lonMargin;
            if (maxLon > 180.0) {
                maxLon -= 180.0;
                wrapped = true;
            }
            double minLon = west - lonMargin;
            if (minLon < -180.0) {
                minLon += 180.0;
                wrapped = true;
            }
            logOutput("RxM", "MyMapFragment drawCircle bound2 lat1=" + minLat + " lat2=" + maxLat
                    + " lon1=" + minLon + " lon2=" + maxLon);

            // Extended area of the previous redraw
            double lastMaxLat;
            double lastMaxLon;
            double lastMinLon;
            double lastMinLat;
            if (lastBounds != null) {
                double lastNorth = lastBounds.northeast.latitude;
                double lastEast = lastBounds.northeast.longitude;
                double lastSouth = lastBounds.southwest.latitude;
                double lastWest = lastBounds.southwest.longitude;
                double lastLonSpan = lastEast - lastWest;
                double lastLatMargin = (lastNorth - lastSouth) / 4.0;
                lastMaxLat = lastNorth + lastLatMargin;
                lastMinLat = lastSouth - lastLatMargin;
                double lastLonMargin = (lastLonSpan < 0.0 ? lastLonSpan + 360.0 : lastLonSpan) / 4.0;
                lastMaxLon = lastEast + lastLonMargin;
                if (lastMaxLon > 180.0) {
                    lastMaxLon -= 180.0;
                }
                lastMinLon = lastWest - lastLonMargin;
                if (lastMinLon < -180.0) {
                    lastMinLon += 180.0;
                }
            } else {
                // Unused placeholders: a null lastBounds already selects the full re-check below.
                lastMaxLat = 0.0;
                lastMaxLon = 0.0;
                lastMinLon = 0.0;
                lastMinLat = 0.0;
            }

            // If the current view still fits inside the widened area of the last full pass,
            // circles already on the map cover it. Only newly recorded samples then need checking.
            if (visibleBounds == null || lastBounds == null
                    || !(visibleBounds.northeast.latitude <= lastMaxLat)
                    || !(visibleBounds.southwest.latitude >= lastMinLat)
                    || !(visibleBounds.northeast.longitude <= lastMaxLon)
                    || !(visibleBounds.southwest.longitude >= lastMinLon)) {
                // The view left the previously drawn area: re-check every circle
                logOutput("RxM", "MyMapFragment drawCircle moved");
                clearVisibility(info);
                // clearVisibility resets the per-cell visibility, so the legend is always rebuilt
                // after a full pass.
                legendChanged = true;
                for (int index = 0; index < optionsCount; index++) {
                    CircleOptionsColor color = circleOptionsList.get(index);
                    int circleCount = circleList.size();
                    if (color != null) {
                        CircleOptions circleOptions = color.getCircleOptions();
                        double lat = circleOptions.getCenter().latitude;
                        double lon = circleOptions.getCenter().longitude;
                        logOutput("RxM", "MyMapFragment drawCircle circle i=" + index + "lat=" + lat
                                + " lon=" + lon + " rad=" + radius);
                        if (lat + radius > minLat && lat - radius < maxLat
                                && (!wrapped && lon + radius > minLon && lon - radius < maxLon
                                || wrapped && getWrapLon(lon + radius) > minLon
                                && getWrapLon(lon - radius) < maxLon)) {
                            logOutput("RxM", "MyMapFragment drawCircle inside");
                            // Reuse the existing slot. Add a circle only where the slot is still
                            // empty.
                            if (index < circleCount) {
                                if (circleList.get(index) == null) {
                                    logOutput("RxM", "MyMapFragment drawCircle add circle");
                                    Circle circle = mMap.addCircle(circleOptions);
                                    circle.setClickable(true);
                                    circleList.set(index, circle);
                                }
                                if (mode == 4) {
                                    legendChanged |= markCellVisible(info,
                                            info.mFullNetworkInfoList.get(index).getFirstRegisteredCellInfo(),
                                            Boolean.TRUE);
                                }
                            } else {
                                logOutput("RxM", "MyMapFragment drawCircle add circle");
                                Circle circle = mMap.addCircle(circleOptions);
                                circle.setClickable(true);
                                circleList.addLast(circle);
                                if (mode == 4) {
                                    legendChanged |= markCellVisible(info,
                                            info.mFullNetworkInfoList.get(index).getFirstRegisteredCellInfo(),
                                            Boolean.TRUE);
                                }
                            }
                        } else {
                            logOutput("RxM", "MyMapFragment drawCircle outsize");
                            if (index < circleCount) {
                                Circle circle = circleList.get(index);
                                if (circle != null) {
                                    circle.remove();
                                    logOutput("RxM", "MyMapFragment drawCircle remove circle");
                                    circleList.set(index, null);
                                    if (mode == 4) {
                                        info.mFullNetworkInfoList.get(index).getFirstRegisteredCellInfo();
                                    }
                                }
                            } else {
                                // Outside and past the end: append an empty slot to keep indexes
                                // aligned.
                                circleList.addLast(null);
                            }
                        }
                    } else if (index >= circleCount) {
                        circleList.addLast(null);
                    }
                }
                // Marks this view as the area the circle set now covers.
                info.mMapFragmentInfo.mLastVisibleLatLngBounds = visibleBounds;
            } else {
                // Same area: only draw the circles added since the last redraw
                logOutput("RxM", "MyMapFragment drawCircle same location");
                // Entries below circleList.size() were handled earlier; start at the first sample
                // with no slot.
                int size = circleList.size();
                logOutput("RxM", "MyMapFragment drawCircle sizeOption=" + optionsCount + " size=" + size);
                legendChanged = false;
                for (; size < optionsCount; size++) {
                    CircleOptionsColor color = circleOptionsList.get(size);
                    if (color == null) {
                        circleList.addLast(null);
                    } else {
                        CircleOptions circleOptions = color.getCircleOptions();
                        double lat = circleOptions.getCenter().latitude;
                        double lon = circleOptions.getCenter().longitude;
                        logOutput("RxM", "MyMapFragment drawCircle circle lat=" + lat + " lon=" + lon
                                + " rad=" + radius);
                        if (lat + radius > minLat && lat - radius < maxLat
                                && (!wrapped && lon + radius > minLon && lon - radius < maxLon
                                || wrapped && getWrapLon(lon + radius) > minLon
                                && getWrapLon(lon - radius) < maxLon)) {
                            Circle circle = mMap.addCircle(circleOptions);
                            circle.setClickable(true);
                            circleList.addLast(circle);
                            if (mode == 4) {
                                legendChanged |= markCellVisible(info,
                                        info.mFullNetworkInfoList.get(size).getFirstRegisteredCellInfo(),
                                        Boolean.TRUE);
                            }
                        } else {
                            circleList.addLast(null);
                        }
                    }
                }
            }

            // The legend is rebuilt only for the session this fragment currently shows.
            if (legendChanged && mode == 4 && info == mSessionInfo) {
                setLegend(getView());
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
        logOutput("RxM", "MyMapFragment drawCircle done");
    }

    /**
     * Saves the camera only after the first positioning, so the map's initial default camera never
     * overwrites a saved position. drawCircle takes lockMapUI again while it is held here, which
     * relies on the lock being re-entrant.
     */
    public void onCameraIdleActual() {
        logOutput("RxM", "MyMapFragment onCameraIdleActual");
        MyLock.lockMapUI.lock();
        try {
            if (mSessionInfo != null) {
                if (mSetCameraPosition) {
                    mSessionInfo.mMapFragmentInfo.mCameraPosition = mMap.getCameraPosition();
                }
            }
            if (mMapRedrawTask != null) {
                return;
            }

            drawCircle(mSessionInfo);
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView may still be null before the view exists; the MapView needs these lifecycle
        // calls forwarded.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            // mMap is only set once the map is ready.
            if (mMapReady) {
                mMap.stopAnimation();
            }
            mMapView.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Drops all options and circles and starts MapRedrawTask on the thread pool. While
     * mMapRedrawTask is non-null, drawCircle and onCameraIdleActual do nothing.
     */
    private void recreateCircleOptionsList() {
        logOutput("RxM", "MyMapFragment recreateCircleOptionsList");
        MyLock.lockMapUI.lock();
        try {
            mSessionInfo.mMapFragmentInfo.mLastColor = 0;
            mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.clear();
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            clearVisibility(mSessionInfo);
            // Above 5000 samples the rebuild can take noticeable time, so the user is told it is
            // running.
            if (mSessionInfo.mFullNetworkInfoList.size() > 5000) {
                MainActivity.getMain().showToastShort(getString(R.string.map_calculating));
            }
            mMapRedrawTask = new MapRedrawTask();
            mMapRedrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Accepts modes 0 to 9 and throws before changing anything when the mode is outside that
     * range. Resets all drawn state for the session and starts a full rebuild.
     */
    public void setMapMode(int mode) throws RuntimeException {
        logOutput("RxM", "MyMapFragment setMapMode mode=" + mode + " mMode=" + mMode + " sMode=" + mSessionInfo.mMapFragmentInfo.mMode);
        if ((mode < 0) || (mode > 9)) {
            throw new RuntimeException("Incorrect map mode");
        }
        MyLock.lockMapUI.lock();
        try {
            mMode = mode;
        } finally {
            MyLock.lockMapUI.unlock();
        }
        mSessionInfo.mMapFragmentInfo.mMode = mode;
        mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
        mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.clear();
        mSessionInfo.mMapFragmentInfo.mLastColor = 0;
        mSessionInfo.mMapFragmentInfo.mLastDrawnLatLng = null;
        // Stored as a float, so the double literal is cast.
        mSessionInfo.mMapFragmentInfo.mLastDrawnRadius = (float) 10.0;
        mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
        mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;
        mNeedUpdateLegend = true;
        // Without a ready map there are no circles to clear; the cleared lists are enough.
        if (hasView && mMapReady) {
            mMap.clear();
        }
        recreateCircleOptionsList();
        // Restores the saved view for the new mode and marks the camera as set, so drawCircle does
        // not re-centre it.
        if (hasView && mMapReady) {
            if (mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                mSetCameraPosition = true;
            }
        }
    }

    public int getMapMode() {
        return mMode;
    }

    /**
     * Converts the dialog's index to a mode and returns that mode. The lists are rebuilt only when
     * the mode actually changes; this calls setMapMode while already holding lockMapUI.
     */
    public int setMapConfig(int freeType) {
        int newMode = freeIndexToMode(freeType);

        MyLock.lockMapUI.lock();
        try {
            if (newMode != mSessionInfo.mMapFragmentInfo.mMode) {
                setMapMode(newMode);
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
        return newMode;
    }

    /**
     * The dialog is given the current mode as a dialog index, the inverse of the conversion in
     * setMapConfig.
     */
    public void configureMap() {
        logOutput("RxM", "MyMapFragment configureMap");
        MapOptionDialog dialog = new MapOptionDialog();
        dialog.setMapType(modeToFreeIndex(mSessionInfo.mMapFragmentInfo.mMode));
        dialog.show(getFragmentManager(), "dialog_type");
    }

    /**
     * Fill colour for a network type. TD-SCDMA shares the WCDMA colour. NETWORK_TYPE_UNKNOWN and
     * unlisted types get separate colours.
     */
    private int getNetworkTypeColorFill(int networkType, int info) {
        int lessThan10;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNR, null);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkGSM, null);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE with info 3 takes the NR colour instead of the LTE one.
                if (info == 3) {
                    lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNR, null);
                } else {
                    lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkLTE, null);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkUnknown, null);
                break;
            default:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkOther, null);
                break;
        }
        return lessThan10;
    }

    /**
     * Stroke counterpart of getNetworkTypeColorFill. The type groups and the LTE info 3 rule must
     * stay the same as there, so fill and outline match.
     */
    private int getNetworkTypeColorStroke(int networkType, int info) {
        int lessThan10;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNRStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkGSMStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (info == 3) {
                    lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNRStroke, null);
                } else {
                    lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkLTEStroke, null);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkUnknownStroke, null);
                break;
            default:
                lessThan10 = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkOtherStroke, null);
                break;
        }
        return lessThan10;
    }
}
