/*
 * Runs the app's screen: a six-page pager over a monitoring session whose samples come from a
 * bound service polled once a second, plus the recorded log files listed on the last page.
 * onCreate restores settings and the live session, reuses or builds the pages and starts the
 * service once permissions are granted; onStart and onStop switch the service between full and
 * status-only work and start or stop the polling tick. Samples enter a session and every page
 * through addSample, and freeze, unfreeze and showSession keep the pages aligned on one sample of
 * one session. Logs are started and stopped through the service, listed in a file list database
 * and replayed on a background task.
 */
package net.sf.zalvetro.rxmonitor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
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
import android.widget.EditText;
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

import net.sf.zalvetro.rxmonitor.data.FileListDatabaseContract;
import net.sf.zalvetro.rxmonitor.data.FileListDatabaseDBHelper;
import net.sf.zalvetro.rxmonitor.data.LogDatabaseContract;
import net.sf.zalvetro.rxmonitor.data.LogDatabaseDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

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
    /**
     * Cache file holding the serialized live session between a save and the recreated activity's
     * onCreate.
     */
    private static final String SESSION_FILE = "live_session";
    /**
     * Bundle flag put only after the session file was written through, so loadSession never reads
     * a file from a save that failed.
     */
    private static final String KEY_SESSION_SAVED = "session_saved";
    private static final String KEY_GPS = "gps";
    private static final String KEY_SIM_MODE = "sim_mode";
    private static final String KEY_SIM = "sim";
    /**
     * All three must be granted before the service starts; hasPermissions checks each one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Menu item ids; the five SIM items form group 1 of the submenu so only one of them is
     * checked.
     */
    private static final int MENU_LOCATION = 1;
    private static final int MENU_MAP_MODE = 2;
    private static final int MENU_SIM_SINGLE = 3;
    private static final int MENU_SIM_1 = 4;
    private static final int MENU_SIM_2 = 5;
    private static final int MENU_SIM_NARROW = 6;
    private static final int MENU_SIM_BOTH = 7;
    private static final int MENU_LOG = 8;
    /** The list of recorded logs, in the app's databases folder. */
    private static final String FILE_LIST_DATABASE = "file_list.db";
    /** Logs are named from the date and time they start, in the app's files folder. */
    private static final String LOG_NAME_FORMAT = "'RxM_'yyyyMMdd_HHmmss";
    private static final String LOG_EXTENSION = ".db";
    private static final String KEY_SORT_DESCENDING = "sort_descending";
    private static final String KEY_SORT_BY = "sort_by";
    /** FilesFragment's sort captions, in the order the caption steps through them. */
    static final int SORT_BY_FILENAME = 0;
    static final int SORT_BY_DESCRIPTION = 1;
    static final int SORT_BY_SAMPLES = 2;
    static final int SORT_BY_DATE_TIME = 3;

    /**
     * Never cleared: the map computes colours through it from a background task too.
     */
    private static MainActivity mMain;

    /**
     * The session the service feeds; it lasts the whole activity and survives recreation through
     * the session file.
     */
    private SessionInfo mLiveSessionInfo;
    /**
     * The session every page shows, the live one or the loaded log's; compared by identity to
     * decide whether a sample is drawn.
     */
    private SessionInfo mCurrentSessionInfo;
    /** Loaded log file session and the file being loaded, each null when there is none. */
    private SessionInfo mFileSessionInfo = null;
    private FileItem mLogLoading = null;
    /** The live item, then the logs in the order the sort settings give. */
    private final LinkedList<FileItem> mFileList = new LinkedList<>();
    private boolean mSortDescending = false;
    private int mSortBy = SORT_BY_FILENAME;

    private OverviewFragment mOverviewFragment;
    private NeighborsFragment mNeighborsFragment;
    private ChartFragment mChartFragment;
    private MyMapFragment mMapFragment;
    private EventsFragment mEventsFragment;
    private FilesFragment mFilesFragment;

    /**
     * Null until the connection comes up and again after a disconnect; callers check it or run
     * only once it is set.
     */
    private IMonitorService mService = null;
    /**
     * Whether bindService reported success, so onDestroy unbinds only a binding that exists.
     */
    private boolean mBound = false;
    /**
     * Starts true, so a connection made before onStart still puts the service in status-only mode
     * until onStart clears it.
     */
    private boolean mStopped = true;
    private boolean mUseGPS = false;
    /**
     * True from a touch's down until its up or cancel, as dispatchTouchEvent tracks it; handed to
     * the chart with each sample.
     */
    private boolean mGestureInProgress = false;
    /** TelephonyManager.PHONE_TYPE_* value, see OverviewFragment.printAll. */
    private int mMultiSIMDisplayMode = TelephonyManager.PHONE_TYPE_NONE;
    /**
     * Which SIM, 1 or 2, the one-SIM mode shows; kept when another mode is picked, so the single,
     * narrow and both choices leave it as it was.
     */
    private int mMultiSIMDisplaySIM = 1;

    /**
     * Main-looper handler, so the tick runs on the UI thread together with the pages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The current GPS and stopped state may have changed before the connection, so they
            // are pushed now; then a log still being written is picked up.
            mService = IMonitorService.Stub.asInterface(binder);
            updateService();
            findRunningLog();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Ticks and menu actions then skip the service until it connects again.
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
                    // With 250 samples queued, the first two ticks take 100 each; on the third the
                    // remaining backlog is taken and, once only the newest is left, it is added
                    // last.
                    List<NetworkInfo> samples = mService.getOldData(MAX_SAMPLES_PER_TICK);
                    // The count is read after getOldData, so it reflects what that call left; the
                    // lone newest sample goes after the backlog, keeping time order.
                    if (mService.getDataCount() == 1) samples.add(mService.getSingleData());
                    // lockUI keeps the map's background redraw out while the session grows.
                    synchronized (MyLock.lockUI) {
                        for (NetworkInfo sample : samples) addSample(mLiveSessionInfo, sample);
                    }
                } catch (RemoteException e) {
                    // The service runs in this process, so its calls do not fail.
                }
            }
            // Reposted even without a service, so polling goes on by itself once it connects;
            // onStop removes it.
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
            mSortDescending = savedInstanceState.getBoolean(KEY_SORT_DESCENDING);
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY);
        }
        // A restored session keeps its samples, events and page states; the live item is replaced
        // below either way.
        mLiveSessionInfo = loadSession(savedInstanceState);
        mCurrentSessionInfo = mLiveSessionInfo;
        // The live item heads the files list and marks the live session there.
        mLiveSessionInfo.mFileItem = new FileItem();
        mFileList.add(mLiveSessionInfo.mFileItem);
        // Adds the stored logs after the live item and sorts them, keeping the live item at index
        // 0, which loadLogFile and sortFileList rely on.
        readFileList();

        // Each page is the FragmentManager's restored instance when there is one, so the activity
        // calls the same objects the pager shows.
        mOverviewFragment = page(0, new OverviewFragment());
        mNeighborsFragment = page(1, new NeighborsFragment());
        mChartFragment = page(2, new ChartFragment());
        mMapFragment = page(3, new MyMapFragment());
        mEventsFragment = page(4, new EventsFragment());
        mFilesFragment = page(5, new FilesFragment());
        // The restored sort settings reach the page before it is first drawn.
        mFilesFragment.setSort(mSortDescending, mSortBy);

        // Free version. A restored session keeps its mode; a new one starts on registered cells.
        int mode = mLiveSessionInfo.mMapFragmentInfo.mMode;
        // A stored map mode of -1 is taken as none chosen.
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
        // The title strip is a decor child of the pager, laid out at its top above the pages.
        pager.addView(new PagerTitleStrip(this), params);
        // Every page stays added, so the menu, a freeze and the map dialog reach it from any page.
        pager.setOffscreenPageLimit(5);
        // The tags given here must match those page() looks up, and the adapter gets the same six
        // instances the activity holds.
        pager.setAdapter(new RxMonitorPagerAdapter(getSupportFragmentManager(), this,
                mOverviewFragment, mNeighborsFragment, mChartFragment, mMapFragment,
                mEventsFragment, mFilesFragment, pageTag(0), pageTag(1), pageTag(2), pageTag(3),
                pageTag(4), pageTag(5), true));
        setContentView(pager);

        // Without every permission the service waits for onRequestPermissionsResult, which ignores
        // the request code 0 and checks the permissions again.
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
        // Unchecked cast: a fragment under that tag is taken to be the same page type as the new
        // one.
        return restored != null ? (T) restored : newPage;
    }

    private static String pageTag(int position) {
        return "android:switcher:" + PAGER_ID + ":" + position;
    }

    /**
     * The session saved by onSaveInstanceState, or a new one.
     */
    private SessionInfo loadSession(Bundle savedInstanceState) {
        // Both a saved state and its flag are needed; a state without the flag means the last
        // write failed.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SESSION_SAVED)) {
            try (ObjectInputStream in = new ObjectInputStream(
                    new FileInputStream(new File(getCacheDir(), SESSION_FILE)))) {
                // The file is overwritten on every save, so with the flag set it holds the session
                // of this very state.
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
        outState.putBoolean(KEY_SORT_DESCENDING, mSortDescending);
        outState.putInt(KEY_SORT_BY, mSortBy);
        // The session goes to a file through its own serialization, since a long one would not
        // fit in the saved state.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(getCacheDir(), SESSION_FILE)))) {
            // Writes the whole live session object graph, samples and events included.
            out.writeObject(mLiveSessionInfo);
            // Reached only after writeObject returned, so a failed write leaves the flag unset.
            outState.putBoolean(KEY_SESSION_SAVED, true);
        } catch (IOException e) {
            // The recreated activity then starts a new session.
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // The first missing permission ends the check.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the service only when all three are now granted; otherwise it stays off until a
        // later onCreate asks again.
        if (hasPermissions()) startMonitor();
    }

    private void startMonitor() {
        Intent intent = new Intent(this, MonitorService.class);
        // From Android O a service started this way must call startForeground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // Bound as well as started, so the service outlives the binding; onDestroy decides whether
        // it stops.
        mBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Hands the location switch and the stopped state (status-only) to the service.
     */
    private void updateService() {
        // Before the connection there is nothing to update; onServiceConnected calls this again.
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
        // Cleared before updateService, so the service returns to full work while the activity is
        // visible.
        mStopped = false;
        updateService();
        mChartFragment.activityRestart();
        // The first tick runs a second after the activity becomes visible; each tick then reposts
        // itself.
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped the service keeps only its notification and log file going.
        mStopped = true;
        updateService();
        mChartFragment.activityStop();
        // Removes the pending tick, so the pages get no samples while stopped.
        mHandler.removeCallbacks(mTick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a binding that bindService reported is unbound.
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
     * Adds a sample to a session and hands it to the pages: each second the live session's, and
     * a log file's from the background while it loads, not yet on screen, so as a replay. The
     * pages draw it only while the session is on screen and not frozen; otherwise its events are
     * still recorded.
     */
    private void addSample(SessionInfo session, NetworkInfo sample) {
        // A log being replayed is never shown while it loads, since mCurrentSessionInfo changes
        // only in showSession.
        boolean shown = session == mCurrentSessionInfo;
        // -1 means following the newest sample; any other value is the sample index the session is
        // held at.
        boolean frozen = session.mFreezePosition != -1;

        // Appended before the pages run, so for them the sample is the session's last, at index
        // size - 1, which addEvent relies on.
        session.mFullNetworkInfoList.addLast(sample);
        // A session becomes multi-SIM on its first sample with a second SIM and stays so.
        if (sample.hasSIM2() && !session.mHasMultiSIM) {
            session.mHasMultiSIM = true;
            // The menu follows the session on screen; showSession redraws it on a switch.
            if (shown) invalidateOptionsMenu();
        }
        session.mChartData.updateChart(sample, true);
        // The third argument tells the page not to draw: true for a session off screen or frozen.
        mOverviewFragment.printAll(session, sample, !shown || frozen, true, session.mFreezePosition);
        mNeighborsFragment.printAll(session, sample, !shown || frozen, session.mFreezePosition);
        mChartFragment.updateChart(session, mGestureInProgress);
        // The map gets off-screen and frozen as two separate flags.
        mMapFragment.updateMap(session, sample, !shown, frozen);
        // The events page is refreshed only for the session on screen.
        if (shown) mEventsFragment.update();
    }

    /**
     * Records an event of the sample just added to that session (its last index), newest first
     * as the events page lists them.
     */
    public void addEvent(SessionInfo info, TimeStamp timeStamp, String message, boolean replay) {
        // The index is size - 1, so an event must be added after its sample was appended; the
        // fifth sample gives index 4.
        EventItem eventItem = new EventItem(timeStamp, message, info.mFullNetworkInfoList.size() - 1);
        // addFirst keeps the list newest first.
        info.mEventList.addFirst(eventItem);
        if (info == mCurrentSessionInfo) mEventsFragment.addEvent(eventItem, true);
    }

    /**
     * Redraws the overview and neighbours with that sample of the session on screen.
     */
    private void showSample(SessionInfo session, NetworkInfo sample) {
        // Always draws, unlike the calls in addSample; used for freezes, session switches and
        // display changes.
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
        // curX is the sample index that is frozen.
        freeze(curX, mEventsFragment);
    }

    /**
     * Freezes the session on screen at that sample on every page but the tapped one, which has
     * already frozen itself.
     */
    private void freeze(int position, Fragment tapped) {
        // The session on screen, live or log, is the one frozen.
        SessionInfo session = mCurrentSessionInfo;
        // The chart's pause and start markers can round to an index with no sample.
        if (position < 0 || position >= session.mFullNetworkInfoList.size()) return;
        // Set before the pages are told, since showSample passes it on.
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
        // Works on the live session only.
        SessionInfo session = mLiveSessionInfo;
        // Already following the newest sample, so nothing changes on repeated calls.
        if (session.mFreezePosition == -1) return;
        session.mFreezePosition = -1;
        mMapFragment.unfreeze();
        mEventsFragment.setFreeze(-1);
        mChartFragment.setFreeze(-1);
        // The last sample is the newest; the pages skipped drawing while frozen, so it is drawn
        // now.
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
        // Any other action, down and move included, counts as a gesture in progress.
        mGestureInProgress = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt on every invalidateOptionsMenu, so titles and check marks follow the fields.
        menu.add(Menu.NONE, MENU_LOCATION, 0, R.string.overview_location_dialog_title)
                .setCheckable(true).setChecked(mUseGPS);
        menu.add(Menu.NONE, MENU_MAP_MODE, 1, R.string.map_mode_title);
        // The live item holds the log's name while a log is being written.
        menu.add(Menu.NONE, MENU_LOG, 3, mLiveSessionInfo.mFileItem.getFilename() == null
                ? R.string.menu_log_start : R.string.menu_log_stop);
        // Follows the session on screen, not the live one.
        if (mCurrentSessionInfo.mHasMultiSIM) {
            // One SIM shown (PHONE_TYPE_GSM) is offered once for each SIM.
            SubMenu sim = menu.addSubMenu(Menu.NONE, Menu.NONE, 2, R.string.menu_sim_display);
            sim.add(1, MENU_SIM_SINGLE, 0, R.string.menu_sim_display_single);
            sim.add(1, MENU_SIM_1, 1, String.format(getString(R.string.sim_number), 1));
            sim.add(1, MENU_SIM_2, 2, String.format(getString(R.string.sim_number), 2));
            sim.add(1, MENU_SIM_NARROW, 3, R.string.menu_sim_display_narrow);
            sim.add(1, MENU_SIM_BOTH, 4, R.string.menu_sim_display_both);
            // Group 1 is exclusive: checking one item unchecks the others.
            sim.setGroupCheckable(1, true, true);
            int checked;
            // GSM with SIM 2 checks the SIM 2 item, GSM otherwise SIM 1, CDMA the narrow item, SIP
            // both, anything else the single item.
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
                // Toggled, then the service, both GPS-aware pages and the check mark are brought
                // in line.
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
                // Single keeps the SIM number, so a later one-SIM view shows the same SIM.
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
            case MENU_LOG:
                // Without a connection the click does nothing.
                if (mService != null) {
                    try {
                        // The live item's filename is the logging state: null means no log is
                        // open.
                        if (mLiveSessionInfo.mFileItem.getFilename() == null) {
                            startLog();
                        } else {
                            stopLog();
                        }
                    } catch (RemoteException e) {
                        // The service runs in this process, so its calls do not fail.
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setMultiSIMDisplay(int mode, int sim) {
        mMultiSIMDisplayMode = mode;
        mMultiSIMDisplaySIM = sim;
        invalidateOptionsMenu();
        // Redraws at once, so the new SIM display shows without waiting for a sample.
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
     * Files page row click: row 0 brings the live session back; a log already loaded is shown
     * again, any other is read and replayed in the background first. Rows are ignored while a log
     * is loading.
     */
    public void loadLogFile(int position) {
        if (mLogLoading != null) return;
        FileItem fileItem = mFileList.get(position);
        if (fileItem.isLiveItem()) {
            showSession(mLiveSessionInfo);
        } else if (mFileSessionInfo != null && mFileSessionInfo.mFileItem == fileItem) {
            showSession(mFileSessionInfo);
        } else {
            // Set before the task starts, so a second tap is ignored and the files page can mark
            // the row being read.
            mLogLoading = fileItem;
            mFilesFragment.adjustHighlight();
            // The thread pool executor runs the read without waiting behind other AsyncTasks on
            // the serial executor.
            new LogLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileItem);
        }
    }

    /**
     * Reads a log back and replays it into a new file session through the live path, sample by
     * sample under lockUI as the live samples are added; null when the file can't be read or holds
     * no sample.
     */
    private class LogLoadTask extends AsyncTask<FileItem, Void, SessionInfo> {
        @Override
        protected SessionInfo doInBackground(FileItem... fileItems) {
            // A helper on the log's path in the files folder, closed in finally whether the read
            // works or not.
            LogDatabaseDBHelper helper = new LogDatabaseDBHelper(MainActivity.this, logPath(fileItems[0]));
            List<NetworkInfo> samples;
            try {
                samples = helper.readNetworkInfoList(new SimpleDateFormat(getString(R.string.event_time)));
            } catch (SQLiteException e) {
                return null;
            } finally {
                helper.close();
            }
            // An empty log gives null, the same as an unreadable one, so no empty session is
            // shown.
            if (samples.isEmpty()) return null;
            SessionInfo session = new SessionInfo();
            session.mFileItem = fileItems[0];
            // The lock is taken per sample, not for the whole loop, so the live tick and the map's
            // redraw can run between samples.
            for (NetworkInfo sample : samples) {
                synchronized (MyLock.lockUI) {
                    addSample(session, sample);
                }
            }
            return session;
        }

        @Override
        protected void onPostExecute(SessionInfo session) {
            // Cleared first, so a row can be tapped again after either outcome.
            mLogLoading = null;
            if (session == null) {
                showToastShort(getString(R.string.log_read_error));
                mFilesFragment.adjustHighlight();
            } else {
                // Replaces any log loaded before; only one file session is kept.
                mFileSessionInfo = session;
                showSession(session);
            }
        }
    }

    /**
     * Shows that session on every page. Any session but the live one is frozen on its last sample,
     * as the pages expect.
     */
    private void showSession(SessionInfo session) {
        // Picking the session already on screen changes nothing.
        if (session == mCurrentSessionInfo) return;
        mCurrentSessionInfo = session;
        int size = session.mFullNetworkInfoList.size();
        // A log session is frozen at its last index when first shown, e.g. 119 for 120 samples;
        // later shows keep where the user froze it.
        if (session != mLiveSessionInfo && session.mFreezePosition == -1) {
            session.mFreezePosition = size - 1;
        }
        mOverviewFragment.setSession(session);
        mNeighborsFragment.setSession(session);
        mChartFragment.setSession(session);
        mMapFragment.setSession(session);
        mEventsFragment.setSession(session);
        mEventsFragment.setFreeze(session.mFreezePosition);
        // The live samples added meanwhile were not drawn, so the newest (or frozen) one is.
        int position = session.mFreezePosition != -1 ? session.mFreezePosition : size - 1;
        // Skipped for an empty session, where position is -1.
        if (position >= 0) showSample(session, session.mFullNetworkInfoList.get(position));
        // The SIM submenu follows the multi-SIM state of the new session.
        invalidateOptionsMenu();
        mFilesFragment.adjustHighlight();
    }

    /**
     * Edit icon of the loaded log's row: the description goes into the file list and the log's
     * own summary.
     */
    public void editLoadedFileDescription() {
        // Reached from the loaded log's row, so mFileSessionInfo is set.
        final FileItem fileItem = mFileSessionInfo.mFileItem;
        final EditText editText = new EditText(this);
        editText.setText(fileItem.getDetails().getDescription());
        new AlertDialog.Builder(this)
                .setTitle(R.string.file_description_title)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on OK only; cancel leaves the description as it was.
                        saveDescription(fileItem, editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void saveDescription(FileItem fileItem, String description) {
        // The in-memory details change first, so the page shows the text even if a database write
        // fails.
        fileItem.getDetails().setDescription(description);
        ContentValues values = new ContentValues();
        values.put(FileListDatabaseContract.FileEntry.COLUMN_DESCRIPTION, description);
        FileListDatabaseDBHelper listHelper = new FileListDatabaseDBHelper(this, FILE_LIST_DATABASE);
        LogDatabaseDBHelper logHelper = new LogDatabaseDBHelper(this, logPath(fileItem));
        try {
            // Updates the list row whose filename is this log's.
            listHelper.getWritableDatabase().update(FileListDatabaseContract.FileEntry.TABLE_NAME, values,
                    FileListDatabaseContract.FileEntry.COLUMN_FILENAME + " = ?",
                    new String[]{fileItem.getFilename()});
            // A log has the one summary row written when it was stopped.
            logHelper.getWritableDatabase().update(LogDatabaseContract.SummaryEntry.TABLE_NAME, values, null, null);
        } catch (SQLiteException e) {
            showToastShort(getString(R.string.service_saving_error));
        } finally {
            listHelper.close();
            logHelper.close();
        }
        // Only the description order depends on the text; the other orders stay valid.
        if (mSortBy == SORT_BY_DESCRIPTION) {
            sortFileList();
            mFilesFragment.updateFileList();
        }
        mFilesFragment.notifyLoadedFileDescriptionChanged();
    }

    /**
     * Starts a log in the app's files folder, named from the date and time; the live item shows
     * its name. A service that failed to write a log opens no new one.
     */
    private void startLog() throws RemoteException {
        // Checked first, so no name goes on the live item when the service cannot write.
        if (mService.isErrorWriteFile()) {
            showToastShort(getString(R.string.service_saving_error));
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale: RxM_, eight date digits, an
        // underscore, six time digits.
        String filename = new SimpleDateFormat(LOG_NAME_FORMAT, Locale.US).format(new Date());
        FileItem live = mLiveSessionInfo.mFileItem;
        // The short name, and the file name with .db.
        live.setLiveItemDatabaseFilename(filename, filename + LOG_EXTENSION);
        // The full path in the files folder; the service writes the log there from now on.
        mService.setSaveLog(logPath(live));
        mFilesFragment.notifyDatabaseFilenameChanged();
        invalidateOptionsMenu();
    }

    /**
     * Stops the log; its details, taken from the samples it holds, go into its summary and the
     * file list, and it joins the list.
     */
    private void stopLog() throws RemoteException {
        FileItem live = mLiveSessionInfo.mFileItem;
        // Copied before the live item is cleared, keeping the names of the log just written; false
        // is the public flag readFileList reads from its column.
        FileItem fileItem = new FileItem(live.getFilename(), live.getFullFilename(), false);
        // Logging is switched off in the service before the log is read back below.
        mService.setSaveLog(null);
        live.setLiveItemDatabaseFilename(null, null);
        mFilesFragment.notifyDatabaseFilenameChanged();
        invalidateOptionsMenu();

        LogDatabaseDBHelper logHelper = new LogDatabaseDBHelper(this, logPath(fileItem));
        FileListDatabaseDBHelper listHelper = new FileListDatabaseDBHelper(this, FILE_LIST_DATABASE);
        try {
            // Details come from reading every sample of the log back; any failure shows a toast
            // and leaves the log out of the list.
            setDetails(fileItem, logHelper.readNetworkInfoList(new SimpleDateFormat(getString(R.string.event_time))));
            logHelper.writeFileItem(logHelper.getWritableDatabase(), fileItem);
            listHelper.writeFileItem(listHelper.getWritableDatabase(), fileItem);
        } catch (IOException | SQLiteException e) {
            showToastShort(getString(R.string.service_saving_error));
            return;
        } finally {
            logHelper.close();
            listHelper.close();
        }
        // Reached only when both writes worked.
        mFileList.add(fileItem);
        sortFileList();
        mFilesFragment.updateFileList();
    }

    /**
     * Count, first and last time and the bounds of every GPS and network fix of the samples;
     * without any fix the bounds keep Details' Double.MAX_VALUE.
     */
    private static void setDetails(FileItem fileItem, List<NetworkInfo> samples) {
        // A log without samples keeps -1 as both times.
        long timeStart = -1;
        long timeStop = -1;
        if (!samples.isEmpty()) {
            timeStart = samples.get(0).getTimeStamp().getTimeValue();
            timeStop = samples.get(samples.size() - 1).getTimeStamp().getTimeValue();
        }
        double latitudeMin = Double.MAX_VALUE;
        // Maxima start at the most negative double, so the first position sets them.
        double latitudeMax = -Double.MAX_VALUE;
        double longitudeMin = Double.MAX_VALUE;
        double longitudeMax = -Double.MAX_VALUE;
        // Positions at (45.1, 7.6) and (45.3, 7.4) give latitude 45.1 to 45.3 and longitude 7.4 to
        // 7.6.
        for (NetworkInfo sample : samples) {
            LocationInfo location = sample.getLocationInfo();
            double[][] fixes = {{location.getGPSLatitude(), location.getGPSLongitude()},
                    {location.getNetworkLatitude(), location.getNetworkLongitude()}};
            for (double[] fix : fixes) {
                // Double.MAX_VALUE is a source without a fix.
                if (fix[0] == Double.MAX_VALUE) continue;
                latitudeMin = Math.min(latitudeMin, fix[0]);
                latitudeMax = Math.max(latitudeMax, fix[0]);
                longitudeMin = Math.min(longitudeMin, fix[1]);
                longitudeMax = Math.max(longitudeMax, fix[1]);
            }
        }
        // With no position at all the minima are still MAX_VALUE, and the maxima are set to it
        // too, so every bound reads as no position.
        if (latitudeMin == Double.MAX_VALUE) {
            latitudeMax = Double.MAX_VALUE;
            longitudeMax = Double.MAX_VALUE;
        }
        // Description and summary start empty; the edit dialog can set the description later.
        fileItem.setDetails(samples.size(), "", "", timeStart, timeStop,
                latitudeMin, latitudeMax, longitudeMin, longitudeMax);
    }

    /**
     * The log still written when the activity was recreated goes back on the live item.
     */
    private void findRunningLog() {
        try {
            // The service's full log path, or null when no log is being written.
            String path = mService.getLogFilename();
            if (path == null) return;
            String fullFilename = new File(path).getName();
            mLiveSessionInfo.mFileItem.setLiveItemDatabaseFilename(
                    fullFilename.substring(0, fullFilename.length() - LOG_EXTENSION.length()), fullFilename);
            mFilesFragment.notifyDatabaseFilenameChanged();
            invalidateOptionsMenu();
        } catch (RemoteException e) {
            // The service runs in this process, so its calls do not fail.
        }
    }

    private String logPath(FileItem fileItem) {
        // Logs live in the app's files folder under their full file name.
        return new File(getFilesDir(), fileItem.getFullFilename()).getPath();
    }

    /**
     * The logs of the file list database after the live item, sorted.
     */
    private void readFileList() {
        FileListDatabaseDBHelper helper = new FileListDatabaseDBHelper(this, FILE_LIST_DATABASE);
        // All rows in no set order, since sortFileList orders them afterwards; the cursor closes
        // before the helper does in finally.
        try (Cursor c = helper.getReadableDatabase().query(FileListDatabaseContract.FileEntry.TABLE_NAME,
                null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                String filename = c.getString(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_FILENAME));
                // The list stores the short name; the full file name adds .db.
                FileItem fileItem = new FileItem(filename, filename + LOG_EXTENSION,
                        c.getInt(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_IS_PUBLIC)) != 0);
                fileItem.setDetails(c.getInt(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_NUM_SAMPLES)),
                        c.getString(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_DESCRIPTION)),
                        c.getString(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_SUMMARY)),
                        c.getLong(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_TIME_START)),
                        c.getLong(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_TIME_STOP)),
                        c.getDouble(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MIN)),
                        c.getDouble(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_LATITUDE_MAX)),
                        c.getDouble(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MIN)),
                        c.getDouble(c.getColumnIndexOrThrow(FileListDatabaseContract.FileEntry.COLUMN_LONGITUDE_MAX)));
                mFileList.add(fileItem);
            }
        } finally {
            helper.close();
        }
        sortFileList();
    }

    /**
     * Sorts the logs after the live item by the sort settings.
     */
    private void sortFileList() {
        Comparator<FileItem> comparator = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                FileItem.Details da = a.getDetails();
                FileItem.Details db = b.getDetails();
                switch (mSortBy) {
                    case SORT_BY_DESCRIPTION:
                        // Compares descriptions ignoring case.
                        return da.getDescription().compareToIgnoreCase(db.getDescription());
                    case SORT_BY_SAMPLES:
                        return Integer.compare(da.getNumSamples(), db.getNumSamples());
                    case SORT_BY_DATE_TIME:
                        // Only the start time is compared.
                        return Long.compare(da.getTimeStart(), db.getTimeStart());
                    default:
                        // Covers SORT_BY_FILENAME and any other value.
                        return a.getFilename().compareTo(b.getFilename());
                }
            }
        };
        // The live item is taken off, so it stays first whatever the order; the list must hold it.
        FileItem live = mFileList.removeFirst();
        // Descending reverses the whole comparator; Collections.sort is stable, so equal keys keep
        // their previous order.
        Collections.sort(mFileList, mSortDescending ? Collections.reverseOrder(comparator) : comparator);
        mFileList.addFirst(live);
    }

    /**
     * android:onClick of the Files page's sort order icon: descending, ascending.
     */
    public void onClickSortOrder(View view) {
        mSortDescending = !mSortDescending;
        sortFileList();
        // The list is sorted before the page learns the settings and redraws.
        mFilesFragment.setSort(mSortDescending, mSortBy);
    }

    /**
     * android:onClick of the Files page's sort caption: the next of file name, description,
     * samples, date and time.
     */
    public void onClickSortBy(View view) {
        // Wraps from date and time, 3, back to file name, 0.
        mSortBy = (mSortBy + 1) % 4;
        sortFileList();
        mFilesFragment.setSort(mSortDescending, mSortBy);
    }

    public boolean isDarkTheme() {
        // True only when the current configuration's night bits say night.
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
        // Each map callback is handed to the map page, which holds the map state.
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
