package net.sf.zalvetro.rxmonitor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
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

public class MyMapFragment extends Fragment implements CustomFrameLayout.IDragCallback
{
    private static final boolean isDebug = false;

    /**
     * MODE_MAX equals the highest mode value, MODE_GSM_TA, so it is an inclusive bound.
     */
    public final static int MODE_MAX = 9;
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

    private static final float DEFAULT_ZOOM_LEVEL = 17;

    private boolean mProVersion;
    private int mMode;
    private boolean mSetCameraPosition;
    private boolean mNeedUpdateLegend;
    private boolean mUseGPS;
    private boolean mAlwaysCenter;

    private SessionInfo mSessionInfo;

    private boolean hasView;
    private MapView mMapView;
    private boolean mMapReady;
    private GoogleMap mMap;
    private MapRedrawTask mMapRedrawTask;

    public MyMapFragment()
    {
        logOutput("RxM", "MyMapFragment constructor");
        hasView = false;
        mSessionInfo = null;
        mMapView = null;
        mMapReady = false;
        mMap = null;
        // A new fragment starts in registered-cell mode and needs its legend built on first use.
        mMode = MODE_REGISTERED_CELL;
        mSetCameraPosition = false;
        mNeedUpdateLegend = true;
        mAlwaysCenter = false;
        mMapRedrawTask = null;
    }

    /**
     * Sets the mode and pro flag under lockMapUI so they are not changed while a map update holds
     * the lock.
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

    public void setGPS(boolean requested)
    {
        logOutput("RxM", "MyMapFragment setGPS");
        MyLock.lockMapUI.lock();
        try {
            // Does nothing when the state is unchanged. If the map is not ready yet, only the flag
            // is stored.
            if (mUseGPS != requested) {
                mUseGPS = requested;
                if (mMapReady) {
                    if (requested) {
                        // On enable, the my-location layer goes on before the listener is attached
                        // and before the button is highlighted, because the button only exists
                        // once the layer is on. setMyLocationEnabled(true) throws
                        // SecurityException without location permission.
                        mMap.setMyLocationEnabled(requested);
                        mMap.setOnMyLocationButtonClickListener(MainActivity.getMain());
                        showAlwaysCenterStatus();
                    }
                    else {
                        // On disable, the listener is detached before the layer is turned off.
                        mMap.setOnMyLocationButtonClickListener(null);
                        mMap.setMyLocationEnabled(requested);
                    }
                }
            }
        } finally {
            MyLock.lockMapUI.unlock();
        }
    }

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

    private void showAlwaysCenterStatus()
    {
        if (mMapReady && mUseGPS) {
            // locate the map's built-in "my location" button by its internal view ids
            String id = "1";
            // Finds the map's own "my location" button through its internal view ids. The method
            // is guarded by mMapReady and mUseGPS because the button is only shown while the
            // my-location layer is enabled.
            View containerLevel1 = mMapView.findViewById(Integer.parseInt(id));
            View containerLevel2 = (View) (containerLevel1.getParent());
            View locationButton = containerLevel2.findViewById(Integer.parseInt("2"));
            // The button highlight is the only visible sign of always-center mode.
            if (mAlwaysCenter) {
                locationButton.setBackgroundColor(ResourcesCompat.getColor(MainActivity.getMain().getResources(), R.color.mapLocationHighlight, null));
            }
            else {
                locationButton.setBackground(null);
            }
        }
    }

    public boolean onMyLocationButtonClickActual()
    {
        mAlwaysCenter = !mAlwaysCenter;
        showAlwaysCenterStatus();

        // Returning false lets the map also run its default handling of the click, which moves the
        // camera to the current location.
        return false;
    }

    @Override
    public void onDrag()
    {
        // Any user drag of the map turns always-center off.
        if (mAlwaysCenter) {
            mAlwaysCenter = false;
            showAlwaysCenterStatus();
        }
    }

    /**
     * Sets every flag to false but keeps each list's size, so indexes stay valid.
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

    public synchronized void setSession(SessionInfo session)
    {
        logOutput("RxM", "MyMapFragment setSession");
        // Passing the current session again returns at once and keeps its drawn state.
        if (session == mSessionInfo) {
            return;
        }

        MyLock.lockMapUI.lock();
        try {
            // Cancels any pending redraw first so it cannot draw the old session onto the map
            // after the swap.
            if (mMapRedrawTask != null) {
                mMapRedrawTask.cancel(false);
                mMapRedrawTask = null;
            }

            // Drops the outgoing session's circle list and freeze circle, because they belong to
            // map content that is about to be cleared.
            if (mSessionInfo != null) {
                mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
                mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            }

            mSessionInfo = session;
            // Resets the incoming session's drawing state so it is drawn again from scratch: every
            // visibility flag off, no last position, colour 0 and radius 10.
            mSessionInfo.mMapFragmentInfo.mFullCircleList.clear();
            clearVisibility(mSessionInfo);
            mSessionInfo.mMapFragmentInfo.mLastColor = 0;
            mSessionInfo.mMapFragmentInfo.mLastDrawnLatLng = null;
            mSessionInfo.mMapFragmentInfo.mLastDrawnRadius = 10.0F;
            mSetCameraPosition = false;
            // When the fragment mode differs from the session's stored mode, the redraw is left to
            // setMapMode.
            if (mMode != mSessionInfo.mMapFragmentInfo.mMode) {
                setMapMode(mMode);
            } else {
                if (mMode == MODE_REGISTERED_CELL) {
                    mNeedUpdateLegend = true;
                }
                if (hasView) {
                    // -1 means the session is not frozen. Otherwise freeze() redraws at the stored
                    // position.
                    if (mSessionInfo.mFreezePosition != -1) {
                        freeze(mSessionInfo.mFreezePosition, true);
                    } else {
                        // The view can exist before the map is ready. In that case only the legend
                        // is updated here.
                        if (mMapReady) {
                            mMap.clear();
                            if (mSessionInfo.mMapFragmentInfo.mCameraPosition != null) {
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mSessionInfo.mMapFragmentInfo.mCameraPosition));
                                // Records that the camera has already been moved to the session's
                                // saved position.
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

    public static int convertSpToPixels(Context ctx, float sp)
    {
        Resources r = ctx.getResources();
        // The result is truncated, not rounded. Example: 10 sp at a scale of 2.625 gives 26.25 px,
        // which becomes 26.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return (int) px;
    }

    public static int convertDpToPixels(Context ctx, float dp)
    {
        Resources r = ctx.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Adds one legend item to vg: a filled circle with a 2 px stroke, then its text label.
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
     * Adds one legend circle per network type in a fixed order. NETWORK_TYPE_IWLAN supplies the
     * colour for the "other" entry.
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
     * Builds the Rx level legend: a title, then a row of coloured bars above a row of dBm labels.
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

        int interval = 5;
        TextView test = new TextView(ctx);
        test.setText(String.format("%1$d", -120));
        test.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        test.setPaddingRelative(0, 0, 0, 0);
        // Measuring with no constraints gives the natural width of "-120", the label used to size
        // every column.
        test.measure(0, 0);
        int textSize = test.getMeasuredWidth();
        // Rounds the column width up to an even number so textSize / 2 loses nothing and the
        // half-width end bars plus the full bars line up with the labels. Example: measured 37,
        // unitPadding 4 gives 45, 22, 23, then 46, so half is 23.
        textSize += unitPadding * 2;
        textSize /= 2;
        textSize += 1;
        textSize *= 2;
        test.setWidth(textSize);
        test.setGravity(Gravity.CENTER_HORIZONTAL);

        // Draws 15 bars sampled at -124, -119, ... -54 in steps of 5. The first and last bars are
        // half width, so every bar edge falls at the centre of a label column.
        int rxLevel = -124;
        int color = getRxLevelColorFill(rxLevel);
        // The AND keeps the RGB and caps alpha at 0x77, so the fill is see-through while the
        // stroke uses the full colour.
        int colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize / 2, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize, unitPadding * 2);
        rxLevel += interval;
        color = getRxLevelColorFill(rxLevel);
        colorTransparent = color & 0x77FFFFFF;
        addLineLegend(horizontal1, ctx, colorTransparent, color, textSize / 2, unitPadding * 2);

        // The probe view stays visible as the first label. Its centre sits on the join between the
        // -124 and -119 bars, and each later label sits one join further right.
        horizontal2.addView(test);
        // Together with the probe this gives 14 labels, -120 to -55, one for each join between the
        // 15 bars.
        rxLevel = -115;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);
        rxLevel += interval;
        addLineLegendText(horizontal2, ctx, String.format("%1$d", rxLevel), textSize);

        vertical.addView(horizontal1);
        vertical.addView(horizontal2);
        vg.addView(vertical);
    }

}
