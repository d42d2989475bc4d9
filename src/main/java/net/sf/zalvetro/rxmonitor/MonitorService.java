/*
 * Runs as a foreground service that polls cell information about once a second and turns each
 * result into a timestamped record, with location when enabled. It hands these records to a bound
 * client through the IMonitorService stub. The Handler posts Task, and Task asks
 * MyTelephonyManager for cell data through MultiSIMCallback. CellInfoListCallback then builds the
 * record, writes it to the log database if one is open, queues it, refreshes the notification and
 * posts Task again after one second. The binder methods that read or change the queue or the
 * database helper lock on the service object, as do the callback and onDestroy.
 */
package net.sf.zalvetro.rxmonitor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import net.sf.zalvetro.rxmonitor.data.LogDatabaseDBHelper;

public class MonitorService extends Service implements LocationListener{
    // Output log information
    private static final boolean isDebug = false;
    /**
     * Built once in onCreate; Task uses it on each cycle, and each NetworkInfo record is built
     * with it.
     */
    private MyTelephonyManager mMyTelephonyManager;
    private CellInfoListCallback mCallback;
    private MultiSIMCallback mMultiCallback;
    private LocationManager mLocationManager;
    /**
     * Null before onCreate sets it and after onDestroy clears it; the cell callback reads null as
     * "stopped" and does not post the next cycle.
     */
    private Handler mHandler;
    private Task mTask;
    /**
     * Records not yet fetched by the client, oldest first; every access holds the lock on the
     * service object.
     */
    private LinkedList<NetworkInfo> mNetworkInfo;
    private SimpleDateFormat mTimeStampFormat;
    /**
     * True while this service is registered for location updates; getLocationInfo reads it to
     * decide whether to look up positions at all.
     */
    private boolean mUseGPS;
    /**
     * When true, records are not queued for the client but are still written to an open log
     * database.
     */
    private boolean mStatusOnly;
    /**
     * The open log database while logging, otherwise null.
     */
    private LogDatabaseDBHelper mDBHelper;
    private String mDatabaseFilename;
    /**
     * Set on the first failed write and never cleared in this class; once it is set, nothing more
     * is written, no new file is opened and the notification title reports the saving error.
     */
    private boolean mErrorWriteFile;

    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Number whose icon is currently shown; it starts at 0 to match the default icon set in
     * onCreate, so the builder is only touched when the number changes.
     */
    private int mNumberNotification;
    private boolean mShowNumber;
    private static final String NOTIFICATION_CHANNEL = "RxMonitorChannel2";
    /**
     * startForeground and every notify use this id, so each update replaces the foreground
     * notification instead of adding a new one.
     */
    private final int MONITOR_NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        logOutput("RxM","MonitorService onBind()");
        return mMonitorInterfaceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logOutput("RxM", "MonitorService onCreate()");

        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);


        SubscriptionManager subscriptionManager;
        // SubscriptionManager exists from API 22, but the class-based getSystemService lookup
        // needs API 23, so API 22 uses from() and older releases pass null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            subscriptionManager = getSystemService(SubscriptionManager.class);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = SubscriptionManager.from(this);
        } else {
            subscriptionManager = null;
        }

        // getMainExecutor exists only from API 29; older releases pass null.
        Executor executor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            executor = this.getMainExecutor();
        }
        mMyTelephonyManager = new MyTelephonyManager(executor, manager, subscriptionManager);
        mLocationManager =
                (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // The pattern comes from the event_time string resource; getTimeStamp formats every
        // record's time with it.
        mTimeStampFormat = new SimpleDateFormat(getString(R.string.event_time));

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationBuilder = null;
        mHandler = null;
        mUseGPS = false;
        mDBHelper = null;
        mDatabaseFilename = null;
        mErrorWriteFile = false;
        mStatusOnly = false;
        // Task and both callbacks must exist before the Handler posts Task below, because the
        // first run already uses mMultiCallback.
        mTask = new Task();
        mCallback = new CellInfoListCallback();
        mMultiCallback = new MultiSIMCallback(mCallback);
        mNetworkInfo = new LinkedList<>();

        // Tapping the notification starts MainActivity as a launcher activity in a new task.
        Intent offIntent = new Intent(this, MainActivity.class);
        offIntent.setAction(Intent.ACTION_MAIN);
        offIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        offIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent offPendingIntent;
        // FLAG_IMMUTABLE only exists from API 23, so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            offPendingIntent = PendingIntent.getActivity(this, 0, offIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            offPendingIntent = PendingIntent.getActivity(this, 0, offIntent, 0);
        }

        mNumberNotification = 0;
        mShowNumber = true;

        // Notification channels exist from API 26; low importance keeps the status notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, "Status",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The notification is ongoing, has no timestamp and no vibration; the callback later
        // replaces its icon, title and text.
        mNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setContentTitle("Rx Monitor")
                .setTicker("Rx Monitor")
                .setContentText("")
                .setContentIntent(offPendingIntent)
                .setSmallIcon(R.drawable.notification)
                .setShowWhen(false)
                .setVibrate(null)
                .setOngoing(true);

        // The service becomes a foreground service before the first poll is posted.
        startForeground(MONITOR_NOTIFICATION_ID, mNotificationBuilder.build());

        // The Handler is bound to the looper of the thread running onCreate, so Task and every
        // postDelayed run on that thread.
        mHandler = new Handler();
        mHandler.post(mTask);
    }

    /**
     * Binder methods called by the client; those touching the queue or the database helper share
     * the lock on the service object with the cell callback.
     */
    private IMonitorService.Stub mMonitorInterfaceStub = new IMonitorService.Stub() {
        @Override
        public int getDataCount() throws RemoteException {
            synchronized (MonitorService.this) {
                return mNetworkInfo.size();
            }
        }

        @Override
        public NetworkInfo getSingleData() throws RemoteException {
            logOutput("RxM", "MonitorService getSingleData");
            // Get more information. If there are no new data, null is returned.
            synchronized (MonitorService.this) {
                // Removes the oldest record; an empty queue gives null, not an exception.
                return ((mNetworkInfo.size() > 0)? mNetworkInfo.removeFirst():null);
            }
        }

        @Override
        public List<NetworkInfo> getOldData(int maxNumber) throws RemoteException {
            logOutput("RxM", "MonitorService getOldData");
            // Retrieve previous data. If there is no data, an empty list will be returned.
            // It sends up to maxNumber of data from the oldest data according to the argument,
            // always keeping the newest item on this side.
            // For example, if there were 5 items and 3 were retrieved, 3 items would be sent,
            // and the obtained 3 items will be deleted on this side.
            // After that, if 3 is retrieved again,
            // only one of the remaining two items will be sent,
            // and the last one stays on this side.
            List<NetworkInfo> listInfo = new LinkedList<>();
            synchronized (MonitorService.this) {
                // The dataNum - 1 bound always leaves the newest record queued; with one record
                // the bound is 0 and an empty list is returned, as it is for maxNumber 0 or below.
                int dataNum = mNetworkInfo.size();
                for(int i = 0 ; i < dataNum - 1 && i < maxNumber ; i++){
                    listInfo.add(mNetworkInfo.removeFirst());
                }
            }
            return listInfo;
        }

        @Override
        public List<NetworkInfo> getAllData() throws RemoteException {
            logOutput("RxM", "MonitorService getAllData");
            // Retrieve all remaining data. Delete everything on this side.
            synchronized (MonitorService.this) {
                // The whole queue is handed over and a fresh list installed, so the callback's
                // next add goes to the new list, not to the one just returned.
                List<NetworkInfo> retList = mNetworkInfo;
                mNetworkInfo = new LinkedList<>();
                return retList;
            }
        }

        @Override
        public void setGPS(boolean gps) throws RemoteException {
            logOutput("RxM", "MonitorService setGPS "+Boolean.toString(gps));
            // Acting only on a change avoids registering the listener twice or removing a
            // registration that does not exist.
            if(mUseGPS != gps){
                if(gps){
                    if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)){
                        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            // Asks for updates at most every 1000 ms with no minimum distance; a
                            // provider that is missing or disabled is skipped, yet mUseGPS still
                            // becomes true.
                            mLocationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    1000,
                                    0,
                                    MonitorService.this);
                        }
                    }

                    if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)){
                        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                            mLocationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    1000,
                                    0,
                                    MonitorService.this);
                        }
                    }
                } else {
                    // One removeUpdates call drops the registrations for both providers.
                    mLocationManager.removeUpdates(MonitorService.this);
                }
                mUseGPS = gps;
            }
        }

        @Override
        public void setShowNumber(boolean showNumber) throws RemoteException {
            logOutput("RxM", "MonitorService setShowNumber " + Boolean.toString(showNumber));
            // The icon does not change here; the next cell callback compares the new value with
            // mNumberNotification and swaps the icon then.
            if(mShowNumber != showNumber){
                mShowNumber = showNumber;
            }
        }

        @Override
        public void setStatusOnly(boolean statusOnly) throws RemoteException {
            // Applies from the next record; records already queued stay queued.
            mStatusOnly = statusOnly;
        }

        @Override
        public boolean getStatusOnly() throws RemoteException {
            return mStatusOnly;
        }

        @Override
        public String getLogFilename() throws RemoteException {
            return mDatabaseFilename;
        }

        @Override
        public boolean isErrorWriteFile() throws RemoteException {
            return mErrorWriteFile;
        }

        @Override
        public void setSaveLog(String filename) throws RemoteException {
            logOutput("RxM", "MonitorService setSaveLog " + (filename==null?"":filename));
            // Holding the service lock stops the cell callback from writing through a helper while
            // it is being closed or replaced.
            synchronized (MonitorService.this) {
                // No file name: close the current file.
                if (filename == null) {
                    if (mDBHelper != null) {
                        mDBHelper.close();
                        mDBHelper = null;
                        // cleanJournal builds the journal path from mDatabaseFilename, so it must
                        // run before the name is cleared below.
                        cleanJournal();
                    }
                    mDatabaseFilename = null;
                } else if (mDatabaseFilename == null ||
                        !filename.equals(mDatabaseFilename)) {
                    // File name replacement or new setting.
                    // If there is a file that has already been output, close it and start a new output.
                    if (mDBHelper != null) {
                        mDBHelper.close();
                        mDBHelper = null;
                        // mDatabaseFilename still holds the old name here, so the journal of the
                        // file just closed is the one removed.
                        cleanJournal();
                    }
                    // After a write error the new name is ignored: the old file stays closed and
                    // mDatabaseFilename keeps the previous name.
                    if (mErrorWriteFile == false) {
                        mDatabaseFilename = filename;
                        mDBHelper = new LogDatabaseDBHelper(getApplicationContext(), mDatabaseFilename);
                        // Write the unsaved data.
                        List<NetworkInfo> listInfo = mNetworkInfo;
                        // Queued records are copied into the new file but stay queued for the
                        // client; the loop stops at the first failure, so with four queued and the
                        // third failing, two are written.
                        for (int i = 0; i < listInfo.size() && !mErrorWriteFile; i++) {
                            try {
                                NetworkInfo networkInfo = listInfo.get(i);
                                mDBHelper.writeNetworkInfo(networkInfo);
                            } catch (Exception e) {
                                logWriteError(e);
                                mErrorWriteFile = true;
                            }
                        }
                    }
                }
            }
        }
    };

    private void cleanJournal() {
        // Delete the leftover journal file.
        logOutput("RxM", "MonitorService cleanJournal");
        // Skipped after a write error or when no file is set; for "log.db" the file removed is
        // "log.db-journal".
        if (!mErrorWriteFile && mDatabaseFilename != null){
            String journalFilename = mDatabaseFilename + "-journal";
            File journalFile = new File(journalFilename);
            if (journalFile.exists()){
                logOutput("RxM", "MonitorService cleanJournal delete");
                journalFile.delete();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        logOutput("RxM", "MonitorService onDestroy()");
        // Removing the pending Task and nulling the Handler stop the loop; a callback already on
        // its way finds mHandler null and returns without posting again.
        synchronized (this) {
            if(mHandler != null) {
                mHandler.removeCallbacks(mTask);
                mHandler = null;
            }
            if(mUseGPS){
                mLocationManager.removeUpdates(this);
                mUseGPS = false;
            }
            if(mDBHelper != null){
                // The database is closed before cleanJournal runs, while mDatabaseFilename still
                // names it.
                mDBHelper.close();
                mDBHelper = null;
                cleanJournal();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logOutput("RxM", "MonitorService onStart()");
        // If the system kills the service, it restarts it and delivers the last intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Receives the merged cell list from MultiSIMCallback once per poll and drives the next cycle.
     */
    protected class CellInfoListCallback extends MultiSIMCellInfoCallback {
        public void onCellInfo(List<MyCellInfo> listCellInfo) {
            // The timestamp, location lookup and record are made before taking the lock, so binder
            // calls are not held up by them.
            TimeStamp timeStamp = getTimeStamp();

            NetworkInfo info = new NetworkInfo(mMyTelephonyManager,
                listCellInfo, timeStamp,  getLocationInfo(timeStamp));

            synchronized (MonitorService.this) {
                logOutput("RxM", "MonitorService run()");
                // Returning here also skips postDelayed, which is how the loop ends after
                // onDestroy.
                if(mHandler == null){
                    // If it is launched from the callback, it may be canceled.
                    return;
                }

                // A failed write sets the error flag, but the record is still queued and shown.
                if(mDBHelper != null && !mErrorWriteFile){
                    // When logging, write to the file each time.
                    try {
                        mDBHelper.writeNetworkInfo(info);
                    } catch (Exception e) {
                        logWriteError(e);
                        mErrorWriteFile = true;
                    }
                }
                if(!mStatusOnly){
                    mNetworkInfo.add(info);
                }

                // Change the notification icon if the number of CA changes.
                int nowNum;
                // With the number hidden, nowNum is 0 and the default icon is used.
                if (mShowNumber) {
                    nowNum = info.getCA();
                } else {
                    nowNum = 0;
                }
                // If the previous number was 0 and getCA returns 2, the icon becomes
                // notification2ca and 2 is stored; a later 2 changes nothing. Values outside 1 to
                // 9 show the default icon but are still stored.
                if (nowNum != mNumberNotification) {
                    switch (nowNum) {
                        case 0:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification);
                            break;
                        case 1:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification1ca);
                            break;
                        case 2:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification2ca);
                            break;
                        case 3:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification3ca);
                            break;
                        case 4:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification4ca);
                            break;
                        case 5:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification5ca);
                            break;
                        case 6:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification6ca);
                            break;
                        case 7:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification7ca);
                            break;
                        case 8:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification8ca);
                            break;
                        case 9:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification9ca);
                            break;
                        default:
                            mNotificationBuilder.setSmallIcon(R.drawable.notification);
                            break;
                    }
                    mNumberNotification = nowNum;
                }

                String title;
                // The error title takes priority, then status-only; otherwise the queue size
                // decides, so 3 queued while logging formats service_running_saving_waiting with
                // 3, and 1 queued gives service_running_saving.
                if(mErrorWriteFile){
                    title = getString(R.string.service_saving_error);
                } else if (mStatusOnly) {
                    title = getString(R.string.service_running_status);
                } else {
                    int dataNum = mNetworkInfo.size();
                    if (dataNum > 1) {
                        if (mDBHelper != null) {
                            title = String.format(getString(R.string.service_running_saving_waiting), dataNum);
                        } else {
                            title = String.format(getString(R.string.service_running_waiting), dataNum);
                        }
                    } else {
                        if (mDBHelper != null) {
                            title = getString(R.string.service_running_saving);
                        } else {
                            title = getString(R.string.service_running);
                        }
                    }
                }
                String text = info.getCAString(MonitorService.this);

                mNotificationBuilder.setContentTitle(title);
                mNotificationBuilder.setContentText(text);
                // Reusing the foreground id updates the existing notification in place.
                mNotificationManager.notify(MONITOR_NOTIFICATION_ID, mNotificationBuilder.build());

                // Execute the following process after one second.
                mHandler.postDelayed(mTask, 1000);
            }
        }
    }

    /**
     * isDebug is a false constant, so these calls write nothing to the log.
     */
    public static void logOutput(String tag, String msg){
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * One poll cycle; its result comes back to CellInfoListCallback through mMultiCallback, which
     * posts this task again.
     */
    protected class Task implements Runnable {
        @Override
        public void run(){
            mMyTelephonyManager.getAllCellInfoCallback(mMultiCallback);
        }
    }


    // set TimeStamp
    public TimeStamp getTimeStamp() {
        // The same instant is kept both as formatted text and as epoch milliseconds.
        Date d = Calendar.getInstance().getTime();
        String formatDate = mTimeStampFormat.format(d);
        return new TimeStamp(formatDate, d.getTime());
    }

    // Calling getLastKnownLocation without permission will result in an error.
    public LocationInfo getLocationInfo(TimeStamp timestamp) {
        try {
            // Without location updates an empty LocationInfo is returned; otherwise the last fix
            // of each enabled provider is read, so a GPS fix with no network fix gives
            // LocationInfo(gps, null), and no fix at all gives the empty form.
            if (mUseGPS) {
                // The latest information is retrieved each time.
                Location gpsLocation = null;
                if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsLocation = mLocationManager.getLastKnownLocation(
                        LocationManager.GPS_PROVIDER);
                }
                Location networkLocation = null;
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    networkLocation = mLocationManager.getLastKnownLocation(
                        LocationManager.NETWORK_PROVIDER);
                }
                if (gpsLocation != null || networkLocation != null) {
                    return new LocationInfo(gpsLocation, networkLocation);
                }
            }
            return new LocationInfo();
        } catch (SecurityException e) {
            return new LocationInfo();
        }
    }

    //  ログファイルに書き込むとき
    private void logWriteError(Exception e) {
        if (isDebug) {
            String msg = "Some onWrite error was occured";
            logOutput("RxM", "MonitorService "+msg);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs the fix; the positions stored in records are read through getLastKnownLocation
        // in getLocationInfo.
        logOutput("RxM", "MonitorService onLocationChanged "+location.getProvider()+" "
                       +Float.toString(location.getAccuracy())+" "
                       +Double.toString(location.getLatitude())+" "
                       +Double.toString(location.getLongitude()));
    }

    /**
     * No action; getLocationInfo checks whether each provider is enabled itself.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
