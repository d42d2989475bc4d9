package net.sf.zalvetro.rxmonitor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's start: six pages over the live session, fed once a second with the samples queued by
 * the bound MonitorService. The pages reach it through getMain(); the map hands it as its
 * listener and gets every callback back through the …Actual methods.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCircleClickListener {

    /**
     * Fixed, so the pages the FragmentManager restores after a recreation are found again under
     * FragmentPagerAdapter's "android:switcher:<id>:<position>" tags.
     */
    private static final int PAGER_ID = 0x00520001;
    /** Backlog samples taken per second at most; the rest wait for the next second. */
    private static final int MAX_SAMPLES_PER_TICK = 100;
    private static final String SESSION_FILE = "live_session";
    private static final String KEY_SESSION_SAVED = "session_saved";
    private static final String KEY_GPS = "gps";
    private static final String KEY_SIM_MODE = "sim_mode";
    private static final String KEY_SIM = "sim";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int MENU_LOCATION = 1;
    private static final int MENU_MAP_MODE = 2;
    private static final int MENU_SIM_SINGLE = 3;
    private static final int MENU_SIM_1 = 4;
    private static final int MENU_SIM_2 = 5;
    private static final int MENU_SIM_NARROW = 6;
    private static final int MENU_SIM_BOTH = 7;

    /**
     * Never cleared: the map computes colours through it from a background task too.
     */
    private static MainActivity mMain;

    private SessionInfo mLiveSessionInfo;
    private SessionInfo mCurrentSessionInfo;
    /** Loaded log file session and the file being loaded; none until log files can be loaded. */
    private SessionInfo mFileSessionInfo = null;
    private FileItem mLogLoading = null;
    private final LinkedList<FileItem> mFileList = new LinkedList<>();

    private OverviewFragment mOverviewFragment;
    private NeighborsFragment mNeighborsFragment;
    private ChartFragment mChartFragment;
    private MyMapFragment mMapFragment;
    private EventsFragment mEventsFragment;

    private IMonitorService mService = null;
    private boolean mBound = false;
    private boolean mStopped = true;
    private boolean mUseGPS = false;
    private boolean mGestureInProgress = false;
    /** TelephonyManager.PHONE_TYPE_* value, see OverviewFragment.printAll. */
    private int mMultiSIMDisplayMode = TelephonyManager.PHONE_TYPE_NONE;
    private int mMultiSIMDisplaySIM = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IMonitorService.Stub.asInterface(binder);
            updateService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Once a second: the backlog in order, then the newest sample once it is the only one left
     * (getOldData always leaves it queued).
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mService != null) {
                try {
                    List<NetworkInfo> samples = mService.getOldData(MAX_SAMPLES_PER_TICK);
                    if (mService.getDataCount() == 1) samples.add(mService.getSingleData());
                    // lockUI keeps the map's background redraw out while the session grows.
                    synchronized (MyLock.lockUI) {
                        for (NetworkInfo sample : samples) addLiveSample(sample);
                    }
                } catch (RemoteException e) {
                    // The service runs in this process, so its calls do not fail.
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public static MainActivity getMain() {
        return mMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: pages restored by the FragmentManager in super.onCreate may ask for it.
        mMain = this;
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mUseGPS = savedInstanceState.getBoolean(KEY_GPS);
            mMultiSIMDisplayMode = savedInstanceState.getInt(KEY_SIM_MODE);
            mMultiSIMDisplaySIM = savedInstanceState.getInt(KEY_SIM);
        }
        mLiveSessionInfo = loadSession(savedInstanceState);
        mCurrentSessionInfo = mLiveSessionInfo;
        // The live item heads the files list and marks the live session there.
        mLiveSessionInfo.mFileItem = new FileItem();
        mFileList.add(mLiveSessionInfo.mFileItem);

        mOverviewFragment = page(0, new OverviewFragment());
        mNeighborsFragment = page(1, new NeighborsFragment());
        mChartFragment = page(2, new ChartFragment());
        mMapFragment = page(3, new MyMapFragment());
        mEventsFragment = page(4, new EventsFragment());
        FilesFragment filesFragment = page(5, new FilesFragment());

        // Free version. A restored session keeps its mode; a new one starts on registered cells.
        int mode = mLiveSessionInfo.mMapFragmentInfo.mMode;
        mMapFragment.setInitialMode(false, mode != -1 ? mode : MyMapFragment.MODE_REGISTERED_CELL);
        mOverviewFragment.setGPS(mUseGPS);
        mMapFragment.setGPS(mUseGPS);
        mOverviewFragment.setSession(mLiveSessionInfo);
        mNeighborsFragment.setSession(mLiveSessionInfo);
        mChartFragment.setSession(mLiveSessionInfo);
        mMapFragment.setSession(mLiveSessionInfo);
        mEventsFragment.setSession(mLiveSessionInfo);
        int size = mLiveSessionInfo.mFullNetworkInfoList.size();
        if (size > 0) {
            // A restored session shows its newest sample at once. With no earlier sample processed,
            // this raises no event, and the next sample is compared with it.
            mOverviewFragment.printAll(mLiveSessionInfo,
                    mLiveSessionInfo.mFullNetworkInfoList.get(size - 1), false, true, -1);
        }

        ViewPager pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        pager.addView(new PagerTitleStrip(this), params);
        // Every page stays added, so the menu, a freeze and the map dialog reach it from any page.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new RxMonitorPagerAdapter(getSupportFragmentManager(), this,
                mOverviewFragment, mNeighborsFragment, mChartFragment, mMapFragment,
                mEventsFragment, filesFragment, pageTag(0), pageTag(1), pageTag(2), pageTag(3),
                pageTag(4), pageTag(5), true));
        setContentView(pager);

        if (hasPermissions()) {
            startMonitor();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        }
    }

    /**
     * The page the FragmentManager restored under its pager tag, or else the new one.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int position, T newPage) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(pageTag(position));
        return restored != null ? (T) restored : newPage;
    }

    private static String pageTag(int position) {
        return "android:switcher:" + PAGER_ID + ":" + position;
    }

    /**
     * The session saved by onSaveInstanceState, or a new one.
     */
    private SessionInfo loadSession(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SESSION_SAVED)) {
            try (ObjectInputStream in = new ObjectInputStream(
                    new FileInputStream(new File(getCacheDir(), SESSION_FILE)))) {
                return (SessionInfo) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // A lost or unreadable file starts a new session.
            }
        }
        return new SessionInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_GPS, mUseGPS);
        outState.putInt(KEY_SIM_MODE, mMultiSIMDisplayMode);
        outState.putInt(KEY_SIM, mMultiSIMDisplaySIM);
        // The session goes to a file through its own serialization, since a long one would not
        // fit in the saved state.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(getCacheDir(), SESSION_FILE)))) {
            out.writeObject(mLiveSessionInfo);
            outState.putBoolean(KEY_SESSION_SAVED, true);
        } catch (IOException e) {
            // The recreated activity then starts a new session.
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions()) startMonitor();
    }

    private void startMonitor() {
        Intent intent = new Intent(this, MonitorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Hands the location switch and the stopped state (status-only) to the service.
     */
    private void updateService() {
        if (mService == null) return;
        try {
            mService.setGPS(mUseGPS);
            mService.setStatusOnly(mStopped);
        } catch (RemoteException e) {
            // The service runs in this process, so its calls do not fail.
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopped = false;
        updateService();
        mChartFragment.activityRestart();
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped the service keeps only its notification and log file going.
        mStopped = true;
        updateService();
        mChartFragment.activityStop();
        mHandler.removeCallbacks(mTick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            try {
                // Leaving the app stops the service, unless it is writing a log file.
                if (isFinishing() && (mService == null || mService.getLogFilename() == null)) {
                    stopService(new Intent(this, MonitorService.class));
                }
            } catch (RemoteException e) {
                // The service runs in this process, so its calls do not fail.
            }
            unbindService(mConnection);
        }
    }

    /**
     * Adds a sample to the live session and hands it to the pages. The pages draw it only while
     * the live session is on screen and not frozen; otherwise its events are still recorded.
     */
    private void addLiveSample(NetworkInfo sample) {
        SessionInfo session = mLiveSessionInfo;
        boolean shown = session == mCurrentSessionInfo;
        boolean frozen = session.mFreezePosition != -1;

        session.mFullNetworkInfoList.addLast(sample);
        if (sample.hasSIM2() && !session.mHasMultiSIM) {
            session.mHasMultiSIM = true;
            invalidateOptionsMenu();
        }
        session.mChartData.updateChart(sample, true);
        mOverviewFragment.printAll(session, sample, !shown || frozen, true, session.mFreezePosition);
        mNeighborsFragment.printAll(session, sample, !shown || frozen, session.mFreezePosition);
        mChartFragment.updateChart(session, mGestureInProgress);
        mMapFragment.updateMap(session, sample, !shown, frozen);
        mEventsFragment.update();
    }

    /**
     * Records an event of the sample just added to that session (its last index), newest first
     * as the events page lists them.
     */
    public void addEvent(SessionInfo info, TimeStamp timeStamp, String message, boolean replay) {
        EventItem eventItem = new EventItem(timeStamp, message, info.mFullNetworkInfoList.size() - 1);
        info.mEventList.addFirst(eventItem);
        if (info == mCurrentSessionInfo) mEventsFragment.addEvent(eventItem, true);
    }

    /**
     * Redraws the overview and neighbours with that sample of the session on screen.
     */
    private void showSample(SessionInfo session, NetworkInfo sample) {
        mOverviewFragment.printAll(session, sample, false, false, session.mFreezePosition);
        mNeighborsFragment.printAll(session, sample, false, session.mFreezePosition);
    }

    public void tapChart(int position) {
        freeze(position, mChartFragment);
    }

    public void tapMap(int index) {
        freeze(index, mMapFragment);
    }

    public void tapEventItem(int position, int curX) {
        freeze(curX, mEventsFragment);
    }

    /**
     * Freezes the session on screen at that sample on every page but the tapped one, which has
     * already frozen itself.
     */
    private void freeze(int position, Fragment tapped) {
        SessionInfo session = mCurrentSessionInfo;
        // The chart's pause and start markers can round to an index with no sample.
        if (position < 0 || position >= session.mFullNetworkInfoList.size()) return;
        session.mFreezePosition = position;
        showSample(session, session.mFullNetworkInfoList.get(position));
        if (tapped != mChartFragment) mChartFragment.moveToFreeze(position);
        if (tapped != mEventsFragment) mEventsFragment.setFreeze(position);
        if (tapped != mMapFragment) mMapFragment.freeze(position, true);
    }

    /**
     * The chart scrolled back to the newest live sample: every page follows the live data again.
     */
    public void unfreeze() {
        SessionInfo session = mLiveSessionInfo;
        if (session.mFreezePosition == -1) return;
        session.mFreezePosition = -1;
        mMapFragment.unfreeze();
        mEventsFragment.setFreeze(-1);
        mChartFragment.setFreeze(-1);
        showSample(session, session.mFullNetworkInfoList.get(session.mFullNetworkInfoList.size() - 1));
    }

    public void onEventItemClick(AdapterView<?> parent, View view, int position) {
        mEventsFragment.itemClick(parent, view, position);
    }

    /**
     * android:onClick of the overview's operator blocks.
     */
    public void onClickOperator(View view) {
        mOverviewFragment.showOperatorHelp();
    }

    /**
     * android:onClick of the overview's services blocks.
     */
    public void onClickServices(View view) {
        mOverviewFragment.showServicesHelp();
    }

    /**
     * android:onClick of the overview's location block.
     */
    public void onClickLocation(View view) {
        mOverviewFragment.showLocationHelp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The chart is not moved under the user's finger; its next update catches up.
        int action = event.getActionMasked();
        mGestureInProgress = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_LOCATION, 0, R.string.overview_location_dialog_title)
                .setCheckable(true).setChecked(mUseGPS);
        menu.add(Menu.NONE, MENU_MAP_MODE, 1, R.string.map_mode_title);
        if (mCurrentSessionInfo.mHasMultiSIM) {
            // One SIM shown (PHONE_TYPE_GSM) is offered once for each SIM.
            SubMenu sim = menu.addSubMenu(Menu.NONE, Menu.NONE, 2, R.string.menu_sim_display);
            sim.add(1, MENU_SIM_SINGLE, 0, R.string.menu_sim_display_single);
            sim.add(1, MENU_SIM_1, 1, String.format(getString(R.string.sim_number), 1));
            sim.add(1, MENU_SIM_2, 2, String.format(getString(R.string.sim_number), 2));
            sim.add(1, MENU_SIM_NARROW, 3, R.string.menu_sim_display_narrow);
            sim.add(1, MENU_SIM_BOTH, 4, R.string.menu_sim_display_both);
            sim.setGroupCheckable(1, true, true);
            int checked;
            if (mMultiSIMDisplayMode == TelephonyManager.PHONE_TYPE_GSM) {
                checked = mMultiSIMDisplaySIM == 2 ? MENU_SIM_2 : MENU_SIM_1;
            } else if (mMultiSIMDisplayMode == TelephonyManager.PHONE_TYPE_CDMA) {
                checked = MENU_SIM_NARROW;
            } else if (mMultiSIMDisplayMode == TelephonyManager.PHONE_TYPE_SIP) {
                checked = MENU_SIM_BOTH;
            } else {
                checked = MENU_SIM_SINGLE;
            }
            sim.findItem(checked).setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LOCATION:
                mUseGPS = !mUseGPS;
                updateService();
                mOverviewFragment.setGPS(mUseGPS);
                mMapFragment.setGPS(mUseGPS);
                invalidateOptionsMenu();
                return true;
            case MENU_MAP_MODE:
                mMapFragment.configureMap();
                return true;
            case MENU_SIM_SINGLE:
                setMultiSIMDisplay(TelephonyManager.PHONE_TYPE_NONE, mMultiSIMDisplaySIM);
                return true;
            case MENU_SIM_1:
                setMultiSIMDisplay(TelephonyManager.PHONE_TYPE_GSM, 1);
                return true;
            case MENU_SIM_2:
                setMultiSIMDisplay(TelephonyManager.PHONE_TYPE_GSM, 2);
                return true;
            case MENU_SIM_NARROW:
                setMultiSIMDisplay(TelephonyManager.PHONE_TYPE_CDMA, mMultiSIMDisplaySIM);
                return true;
            case MENU_SIM_BOTH:
                setMultiSIMDisplay(TelephonyManager.PHONE_TYPE_SIP, mMultiSIMDisplaySIM);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setMultiSIMDisplay(int mode, int sim) {
        mMultiSIMDisplayMode = mode;
        mMultiSIMDisplaySIM = sim;
        invalidateOptionsMenu();
        showSample(mCurrentSessionInfo, mCurrentSessionInfo.mOverviewFragmentInfo.mInitialNetworkInfo);
    }

    public SessionInfo getLiveSessionInfo() {
        return mLiveSessionInfo;
    }

    public SessionInfo getCurrentSessionInfo() {
        return mCurrentSessionInfo;
    }

    public SessionInfo getFileSessionInfo() {
        return mFileSessionInfo;
    }

    public FileItem getLogLoading() {
        return mLogLoading;
    }

    public LinkedList<FileItem> getFileList() {
        return mFileList;
    }

    /**
     * Files page row click. Row 0, the live data, is already the session on screen; loading the
     * log file rows comes with the log files.
     */
    public void loadLogFile(int position) {
    }

    /**
     * Offered only for a loaded log file, which comes with the log files.
     */
    public void editLoadedFileDescription() {
    }

    public boolean isDarkTheme() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public int getMultiSIMDisplayMode() {
        return mMultiSIMDisplayMode;
    }

    public int getMultiSIMDisplaySIM() {
        return mMultiSIMDisplaySIM;
    }

    public void showToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapFragment.onMapReadyActual(googleMap);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return mMapFragment.onMyLocationButtonClickActual();
    }

    @Override
    public void onCameraIdle() {
        mMapFragment.onCameraIdleActual();
    }

    @Override
    public void onCircleClick(Circle circle) {
        mMapFragment.onCircleClickActual(circle);
    }
}
