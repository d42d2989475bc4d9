package net.sf.zalvetro.rxmonitor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class MyMapFragment extends Fragment
implements
        CustomFrameLayout.IDragCallback
{
    private SessionInfo mSessionInfo;

    private MapRedrawTask mMapRedrawTask;

    private GoogleMap mMap;

    private boolean hasView = false;

    private boolean mNeedUpdateLegend;   // Information we need to update legend is available

    private boolean mMapReady;

    /**
     * Wraps a longitude by a single 360 step, so 190 becomes -170 and -200 becomes 160. Inputs
     * beyond ±540 stay out of range.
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
     * Writes nothing when there is no view, in debug mode, or when sessionInfo is not the session
     * this fragment shows.
     */
    private void printLocationInfo(SessionInfo sessionInfo, NetworkInfo networkInfo, boolean debug)
    {
        if(networkInfo == null)
        {
            return;
        }

        if(hasView && !debug && mSessionInfo == sessionInfo)
        {
            String text;
            View rootView;

            rootView = getView();

            // Update info box
            LocationInfo locationInfo = networkInfo.getLocationInfo();
            // An accuracy of Float.MAX_VALUE means no fix, so it is shown as no data.
            if(locationInfo.hasData() && locationInfo.getGPSAccuracy() != Float.MAX_VALUE)
            {
                // Clamped to zero because the fix time can be later than the sample timestamp.
                long diff = networkInfo.getTimeStamp().getTimeValue() - locationInfo.getGPSTime();
                if(diff < 0)
                {
                    diff = 0;
                }

                text = "";
                float meters = locationInfo.getGPSAccuracy();
                // meters and feet
                text += String.format(getString(R.string.overview_location_accuracy), Math.round(meters), Math.round(3.28084*meters));
                // The age is shown only past one second, in whole seconds: 2500 ms shows as 2.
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
     * The circle's position in mFullCircleList is used as the index into mFullNetworkInfoList, so
     * both lists must stay aligned one to one.
     */
    public void onCircleClickActual(Circle circle)
    {
        logOutput("RxM", "MyMapFragment onCircleClickActual");
        // Lock order here and in MapRedrawTask is lockUI, then lockMapUI. Keep that order
        // everywhere to avoid deadlock.
        synchronized (MyLock.lockUI)
        {
            if (mSessionInfo.mMapFragmentInfo.mFreezeCircle != null)
            {
                // A click on the freeze highlight itself is ignored, so it is not removed and
                // rebuilt on top of itself.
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

            // The stored highlight state is cleared even when the map is not ready.
            mSessionInfo.mMapFragmentInfo.mFreezeCircle = null;
            mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = null;

            mSessionInfo.mMapFragmentInfo.mFullCircleList.size();
            MyLinkedListArray<Circle>.MyLinkedListArrayIterator iterator = mSessionInfo.mMapFragmentInfo.mFullCircleList.listIterator();
            int i;

            logOutput("RxM","MyMapFragment onCircleClickActual " + circle + " lat=" + circle.getCenter().latitude + " lon=" + circle.getCenter().longitude + " rad=" + circle.getRadius());

            for (i = 0; iterator.hasNext(); i++)
            {

                Circle circleTemp = iterator.next();
                if (circleTemp != null)
                    logOutput("RxM", "MyMapFragment onCircleClickActual " + circleTemp + " " + i + " lat=" + circleTemp.getCenter().latitude + " lon=" + circleTemp.getCenter().longitude + " rad=" + circleTemp.getRadius());

                // Null slots in the circle list are skipped.
                if (circleTemp != null && circle.equals(circleTemp))
                {
                    logOutput("RxM", "MyMapFragment onCircleClickActual found at i=" + i + " Circle list size=" + mSessionInfo.mMapFragmentInfo.mFullCircleList.size() + " CircleOptions list size=" + mSessionInfo.mMapFragmentInfo.mFullCircleOptionsList.size() + " NetworkInfo list size=" + mSessionInfo.mFullNetworkInfoList.size());
                    // z + 0.5 puts the highlight above its source circle but below the next
                    // accuracy band, because getZ steps by whole numbers.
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
     * The freeze bar is hidden even while a redraw runs. The circle is left in place in that case,
     * because onPostExecute re-freezes from mFreezePosition once drawing ends.
     */
    public void unfreeze()
    {
        updateFreezeBar(-1);

        // The lock is held only for this check, not while the map is changed.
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
     * An index of -1 means unfreeze. Otherwise index must be valid in mFullNetworkInfoList, and
     * the same index is read from mFullCircleOptionsList.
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
        // With no stored circle options for this sample, the highlight is rebuilt from the
        // selected location. If there is no location or no colour, nothing is drawn and the old
        // highlight is already gone.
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
            // The accuracy is used as the radius in meters.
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

            mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions = new CircleOptions().center(circleOptions.getCenter()).radius(circleOptions.getRadius()).fillColor(circleOptions.getFillColor()).strokeColor(Color.WHITE).strokeWidth(20).zIndex(circleOptions.getZIndex() + 0.5F);
        }

        // When the map is not ready, only mFreezeCircleOptions is kept, so the highlight can be
        // drawn later.
        if(mMapReady)
        {
            mSessionInfo.mMapFragmentInfo.mFreezeCircle = mMap.addCircle(mSessionInfo.mMapFragmentInfo.mFreezeCircleOptions);
            mSessionInfo.mMapFragmentInfo.mFreezeCircle.setClickable(true);

            // Keeps the current zoom, or uses 17 when no camera position has been stored yet.
            float zoom = mSessionInfo.mMapFragmentInfo.mCameraPosition != null ? mSessionInfo.mMapFragmentInfo.mCameraPosition.zoom : 17;
            // The camera centres on the highlight only when moveOnPage is set or no position is
            // stored. Otherwise the stored view is restored unchanged.
            CameraPosition cameraPosition = (moveOnPage || mSessionInfo.mMapFragmentInfo.mCameraPosition == null) ? CameraPosition.builder().target(mSessionInfo.mMapFragmentInfo.mFreezeCircle.getCenter()).zoom(zoom).build() : mSessionInfo.mMapFragmentInfo.mCameraPosition;
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mSessionInfo.mMapFragmentInfo.mCameraPosition = cameraPosition;

            drawCircle(mSessionInfo);
        }
    }

    /**
     * -1 hides the bar. Any other index must exist in mFullNetworkInfoList.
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
     * Smaller accuracy radii get higher z, so tight circles draw over wide ones. Bounds are
     * exclusive: 150 gives 6, 100 gives 7, and 5 gives 10.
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
     * Replays the whole session onto the map. While it runs, mMapRedrawTask is non-null and freeze
     * and unfreeze leave the highlight alone.
     */
    public class MapRedrawTask extends AsyncTask<Void, Integer, Integer>
    {
        int mSize;
        int i;

        public MapRedrawTask()
        {
            logOutput("RxM", "MapRedrawTask ctor");
            i = 0;

            MyLock.lockMapUI.lock();
            try
            {
                // This is only a starting size. The list can grow while the task runs, so the size
                // is read again for every item.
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

            // The background pass stops before the last entry. The remaining entries are drawn in
            // onPostExecute on the UI thread with different flags.
            while(i < mSize - 1)
            {
                for (int x = 0; x < 10; x++)
                {
                    if (i >= mSize - 1)
                        break;

                    // Each item is drawn under both locks, so a click or a freeze cannot
                    // interleave with a single update.
                    synchronized (MyLock.lockUI)
                    {
                        MyLock.lockMapUI.lock();
                        try
                        {
                            // Cancellation is checked under the lock, so no item is drawn after a
                            // cancel observed here.
                            if (isCancelled())
                            {
                                return 0;
                            }

                            int temp = mSessionInfo.mFullNetworkInfoList.size();
                            if(temp != mSize)
                            {
                                mSize = temp;
                            }
                            if(i < mSize - 1)
                            {
                                NetworkInfo networkInfo = mSessionInfo.mFullNetworkInfoList.get(i);

                                logOutput("RxM", "MapRedrawTask updateMap");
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
                    // A task that has been replaced does nothing here, so only the current task
                    // finishes the drawing.
                    if(mMapRedrawTask == this)
                    {
                        // This must be cleared before freeze is called below, because freeze
                        // returns early while a redraw task is set.
                        mMapRedrawTask = null;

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
                            updateMapInternal(mSessionInfo, networkInfo, false, freezeOnPage);
                        }

                        if (hasView)
                        {
                            if (mNeedUpdateLegend)
                            {
                                setLegend(getView());
                            }
                            if (mSessionInfo.mFreezePosition != -1)
                            {
                                // freeze takes lockMapUI again while it is held here, so that lock
                                // must be reentrant.
                                freeze(mSessionInfo.mFreezePosition, false);
                            }
                        }

                        if (hasView)
                        {
                            setLegend(getView());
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
     * Free indexes 1 to 6 map to modes 4 to 9, and anything else maps to 1. modeToFreeIndex
     * inverts this, but its default is 0, so 0 and 1 do not round-trip.
     */
    public int freeIndexToMode(int freeIndex)
    {
        int cap = 1;

        switch (freeIndex)
        {
            case 1:
                cap = 4;
                break;

            case 2:
                cap = 5;
                break;

            case 3:
                cap = 6;
                break;

            case 4:
                cap = 7;
                break;

            case 5:
                cap = 8;
                break;

            case 6:
                cap = 9;
                break;
        }

        return(cap);
    }

    public int modeToFreeIndex(int cap)
    {
        int freeIndex = 0;

        switch (cap)
        {
            case 4:
                freeIndex = 1;
                break;

            case 5:
                freeIndex = 2;
                break;

            case 6:
                freeIndex = 3;
                break;

            case 7:
                freeIndex = 4;
                break;

            case 8:
                freeIndex = 5;
                break;

            case 9:
                freeIndex = 6;
                break;
        }

        return(freeIndex);
    }

    /**
     * mAccuracy becomes a circle radius in meters and also picks the z band through getZ.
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
}
