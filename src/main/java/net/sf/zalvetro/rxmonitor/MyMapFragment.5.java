package net.sf.zalvetro.rxmonitor;

import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import java.util.ListIterator;

public class MyMapFragment extends Fragment  implements CustomFrameLayout.IDragCallback {

    private boolean hasView;
    private boolean mMapReady;


    private boolean mSetCameraPosition;
    private boolean mAlwaysCenter;



    private MapRedrawTask mMapRedrawTask = null;




    private GoogleMap mMap;



    private SessionInfo mSessionInfo;

    private int mMode;



    /**
     * One chosen fix: position, accuracy radius in metres, whether it came from the network, and
     * whether it is too old to draw.
     */
    public class SelectedLocation{
        public LatLng mLatLng;
        public float mAccuracy;
        public boolean mIsNetwork;
        public boolean mIsTooOld;
        public SelectedLocation(LatLng latLng, float accuracy, boolean isNetwork, boolean isTooOld){
            mLatLng = latLng;
            mAccuracy = accuracy;
            mIsNetwork = isNetwork;
            mIsTooOld = isTooOld;
        }
    }

    /**
     * Mutable holder; getColorFillStrokeActual rewrites both colours in place.
     */
    private class ColorFillStroke {
        public int mColorFill;
        public int mColorStroke;
        public ColorFillStroke(int colorFill, int colorStroke){
            mColorFill = colorFill;
            mColorStroke = colorStroke;

        }
    }
    /**
     * Fades the fill and stroke alpha in place for fixes coarser than 20 m, keeping RGB. The
     * divisor is (accuracy/20)^2, so 40 m gives 4 and alpha 128 becomes 32. At 20 m or better,
     * nothing changes.
     */
    private void getColorFillStrokeActual(ColorFillStroke colorFillStroke, float accuracy){
        float ACC_LIMIT = 20F;
        double multi = accuracy;
        multi /= ACC_LIMIT;
        multi *=  multi;
        if (multi > 1.0F){
            int fi = colorFillStroke.mColorFill;
            int si = colorFillStroke.mColorStroke;
            // Unsigned alpha byte; without the mask a negative colour would shift in sign bits.
            double fa = ((fi >> 24) & 0xFF);
            double sa = ((si >> 24) & 0xFF);
            fa /= multi;
            sa /= multi;
            fi = fi & 0xFFFFFF;
            fi = fi | (((int)Math.round(fa)) << 24);
            si = si & 0xFFFFFF;
            si = si | (((int)Math.round(sa)) << 24);
            colorFillStroke.mColorFill = fi;
            colorFillStroke.mColorStroke = si;
        }
    }

    public void updateMap(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipUI, boolean showDetails){
        MyLock.lockMapUI.lock();
        try {
            // Two early exits. First, a pending redraw task for the session already on screen will
            // repaint it. Second, a circle list as long as the network info list means every entry
            // already has its slot, so this entry was handled before.
            if (mMapRedrawTask != null && sessionInfo == mSessionInfo){
                return;
            } else if (sessionInfo.mFullNetworkInfoList.size() == sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size()){
                return;
            }
            // updateMapInternal takes lockMapUI again while it is held here, so the lock must let
            // the same thread lock it twice.
            updateMapInternal(sessionInfo, networkInfo, skipUI, showDetails);
        } finally {
            MyLock.lockMapUI.unlock();
        }

    }
    /**
     * Result is in metres. Degree differences are scaled by the metres per degree at lat1 only,
     * which suits short distances. Example: at the equator, 0.001 degrees of latitude is about
     * 110.6 m.
     */
    public static double flatEarthDistance(double lat1, double lon1, double lat2, double lon2) {
        double r2 = flatEarthDistancePerLng(lat1);
        double r1 = flatEarthDistancePerLat(lat1);

        double rd1 = r1*(lat1 - lat2);
        double rd2 = r2*(lon1- lon2);
        double dist = Math.sqrt(rd1*rd1 + rd2*rd2);
        return dist;
    }
    /**
     * Metres per degree of longitude as a polynomial in latitude in degrees: about 111302 at 0 and
     * about 55.8 km at 60.
     */
    private static double flatEarthDistancePerLng(double lat1) {
        return 0.0003121092*Math.pow(lat1, 4) +
                0.0101182384*Math.pow(lat1, 3) -
                17.2385140059*lat1*lat1 +
                5.5485277537*lat1 + 111301.967182595;
    }
    /**
     * Metres per degree of latitude, about 110579 at the equator.
     */
    private static double flatEarthDistancePerLat(double lat1) {
        return -0.000000487305676*Math.pow(lat1, 4) -
                0.0033668574*Math.pow(lat1, 3) +
                0.4601181791*lat1*lat1 -
                1.4558127346*lat1 + 110579.25662316;
    }
    /**
     * Every return path appends exactly one entry, a circle or null, to mFullCircleOptionsList.
     * updateMap depends on that to tell whether an entry was already processed.
     */
    public void updateMapInternal(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipUI, boolean showDetails) {
        logOutput("RxM", "MyMapFragment updateMapInternal mSetCameraPosition=" + mSetCameraPosition);

        MyLock.lockMapUI.lock();
        try {
            double circleCentLat = 0;
            double circleCentLng = 0;
            double updateDistance = 0;

            // -1 means the session has no mode yet; it takes the fragment's mode once and keeps
            // it.
            if (sessionInfo.mMapFragmentInfo.mMode == -1) {
                sessionInfo.mMapFragmentInfo.mMode = mMode;
            }

            printLocationInfo(sessionInfo, networkInfo, showDetails);



            updateDataForLegend(sessionInfo, networkInfo, skipUI);

            boolean needUpdate = false;


            TextView textLocationSummary = null;
            // The summary text view is used only for the session on screen with UI enabled;
            // otherwise selectLocation gets null.
            if (hasView && !skipUI && sessionInfo == mSessionInfo) {
                textLocationSummary = (TextView) getView().findViewById(R.id.map_text_location_summary);
            }
            SelectedLocation sl = selectLocation(networkInfo, textLocationSummary);

            // No usable location: record an empty slot and draw nothing.
            if (sl == null) {
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                return;
            } else if (sl.mIsTooOld){
                // Too old location
                logOutput("RxM", "MyMapFragment updateMap mIsTooOld");
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                // A stale fix only centres the camera, and only when nothing has been drawn yet
                // for this session, so the map does not open on a blank spot.
                if (mMapReady && sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null){
                    if (!skipUI) {
                        float zoom = 17F;
                        if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                            zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                        }
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(sl.mLatLng)      // Sets the center of the map to location user
                                .zoom(zoom)                   // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                        drawCircle(sessionInfo);
                    }
                }
                return;
            }
            ColorFillStroke colorFillStroke =  getColorFillStroke(sessionInfo, networkInfo);

            // No colour for this entry: keep the slot empty, but still recentre and redraw the
            // existing circles.
            if (colorFillStroke == null){
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        if (mAlwaysCenter || sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null) {
                            float zoom = 17F;
                            boolean updateCamera = false;
                            if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                                if (!sessionInfo.mMapFragmentInfo.mCameraPosition.target.equals(sl.mLatLng)) {
                                    updateCamera = true;
                                }
                            } else {
                                updateCamera = true;
                            }
                            if (updateCamera) {
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(sl.mLatLng)       // Sets the center of the map to location user
                                        .zoom(zoom)                   // Sets the zoom
                                        .build();                   // Creates a CameraPosition from the builder
                                // The first placement jumps without animation; later moves animate
                                // over 900 ms.
                                if (sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null) {
                                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } else {
                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 900, null);
                                }
                                sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                            }
                        }
                        drawCircle(sessionInfo);
                    }
                }
                return;
            }
            // color2 is read before getColorFillStrokeActual fades the alpha. That unfaded value
            // goes into CircleOptionsColor and mLastColor, so later comparisons do not depend on
            // accuracy.
            int  color2 = colorFillStroke.mColorFill;
            float locationAccuracy = sl.mAccuracy;

            circleCentLat = sl.mLatLng.latitude;
            circleCentLng = sl.mLatLng.longitude;
            float locationRadius = locationAccuracy;


            if (sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null) {
                logOutput("RxM", "MyMapFragment updateMap no lastDrawnLocationInfo");
                needUpdate = true;
            } else if (colorFillStroke.mColorFill != sessionInfo.mMapFragmentInfo.mLastColor || sessionInfo.mMapFragmentInfo.mLastColor == 0) {
                logOutput("RxM", "MyMapFragment updateMap diff color=" + colorFillStroke.mColorFill + " last=" + sessionInfo.mMapFragmentInfo.mLastColor);
                needUpdate = true;
            } else if (locationRadius > 2 * sessionInfo.mMapFragmentInfo.mLastDrawnRadius || locationRadius < 0.5 * sessionInfo.mMapFragmentInfo.mLastDrawnRadius) {
                needUpdate = true;
            } else {
                updateDistance = flatEarthDistance(sessionInfo.mMapFragmentInfo.mLastDrawnLatLng.latitude, sessionInfo.mMapFragmentInfo.mLastDrawnLatLng.longitude, circleCentLat, circleCentLng);
                logOutput("RxM", "MyMapFragment updateMap dist=" + updateDistance);
                // Movement triggers a draw when it exceeds 0.75 of both the old and new radius and
                // 10 m, or whenever it exceeds 50 m. For example, last radius 8 m, new accuracy 12
                // m, moved 15 m: 15 > 6, 15 > 9, 15 > 10, so draw.
                if ((updateDistance > 0.75 * sessionInfo.mMapFragmentInfo.mLastDrawnRadius && updateDistance > 0.75 * locationAccuracy && updateDistance > 10) || updateDistance > 50) {
                    needUpdate = true;
                    logOutput("RxM", "MyMapFragment updateMap dist true");
                }
            }

            if (needUpdate) {
                // Walk back over the drawn circles: skip drawing when an earlier one already covers this location
                MyLinkedListArray.MyLinkedListArrayReverseIterator it = sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.listReverseIterator();
                // Null entries are slots where nothing was drawn and are skipped.
                while (it.hasNext()) {
                    CircleOptionsColor previous = (CircleOptionsColor) it.next();
                    if (previous == null) {
                        continue;
                    }
                    CircleOptions previousOptions = previous.getCircleOptions();
                    double radius = previousOptions.getRadius();
                    // Only earlier circles of the same colour with a radius within 0.5x to 2x, or
                    // much sharper ones (new accuracy over 4x their radius), can suppress this
                    // one.
                    boolean similarCircle = color2 == previous.getStrokeColor()
                            && locationAccuracy < radius * 2 && locationAccuracy > radius * 0.5;
                    if (!similarCircle && !(locationAccuracy > 4 * radius)) {
                        continue;
                    }
                    double distance = flatEarthDistance(previousOptions.getCenter().latitude, previousOptions.getCenter().longitude, circleCentLat, circleCentLng);
                    // A same-coloured circle close enough already marks this spot; the 50 m cap
                    // keeps large circles from absorbing distant fixes.
                    if (color2 == previous.getStrokeColor()
                            && (distance < radius * 0.75 || distance < locationAccuracy * 0.75 || distance < 10)
                            && distance < 50) {
                        needUpdate = false;
                        break;
                    }
                    // A fix over 5x coarser whose centre lies within either radius of a sharper
                    // earlier circle adds nothing visible.
                    if ((distance < radius || distance < locationAccuracy) && locationAccuracy > 5 * radius) {
                        needUpdate = false;
                        break;
                    }
                    // Older circles are too far away to matter
                    if (distance > locationAccuracy * 10F && distance > radius * 10 && distance > 500) {
                        break;
                    }
                }
            }

            if (needUpdate) {
                logOutput("RxM", "MyMapFragment updateMap draw");

                // Fading happens only for circles actually drawn, after the similarity checks have
                // used the unfaded colour.
                getColorFillStrokeActual(colorFillStroke, locationRadius);

                LatLng myLatLng = new LatLng(circleCentLat, circleCentLng);

                CircleOptions circleOptions = new CircleOptions()
                        .center(myLatLng)
                        .radius(locationRadius)
                        .fillColor(colorFillStroke.mColorFill)
                        .strokeColor(colorFillStroke.mColorStroke)
                        .strokeWidth(2)
                        .zIndex(getZ(locationRadius));

                CircleOptionsColor circleOptionsColor = new CircleOptionsColor(circleOptions, color2);

                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(circleOptionsColor);
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        if (mAlwaysCenter) {
                            float zoom = 17F;
                            boolean updateCamera = false;
                            if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                                if (!sessionInfo.mMapFragmentInfo.mCameraPosition.target.equals(sl.mLatLng)) {
                                    updateCamera = true;
                                }
                            } else {
                                updateCamera = true;
                            }
                            if (updateCamera) {
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(sl.mLatLng)       // Sets the center of the map to location user
                                        .zoom(zoom)                   // Sets the zoom
                                        .build();                   // Creates a CameraPosition from the builder
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 900, null);
                                sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                            }
                        }
                        drawCircle(sessionInfo);
                        logOutput("RxM", "MyMapFragment updateMap addCircle c=" + color2 + " lat=" + circleCentLat + " lng=" + circleCentLng + " ac=" + locationAccuracy);
                    }
                }
                // The last-drawn values are updated even when the UI is skipped, so later calls
                // compare against the stored list, not the screen.
                sessionInfo.mMapFragmentInfo.mLastDrawnLatLng = myLatLng;
                sessionInfo.mMapFragmentInfo.mLastDrawnRadius = locationRadius;
                sessionInfo.mMapFragmentInfo.mLastColor = color2;
            } else {
                //skip update
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                // A skipped draw still recentres when mAlwaysCenter is set and redraws the
                // existing circles.
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        if (mAlwaysCenter) {
                            float zoom = 17F;
                            boolean updateCamera = false;
                            if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                                if (!sessionInfo.mMapFragmentInfo.mCameraPosition.target.equals(sl.mLatLng)) {
                                    updateCamera = true;
                                }
                            } else {
                                updateCamera = true;
                            }
                            if (updateCamera) {
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(sl.mLatLng)       // Sets the center of the map to location user
                                        .zoom(zoom)                   // Sets the zoom
                                        .build();                   // Creates a CameraPosition from the builder
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 900, null);
                                sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                            }
                        }
                        drawCircle(sessionInfo);
                    }
                }

            }
        } finally {
            MyLock.lockMapUI.unlock();
        }

    }
    /**
     * Returns true only when the stored flag for the first matching registered cell actually
     * changed. Returns false for a null cell, an unknown cell type, no match, or an unchanged
     * flag. value must not be null because it is unboxed for logging.
     */
    private boolean markCellVisible(SessionInfo sessionInfo, MyCellInfo cell, Boolean value){
        logOutput("RxM", "markCellVisible value" + value.booleanValue());
        if (cell != null) {
            if (cell instanceof MyCellInfoLte) {
                MyCellIdentityLte id = ((MyCellInfoLte) cell).getCellIdentity();
                // The Visible lists are parallel to the registered cell lists, so the running
                // index addresses the flag of the matched cell.
                ListIterator<MyCellIdentityLte> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellLte.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityLte ci = lm.next();
                    // A match is either the same identity object or one that shortEquals it; only
                    // the first match is considered.
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.get(inde) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.set(inde, value);
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            } else if (cell instanceof MyCellInfoWcdma) {
                MyCellIdentityWcdma id = ((MyCellInfoWcdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityWcdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityWcdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.get(inde) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.set(inde, value);
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            } else if (cell instanceof MyCellInfoGsm) {
                MyCellIdentityGsm id = ((MyCellInfoGsm) cell).getCellIdentity();
                ListIterator<MyCellIdentityGsm> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityGsm ci = lm.next();
                    logOutput("RxM", "markCell GSM id=" + id.getCid() + " id2=" + ci.getCid());
                    if (id == ci || id.shortEquals(ci)) {
                        Boolean last = sessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.get(inde);
                        logOutput("RxM", "markCell GSM visible=" + last.booleanValue());
                        if (last != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.set(inde, value);
                            logOutput("RxM", "markCell GSM c");
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            } else if (cell instanceof MyCellInfoCdma) {
                MyCellIdentityCdma id = ((MyCellInfoCdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityCdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellCdma.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityCdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.get(inde) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.set(inde, value);
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            } else if (cell instanceof MyCellInfoNr) {
                MyCellIdentityNr id = ((MyCellInfoNr) cell).getCellIdentity();
                ListIterator<MyCellIdentityNr> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellNr.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityNr ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.get(inde) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.set(inde, value);
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            } else if (cell instanceof MyCellInfoTdscdma) {
                MyCellIdentityTdscdma id = ((MyCellInfoTdscdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityTdscdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.listIterator();
                int inde = 0;
                while (lm.hasNext()) {
                    MyCellIdentityTdscdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.get(inde) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.set(inde, value);
                            return true;
                        }
                        break;
                    }
                    ++inde;
                }
            }
        }
        return false;
    }


    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);

        // Becoming visible repaints the current session's circles; hiding leaves them as they are.
        if (visible) {
            drawCircle(MainActivity.getMain().getCurrentSessionInfo());
        }
    }
}
