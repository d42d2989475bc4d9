package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.List;
import java.util.ListIterator;

/**
 * Implements IDragCallback so the map overlay can report drags through onDrag, which is how a user
 * pan switches always-centre off.
 */
public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback
{
    private static final boolean isDebug = false;

    /**
     * Highest valid mode. setMapMode rejects anything outside 0..MODE_MAX with a RuntimeException
     * before it changes any state.
     */
    public final static int MODE_MAX = 9;
    /**
     * The MODE_ values select both the legend built in setLegend and the colouring in
     * getColorFillStroke. MODE_OPERATOR has a case in neither switch, so it gets an empty legend
     * and fill and stroke of 0.
     */
    public final static int MODE_OPERATOR = 0;
    public final static int MODE_NETWORK_TYPE = 1;
    public final static int MODE_VOICE_NETWORK_TYPE = 2;
    public final static int MODE_DATA_NETWORK_TYPE = 3;
    public final static int MODE_REGISTERED_CELL = 4;
    public final static int MODE_RX_LEVEL = 5;
    public final static int MODE_RSRQ = 6;
    public final static int MODE_RX_QUAL = 7;
    public final static int MODE_LTE_TA = 8;
    public final static int MODE_GSM_TA = 9;

    /**
     * Zoom used whenever the session has no stored camera position yet; once a position is stored,
     * its zoom is reused instead.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 17;

    private boolean mProVersion;
    private int mMode;
    /**
     * True once the camera has been placed for the current map view. Until then drawCircle centres
     * the camera on the data, and onCameraIdleActual does not copy the camera into the session.
     */
    private boolean mSetCameraPosition;

    /**
     * Set when the legend changed at a moment it could not be redrawn, for example during a
     * background pass. setLegend clears it, and setSession, updateDataForLegend and
     * MapRedrawTask.onPostExecute check it.
     */
    private boolean mNeedUpdateLegend;

    private boolean mUseGPS;
    /**
     * When true, each new sample recentres the camera. A drag on the overlay clears it and the
     * my-location button toggles it.
     */
    private boolean mAlwaysCenter;

    /**
     * Session being displayed. Circle objects in its mFullCircleList belong to the current
     * GoogleMap, so the references are dropped whenever the session or the view changes.
     */
    private SessionInfo mSessionInfo;

    /**
     * True between onViewCreated and onDestroyView; it guards the getView() calls that expect a
     * non-null view.
     */
    private boolean hasView;
    private MapView mMapView;
    /**
     * Set in onMapReadyActual and cleared in onDestroyView. setGPS, drawCircle, freeze and
     * setMapMode check it before touching mMap.
     */
    private boolean mMapReady;
    private GoogleMap mMap;
    /**
     * Non-null while MapRedrawTask rebuilds the circle options. updateMap, drawCircle, freeze,
     * unfreeze and onCameraIdleActual back off while it is set, and setSession and onDestroyView
     * cancel it.
     */
    private MapRedrawTask mMapRedrawTask;

    /**
     * Starts in MODE_REGISTERED_CELL with no session, view or map; setInitialMode may replace the
     * mode before the view is built.
     */
    public MyMapFragment()
    {
        logOutput("RxM", "MyMapFragment constructor");
        hasView = false;
        mSessionInfo = null;
        mMapView = null;
        mMapReady = false;
        mMap = null;
        mMode = MODE_REGISTERED_CELL;
        mSetCameraPosition = false;
        mNeedUpdateLegend = true;
        mAlwaysCenter = false;
        mMapRedrawTask = null;
    }

    /**
     * Stores the mode without range checks and without touching the session, unlike setMapMode. A
     * session whose stored mode differs is rebuilt in the new mode the next time setSession
     * receives it.
     */
    public void setInitialMode(boolean isProVersion, int mode)
    {
        logOutput("RxM", "MyMapFragment setInitialMode");
        MyLock.lockMapUI.lock();
        try {
            mMode = mode;
            mProVersion = isProVersion;
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    public boolean getGPS()
    {
        return mUseGPS;
    }

    public boolean getAlwaysCenter() { return mAlwaysCenter; }

    /**
     * Does nothing when the value is unchanged. If the map is not ready only the flag changes, and
     * onMapReadyActual applies it later. Enabling turns on the location layer, installs
     * MainActivity as the my-location button listener and redraws the button highlight; disabling
     * removes the listener before turning the layer off.
     */
    public void setGPS(boolean requested)
    {
        logOutput("RxM", "MyMapFragment setGPS");
        MyLock.lockMapUI.lock();
        try {
            if (mUseGPS != requested) {
                mUseGPS = requested;
                if (mMapReady) {
                    if (requested) {
                        mMap.setMyLocationEnabled(requested);
                        mMap.setOnMyLocationButtonClickListener(MainActivity.getMain());
                        showAlwaysCenterStatus();
                    }
                    else {
                        mMap.setOnMyLocationButtonClickListener(null);
                        mMap.setMyLocationEnabled(requested);
                    }
                }
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Unlike setGPS this takes no lock. The highlight is refreshed only when the map is ready;
     * otherwise onMapReadyActual shows the current state through showAlwaysCenterStatus when GPS
     * is on.
     */
    public void setAlwaysCenter(boolean alwaysCenter)
    {
        logOutput("RxM", "MyMapFragment setAlwaysCenter");
        if (mAlwaysCenter != alwaysCenter) {
            mAlwaysCenter = alwaysCenter;
            if (mMapReady) {
                showAlwaysCenterStatus();
            }
        }
    }

    /**
     * Reaches the view held in locationButton by looking up id 1 inside the MapView, going to that
     * view's parent and looking up id 2 there. A highlight background marks always-centre as on,
     * and a null background removes it. Runs only when the map is ready and GPS is on.
     */
    private void showAlwaysCenterStatus()
    {
        if (mMapReady && mUseGPS) {
            View containerLevel1 = mMapView.findViewById(Integer.parseInt("1"));
            View containerLevel2 = (View) (containerLevel1.getParent());
            View locationButton = containerLevel2.findViewById(Integer.parseInt("2"));
            if (mAlwaysCenter) {
                locationButton.setBackgroundColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLocationHighlight, null));
            }
            else {
                locationButton.setBackground(null);
            }
        }
    }

    /**
     * Each press toggles always-centre. Returning false leaves the Google Maps default for a
     * my-location click in place, which moves the camera to the device location.
     */
    public boolean onMyLocationButtonClickActual()
    {
        mAlwaysCenter = !mAlwaysCenter;
        showAlwaysCenterStatus();

        return false;
    }

    /**
     * Any drag on the overlay switches always-centre off, so later samples stop animating the
     * camera away from where the user moved it.
     */
    @Override
    public void onDrag()
    {
        if (mAlwaysCenter) {
            mAlwaysCenter = false;
            showAlwaysCenterStatus();
        }
    }

    /**
     * Sets every visibility flag to false but keeps each list's length, so index i still pairs
     * with entry i of the matching mRegisteredCell list. drawCircle sets flags back to true for
     * cells whose circles it draws.
     */
    private void clearVisibility(SessionInfo session)
    {
        logOutput("RxM", "MyMapFragment clearVisibility");
        int size = session.mMapFragmentInfo.mRegisteredCellLteVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellLteVisible.set(i, false);
        }
        size = session.mMapFragmentInfo.mRegisteredCellWcdmaVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellWcdmaVisible.set(i, false);
        }
        size = session.mMapFragmentInfo.mRegisteredCellGsmVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellGsmVisible.set(i, false);
        }
        size = session.mMapFragmentInfo.mRegisteredCellCdmaVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellCdmaVisible.set(i, false);
        }
        size = session.mMapFragmentInfo.mRegisteredCellNrVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellNrVisible.set(i, false);
        }
        size = session.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.size();
        for (int i = 0; i < size; ++i) {
            session.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.set(i, false);
        }
    }

    /**
     * Returns at once for the session already shown. Otherwise any rebuild is cancelled, the old
     * session drops its Circle references and the new session's drawing state is reset so its next
     * sample starts a fresh circle. A mode mismatch goes through setMapMode, which rebuilds the
     * circle options; with matching modes the stored options are reused and only redrawn.
     */
    public synchronized void setSession(SessionInfo session)
    {
        logOutput("RxM", "MyMapFragment setSession");
        if (session == mSessionInfo) {
            return;
        }

        MyLock.lockMapUI.lock();
        try {
            if (mMapRedrawTask != null) {
                // cancel(false) does not interrupt a sample already in progress. doInBackground
                // checks isCancelled under lockMapUI before each sample, and this lock is held
                // here, so no further sample is written after this point.
                mMapRedrawTask.cancel(false);
                mMapRedrawTask = null;
            }

            if (mSessionInfo != null) {
                // Only the references are dropped; the shapes themselves are not removed here.
                mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
                mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            }

            mSessionInfo = session;
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            clearVisibility(mSessionInfo);
            mSessionInfo.mMapFragmentInfo.mLastColor = 0;
            mSessionInfo.mMapFragmentInfo.mLastDrawnLatLng = null;
            // 10 is the starting radius that the halve-or-double radius test in updateMapInternal
            // compares against. mLastDrawnLatLng being null forces the first circle to be drawn
            // anyway.
            mSessionInfo.mMapFragmentInfo.mLastDrawnRadius = 10.0F;
            mSetCameraPosition = false;
            // mMode is the fragment's current choice; a session built in another mode must have
            // its circle options rebuilt.
            if (mMode != mSessionInfo.mMapFragmentInfo.mMode) {
                setMapMode(mMode);
            } else {
                // A different session has a different set of registered cells, so the
                // registered-cell legend needs rebuilding even though the mode is unchanged.
                if (mMode == MODE_REGISTERED_CELL) {
                    mNeedUpdateLegend = true;
                }
                if (hasView) {
                    // A frozen sample is shown through freeze, which highlights it and calls
                    // drawCircle itself.
                    if (mSessionInfo.mFreezePosition != -1) {
                        freeze(mSessionInfo.mFreezePosition, true);
                    } else {
                        if (mMapReady) {
                            // Removes every shape of the previous session. mFullCircleList was
                            // cleared above, so drawCircle adds all of this session's circles
                            // again.
                            mMap.clear();
                            if (mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                                mSetCameraPosition = true;
                            }
                            drawCircle(mSessionInfo);
                        }
                        if (mNeedUpdateLegend) {
                            setLegend(getView());
                        }
                    }
                }
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Truncates the scaled value. For example, on a display where 1 sp is 2.625 px, 16 sp gives
     * 42.0 and so 42.
     */
    public static int convertSpToPixels(Context ctx, float sp)
    {
        Resources r = ctx.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Same truncation for dp: with a density of 2.625, 4 dp is 10.5 px and returns 10.
     */
    public static int convertDpToPixels(Context ctx, float dp)
    {
        Resources r = ctx.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Appends one legend entry to vg: an oval of circleSize pixels with a 2 px stroke, then a 14
     * sp label. Three times unitPadding separates the entry from the one before it, and
     * unitPadding separates the oval from its label. Callers pass the translucent fill and opaque
     * stroke of the circles the entry stands for.
     */
    private void addLegend(ViewGroup vg, Context ctx, boolean first, int colorFill, int colorStroke, String text, int circleSize, int unitPadding)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(colorFill);
        gd.setStroke(2, colorStroke);
        gd.setSize(circleSize, circleSize);

        ImageView image = new ImageView(ctx);
        image.setImageDrawable(gd);
        if (first) {
            image.setPaddingRelative(unitPadding * 3, 0, 0, 0);
        }
        else {
            image.setPaddingRelative(unitPadding * 3, 0, 0, 0);
        }
        vg.addView(image);

        TextView label = new TextView(ctx);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPaddingRelative(unitPadding, 0, 0, 0);
        vg.addView(label);
    }

    /**
     * Builds the network-type legend from the same getNetworkTypeColorFill and
     * getNetworkTypeColorStroke used for the circles. Integer.MAX_VALUE as NR state never equals
     * 3, so the LTE swatch shows the plain LTE colour. IWLAN falls into the default branch and
     * therefore stands for every type without its own group.
     */
    private void setLegendType(ViewGroup vg, Context ctx, int circleSize, int unitPadding)
    {
        addLegend(vg, ctx, true, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_LTE, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_LTE, Integer.MAX_VALUE), getString(R.string.lte), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_UMTS, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_UMTS, Integer.MAX_VALUE), getString(R.string.wcdma), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_GPRS, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_GPRS, Integer.MAX_VALUE), getString(R.string.gsm), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_NR, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_NR, Integer.MAX_VALUE), getString(R.string.nr), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_CDMA, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_CDMA, Integer.MAX_VALUE), getString(R.string.cdma), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_IWLAN, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_IWLAN, Integer.MAX_VALUE), getString(R.string.other), circleSize, unitPadding);
        addLegend(vg, ctx, false, getNetworkTypeColorFill(TelephonyManager.NETWORK_TYPE_UNKNOWN, Integer.MAX_VALUE), getNetworkTypeColorStroke(TelephonyManager.NETWORK_TYPE_UNKNOWN, Integer.MAX_VALUE), getString(R.string.unknown), circleSize, unitPadding);
    }

    /**
     * Adds one coloured rectangle of width by height pixels with a 2 px stroke; a fill and stroke
     * of 0 gives an invisible spacer.
     */
    private void addLineLegend(ViewGroup vg, Context ctx, int colorFill, int colorStroke, int width, int height)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(colorFill);
        gd.setStroke(2, colorStroke);
        gd.setSize(width, height);

        ImageView image = new ImageView(ctx);
        image.setImageDrawable(gd);
        image.setPaddingRelative(0, 0, 0, 0);
        vg.addView(image);
    }

    /**
     * Adds a 10 sp label of fixed width with centred text, so the label widths rather than the
     * text widths decide where each value sits under the bars.
     */
    private void addLineLegendText(ViewGroup vg, Context ctx, String text, int width)
    {
        TextView label = new TextView(ctx);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setPaddingRelative(0, 0, 0, 0);
        label.setWidth(width);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        vg.addView(label);
    }

    /**
     * Adds a title, then a vertical block holding a row of 15 colour bars over a row of value
     * labels. The circleSize argument is not read: bar widths come from the measured width of the
     * -120 label, and bar height is twice unitPadding.
     */
    private void setLegendRxLevel(ViewGroup vg, Context ctx, int circleSize, int unitPadding)
    {
        ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout vertical = new LinearLayout(ctx);
        vertical.setLayoutParams(vgParams);
        vertical.setOrientation(LinearLayout.VERTICAL);
        LinearLayout horizontal1 = new LinearLayout(ctx);
        horizontal1.setLayoutParams(vgParams);
        horizontal1.setOrientation(LinearLayout.HORIZONTAL);
        horizontal1.setPaddingRelative(0, unitPadding, 0, 0);
        LinearLayout horizontal2 = new LinearLayout(ctx);
        horizontal2.setLayoutParams(vgParams);
        horizontal2.setOrientation(LinearLayout.HORIZONTAL);
        horizontal2.setPaddingRelative(0, 0, 0, 0);

        TextView labelTxt = new TextView(ctx);
        labelTxt.setText(getString(R.string.map_legend_rxlev));
        labelTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        labelTxt.setPaddingRelative(0, 0, unitPadding, 0);
        labelTxt.setGravity(Gravity.CENTER);
        vg.addView(labelTxt);

        // 5 dB per bar, the same step as the thresholds in getRxLevelColorFill.
        int interval = 5;
        TextView tvMin = new TextView(ctx);
        tvMin.setText(String.format("%1$d", -120));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        // measure(0, 0) passes an unspecified size, so the measured width is the label's natural
        // width.
        tvMin.measure(0, 0);
        int columnWidth = tvMin.getMeasuredWidth();
        // Rounds the column width up to an even number so columnWidth / 2 loses nothing and the
        // half-width end bars plus the full bars line up with the labels. Example: measured 37,
        // unitPadding 4 gives 45, 22, 23, then 46, so half is 23.
        columnWidth += unitPadding * 2;
        columnWidth /= 2;
        columnWidth += 1;
        columnWidth *= 2;
        tvMin.setWidth(columnWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);

        // Bars start at -124 and step by 5 up to -54, each value lying inside one band of
        // getRxLevelColorFill. For example -124 reaches the last branch (-120 or below) and -119
        // the branch for above -120, so the first two bars differ.
        int rxLevel = -124;
        int color = getRxLevelColorFill(rxLevel);
        // ANDing with 0x77FFFFFF keeps the RGB bytes and lowers the alpha; an opaque colour ends
        // with alpha 0x77, which is how the map circles are filled, while the stroke stays opaque.
        int colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth / 2, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        // The last bar is half width again, so the bar row spans 13 full bars plus two halves, 14
        // columns in all, the same as the 14 labels below it.
        addLineLegend(horizontal1, ctx, colorTransparent, color, columnWidth / 2, unitPadding * 2);

        // tvMin stays visible as the first label. Its centre sits on the join between the -124 and
        // -119 bars, and each later label sits one join further right.
        horizontal2.addView(tvMin);
        // Together with tvMin this gives 14 labels, -120 to -55, one for each join between the
        // 15 bars.
        rxLevel = -115;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), columnWidth);

        vertical.addView(horizontal1);
        vertical.addView(horizontal2);
        vg.addView(vertical);
    }

    /**
     * Same layout as the RxQual and timing-advance legends: a title, then a vertical block with a
     * bar row above a label row. The minWidth argument is replaced by the even-rounded width of
     * the -20 label, and margin sets the paddings and a bar height of twice its value.
     */
    private void setLegendRSRQ(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_rsrq));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(String.format("%1$d", -20));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        // (w / 2 + 1) * 2 gives the next even number above w: 25 becomes 26 and 26 becomes 28, so
        // halves of it stay whole.
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int rsrqfill;
        // One bar per RSRQ step from -20 to -3, the whole range getRSRQColorFill accepts, each
        // minWidth wide.
        rsrqfill = getRSRQColorFill(-20);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-19);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-18);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-17);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-16);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-15);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-14);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-13);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-12);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-11);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-9);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-7);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-5);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);
        rsrqfill = getRSRQColorFill(-3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rsrqfill, rsrqfill, minWidth, margin * 2);

        lllegendText.addView(tvMin);
        // Labels after the first are three bars wide and sit on every third value. Label -18 spans
        // minWidth to 4 * minWidth, so its centre at 2.5 * minWidth is the centre of the third
        // bar, the -18 bar; -15 falls likewise on the sixth.
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -18), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -15), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -12), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -9), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -6), minWidth * 3);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", -3), minWidth * 3);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * RxQual legend with one bar per value from 7 down to 0. The width is the measured label width
     * made even and tripled, but never below eight margins: a 9 px label gives 30, and with margin
     * 10 the width becomes 80.
     */
    private void setLegendRxQual(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_rxqual));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(String.format("%1$d", 7));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        minWidth = (tvMin.getMeasuredWidth() / 2 + 1) * 2 * 3;
        minWidth = minWidth >= margin * 8 ? minWidth : margin * 8;
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int rxqualfill;

        rxqualfill = getRxQualColorFill(7);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(5);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);
        rxqualfill = getRxQualColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & rxqualfill, rxqualfill, minWidth, margin * 2);

        // Each label is as wide as one bar, so each value is centred under its own bar.
        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 5), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 3), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * Timing-advance legend for LTE. Bars run from the 400 band down to 0, and the label row
     * begins with a max label of one full width, so labels fall on the joins between bars: max on
     * the left edge of the 400 bar, and 400 on the join between the 400 and 200 bars.
     */
    private void setLegendLTETA(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_lte_ta));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(getString(R.string.map_legend_max));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        // The even-rounded width of the max label becomes the width of every bar and of most
        // labels.
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int ltetafill;
        // empty half-width spacer so the color blocks line up under the labels
        addLineLegend(lllegendContent, ctx, 0, 0, minWidth / 2, margin * 2);
        // Each value selects one band of getLTETAColorFill: 400 stands for 400 to 1345, 200 for
        // 200 to 399, and so on down to the single values 1 and 0.
        ltetafill = getLTETAColorFill(400);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(200);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(100);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(80);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(60);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(40);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(20);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);
        ltetafill = getLTETAColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & ltetafill, ltetafill, minWidth, margin * 2);

        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 400), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 200), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 100), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 80), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 60), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 40), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 20), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 10), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 8), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth);
        // Labels 2 and 1 are three quarters wide. With them the label row is max, eleven full
        // labels, two 0.75 labels and 0, which makes 14.5 widths, the same as the half spacer plus
        // 14 bars.
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * GSM timing-advance legend built like setLegendLTETA: a transparent half-width spacer, 14
     * bars from the 50 band down to 0, and labels beginning with max that sit on the joins.
     */
    private void setLegendGSMTA(ViewGroup v, Context ctx, int minWidth, int margin) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout lllegend = new LinearLayout(ctx);
        lllegend.setLayoutParams(layoutParams);
        lllegend.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lllegendContent = new LinearLayout(ctx);
        lllegendContent.setLayoutParams(layoutParams);
        lllegendContent.setOrientation(LinearLayout.HORIZONTAL);
        lllegendContent.setPaddingRelative(0, margin, 0, 0);
        LinearLayout lllegendText = new LinearLayout(ctx);
        lllegendText.setLayoutParams(layoutParams);
        lllegendText.setOrientation(LinearLayout.HORIZONTAL);
        lllegendText.setPaddingRelative(0, 0, 0, 0);

        TextView tvLegend = new TextView(ctx);
        tvLegend.setText(getString(R.string.map_legend_gsm_ta));
        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvLegend.setPaddingRelative(0, 0, margin, 0);
        tvLegend.setGravity(Gravity.CENTER);
        v.addView(tvLegend);
        TextView tvMin;
        tvMin = new TextView(ctx);
        tvMin.setText(getString(R.string.map_legend_max));
        tvMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMin.setPaddingRelative(0, 0, 0, 0);
        tvMin.measure(0, 0);
        minWidth = ((tvMin.getMeasuredWidth() / 2 + 1) * 2);
        tvMin.setWidth(minWidth);
        tvMin.setGravity(Gravity.CENTER_HORIZONTAL);


        int gsmtafill;
        // empty half-width spacer so the color blocks line up under the labels
        addLineLegend(lllegendContent, ctx, 0, 0, minWidth / 2, margin * 2);
        // Bands of getGSMTAColorFill: 50 covers 50 to 63, 40 covers 40 to 49 and 4 covers 4 and 5,
        // while 3, 2, 1 and 0 each stand alone.
        gsmtafill = getGSMTAColorFill(50);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(40);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(30);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(20);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(16);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(12);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(10);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(8);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(6);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(4);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(3);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(2);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(1);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);
        gsmtafill = getGSMTAColorFill(0);
        addLineLegend(lllegendContent, ctx, 0x77FFFFFF & gsmtafill, gsmtafill, minWidth, margin * 2);

        lllegendText.addView(tvMin);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 50), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 40), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 30), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 20), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 16), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 12), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 10), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 8), minWidth);
        // Labels 6 and 4 are three quarters wide. With max, eight full labels, these two and four
        // more full ones, the row is 14.5 widths, the width of the spacer plus 14 bars.
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 6), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 4), minWidth * 3 / 4);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 3), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 2), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 1), minWidth);
        addLineLegendText(lllegendText, ctx, String.format("%1$d", 0), minWidth);

        lllegend.addView(lllegendContent);
        lllegend.addView(lllegendText);
        v.addView(lllegend);
    }

    /**
     * Adds one entry per visible registered cell, in the order LTE, WCDMA, GSM, CDMA, NR,
     * TD-SCDMA, and within each technology in the order the cells were first seen. Colour and text
     * come from the first chart series of the same type whose ids match the cell, using the same
     * id pairs as getRegisteredCellColorFill, so legend and circles agree. A cell without a
     * matching series gets no entry; the two size arguments reach addLegend as circle size and
     * padding.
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

        first = true;
        i = 0;
        /* LTE */
        iteratorLte = mSessionInfo.mMapFragmentInfo.mRegisteredCellLte.listIterator();
        while (iteratorLte.hasNext()) {
            cellIdentityLte = iteratorLte.next();
            // Index i pairs each cell with its flag; updateDataForLegend grows both lists
            // together, so get(i) stays in range.
            visible = mSessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.get(i);
            logOutput("RxM", "setLegendRegistered LTE pci=" + cellIdentityLte.getPci() + " eci=" + cellIdentityLte.getCi() + " mcc=" + cellIdentityLte.getMccString() + " mnc=" + cellIdentityLte.getMncString() + " earfcn=" + cellIdentityLte.getEarfcn() + " tac=" + cellIdentityLte.getTac() + " visible=" + visible);
            if (visible) {
                ListIterator<ChartData.SeriesInfo> iterator;
                iterator = mSessionInfo.mChartData.getSeriesAll().listIterator();
                while (iterator.hasNext()) {
                    seriesInfo = iterator.next();
                    if (seriesInfo.mIdentity.getType() != ChartData.typeLTE) {
                        continue;
                    }
                    // The break stops at the first matching series, so duplicate series still give
                    // one entry per cell.
                    if (seriesInfo.mIdentity.getId1() == cellIdentityLte.getPci() && seriesInfo.mIdentity.getId2() == cellIdentityLte.getEarfcn()) {
                        logOutput("RxM", "setLegendRegistered LTE found pci=" + seriesInfo.mIdentity.getId1() + " earfcn=" + seriesInfo.mIdentity.getId2());
                        color = seriesInfo.mColor;
                        addLegend(viewGroup, context, first, color & 0x77ffffff, color, seriesInfo.identityString(), textSizeInPx, legendRadiusInPx);
                        first = false;
                        break;
                    }
                }
            }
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeWCDMA) {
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeGSM) {
                        continue;
                    }
                    // GSM is matched on LAC and cell id rather than on a code and a channel.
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeCDMA) {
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeNR) {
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeTDSCDMA) {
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
     * Rebuilds the legend container from scratch for mMode; removeAllViews is needed because every
     * builder only appends. The sizes handed on are 16 sp and 4 dp converted to pixels. A mode
     * without a case, MODE_OPERATOR included, leaves the legend empty, and clearing
     * mNeedUpdateLegend at the end marks any deferred refresh as done.
     */
    private void setLegend(View view) {
        logOutput("RxM", "MyMapFragment setLegend");

        int textSizeInPx;
        int legendRadiusInPx;
        Context context;
        ViewGroup viewGroup;

        context = getContext();
        viewGroup = view.findViewById(R.id.map_legend);
        viewGroup.removeAllViews();

        textSizeInPx = convertSpToPixels(context, 16);
        legendRadiusInPx = convertDpToPixels(context, 4);

        // check which mode
        switch (mMode) {
            case MODE_NETWORK_TYPE:
            case MODE_VOICE_NETWORK_TYPE:
            case MODE_DATA_NETWORK_TYPE:
                setLegendType(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_REGISTERED_CELL:
                setLegendRegistered(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_RX_LEVEL:
                setLegendRxLevel(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_RSRQ:
                setLegendRSRQ(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_RX_QUAL:
                setLegendRxQual(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_LTE_TA:
                setLegendLTETA(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            case MODE_GSM_TA:
                setLegendGSMTA(viewGroup, context, textSizeInPx, legendRadiusInPx);
                break;
            default:
                break;
        }

        mNeedUpdateLegend = false;
    }

    /**
     * Creates the view and the MapView for it. MapView needs its host's lifecycle calls, so
     * onCreate and onResume are forwarded here and the lifecycle methods further down forward the
     * rest. The GoogleMap arrives later through getMapAsync, with MainActivity as the callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logOutput("RxM", "MyMapFragment onCreateView");

        View view;

        // With no session set yet, the live session from MainActivity is shown.
        if(mSessionInfo == null)
            mSessionInfo = MainActivity.getMain().getLiveSessionInfo();

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.map_fragment, container, false);

        // The legend is built on the inflated view before the map is ready.
        setLegend(view);

        // A new view means a new map, so the camera has to be placed again.
        mSetCameraPosition = false;
        mMapView = view.findViewById(R.id.map);

        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(MainActivity.getMain());

        // A fresh view has a fresh GoogleMap, so Circle references from an earlier view are stale;
        // they are dropped and visibility reset, while the circle options stay for redrawing.
        if (mSessionInfo != null) {
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            clearVisibility(mSessionInfo);
        }

        // When samples exist but no circle options were built for them, MapRedrawTask builds the
        // options before anything can be drawn.
        if (mSessionInfo != null && mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() == 0 && mSessionInfo.mFullNetworkInfoList.size() > 0) {
            recreateCircleOptionsList();
        }

        return view;
    }

    /**
     * hasView becomes true only here, after onCreateView has returned, so getView() is non-null
     * wherever hasView is checked.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        logOutput("RxM", "MyMapFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        hasView = true;
    }

    /**
     * The map goes with the view: the rebuild task is cancelled, the ready flag cleared so later
     * calls stay away from the old map, and Circle references dropped. The circle options stay in
     * the session, and the next onCreateView draws from them again.
     */
    @Override
    public void onDestroyView() {
        logOutput("RxM", "MyMapFragment onDestroyView");
        super.onDestroyView();
        MyLock.lockMapUI.lock();
        try {
            if (mMapRedrawTask != null) {
                mMapRedrawTask.cancel(false);
                mMapRedrawTask = null;
            }
            hasView = false;
            mMapReady = false;
            if (mSessionInfo != null) {
                mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
                mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Runs under MyLock.lockUI. The map is stored even when the view is gone, but nothing else is
     * set up then. With a session, the camera is placed from the saved position or, failing that,
     * on the newest sample that has a circle; then GPS, the map listeners and the drag overlay are
     * wired, circles are drawn and any frozen sample is highlighted.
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
                // A saved camera takes precedence over centring on the data.
                if (mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                } else if (mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() > 0) {
                    CircleOptionsColor circleOptionsColor = null;

                    // Searches from the end because null entries mark samples without a circle;
                    // the newest non-null entry gives the centre.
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
                                .zoom(DEFAULT_ZOOM_LEVEL)
                                .build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        mSetCameraPosition = true;
                    } else {
                        // No sample has a circle yet; drawCircle places the camera later, from the
                        // last sample's location when there is one.
                        mSetCameraPosition = false;
                    }
                }
            }

            // Applies a GPS choice made while the map was not ready, since setGPS only stores the
            // flag in that case.
            if (mUseGPS) {
                mMap.setMyLocationEnabled(true);
                showAlwaysCenterStatus();
                mMap.setOnMyLocationButtonClickListener(MainActivity.getMain());
            }

            // Camera-idle and circle-click events go to MainActivity as listener.
            mMap.setOnCameraIdleListener(MainActivity.getMain());
            mMap.setOnCircleClickListener(MainActivity.getMain());

            ((CustomFrameLayout) view.findViewById(R.id.map_overlay)).setOnDragListener(this);

            // Without a session there is nothing to place or draw yet.
            if(mSessionInfo == null)
                return;

            // Moves to the saved position again and marks the camera as placed, so
            // onCameraIdleActual starts storing user moves and drawCircle does not recentre.
            if(mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                mSetCameraPosition = true;
            }

            drawCircle(mSessionInfo);

            // mFreezePosition of -1 means nothing is frozen. moveOnPage is false, so the camera
            // keeps the saved position.
            if(mSessionInfo.mFreezePosition != -1) {
                freeze(mSessionInfo.mFreezePosition, false);
            }
        }
    }

    /**
     * Result of selectLocation: the centre and accuracy of the chosen position, whether the
     * network coordinates were used, and whether the position fell outside the time window.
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
     * Mutable fill and stroke pair; getColorFillStrokeActual changes it in place, which is why
     * updateMapInternal copies the fill before that call.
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

    /**
     * Merges every registered cell of one sample into the session's per-technology lists that
     * drive the registered-cell legend. A cell equal to a stored one is already known. One with
     * the same code and channel but other differences counts as the same cell when either identity
     * has a bad cell id, and the stored entry may be swapped for the better one. Anything else is
     * appended with a false visibility flag; isPause defers the legend redraw.
     */
    private void updateDataForLegend(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean isPause)
    {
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
            // Only registered cells are recorded; other cells in the sample are skipped.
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
                    if (!currentMyCellIdentityLte.equals(myCellIdentityLte))
                    {
                        // Same PCI and EARFCN marks a candidate for one cell reported with
                        // differing details.
                        if ((currentMyCellIdentityLte.getPci() == myCellIdentityLte.getPci()) &&
                            (currentMyCellIdentityLte.getEarfcn() == myCellIdentityLte.getEarfcn()))
                        {
                            boolean currentBadCid;
                            int currentFaults = 0;
                            // currentFaults counts faults of the newly observed identity and
                            // storedFaults those of the stored one. A bad cell id, a missing MCC
                            // or MNC, and a TAC outside 0..65535 each count one.
                            if ((currentMyCellIdentityLte.getCi() < 0) || (currentMyCellIdentityLte.getCi() > 268435455))
                            {
                                currentBadCid = true;
                                currentFaults++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean storedBadCid;
                            int storedFaults = 0;
                            if ((myCellIdentityLte.getCi() < 0) || (myCellIdentityLte.getCi() > 268435455))
                            {
                                storedBadCid = true;
                                storedFaults++;
                            }
                            else
                            {
                                storedBadCid = false;
                            }
                            // Two valid cell ids mean two different cells, so keep searching
                            if (currentBadCid || storedBadCid)
                            {
                                if ((currentMyCellIdentityLte.getMccString() == null) || (currentMyCellIdentityLte.getMncString() == null))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityLte.getMccString() == null) || (myCellIdentityLte.getMncString() == null))
                                {
                                    storedFaults++;
                                }
                                if ((currentMyCellIdentityLte.getTac() < 0) || (currentMyCellIdentityLte.getTac() > 65535))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityLte.getTac() < 0) || (myCellIdentityLte.getTac() > 65535))
                                {
                                    storedFaults++;
                                }
                                // The stored entry is replaced by the newly observed identity when
                                // the stored one has more faults, or when only the stored one has
                                // a bad cell id. Example: stored has a bad CI and a null MCC
                                // (storedFaults = 2) and the new one has a valid CI but a bad
                                // TAC (currentFaults = 1), so the new one wins. If both CIs are
                                // bad and only the new one lacks an MCC (currentFaults 2 against
                                // storedFaults 1), the stored entry stays.
                                if ((storedFaults > currentFaults) || (storedBadCid && !currentBadCid))
                                {
                                    // Replaced in place, so the visibility flag at lteCounter
                                    // still belongs to this cell.
                                    sessionInfo.mMapFragmentInfo.mRegisteredCellLte.set(lteCounter, currentMyCellIdentityLte);
                                }
                                gotNewCell = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Exact match: the cell is already listed.
                        gotNewCell = false;
                        break;
                    }
                    lteCounter++;
                }
                if (gotNewCell)
                {
                    // New cells start invisible; drawCircle marks them visible once one of their
                    // circles lies in the drawn area.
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
                        // Same procedure as LTE, keyed on PSC and UARFCN, with the cell id valid
                        // in 0..268435455 and the LAC in 0..65535.
                        if ((currentMyCellIdentityWcdma.getPsc() == myCellIdentityWcdma.getPsc()) &&
                            (currentMyCellIdentityWcdma.getUarfcn() == myCellIdentityWcdma.getUarfcn()))
                        {
                            boolean currentBadCid;
                            int currentFaults = 0;
                            if ((currentMyCellIdentityWcdma.getCid() < 0) || (currentMyCellIdentityWcdma.getCid() > 268435455))
                            {
                                currentBadCid = true;
                                currentFaults++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean storedBadCid;
                            int storedFaults = 0;
                            if ((myCellIdentityWcdma.getCid() < 0) || (myCellIdentityWcdma.getCid() > 268435455))
                            {
                                storedBadCid = true;
                                storedFaults++;
                            }
                            else
                            {
                                storedBadCid = false;
                            }
                            if (currentBadCid || storedBadCid)
                            {
                                if ((currentMyCellIdentityWcdma.getMccString() == null) || (currentMyCellIdentityWcdma.getMncString() == null))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityWcdma.getMccString() == null) || (myCellIdentityWcdma.getMncString() == null))
                                {
                                    storedFaults++;
                                }
                                if ((currentMyCellIdentityWcdma.getLac() < 0) || (currentMyCellIdentityWcdma.getLac() > 65535))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityWcdma.getLac() < 0) || (myCellIdentityWcdma.getLac() > 65535))
                                {
                                    storedFaults++;
                                }
                                if ((storedFaults > currentFaults) || (storedBadCid && !currentBadCid))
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
                        // Two GSM identities are candidates when cell id and LAC agree, or when
                        // both carry a BSIC in 0..255 and an ARFCN in 0..1023 and those agree. The
                        // cell id range here is 0..65535.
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
                            int currentFaults = 0;
                            if ((currentMyCellIdentityGsm.getCid() < 0) || (currentMyCellIdentityGsm.getCid() > 65535))
                            {
                                currentBadCid = true;
                                currentFaults++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean storedBadCid;
                            int storedFaults = 0;
                            if ((myCellIdentityGsm.getCid() < 0) || (myCellIdentityGsm.getCid() > 65535))
                            {
                                storedBadCid = true;
                                storedFaults++;
                            }
                            else
                            {
                                storedBadCid = false;
                            }
                            if (currentBadCid || storedBadCid)
                            {
                                if ((currentMyCellIdentityGsm.getMccString() == null) || (currentMyCellIdentityGsm.getMncString() == null))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityGsm.getMccString() == null) || (myCellIdentityGsm.getMncString() == null))
                                {
                                    storedFaults++;
                                }
                                if ((currentMyCellIdentityGsm.getLac() < 0) || (currentMyCellIdentityGsm.getLac() > 65535))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityGsm.getLac() < 0) || (myCellIdentityGsm.getLac() > 65535))
                                {
                                    storedFaults++;
                                }
                                if ((storedFaults > currentFaults) || (storedBadCid && !currentBadCid))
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

                // CDMA has no fault scoring: only an exact equals match counts as known, and any
                // other identity is appended.
                final ListIterator<MyCellIdentityCdma> myCellIdentityCdmaListIterator = sessionInfo.mMapFragmentInfo.mRegisteredCellCdma.listIterator();
                while (myCellIdentityCdmaListIterator.hasNext())
                {
                    MyCellIdentityCdma myCellIdentityCdma = myCellIdentityCdmaListIterator.next();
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
                        // Keyed on CPID and UARFCN, with the same ranges as WCDMA.
                        if ((currentMyCellIdentityTdscdma.getCpid() == myCellIdentityTdscdma.getCpid()) &&
                            (currentMyCellIdentityTdscdma.getUarfcn() == myCellIdentityTdscdma.getUarfcn()))
                        {
                            boolean currentBadCid;
                            int currentFaults = 0;
                            if ((currentMyCellIdentityTdscdma.getCid() < 0) || (currentMyCellIdentityTdscdma.getCid() > 268435455))
                            {
                                currentBadCid = true;
                                currentFaults++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean storedBadCid;
                            int storedFaults = 0;
                            if ((myCellIdentityTdscdma.getCid() < 0) || (myCellIdentityTdscdma.getCid() > 268435455))
                            {
                                storedBadCid = true;
                                storedFaults++;
                            }
                            else
                            {
                                storedBadCid = false;
                            }
                            if (currentBadCid || storedBadCid)
                            {
                                if ((currentMyCellIdentityTdscdma.getMccString() == null) || (currentMyCellIdentityTdscdma.getMncString() == null))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityTdscdma.getMccString() == null) || (myCellIdentityTdscdma.getMncString() == null))
                                {
                                    storedFaults++;
                                }
                                if ((currentMyCellIdentityTdscdma.getLac() < 0) || (currentMyCellIdentityTdscdma.getLac() > 65535))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityTdscdma.getLac() < 0) || (myCellIdentityTdscdma.getLac() > 65535))
                                {
                                    storedFaults++;
                                }
                                if ((storedFaults > currentFaults) || (storedBadCid && !currentBadCid))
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
                        // Keyed on PCI and NR-ARFCN; the NCI is a long and is valid in
                        // 0..68719476735, and the TAC in 0..65535.
                        if ((currentMyCellIdentityNr.getPci() == myCellIdentityNr.getPci()) &&
                            (currentMyCellIdentityNr.getNrarfcn() == myCellIdentityNr.getNrarfcn()))
                        {
                            boolean currentBadCid;
                            int currentFaults = 0;
                            if ((currentMyCellIdentityNr.getNci() < 0) || (currentMyCellIdentityNr.getNci() > 68719476735L))
                            {
                                currentBadCid = true;
                                currentFaults++;
                            }
                            else
                            {
                                currentBadCid = false;
                            }

                            boolean storedBadCid;
                            int storedFaults = 0;
                            if ((myCellIdentityNr.getNci() < 0) || (myCellIdentityNr.getNci() > 68719476735L))
                            {
                                storedBadCid = true;
                                storedFaults++;
                            }
                            else
                            {
                                storedBadCid = false;
                            }
                            if (currentBadCid || storedBadCid)
                            {
                                if ((currentMyCellIdentityNr.getMccString() == null) || (currentMyCellIdentityNr.getMncString() == null))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityNr.getMccString() == null) || (myCellIdentityNr.getMncString() == null))
                                {
                                    storedFaults++;
                                }
                                if ((currentMyCellIdentityNr.getTac() < 0) || (currentMyCellIdentityNr.getTac() > 65535))
                                {
                                    currentFaults++;
                                }
                                if ((myCellIdentityNr.getTac() < 0) || (myCellIdentityNr.getTac() > 65535))
                                {
                                    storedFaults++;
                                }
                                if ((storedFaults > currentFaults) || (storedBadCid && !currentBadCid))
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

        // The legend is redrawn when an earlier refresh is still pending, or when mMode is
        // MODE_REGISTERED_CELL and a new registered cell was added.
        if (mNeedUpdateLegend || (gotAnyCell && (mMode == MODE_REGISTERED_CELL)))
        {
            // isPause comes from skipUI, which keeps MapRedrawTask's background calls away from
            // views; the refresh is then left to the flag, which onPostExecute or setSession picks
            // up.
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
     * Chooses between the GPS and network coordinates of one sample and, when a TextView is given,
     * shows the choice in its text and colour. Returns null when there is no sample or no usable
     * position; otherwise the result carries the coordinates, the matching accuracy and the
     * too-old flag. With a null TextView it only calculates, as in the background passes.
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

        // The GPS pair must be present even to use the network position, so a sample with network
        // coordinates but no GPS ones is treated as having no location.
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
            // Double.MAX_VALUE in either coordinate marks the network position as absent.
            boolean noNetworkPosition = (locationInfo.getNetworkLatitude() == Double.MAX_VALUE) || (locationInfo.getNetworkLongitude() == Double.MAX_VALUE);
            // GPS is kept when its fix lies within 100000 timestamp units of the sample, either
            // side. The exception is a network fix with coordinates, more than 1000 units newer,
            // whose accuracy value is below 90% of the GPS one. Example: time 500000, gpsTime
            // 450000, networkTime 452000, accuracies 20 and 10. Here 10 < 18 and 452000 > 451000,
            // so the network fix is used if it lies within the window.
            if ((gpsTimeDiff <= 100000L) && (gpsTimeDiff >= -100000L) &&
                ((networkTime <= gpsTime + 1000) || !(networkAccuracy < (gpsAccuracy * 0.9)) || noNetworkPosition))
            {
                // GPS fix is recent and the network fix is not both newer and more accurate
                useNetwork = false;
            }
            else if ((networkTimeDiff > 100000) || (networkTimeDiff < -100000) || noNetworkPosition)
            {
                // No usable fix - the newer of the two is shown as too old
                tooOld = true;
            }
            else
            {
                // Reached when GPS is outside the window, or when a newer and clearly more
                // accurate network position exists, and the network position has coordinates and
                // lies inside the window.
                useNetwork = true;
            }

            if (tooOld)
            {
                if (locationTextView != null)
                {
                    locationTextView.setText(getString(R.string.map_too_old));
                    locationTextView.setTextColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.locationTooOld, null));
                }
                // On equal times, or without network coordinates, the GPS fix wins. The result is
                // flagged too old either way.
                if (gpsTime >= networkTime || noNetworkPosition)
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
                // Accuracy is read again from locationInfo; it is the same networkAccuracy read
                // above.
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
     * Picks fill and stroke for one sample from the session's stored mode rather than mMode, so a
     * rebuild colours consistently. The measurement modes return null when their lookup gives 0,
     * the value of Color.TRANSPARENT returned for missing or out-of-range readings, and
     * updateMapInternal then adds no circle. Their stroke is the opaque colour and their fill the
     * same colour with alpha masked by 0x77FFFFFF.
     */
    private ColorFillStroke getColorFillStroke(SessionInfo sessionInfo, NetworkInfo networkInfo)
    {
        int c, cs;

        switch (sessionInfo.mMapFragmentInfo.mMode)
        {
            case MODE_REGISTERED_CELL:
                c = getRegisteredCellColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_RX_LEVEL:
                c = getRegisteredCellRxLevelColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_RSRQ:
                c = getRegisteredCellRSRQColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_RX_QUAL:
                c = getRegisteredCellRxQualColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_LTE_TA:
                c = getRegisteredCellLTETAColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_GSM_TA:
                c = getRegisteredCellGSMTAColorFill(sessionInfo, networkInfo);
                if (c == 0)
                {
                    return null;
                }
                cs = c;
                c &= 0x77ffffff;
                break;

            case MODE_NETWORK_TYPE:
            {
                // Falls back from the combined type to the data type, and then to the voice type
                // when the data type is missing or IWLAN; Integer.MAX_VALUE marks a missing type.
                // This mode and the voice mode take the NR state from getNrStateCS, the data mode
                // from getNrStatePS.
                int networkType = networkInfo.getNetworkType();
                int nrState = networkInfo.getNrStateCS();
                logOutput("RxM", "MyMapFragment getColorFillStroke networkType=" + networkType);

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

            case MODE_VOICE_NETWORK_TYPE:
            {
                int networkType = networkInfo.getVoiceNetworkType();
                int nrState = networkInfo.getNrStateCS();

                // A missing voice type falls back to the combined network type.
                if (networkType == Integer.MAX_VALUE)
                {
                    networkType = networkInfo.getNetworkType();
                }

                c = getNetworkTypeColorFill(networkType, nrState);
                cs = getNetworkTypeColorStroke(networkType, nrState);
            }
            break;

            case MODE_DATA_NETWORK_TYPE:
            {
                int networkType = networkInfo.getDataNetworkType();
                int nrState = networkInfo.getNrStatePS();

                // A missing data type falls back to the combined network type.
                if (networkType == Integer.MAX_VALUE)
                {
                    networkType = networkInfo.getNetworkType();
                }

                c = getNetworkTypeColorFill(networkType, nrState);
                cs = getNetworkTypeColorStroke(networkType, nrState);
            }
            break;

            // Covers MODE_OPERATOR and any other mode: fill and stroke 0 are returned rather than
            // null, so a circle entry is still created for the sample.
            default:
                c = 0;
                cs = 0;
        }

        return new ColorFillStroke(c, cs);
    }

    /**
     * Fades both alphas by the square of accuracy over 20 once accuracy exceeds 20, so large
     * circles draw fainter. For accuracy 40 the divisor is 4, and an alpha of 0x77 (119) becomes
     * round(29.75) = 30; at accuracy 20 or less the colours stay as they are. The RGB bytes are
     * kept.
     */
    private void getColorFillStrokeActual(ColorFillStroke colorFillStroke, float accuracy){
        float ACC_LIMIT = 20F;
        double multi = accuracy;
        multi /= ACC_LIMIT;
        multi *=  multi;
        if (multi > 1.0F){
            int fi = colorFillStroke.mColorFill;
            int si = colorFillStroke.mColorStroke;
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

    /**
     * Entry point for a new sample. Returns while a rebuild runs for the shown session, since
     * MapRedrawTask re-reads the sample count and reaches the sample itself, and returns when the
     * options list already holds one entry per stored sample, meaning this sample was handled.
     * Otherwise updateMapInternal appends exactly one entry.
     */
    public void updateMap(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipUI, boolean skipLocationInfo){
        MyLock.lockMapUI.lock();
        try {
            if (mMapRedrawTask != null && sessionInfo == mSessionInfo){
                return;
            } else if (sessionInfo.mFullNetworkInfoList.size() == sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size()){
                return;
            }
            updateMapInternal(sessionInfo, networkInfo, skipUI, skipLocationInfo);
        } finally {
            MyLock.lockMapUI.unlock();
        }

    }
    /**
     * Approximates the distance between two points by scaling the latitude and longitude
     * differences with metres-per-degree factors and applying Pythagoras. The result is compared
     * with circle radii and accuracies, so it is in the same metres. Both factors are evaluated at
     * lat1 only.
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
     * Metres per degree of longitude as a polynomial in latitude in degrees; at latitude 0 it
     * gives 111301.97.
     */
    private static double flatEarthDistancePerLng(double lat1) {
        return 0.0003121092*Math.pow(lat1, 4) +
                0.0101182384*Math.pow(lat1, 3) -
                17.2385140059*lat1*lat1 +
                5.5485277537*lat1 + 111301.967182595;
    }
    /**
     * Metres per degree of latitude; at latitude 0 it gives 110579.26.
     */
    private static double flatEarthDistancePerLat(double lat1) {
        return -0.000000487305676*Math.pow(lat1, 4) -
                0.0033668574*Math.pow(lat1, 3) +
                0.4601181791*lat1*lat1 -
                1.4558127346*lat1 + 110579.25662316;
    }
    /**
     * Turns one sample into exactly one entry appended to mFullCircleOptionsList: null when there
     * is no usable location, a stale location, no colour, or a circle that would duplicate an
     * earlier one, and a new CircleOptionsColor otherwise. With skipUI false and the sample
     * belonging to the shown session it also moves the camera and calls drawCircle. The last-drawn
     * centre, radius and colour kept here decide whether the next sample needs its own circle.
     */
    public void updateMapInternal(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipUI, boolean skipLocationInfo) {
        logOutput("RxM", "MyMapFragment updateMapInternal mSetCameraPosition=" + mSetCameraPosition);

        MyLock.lockMapUI.lock();
        try {
            double circleCentLat = 0;
            double circleCentLng = 0;
            double updateDistance = 0;

            // -1 marks a session whose map mode has not been chosen; it takes the fragment's
            // current mode on its first sample.
            if (sessionInfo.mMapFragmentInfo.mMode == -1) {
                sessionInfo.mMapFragmentInfo.mMode = mMode;
            }

            // Location texts and legend data are updated before the location check, so they change
            // even for samples that end up without a circle.
            printLocationInfo(sessionInfo, networkInfo, skipLocationInfo);



            updateDataForLegend(sessionInfo, networkInfo, skipUI);

            boolean needUpdate = false;


            // The summary text is written only when a view exists, UI work is allowed and this is
            // the shown session; a null TextView keeps selectLocation silent.
            TextView textLocationSummary = null;
            if (hasView && !skipUI && sessionInfo == mSessionInfo) {
                textLocationSummary = (TextView) getView().findViewById(R.id.map_text_location_summary);
            }
            SelectedLocation sl = selectLocation(networkInfo, textLocationSummary);

            if (sl == null) {
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                return;
            } else if (sl.mIsTooOld){
                // Too old location
                logOutput("RxM", "MyMapFragment updateMap mIsTooOld");
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                // A stale fix only centres the camera, and only when nothing has been drawn yet
                // for this session and it is the one on screen, so the map does not open on a
                // blank spot.
                if (hasView && mMapReady && sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null){
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        float zoom = DEFAULT_ZOOM_LEVEL;
                        if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                            zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                        }
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(sl.mLatLng)      // Sets the center of the map to location user
                                .zoom(zoom)                   // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        // Stored at once, so drawCircle and later samples reuse this position and
                        // its zoom.
                        sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                        drawCircle(sessionInfo);
                    }
                }
                return;
            }
            ColorFillStroke colorFillStroke =  getColorFillStroke(sessionInfo, networkInfo);

            if (colorFillStroke == null){
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        // Without a colour the sample gets no circle, but the camera can still
                        // follow it: always with always-centre on, and otherwise only while the
                        // session has no drawn circle yet.
                        if (mAlwaysCenter || sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null) {
                            float zoom = DEFAULT_ZOOM_LEVEL;
                            boolean updateCamera = false;
                            if (sessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                zoom = sessionInfo.mMapFragmentInfo.mCameraPosition.zoom;
                                // An equal target skips the camera update, so repeated identical
                                // positions do not restart the movement.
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
                                // The first placement jumps with moveCamera; later ones animate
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
            // unfadedFillColor is read before getColorFillStrokeActual fades the alpha. It goes
            // into CircleOptionsColor and mLastColor, so later comparisons do not depend on
            // accuracy.
            int  unfadedFillColor = colorFillStroke.mColorFill;
            float locationAccuracy = sl.mAccuracy;

            circleCentLat = sl.mLatLng.latitude;
            circleCentLng = sl.mLatLng.longitude;
            float locationRadius = locationAccuracy;


            // First circle of the session, always drawn.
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
                // A move counts when it exceeds three quarters of both the old radius and the new
                // accuracy and also exceeds 10, or when it exceeds 50 regardless. With last radius
                // 20, accuracy 20 and a move of 16, 16 > 15 twice and 16 > 10, so a new circle is
                // drawn; a move of 12 is not.
                if ((updateDistance > 0.75 * sessionInfo.mMapFragmentInfo.mLastDrawnRadius && updateDistance > 0.75 * locationAccuracy && updateDistance > 10) || updateDistance > 50) {
                    needUpdate = true;
                    logOutput("RxM", "MyMapFragment updateMap dist true");
                }
            }

            if (needUpdate) {
                // Walk back over the drawn circles: skip drawing when an earlier one already covers this location
                MyLinkedListArray.MyLinkedListArrayReverseIterator it = sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.listReverseIterator();
                while (it.hasNext()) {
                    CircleOptionsColor previous = (CircleOptionsColor) it.next();
                    if (previous == null) {
                        continue;
                    }
                    CircleOptions previousOptions = previous.getCircleOptions();
                    double radius = previousOptions.getRadius();
                    // A previous circle is compared only when it has the same unfaded colour and a
                    // radius within a factor of two of the new accuracy, or when the new accuracy
                    // is more than four times its radius.
                    boolean similarCircle = unfadedFillColor == previous.getFillColor()
                            && locationAccuracy < radius * 2 && locationAccuracy > radius * 0.5;
                    if (!similarCircle && !(locationAccuracy > 4 * radius)) {
                        continue;
                    }
                    double distance = flatEarthDistance(previousOptions.getCenter().latitude, previousOptions.getCenter().longitude, circleCentLat, circleCentLng);
                    // The converse of the move test above: a same-colour circle this close already
                    // stands for the location.
                    if (unfadedFillColor == previous.getFillColor()
                            && (distance < radius * 0.75 || distance < locationAccuracy * 0.75 || distance < 10)
                            && distance < 50) {
                        needUpdate = false;
                        break;
                    }
                    // A new circle more than five times larger that reaches the old centre adds
                    // nothing, whatever the colours.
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

                // Only now is the alpha faded for accuracy; the unfaded colour was saved above.
                getColorFillStrokeActual(colorFillStroke, locationRadius);

                LatLng myLatLng = new LatLng(circleCentLat, circleCentLng);

                // zIndex from getZ puts smaller, more accurate circles above larger ones.
                CircleOptions circleOptions = new CircleOptions()
                        .center(myLatLng)
                        .radius(locationRadius)
                        .fillColor(colorFillStroke.mColorFill)
                        .strokeColor(colorFillStroke.mColorStroke)
                        .strokeWidth(2)
                        .zIndex(getZ(locationRadius));

                CircleOptionsColor circleOptionsColor = new CircleOptionsColor(circleOptions, unfadedFillColor);

                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(circleOptionsColor);
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        // The first circle of the session is centred even when always-centre is
                        // off.
                        if (mAlwaysCenter || sessionInfo.mMapFragmentInfo.mLastDrawnLatLng == null) {
                            float zoom = DEFAULT_ZOOM_LEVEL;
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
                                // Animates over 900 ms and stores the target in the session at
                                // once rather than waiting for onCameraIdleActual.
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 900, null);
                                sessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;
                            }
                        }
                        drawCircle(sessionInfo);
                        logOutput("RxM", "MyMapFragment updateMap addCircle c=" + unfadedFillColor + " lat=" + circleCentLat + " lng=" + circleCentLng + " ac=" + locationAccuracy);
                    }
                }
                // Only drawn circles update these, so the next comparison is against the last
                // circle shown, not the last sample.
                sessionInfo.mMapFragmentInfo.mLastDrawnLatLng = myLatLng;
                sessionInfo.mMapFragmentInfo.mLastDrawnRadius = locationRadius;
                sessionInfo.mMapFragmentInfo.mLastColor = unfadedFillColor;
            } else {
                //skip update
                sessionInfo.mMapFragmentInfo.mFullCircleOptionsList.addLast(null);
                if (hasView && mMapReady) {
                    if (!skipUI && sessionInfo == mSessionInfo) {
                        // Without a new circle the camera only follows when always-centre is on.
                        if (mAlwaysCenter) {
                            float zoom = DEFAULT_ZOOM_LEVEL;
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
     * Sets the visibility flag of the stored registered cell that matches cell, by identity or
     * shortEquals, and returns true only when the flag actually changed, which tells drawCircle
     * the legend must be rebuilt. Only the first match is looked at; a null cell, or one not
     * listed, returns false.
     */
    private boolean markCellVisible(SessionInfo sessionInfo, MyCellInfo cell, Boolean value){
        logOutput("RxM", "markCellVisible value" + value.booleanValue());
        if (cell != null) {
            if (cell instanceof MyCellInfoLte) {
                MyCellIdentityLte id = ((MyCellInfoLte) cell).getCellIdentity();
                ListIterator<MyCellIdentityLte> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellLte.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityLte ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.get(index) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellLteVisible.set(index, value);
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            } else if (cell instanceof MyCellInfoWcdma) {
                MyCellIdentityWcdma id = ((MyCellInfoWcdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityWcdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellWcdma.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityWcdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.get(index) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellWcdmaVisible.set(index, value);
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            } else if (cell instanceof MyCellInfoGsm) {
                MyCellIdentityGsm id = ((MyCellInfoGsm) cell).getCellIdentity();
                ListIterator<MyCellIdentityGsm> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellGsm.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityGsm ci = lm.next();
                    logOutput("RxM", "markCell GSM id=" + id.getCid() + " id2=" + ci.getCid());
                    if (id == ci || id.shortEquals(ci)) {
                        Boolean last = sessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.get(index);
                        logOutput("RxM", "markCell GSM visible=" + last.booleanValue());
                        if (last != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellGsmVisible.set(index, value);
                            logOutput("RxM", "markCell GSM c");
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            } else if (cell instanceof MyCellInfoCdma) {
                MyCellIdentityCdma id = ((MyCellInfoCdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityCdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellCdma.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityCdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.get(index) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellCdmaVisible.set(index, value);
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            } else if (cell instanceof MyCellInfoNr) {
                MyCellIdentityNr id = ((MyCellInfoNr) cell).getCellIdentity();
                ListIterator<MyCellIdentityNr> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellNr.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityNr ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.get(index) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellNrVisible.set(index, value);
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            } else if (cell instanceof MyCellInfoTdscdma) {
                MyCellIdentityTdscdma id = ((MyCellInfoTdscdma) cell).getCellIdentity();
                ListIterator<MyCellIdentityTdscdma> lm = sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdma.listIterator();
                int index = 0;
                while (lm.hasNext()) {
                    MyCellIdentityTdscdma ci = lm.next();
                    if (id == ci || id.shortEquals(ci)) {
                        if (sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.get(index) != value) {
                            sessionInfo.mMapFragmentInfo.mRegisteredCellTdscdmaVisible.set(index, value);
                            return true;
                        }
                        break;
                    }
                    ++index;
                }
            }
        }
        return false;
    }


    /**
     * Becoming visible redraws the current session, since drawCircle does nothing while
     * getUserVisibleHint is false.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);

        if (visible) {
            drawCircle(MainActivity.getMain().getCurrentSessionInfo());
        }
    }

    /**
     * Brings the Circle objects on the map in line with the session's circle options. Nothing
     * happens during a rebuild, without a view or ready map, or while the fragment is not visible
     * to the user. The camera is placed once per view; then either only options appended since the
     * last call are drawn, when the view stays within the area handled last time, or every entry
     * is re-checked against an area a quarter larger on each side, adding circles that came in and
     * removing those that left.
     */
    private void drawCircle(SessionInfo info) {
        logOutput("RxM", "MyMapFragment drawCircle");
        MyLock.lockMapUI.lock();
        try {
            if (mMapRedrawTask != null) {
                return;
            }
            if (!hasView || !mMapReady) {
                return;
            }
            if (!getUserVisibleHint()) {
                return;
            }
            // With radius 0 the inside test checks the circle centre only.
            final double radius = 0.0;
            // The mode is read once, so one pass uses one mode throughout.
            int mode = mMode;
            MyLinkedListArray<CircleOptionsColor> circleOptionsList = info.mMapFragmentInfo.mFullCircleOptionsList;
            MyLinkedListArray<Circle> circleList = info.mMapFragmentInfo.mFullCircleList;
            int optionsCount = circleOptionsList.size();
            boolean legendChanged;

            // The camera is positioned once per view. A saved zoom is reused; DEFAULT_ZOOM_LEVEL is
            // used when none was saved.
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
                            ? info.mMapFragmentInfo.mCameraPosition.zoom : DEFAULT_ZOOM_LEVEL;
                    CameraPosition position = CameraPosition.builder().target(center).zoom(zoom).build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    mSetCameraPosition = true;
                } else if (info.mFullNetworkInfoList.size() != 0) {
                    logOutput("RxM", "MyMapFragment drawCircle not set not found");
                    LocationInfo locationInfo = info.mFullNetworkInfoList.get(info.mFullNetworkInfoList.size() - 1)
                            .getLocationInfo();
                    if (locationInfo.hasData()) {
                        // Without any circle, the camera goes to the more accurate of the last
                        // sample's GPS and network positions; the smaller accuracy value wins, and
                        // a tie goes to the network position.
                        LatLng center = locationInfo.getGPSAccuracy() < locationInfo.getNetworkAccuracy()
                                ? new LatLng(locationInfo.getGPSLatitude(), locationInfo.getGPSLongitude())
                                : new LatLng(locationInfo.getNetworkLatitude(), locationInfo.getNetworkLongitude());
                        float zoom = info.mMapFragmentInfo.mCameraPosition != null
                                ? info.mMapFragmentInfo.mCameraPosition.zoom : DEFAULT_ZOOM_LEVEL;
                        CameraPosition position = CameraPosition.builder().target(center).zoom(zoom).build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                        mSetCameraPosition = true;
                    }
                }
            }

            // Read after any camera move above, so the tests below use the new view.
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
            // long way round, and the inside tests switch to getWrapLon: a wrapped area holds
            // what lies east of its west edge or west of its east edge.
            if (lonSpan < 0.0) {
                lonSpan += 360.0;
                wrapped = true;
            }
            // Example: south 10 and north 14 give a margin of 1, so latitudes 9 to 15 count as
            // inside.
            double latMargin = latSpan / 4.0;
            double maxLat = north + latMargin;
            double minLat = south - latMargin;
            double lonMargin = lonSpan / 4.0;
            double maxLon = east + lonMargin;
            // Example: west 160 and east 178 give a span of 18 and a margin of 4.5; maxLon 182.5
            // becomes -177.5 and wrapped is set, so centres at 179 or -178 are inside and one at 0
            // is not.
            if (maxLon > 180.0) {
                maxLon -= 360.0;
                wrapped = true;
            }
            double minLon = west - lonMargin;
            if (minLon < -180.0) {
                minLon += 360.0;
                wrapped = true;
            }
            logOutput("RxM", "MyMapFragment drawCircle bound2 lat1=" + minLat + " lat2=" + maxLat
                    + " lon1=" + minLon + " lon2=" + maxLon);

            // Extended area of the previous redraw
            double lastMaxLat;
            double lastMaxLon;
            double lastMinLon;
            double lastMinLat;
            // The previous extension is redone from mLastVisibleLatLngBounds in the same way, so
            // the current view can be tested against the area handled last time.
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
                    lastMaxLon -= 360.0;
                }
                lastMinLon = lastWest - lastLonMargin;
                if (lastMinLon < -180.0) {
                    lastMinLon += 360.0;
                }
            } else {
                lastMaxLat = 0.0;
                lastMaxLon = 0.0;
                lastMinLon = 0.0;
                lastMinLat = 0.0;
            }

            // No stored bounds, or a view reaching outside the previous extended area, forces the
            // full pass. A view still inside it had every circle that could be seen handled last
            // time.
            if (visibleBounds == null || lastBounds == null
                    || !(visibleBounds.northeast.latitude <= lastMaxLat)
                    || !(visibleBounds.southwest.latitude >= lastMinLat)
                    || !(visibleBounds.northeast.longitude <= lastMaxLon)
                    || !(visibleBounds.southwest.longitude >= lastMinLon)) {
                // The view left the previously drawn area: re-check every circle
                logOutput("RxM", "MyMapFragment drawCircle moved");
                // All flags are reset and set again below for circles found inside, so
                // legendChanged starts as true.
                clearVisibility(info);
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
                                || wrapped && (getWrapLon(lon + radius) > minLon
                                || getWrapLon(lon - radius) < maxLon))) {
                            logOutput("RxM", "MyMapFragment drawCircle inside");
                            // A slot exists for this index; a Circle already in it is kept and
                            // only an empty slot gets a new one.
                            if (index < circleCount) {
                                if (circleList.get(index) == null) {
                                    logOutput("RxM", "MyMapFragment drawCircle add circle");
                                    Circle circle = mMap.addCircle(circleOptions);
                                    circle.setClickable(true);
                                    circleList.set(index, circle);
                                }
                                if (mode == MODE_REGISTERED_CELL) {
                                    legendChanged |= markCellVisible(info,
                                            info.mFullNetworkInfoList.get(index).getFirstRegisteredCellInfo(),
                                            Boolean.TRUE);
                                }
                            } else {
                                // The index equals the list length here, so the appended Circle
                                // lands at this index.
                                logOutput("RxM", "MyMapFragment drawCircle add circle");
                                Circle circle = mMap.addCircle(circleOptions);
                                circle.setClickable(true);
                                circleList.addLast(circle);
                                if (mode == MODE_REGISTERED_CELL) {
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
                                    if (mode == MODE_REGISTERED_CELL) {
                                        info.mFullNetworkInfoList.get(index).getFirstRegisteredCellInfo();
                                    }
                                }
                            } else {
                                // A null fills the slot so the next index still lines up.
                                circleList.addLast(null);
                            }
                        }
                    } else if (index >= circleCount) {
                        circleList.addLast(null);
                    }
                }
                // Stores the raw visible bounds; the next call extends them again for its test.
                info.mMapFragmentInfo.mLastVisibleLatLngBounds = visibleBounds;
            } else {
                // Same area: only draw the circles added since the last redraw
                logOutput("RxM", "MyMapFragment drawCircle same location");
                int size = circleList.size();
                logOutput("RxM", "MyMapFragment drawCircle sizeOption=" + optionsCount + " size=" + size);
                legendChanged = false;
                // Starts at the first option without a slot; earlier slots stay as they are
                // because the view has not left their area.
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
                                || wrapped && (getWrapLon(lon + radius) > minLon
                                || getWrapLon(lon - radius) < maxLon))) {
                            Circle circle = mMap.addCircle(circleOptions);
                            circle.setClickable(true);
                            circleList.addLast(circle);
                            if (mode == MODE_REGISTERED_CELL) {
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

            // The legend follows visibility only in registered-cell mode and only for the shown
            // session.
            if (legendChanged && mode == MODE_REGISTERED_CELL && info == mSessionInfo) {
                setLegend(getView());
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
        logOutput("RxM", "MyMapFragment drawCircle done");
    }

    /**
     * Stores the camera only after the initial placement, so whatever position the map starts at
     * never overwrites the session's own. Then redraws, since a pan or zoom may bring other
     * circles into the area.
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
            if (mMapRedrawTask != null || mSessionInfo == null) {
                return;
            }

            drawCircle(mSessionInfo);
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

    /**
     * Forwards to the MapView, which needs its host's lifecycle calls; the same holds for onPause
     * through onLowMemory below.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Stops any running camera animation before the map pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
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
     * Discards the circle options, Circle references and visibility of mSessionInfo and starts
     * MapRedrawTask to build them again from every stored sample. mLastColor 0 forces the first
     * rebuilt sample to draw. THREAD_POOL_EXECUTOR lets the task run next to other AsyncTasks
     * instead of queueing on the serial executor. mSessionInfo must be set.
     */
    private void recreateCircleOptionsList() {
        logOutput("RxM", "MyMapFragment recreateCircleOptionsList");
        MyLock.lockMapUI.lock();
        try {
            mSessionInfo.mMapFragmentInfo.mLastColor = 0;
            mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.clear();
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            clearVisibility(mSessionInfo);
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
     * Checks the mode, stores it in the fragment and the session, and resets all per-session
     * drawing state including the freeze highlight. mMap.clear() removes every shape from the map;
     * the options are then rebuilt in the background and the saved camera restored. mSessionInfo
     * must be set, as the first line reads it.
     */
    public void setMapMode(int mode) throws RuntimeException {
        logOutput("RxM", "MyMapFragment setMapMode mode=" + mode + " mMode=" + mMode + " sMode=" + mSessionInfo.mMapFragmentInfo.mMode);
        if ((mode < 0) || (mode > MODE_MAX)) {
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
        mSessionInfo.mMapFragmentInfo.mLastDrawnRadius = 10.0F;
        mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
        mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;
        mNeedUpdateLegend = true;
        if (hasView && mMapReady) {
            mMap.clear();
        }
        recreateCircleOptionsList();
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
     * Maps a dialog index to a mode and switches only when it differs from the session's mode,
     * returning the mode either way. lockMapUI is taken again inside setMapMode and
     * recreateCircleOptionsList while held here, so this relies on the lock being reentrant.
     */
    public int setMapConfig(int freeIndex) {
        int newMode = freeIndexToMode(freeIndex);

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
     * Opens MapOptionDialog preselected with the index of the session's mode; modes without an
     * index, the network-type variants and MODE_OPERATOR, show as index 0.
     */
    public void configureMap() {
        logOutput("RxM", "MyMapFragment configureMap");
        MapOptionDialog dialog = new MapOptionDialog();
        dialog.setMapType(modeToFreeIndex(mSessionInfo.mMapFragmentInfo.mMode));
        dialog.show(getFragmentManager(), "dialog_type");
    }

    /**
     * Groups telephony network types into colour families: GSM types, WCDMA types including
     * TD-SCDMA and the HSPA variants, LTE, NR, CDMA types, unknown, and everything else.
     * Integer.MAX_VALUE and IWLAN land in the default colour.
     */
    private int getNetworkTypeColorFill(int networkType, int nrState) {
        int color;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNR, null);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkGSM, null);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE with NR state 3 takes the NR colour instead of the LTE one.
                if (nrState == 3) {
                    color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNR, null);
                } else {
                    color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkLTE, null);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkCDMA, null);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkUnknown, null);
                break;
            default:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkOther, null);
                break;
        }
        return color;
    }

    /**
     * Stroke counterpart of getNetworkTypeColorFill. The type groups and the LTE NR state 3 rule
     * must stay the same as there, so fill and outline match.
     */
    private int getNetworkTypeColorStroke(int networkType, int nrState) {
        int color;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNRStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkGSMStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (nrState == 3) {
                    color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkNRStroke, null);
                } else {
                    color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkLTEStroke, null);
                }
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkWCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkCDMAStroke, null);
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkUnknownStroke, null);
                break;
            default:
                color = ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapNetworkOtherStroke, null);
                break;
        }
        return color;
    }

    /**
     * Colours by the first registered cell of a known type, using its dBm or, for NR, the CSI RSRP
     * unless that is Integer.MAX_VALUE, then the SS RSRP. Only when no such registered cell exists
     * is the strongest reading among the other cells used. With no reading at all maxDbm stays
     * Integer.MIN_VALUE and the result is transparent, which getColorFillStroke treats as no
     * circle.
     */
    private int getRegisteredCellRxLevelColorFill(SessionInfo sessionInfo, NetworkInfo networkInfo) {
        if (networkInfo == null)
            return Color.TRANSPARENT;
        List<MyCellInfo> cellList = networkInfo.getCellInfo();
        if (cellList == null)
            return Color.TRANSPARENT;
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
                    return getRxLevelColorFill((csiRsrp != Integer.MAX_VALUE) ? csiRsrp : cellSignalStrengthNr.getSsRsrp());
                }
                if (cell instanceof MyCellInfoTdscdma)
                    return getRxLevelColorFill(((MyCellInfoTdscdma)cell).getCellSignalStrength().getDbm());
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
                if (dbm == Integer.MAX_VALUE)
                    dbm = cellSignalStrengthNr.getSsRsrp();
            }
            else
            if (cell instanceof MyCellInfoTdscdma)
                dbm = ((MyCellInfoTdscdma)cell).getCellSignalStrength().getDbm();
            // Integer.MAX_VALUE marks an unavailable reading and takes no part in the maximum.
            if (dbm != Integer.MAX_VALUE && dbm > maxDbm)
                maxDbm = dbm;
        }

        return getRxLevelColorFill(maxDbm);
    }

    /**
     * Maps RSRQ -20..-3 one to one onto a colour; anything else, including the Integer MIN and MAX
     * markers, gives Color.TRANSPARENT.
     */
    private int getRSRQColorFill(int rsrq) {
        if ((rsrq != Integer.MAX_VALUE) && (rsrq != Integer.MIN_VALUE) && (rsrq <= -3) && (rsrq >= -20)) {
            switch (rsrq) {
                case -20:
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
     * Only registered LTE and NR cells count; NR prefers CSI RSRQ and falls back to SS RSRQ when
     * it is Integer.MAX_VALUE. A registered cell of another technology is skipped and the search
     * goes on.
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
                return getRSRQColorFill((csiRsrq != Integer.MAX_VALUE) ? csiRsrq : cellSignalStrengthNr.getSsRsrq());
            }
        }

        return Color.TRANSPARENT;
    }

    /**
     * Maps RxQual 0..7 one to one onto a colour; out of range gives Color.TRANSPARENT.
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
     * The bit error rate of the first registered GSM, WCDMA or TD-SCDMA cell is used as the RxQual
     * value.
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
     * Bands of growing width for LTE timing advance 0..1345; for example 150 fails every test up
     * to the one for below 200 and gets mapLTETA100. Outside the range the result is transparent.
     */
    private int getLTETAColorFill(int timingAdvance) {
        if ((timingAdvance != Integer.MAX_VALUE) && (timingAdvance != Integer.MIN_VALUE) && (timingAdvance >= 0) && (timingAdvance <= 1345)) {
            if (timingAdvance == 0)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA0, null);
            if (timingAdvance == 1)
                return ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLTETA1, null);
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
     * Uses the first registered LTE cell only.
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
     * GSM timing advance 0..63, with single values up to 3 and bands above; 45 gets mapGSMTA40 and
     * 63 gets mapGSMTA50.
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
     * Uses the first registered GSM cell only.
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
     * Returns the colour of the chart series matching the first registered cell that has one; a
     * registered cell without a matching series lets the search go on to the next registered cell.
     * 0 means no match, and getColorFillStroke then skips the circle.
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
                // LTE and NR match on PCI and channel, while CDMA needs all three ids.
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != ChartData.typeLTE)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellLte.getPci()) && (seriesInfo.mIdentity.getId2() == cellLte.getEarfcn()))
                        return seriesInfo.mColor;
                }
                continue;
            }
            if (cell instanceof MyCellInfoWcdma) {
                MyCellIdentityWcdma cellWcdma = ((MyCellInfoWcdma)cell).getCellIdentity();
                for (ListIterator<ChartData.SeriesInfo> seriesIter = sessionInfo.mChartData.getSeriesAll().listIterator(); seriesIter.hasNext(); ) {
                    ChartData.SeriesInfo seriesInfo = seriesIter.next();
                    if (seriesInfo.mIdentity.getType() != ChartData.typeWCDMA)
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeGSM)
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeCDMA)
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeNR)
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
                    if (seriesInfo.mIdentity.getType() != ChartData.typeTDSCDMA)
                        continue;
                    if ((seriesInfo.mIdentity.getId1() == cellTdscdma.getCpid()) && (seriesInfo.mIdentity.getId2() == cellTdscdma.getUarfcn()))
                        return seriesInfo.mColor;
                }
            }
        }
        return 0;
    }

    /**
     * 5 dB bands from above -55 down to -120 or below. The thresholds are exclusive, so exactly
     * -60 gets mapRxLevel65 and -57 gets mapRxLevel60.
     */
    private int getRxLevelColorFill(int dBm) {
        if ((dBm != Integer.MAX_VALUE) && (dBm != Integer.MIN_VALUE)) {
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

    /**
     * Brings a longitude pushed past ±180 back into range, so 181 becomes -179; values already in
     * range come back unchanged.
     */
    private double getWrapLon(double lon)
    {
        if (lon > 180)
        {
            return (lon - 360);
        }
        else if (lon < -180)
        {
            return (lon + 360);
        }
        return (lon);
    }

    /**
     * Writes nothing when there is no view, when skipLocationInfo is set, or when sessionInfo is not
     * the session this fragment shows.
     */
    private void printLocationInfo(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean skipLocationInfo)
    {
        if(networkInfo == null)
        {
            return;
        }

        if(hasView && !skipLocationInfo && mSessionInfo == sessionInfo)
        {
            String text;
            View rootView;

            rootView = getView();

            // Update info box
            LocationInfo locationInfo = networkInfo.getLocationInfo();
            // Float.MAX_VALUE as accuracy marks a missing GPS position.
            if(locationInfo.hasData() && locationInfo.getGPSAccuracy() != Float.MAX_VALUE)
            {
                long diff = networkInfo.getTimeStamp().getTimeValue() - locationInfo.getGPSTime();
                // A position stamped after the sample counts as age 0.
                if(diff < 0)
                {
                    diff = 0;
                }

                text = "";
                float meters = locationInfo.getGPSAccuracy();
                // meters and feet
                text += String.format(getString(R.string.overview_location_accuracy), Math.round(meters), Math.round(3.28084*meters));
                // The age is appended only when diff exceeds 1000, and diff / 1000 is what the
                // format receives, so 4500 shows as 4.
                if(diff > 1*1000)
                {
                    text += " ";
                    text += String.format(getString(R.string.overview_location_age), diff / 1000);
                }
            }
            else
            {
                text = getString(R.string.overview_location_no_data);
            }
            ((TextView) rootView.findViewById(R.id.map_text_location_gps)).setText(text);

            // Same text for the network position, with the same missing-value and age rules.
            if(locationInfo.hasData() && locationInfo.getNetworkAccuracy() != Float.MAX_VALUE)
            {
                long diff = networkInfo.getTimeStamp().getTimeValue() - locationInfo.getNetworkTime();
                if(diff < 0)
                {
                    diff = 0;
                }

                text = "";
                float meters = locationInfo.getNetworkAccuracy();
                text += String.format(getString(R.string.overview_location_accuracy), Math.round(meters), Math.round(3.28084*meters));
                if(diff > 1*1000)
                {
                    text += " ";
                    text += String.format(getString(R.string.overview_location_age), diff / 1000);
                }
            }
            else
            {
                text = getString(R.string.overview_location_no_data);
            }
            ((TextView) rootView.findViewById(R.id.map_text_location_network)).setText(text);
        }
    }
    /**
     * Under lockUI, turns a click on a drawn circle into a frozen sample. A click on the current
     * highlight is ignored, since that circle is not in mFullCircleList and the search would find
     * nothing after removing it. Otherwise the old highlight goes, the clicked circle's index is
     * found, and that index, shared with mFullNetworkInfoList, drives the freeze bar, the location
     * texts and MainActivity.tapMap.
     */
    public void onCircleClickActual(Circle circle)
    {
        logOutput("RxM", "MyMapFragment onCircleClickActual");
        synchronized (MyLock.lockUI)
        {
            if (mSessionInfo.mMapFragmentInfo.mFreezeCircle != null)
            {
                if (circle.equals(mSessionInfo.mMapFragmentInfo.mFreezeCircle))
                {
                    logOutput("RxM", "MyMapFragment onCircleClickActual found freeze");
                    return;
                }
            }

            if (mMapReady && mSessionInfo.mMapFragmentInfo.mFreezeCircle != null)
            {
                mSessionInfo.mMapFragmentInfo.mFreezeCircle.remove();
            }

            mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;

            MyLinkedListArray<Circle>.MyLinkedListArrayIterator<Circle> iterator = mSessionInfo.mMapFragmentInfo.mFullCircleList.listIterator();
            int i;

            logOutput("RxM","MyMapFragment onCircleClickActual " + circle + " lat=" + circle.getCenter().latitude + " lon=" + circle.getCenter().longitude + " rad=" + circle.getRadius());

            // i counts every slot, nulls included, so it is the same index as in
            // mFullNetworkInfoList.
            for (i = 0; iterator.hasNext(); i++)
            {

                Circle circleTemp = iterator.next();
                if (circleTemp != null)
                    logOutput("RxM", "MyMapFragment onCircleClickActual " + circleTemp + " " + i + " lat=" + circleTemp.getCenter().latitude + " lon=" + circleTemp.getCenter().longitude + " rad=" + circleTemp.getRadius());

                if (circleTemp != null && circle.equals(circleTemp))
                {
                    logOutput("RxM", "MyMapFragment onCircleClickActual found at i=" + i + " Circle list size=" + mSessionInfo.mMapFragmentInfo.mFullCircleList.size() + " CircleOptions list size=" + mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() + " NetworkInfo list size=" + mSessionInfo.mFullNetworkInfoList.size());
                    // The copy keeps centre, radius and fill; the white 20 px stroke and a z half
                    // a step higher put it above the original, which stays on the map.
                    CircleOptions circleOptions = new CircleOptions().center(circleTemp.getCenter()).radius(circleTemp.getRadius()).fillColor(circleTemp.getFillColor()).strokeColor(Color.WHITE).strokeWidth(20).zIndex(circleTemp.getZIndex() + 0.5F);
                    mSessionInfo.mMapFragmentInfo.mFreezeCircle = mMap.addCircle(circleOptions);
                    mSessionInfo.mMapFragmentInfo.mFreezeCircle.setClickable(true);
                    updateFreezeBar(i);
                    NetworkInfo networkInfo = mSessionInfo.mFullNetworkInfoList.get(i);
                    printLocationInfo(mSessionInfo, networkInfo, false);
                    if (hasView)
                    {
                        selectLocation(networkInfo, (TextView) getView().findViewById(R.id.map_text_location_summary));
                    }
                    MainActivity.getMain().tapMap(i);
                    return;
                }
            }
        }
    }

    /**
     * Hides the freeze bar first, even while a rebuild runs; the highlight circle itself is left
     * in place during a rebuild.
     */
    public void unfreeze()
    {
        updateFreezeBar(-1);

        MyLock.lockMapUI.lock();
        try
        {
            if(mMapRedrawTask != null)
            {
                return;
            }
        }
        finally
        {
            MyLock.lockMapUI.unlock();
        }

        if(mMapReady)
        {
            if (mSessionInfo.mMapFragmentInfo.mFreezeCircle != null)
                mSessionInfo.mMapFragmentInfo.mFreezeCircle.remove();
        }
        mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
        mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;
    }

    /**
     * Highlights sample index, or unfreezes for -1. The freeze bar updates first, and during a
     * rebuild nothing else happens. The highlight copies the sample's circle options when it has
     * them; otherwise it is built from the sample's own location and colour, faded by accuracy,
     * and no highlight appears when either is missing.
     */
    public void freeze(int index, boolean moveOnPage)
    {
        if(index == -1)
        {
            unfreeze();
            return;
        }

        updateFreezeBar(index);

        MyLock.lockMapUI.lock();
        try
        {
            if(mMapRedrawTask != null)
            {
                return;
            }
        }
        finally
        {
            MyLock.lockMapUI.unlock();
        }

        if(mMapReady)
        {
            if (mSessionInfo.mMapFragmentInfo.mFreezeCircle != null)
                mSessionInfo.mMapFragmentInfo.mFreezeCircle.remove();
        }
        mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
        mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;

        NetworkInfo networkInfo = mSessionInfo.mFullNetworkInfoList.get(index);
        printLocationInfo(mSessionInfo, networkInfo, false);
        CircleOptionsColor circleOptionsColor = mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.get(index);
        // A null entry means updateMapInternal gave the sample no circle, for example as a near
        // duplicate, so the highlight is computed directly from the sample.
        if(circleOptionsColor == null)
        {
            networkInfo = mSessionInfo.mFullNetworkInfoList.get(index);
            SelectedLocation selectedLocation = selectLocation(networkInfo, hasView ? (TextView) getView().findViewById(R.id.map_text_location_summary) : null);
            if(selectedLocation == null)
            {
                return;
            }

            ColorFillStroke colorFillStroke = getColorFillStroke(mSessionInfo, networkInfo);
            if(colorFillStroke == null)
            {
                return;
            }

            getColorFillStrokeActual(colorFillStroke, selectedLocation.mAccuracy);

            LatLng latLng = new LatLng(selectedLocation.mLatLng.latitude, selectedLocation.mLatLng.longitude);
            mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = new CircleOptions().center(latLng).radius(selectedLocation.mAccuracy).fillColor(colorFillStroke.mColorFill).strokeColor(Color.WHITE).strokeWidth(20).zIndex(getZ(selectedLocation.mAccuracy) + 0.5F);
        }
        else
        {
            CircleOptions circleOptions = circleOptionsColor.getCircleOptions();
            networkInfo = mSessionInfo.mFullNetworkInfoList.get(index);
            if (hasView)
            {
                selectLocation(networkInfo, (TextView) getView().findViewById(R.id.map_text_location_summary));
            }

            // Same highlight style as onCircleClickActual, built from the stored options rather
            // than a Circle, so it also works when the sample's circle lies outside the drawn
            // area.
            mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = new CircleOptions().center(circleOptions.getCenter()).radius(circleOptions.getRadius()).fillColor(circleOptions.getFillColor()).strokeColor(Color.WHITE).strokeWidth(20).zIndex(circleOptions.getZIndex() + 0.5F);
        }

        if(mMapReady)
        {
            mSessionInfo.mMapFragmentInfo.mFreezeCircle = mMap.addCircle(mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions);
            mSessionInfo.mMapFragmentInfo.mFreezeCircle.setClickable(true);

            // Keeps the current zoom, or uses DEFAULT_ZOOM_LEVEL when no camera position has been
            // stored yet.
            float zoom = mSessionInfo.mMapFragmentInfo.mCameraPosition != null ? mSessionInfo.mMapFragmentInfo.mCameraPosition.zoom : DEFAULT_ZOOM_LEVEL;
            // With moveOnPage false and a saved position, the camera stays where it was and the
            // saved position is only applied again.
            CameraPosition cameraPosition = (moveOnPage || mSessionInfo.mMapFragmentInfo.mCameraPosition == null) ? CameraPosition.builder().target(mSessionInfo.mMapFragmentInfo.mFreezeCircle.getCenter()).zoom(zoom).build() : mSessionInfo.mMapFragmentInfo.mCameraPosition;
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mSessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;

            // drawCircle then brings the circles in line with the possibly new camera position.
            drawCircle(mSessionInfo);
        }
    }

    /**
     * Shows or hides the freeze bar: -1 hides it, and any other index shows that index and the
     * sample's time string.
     */
    private void updateFreezeBar(int index)
    {
        if(hasView)
        {
            View rootView = getView();
            TextView textViewFreeze =  (TextView) rootView.findViewById(R.id.text_map_freeze);
            View barFreeze = rootView.findViewById(R.id.block_map_freeze);

            if(index == -1)
            {
                barFreeze.setVisibility(View.GONE);
            }
            else
            {
                textViewFreeze.setText(String.format(getString(R.string.overview_freeze_text), index, mSessionInfo.mFullNetworkInfoList.get(index).getTimeStamp().getTimeString()));
                barFreeze.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Larger accuracy gives a lower z, so precise circles draw above vague ones; 150 gives 6, 15
     * gives 9, and 10 or less gives 10.
     */
    private float getZ(float accuracy)
    {
        if (accuracy > 10000)
        {
            return 0;
        }
        if (accuracy > 5000)
        {
            return 1;
        }
        if (accuracy > 2000)
        {
            return 2;
        }
        if (accuracy > 1000)
        {
            return 3;
        }
        if (accuracy > 500)
        {
            return 4;
        }
        if (accuracy > 200)
        {
            return 5;
        }
        if (accuracy > 100)
        {
            return 6;
        }
        if (accuracy > 50)
        {
            return 7;
        }
        if (accuracy > 20)
        {
            return 8;
        }
        if (accuracy > 10)
        {
            return 9;
        }
        return 10;
    }

    static public void logOutput(String tag, String string)
    {
    }

    /**
     * Rebuilds the circle options of mSessionInfo from all its samples. The background pass
     * handles every sample but the last with skipUI and skipLocationInfo set, taking lockUI and
     * lockMapUI for each sample so UI-thread work can interleave. onPostExecute on the UI thread
     * handles the rest with UI work allowed, which moves the camera and draws.
     */
    public class MapRedrawTask extends AsyncTask<Void, Integer, Integer>
    {
        /**
         * mSize is the sample count, re-read under the lock as samples are added; i is the next
         * sample to process and carries over from doInBackground to onPostExecute.
         */
        int mSize;
        int i;

        public MapRedrawTask()
        {
            logOutput("RxM", "MapRedrawTask ctor");
            i = 0;

            MyLock.lockMapUI.lock();
            try
            {
                mSize = mSessionInfo.mFullNetworkInfoList.size();
            }
            finally
            {
                MyLock.lockMapUI.unlock();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            logOutput("RxM", "MapRedrawTask doInBackground");

            // Stops one short of the end, so at least the newest sample is processed in
            // onPostExecute, where camera and circles may change.
            while(i < mSize - 1)
            {
                // Runs in groups of ten, but the locks are still taken and released around each
                // single sample.
                for (int x = 0; x < 10; x++)
                {
                    if (i >= mSize - 1)
                        break;

                    synchronized (MyLock.lockUI)
                    {
                        MyLock.lockMapUI.lock();
                        try
                        {
                            // Checked under the lock, so once setSession or onDestroyView has
                            // cancelled the task no further sample is written.
                            if (isCancelled())
                            {
                                return 0;
                            }

                            // Samples keep arriving during the pass; the new count widens the loop
                            // bound.
                            int temp = mSessionInfo.mFullNetworkInfoList.size();
                            if(temp != mSize)
                            {
                                mSize = temp;
                            }
                            if(i < mSize - 1)
                            {
                                NetworkInfo networkInfo = mSessionInfo.mFullNetworkInfoList.get(i);

                                logOutput("RxM", "MapRedrawTask updateMap");
                                // skipUI and skipLocationInfo are both true: no view, camera or
                                // Circle is touched, only the session's lists.
                                updateMapInternal(mSessionInfo, networkInfo, true, true);

                                i++;
                            }
                        }
                        finally
                        {
                            MyLock.lockMapUI.unlock();
                        }
                    }
                }
            }

            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            logOutput("RxM", "MapRedrawTask onProgressUpdate");
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            logOutput("RxM", "MapRedrawTask onPostExecute");
            synchronized (MyLock.lockUI)
            {
                MyLock.lockMapUI.lock();
                try
                {
                    // A task that was replaced or cleared no longer matches mMapRedrawTask, so its
                    // results are not applied.
                    if(mMapRedrawTask == this)
                    {
                        // Cleared before the remaining samples, so drawCircle, called from
                        // updateMapInternal below, no longer backs off.
                        mMapRedrawTask = null;

                        // With a frozen sample, skipLocationInfo is set so the location texts keep
                        // showing the frozen sample.
                        boolean freezeOnPage = mSessionInfo.mFreezePosition != -1;

                        logOutput("RxM", "MapRedrawTask updateMap last");

                        int temp = mSessionInfo.mFullNetworkInfoList.size();
                        if (temp != mSize)
                        {
                            mSize = temp;
                        }
                        // Continue from where the background pass stopped
                        for (; i < mSize; i++)
                        {
                            NetworkInfo networkInfo = mSessionInfo.mFullNetworkInfoList.get(i);
                            // skipUI is false here, so for the shown session these samples can
                            // move the camera and draw every circle built so far.
                            updateMapInternal(mSessionInfo, networkInfo, false, freezeOnPage);
                        }

                        // Legend refreshes deferred during the background pass are applied now,
                        // and the freeze highlight is drawn again over the rebuilt circles.
                        if (hasView)
                        {
                            if (mNeedUpdateLegend)
                            {
                                setLegend(getView());
                            }
                            if (mSessionInfo.mFreezePosition != -1)
                            {
                                freeze(mSessionInfo.mFreezePosition, false);
                            }
                        }
                    }
                }
                finally
                {
                    MyLock.lockMapUI.unlock();
                }
            }
        }

        @Override
        protected void onCancelled(Integer result)
        {
            logOutput("RxM", "MapRedrawTask onCancelled");
        }
    }

    /**
     * Dialog index 0 and any index not listed map to MODE_NETWORK_TYPE; 1 to 6 follow the order
     * registered cell, Rx level, RSRQ, RxQual, LTE timing advance, GSM timing advance.
     */
    public int freeIndexToMode(int freeIndex)
    {
        int mode = MODE_NETWORK_TYPE;

        switch (freeIndex)
        {
            case 1:
                mode = MODE_REGISTERED_CELL;
                break;

            case 2:
                mode = MODE_RX_LEVEL;
                break;

            case 3:
                mode = MODE_RSRQ;
                break;

            case 4:
                mode = MODE_RX_QUAL;
                break;

            case 5:
                mode = MODE_LTE_TA;
                break;

            case 6:
                mode = MODE_GSM_TA;
                break;
        }

        return(mode);
    }

    /**
     * Inverse of freeIndexToMode for modes 4 to 9; every other mode gives 0, so
     * freeIndexToMode(modeToFreeIndex(MODE_VOICE_NETWORK_TYPE)) is MODE_NETWORK_TYPE.
     */
    public int modeToFreeIndex(int mode)
    {
        int freeIndex = 0;

        switch (mode)
        {
            case MODE_REGISTERED_CELL:
                freeIndex = 1;
                break;

            case MODE_RX_LEVEL:
                freeIndex = 2;
                break;

            case MODE_RSRQ:
                freeIndex = 3;
                break;

            case MODE_RX_QUAL:
                freeIndex = 4;
                break;

            case MODE_LTE_TA:
                freeIndex = 5;
                break;

            case MODE_GSM_TA:
                freeIndex = 6;
                break;
        }

        return(freeIndex);
    }

}
