/*
 * Holds one monitoring session's recorded data and per-screen view state, and saves and restores
 * it through Java serialization using a hand-ordered binary layout. Network samples sit in
 * mFullNetworkInfoList, events in mEventList and chart data in mChartData. Each sample is a list
 * of cell records plus time, location, operator and radio-state values. The four inner holder
 * classes keep state for the overview, chart, map and events screens. writeObject emits the map
 * mode, the chart object, the events and the samples, in that order, and readObject consumes
 * exactly that sequence and resets every other field. Any change to the order or the types of
 * fields in one method has to be made the same way in the other.
 */
package net.sf.zalvetro.rxmonitor;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Java serialization calls the private writeObject and readObject below instead of the default
 * per-field form. Neither calls defaultWriteObject or defaultReadObject, so the stream holds only
 * what those two methods write.
 */
public class SessionInfo
        implements Serializable {

    /**
     * Passed as the constructor argument to every MyLinkedListArray in this class, both in the
     * field initialisers and when readObject rebuilds the lists.
     */
    private static final int BUFFER_LIST_SIZE = 1000;
    /**
     * Samples in arrival order. writeObject walks it front to back and readObject appends with
     * addLast, so the order survives a save and a load.
     */
    public MyLinkedListArray<NetworkInfo> mFullNetworkInfoList = new MyLinkedListArray<>(BUFFER_LIST_SIZE);
    /**
     * Each item is persisted as its time string, time value, message and curX; no other EventItem
     * state is stored.
     */
    public LinkedList<EventItem> mEventList = new LinkedList<>();
    /**
     * Written whole with writeObject, so ChartData and everything it references must be
     * serializable, or saving throws NotSerializableException.
     */
    public ChartData mChartData = new ChartData();
    /**
     * This holder and the chart and events holders below are not written. readObject replaces each
     * with a fresh instance, so their contents start over after a load.
     */
    public OverviewFragmentInfo mOverviewFragmentInfo = new OverviewFragmentInfo();
    public ChartFragmentInfo mChartFragmentInfo = new ChartFragmentInfo();
    /**
     * Only its mMode is written. readObject creates a new MapFragmentInfo first and then reads
     * mMode into it.
     */
    public MapFragmentInfo mMapFragmentInfo = new MapFragmentInfo();
    public EventsFragmentInfo mEventsFragmentInfo = new EventsFragmentInfo();
    /**
     * -1 is the starting value. It is not saved, and readObject sets it back to -1 on load.
     */
    public int mFreezePosition = -1;
    /**
     * Not saved; it is null after every load.
     */
    public FileItem mFileItem = null;
    /**
     * Not stored directly. readObject resets it to false and sets it true as soon as any loaded
     * sample carries a second-SIM block.
     */
    public boolean mHasMultiSIM = false;
    /**
     * Fixed at 1, so the standard serialization check never notices a change to the custom layout
     * in writeObject and readObject. A mismatch shows up only as wrong values or a stream
     * exception while reading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A non-static inner class, so each instance refers to its enclosing SessionInfo. It does not
     * implement Serializable and is never written out.
     */
    public class OverviewFragmentInfo {

        public LinkedList<MyCellInfo> oldRegisteredCell = null;
        public NetworkInfo mInitialNetworkInfo = null;
        public NetworkInfo mPreviousNetworkInfo = null;
        /**
         * Starts true in every new holder, including the one readObject creates during a load.
         */
        public boolean mInitialEventProcess = true;
    }

    /**
     * Graph series and the last drawn x position are kept only in memory. After a load the series
     * are null and mLastDrawnX is back to -1.
     */
    public class ChartFragmentInfo {

        public LinkedList<List<MyCellInfo>> mInitialCellInfo = null;
        public LineGraphSeries<DataPoint> mSeriesPause = null;
        public LineGraphSeries<DataPoint> mSeriesFreeze = null;
        public PointsGraphSeries<DataPoint> mSeriesReg = null;
        public int mLastDrawnX = -1;
    }

    /**
     * Apart from mMode, all of this is in-memory map drawing state. A load leaves its lists empty,
     * its references null and the other values at their initialisers.
     */
    public class MapFragmentInfo {

        /**
         * Not persisted, so a reloaded session has no saved camera position.
         */
        public CameraPosition mCameraPosition = null;
        public int mLastColor = 0;
        public LatLng mLastDrawnLatLng = null;
        /**
         * Starts at 10 in every new instance, including the one readObject creates.
         */
        public float mLastDrawnRadius = 10;
        public LatLngBounds mLastVisibleLatLngBounds = null;
        /**
         * The only field of any holder class that writeObject saves. -1 holds only until
         * readObject overwrites it with the stored value.
         */
        public int mMode = -1;
        /**
         * Uses the same BUFFER_LIST_SIZE argument as the sample list, as does mFullCircleList
         * below.
         */
        public MyLinkedListArray<CircleOptionsColor> mFullCircleOptionsList =
                new MyLinkedListArray<>(BUFFER_LIST_SIZE);
        public MyLinkedListArray<Circle> mFullCircleList = new MyLinkedListArray<>(BUFFER_LIST_SIZE);
        public LinkedList<MyCellIdentityLte> mRegisteredCellLte = new LinkedList<>();
        public LinkedList<MyCellIdentityWcdma> mRegisteredCellWcdma = new LinkedList<>();
        public LinkedList<MyCellIdentityGsm> mRegisteredCellGsm = new LinkedList<>();
        public LinkedList<MyCellIdentityCdma> mRegisteredCellCdma = new LinkedList<>();
        public LinkedList<MyCellIdentityNr> mRegisteredCellNr = new LinkedList<>();
        public LinkedList<MyCellIdentityTdscdma> mRegisteredCellTdscdma = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellLteVisible = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellWcdmaVisible = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellGsmVisible = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellCdmaVisible = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellNrVisible = new LinkedList<>();
        public LinkedList<Boolean> mRegisteredCellTdscdmaVisible = new LinkedList<>();
        public CircleOptions mFreezeCircleOptions = null;
        public Circle mFreezeCircle = null;
    }

    /**
     * Not saved. A load starts with no pending items and both positions at -1.
     */
    public class EventsFragmentInfo {

        public LinkedList<EventItem> mEventItemPending = new LinkedList<>();
        public int mHighlightPosition = -1;
        public int mTempPosition = -1;
    }

    /**
     * Stream layout: map mode int, ChartData object, event count and events, then sample count and
     * samples. Each sample is a cell count and that many tagged cell records, followed by the
     * timestamp and a location flag with its optional block. Then come the SIM1 operator fields, a
     * SIM2 flag with its optional block, and a fixed run of trailing ints and strings.
     */
    private void writeObject(ObjectOutputStream oos)
            throws IOException {

        // size is reused, first for the event count and then for the sample count; listSize holds
        // the cell count of the current sample.
        int size = 0;
        int listSize;
        MyCellInfo cellInfo;

        // Save MapFragmentInfo.
        oos.writeInt(mMapFragmentInfo.mMode);

        // Save chart.
        oos.writeObject(mChartData);

        // Save event list.
        size = mEventList.size();
        // The count goes first so readObject knows how many four-field event records follow.
        oos.writeInt(size);
        ListIterator<EventItem> eventRecordListIterator = mEventList.listIterator();
        while (eventRecordListIterator.hasNext()) {
            EventItem eventItem = eventRecordListIterator.next();
            // writeUTF stores modified UTF-8 behind a two-byte length, so a string over 65535
            // encoded bytes fails with UTFDataFormatException.
            oos.writeUTF(eventItem.getTimeStamp().getTimeString());
            oos.writeLong(eventItem.getTimeStamp().getTimeValue());
            oos.writeUTF(eventItem.getMessage());
            oos.writeInt(eventItem.getCurX());
        }

        // Save network info list.
        size = mFullNetworkInfoList.size();
        oos.writeInt(size);
        // Visits samples in list order, the same order readObject restores with addLast.
        MyLinkedListArray<NetworkInfo>.MyLinkedListArrayIterator<NetworkInfo> iterator =
                mFullNetworkInfoList.listIterator();
        while (iterator.hasNext()) {
            NetworkInfo networkInfo = iterator.next();
            // May return null when the sample has no cell list; the next step maps that to a count
            // of 0.
            List<MyCellInfo> cellInfoList = networkInfo.getCellInfo();
            // A sample without a cell list (no SIM) is written with no cells.
            listSize = cellInfoList == null ? 0 : cellInfoList.size();
            // Written before the cells so readObject can size its ArrayList and loop that many
            // times. A null list writes 0 and no records, and on reading it comes back as an empty
            // list rather than null.
            oos.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                cellInfo = cellInfoList.get(i);
                // Each record starts with an int type tag: 0 GSM, 1 CDMA, 2 WCDMA, 3 LTE, 4
                // TD-SCDMA, 5 NR. Every recognised type then writes its registered flag,
                // connection and SIM, followed by identity fields and signal fields in a fixed
                // order that the matching reader branch repeats.
                if (cellInfo instanceof MyCellInfoLte) {
                    oos.writeInt(3);
                    MyCellInfoLte cellInfoLte = (MyCellInfoLte) cellInfo;
                    MyCellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                    MyCellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                    oos.writeBoolean(cellInfoLte.isRegistered());
                    oos.writeInt(cellInfoLte.getConnection());
                    oos.writeInt(cellInfoLte.getSIM());
                    // cellIdentityLte
                    oos.writeObject(cellIdentityLte.getMccString());
                    oos.writeObject(cellIdentityLte.getMncString());
                    // Stream order is ci, pci, tac. The reader reads them in this order and then
                    // passes tac first to the MyCellIdentityLte constructor.
                    oos.writeInt(cellIdentityLte.getCi());
                    oos.writeInt(cellIdentityLte.getPci());
                    oos.writeInt(cellIdentityLte.getTac());
                    oos.writeInt(cellIdentityLte.getEarfcn());
                    oos.writeInt(cellIdentityLte.getBandwidth());
                    // cellSignalStrengthLte
                    oos.writeInt(cellSignalStrengthLte.getDbm());
                    oos.writeInt(cellSignalStrengthLte.getRsrq());
                    oos.writeInt(cellSignalStrengthLte.getRssnr());
                    oos.writeInt(cellSignalStrengthLte.getCqi());
                    oos.writeInt(cellSignalStrengthLte.getTimingAdvance());
                } else if (cellInfo instanceof MyCellInfoWcdma) {
                    oos.writeInt(2);
                    MyCellInfoWcdma cellInfoWcdma = (MyCellInfoWcdma) cellInfo;
                    MyCellIdentityWcdma cellIdentityWcdma =
                            cellInfoWcdma.getCellIdentity();
                    MyCellSignalStrengthWcdma cellSignalStrengthWcdma =
                            cellInfoWcdma.getCellSignalStrength();
                    oos.writeBoolean(cellInfoWcdma.isRegistered());
                    oos.writeInt(cellInfoWcdma.getConnection());
                    oos.writeInt(cellInfoWcdma.getSIM());
                    // cellIdentityWcdma
                    oos.writeObject(cellIdentityWcdma.getMccString());
                    oos.writeObject(cellIdentityWcdma.getMncString());
                    oos.writeInt(cellIdentityWcdma.getLac());
                    oos.writeInt(cellIdentityWcdma.getCid());
                    oos.writeInt(cellIdentityWcdma.getPsc());
                    oos.writeInt(cellIdentityWcdma.getUarfcn());
                    // cellSignalStrengthWcdma
                    oos.writeInt(cellSignalStrengthWcdma.getDbm());
                    oos.writeInt(cellSignalStrengthWcdma.getBitErrorRate());
                    oos.writeInt(cellSignalStrengthWcdma.getRssi());
                    oos.writeInt(cellSignalStrengthWcdma.getEcNo());
                } else if (cellInfo instanceof MyCellInfoGsm) {
                    oos.writeInt(0);
                    MyCellInfoGsm cellInfoGsm = (MyCellInfoGsm) cellInfo;
                    MyCellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                    MyCellSignalStrengthGsm cellSignalStrengthGsm =
                            cellInfoGsm.getCellSignalStrength();
                    oos.writeBoolean(cellInfoGsm.isRegistered());
                    oos.writeInt(cellInfoGsm.getConnection());
                    oos.writeInt(cellInfoGsm.getSIM());
                    // cellIdentityGsm
                    oos.writeObject(cellIdentityGsm.getMccString());
                    oos.writeObject(cellIdentityGsm.getMncString());
                    oos.writeInt(cellIdentityGsm.getLac());
                    oos.writeInt(cellIdentityGsm.getCid());
                    oos.writeInt(cellIdentityGsm.getArfcn());
                    oos.writeInt(cellIdentityGsm.getBsic());
                    // cellSignalStrengthGsm
                    oos.writeInt(cellSignalStrengthGsm.getDbm());
                    oos.writeInt(cellSignalStrengthGsm.getBitErrorRate());
                    oos.writeInt(cellSignalStrengthGsm.getTimingAdvance());
                } else if (cellInfo instanceof MyCellInfoCdma) {
                    oos.writeInt(1);
                    MyCellInfoCdma cellInfoCdma = (MyCellInfoCdma) cellInfo;
                    MyCellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                    MyCellSignalStrengthCdma cellSignalStrengthCdma =
                            cellInfoCdma.getCellSignalStrength();
                    oos.writeBoolean(cellInfoCdma.isRegistered());
                    oos.writeInt(cellInfoCdma.getConnection());
                    oos.writeInt(cellInfoCdma.getSIM());
                    // cellIdentityCdma
                    oos.writeInt(cellIdentityCdma.getNetworkId());
                    oos.writeInt(cellIdentityCdma.getSystemId());
                    oos.writeInt(cellIdentityCdma.getBasestationId());
                    oos.writeInt(cellIdentityCdma.getLongitude());
                    oos.writeInt(cellIdentityCdma.getLatitude());
                    // cellSignalStrengthCdma
                    oos.writeInt(cellSignalStrengthCdma.getCdmaDbm());
                    oos.writeInt(cellSignalStrengthCdma.getCdmaEcio());
                    oos.writeInt(cellSignalStrengthCdma.getEvdoDbm());
                    oos.writeInt(cellSignalStrengthCdma.getEvdoEcio());
                    oos.writeInt(cellSignalStrengthCdma.getEvdoSnr());
                } else if (cellInfo instanceof MyCellInfoNr) {
                    oos.writeInt(5);
                    MyCellInfoNr cellInfoNr = (MyCellInfoNr) cellInfo;
                    MyCellIdentityNr cellIdentityNr = cellInfoNr.getCellIdentity();
                    MyCellSignalStrengthNr cellSignalStrengthNr =
                            cellInfoNr.getCellSignalStrength();
                    oos.writeBoolean(cellInfoNr.isRegistered());
                    oos.writeInt(cellInfoNr.getConnection());
                    oos.writeInt(cellInfoNr.getSIM());
                    // cellIdentityNr
                    oos.writeObject(cellIdentityNr.getMccString());
                    oos.writeObject(cellIdentityNr.getMncString());
                    // NCI is the only long in any cell record. The reader must use readLong here,
                    // or every later field of the stream shifts.
                    oos.writeLong(cellIdentityNr.getNci());
                    oos.writeInt(cellIdentityNr.getPci());
                    oos.writeInt(cellIdentityNr.getTac());
                    oos.writeInt(cellIdentityNr.getNrarfcn());
                    // cellSignalStrengthNr
                    oos.writeInt(cellSignalStrengthNr.getCsiRsrp());
                    oos.writeInt(cellSignalStrengthNr.getCsiRsrq());
                    oos.writeInt(cellSignalStrengthNr.getCsiSinr());
                    oos.writeInt(cellSignalStrengthNr.getSsRsrp());
                    oos.writeInt(cellSignalStrengthNr.getSsRsrq());
                    oos.writeInt(cellSignalStrengthNr.getSsSinr());
                } else if (cellInfo instanceof MyCellInfoTdscdma) {
                    oos.writeInt(4);
                    MyCellInfoTdscdma cellInfoTdscdma = (MyCellInfoTdscdma) cellInfo;
                    MyCellIdentityTdscdma cellIdentityTdscdma =
                            cellInfoTdscdma.getCellIdentity();
                    MyCellSignalStrengthTdscdma cellSignalStrengthTdscdma =
                            cellInfoTdscdma.getCellSignalStrength();
                    oos.writeBoolean(cellInfoTdscdma.isRegistered());
                    oos.writeInt(cellInfoTdscdma.getConnection());
                    oos.writeInt(cellInfoTdscdma.getSIM());
                    // cellIdentityTdscdma
                    oos.writeObject(cellIdentityTdscdma.getMccString());
                    oos.writeObject(cellIdentityTdscdma.getMncString());
                    oos.writeInt(cellIdentityTdscdma.getLac());
                    oos.writeInt(cellIdentityTdscdma.getCid());
                    oos.writeInt(cellIdentityTdscdma.getCpid());
                    oos.writeInt(cellIdentityTdscdma.getUarfcn());
                    // cellSignalStrengthTdscdma
                    oos.writeInt(cellSignalStrengthTdscdma.getDbm());
                    oos.writeInt(cellSignalStrengthTdscdma.getBitErrorRate());
                    oos.writeInt(cellSignalStrengthTdscdma.getRssi());
                } else {
                    // An unrecognised type writes its tag and no fields. For example, three cells
                    // with one unknown type write count 3 and tags 3, -1, 0. readObject loops
                    // three times, the -1 matches no branch and reads nothing more, so the sample
                    // comes back with two cells.
                    oos.writeInt(-1);
                }
            }

            // The timestamp follows the cell records in every sample, whatever the cell count,
            // including 0.
            TimeStamp timeStamp = networkInfo.getTimeStamp();
            oos.writeUTF(timeStamp.getTimeString());
            oos.writeLong(timeStamp.getTimeValue());

            LocationInfo locationInfo = networkInfo.getLocationInfo();
            // This flag decides whether the ten GPS and network location values follow. When it is
            // false nothing more is written here, and the reader builds a LocationInfo with its
            // no-argument constructor.
            boolean hasLocationInfo = locationInfo.hasData();
            oos.writeBoolean(hasLocationInfo);
            if (hasLocationInfo) {
                oos.writeFloat(locationInfo.getGPSAccuracy());
                oos.writeDouble(locationInfo.getGPSLatitude());
                oos.writeDouble(locationInfo.getGPSLongitude());
                oos.writeDouble(locationInfo.getGPSAltitude());
                oos.writeLong(locationInfo.getGPSTime());
                oos.writeFloat(locationInfo.getNetworkAccuracy());
                oos.writeDouble(locationInfo.getNetworkLatitude());
                oos.writeDouble(locationInfo.getNetworkLongitude());
                oos.writeDouble(locationInfo.getNetworkAltitude());
                oos.writeLong(locationInfo.getNetworkTime());
            }

            // Sample-level operator name, MCC and MNC use writeUTF, unlike the per-cell MCC and
            // MNC, so the reader uses readUTF for these.
            oos.writeUTF(networkInfo.getNetworkOperatorName());
            oos.writeUTF(networkInfo.getMcc());
            oos.writeUTF(networkInfo.getMnc());
            oos.writeBoolean(networkInfo.isNetworkRoaming());

            // The flag comes before an optional four-field second-SIM block. On reading it also
            // drives mHasMultiSIM.
            oos.writeBoolean(networkInfo.hasSIM2());
            if (networkInfo.hasSIM2()) {
                oos.writeUTF(networkInfo.getNetworkOperatorNameSIM2());
                oos.writeUTF(networkInfo.getMccSIM2());
                oos.writeUTF(networkInfo.getMncSIM2());
                oos.writeBoolean(networkInfo.isNetworkRoamingSIM2());
            }

            // These seventeen ints and two strings, the SIM2 ones included, are written for every
            // sample even when there is no second SIM, so the reader always reads all nineteen.
            oos.writeInt(networkInfo.getVoiceNetworkType());
            oos.writeInt(networkInfo.getDataNetworkType());
            oos.writeInt(networkInfo.getNetworkType());
            oos.writeInt(networkInfo.getCallState());
            oos.writeInt(networkInfo.getDataState());
            oos.writeInt(networkInfo.getVoiceNetworkTypeSIM2());
            oos.writeInt(networkInfo.getDataNetworkTypeSIM2());
            oos.writeInt(networkInfo.getCallStateSIM2());
            oos.writeInt(networkInfo.getDefaultDataSIM());
            oos.writeInt(networkInfo.getCarrierAggregation());
            oos.writeInt(networkInfo.getCarrierAggregationSIM2());
            // The two bandwidth strings sit between the carrier aggregation ints and the NR state
            // ints, and readObject reads them with readUTF at the same point.
            oos.writeUTF(networkInfo.getCellBandwidthString());
            oos.writeUTF(networkInfo.getCellBandwidthStringSIM2());
            oos.writeInt(networkInfo.getNrStateCS());
            oos.writeInt(networkInfo.getNrStateCSSIM2());
            oos.writeInt(networkInfo.getNrStatePS());
            oos.writeInt(networkInfo.getNrStatePSSIM2());
            oos.writeInt(networkInfo.getNrFrequencyRange());
            oos.writeInt(networkInfo.getNrFrequencyRangeSIM2());
        }
    }

    /**
     * Must read exactly what writeObject wrote, in the same order and with matching read calls.
     * Data from any other layout misaligns the stream and either throws or yields wrong values.
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        int size = 0;
        int listSize;
        int cellType;
        NetworkInfo networkInfo;
        MyCellInfoLte cellInfoLte;
        MyCellInfoWcdma cellInfoWcdma;
        MyCellInfoGsm cellInfoGsm;
        MyCellInfoCdma cellInfoCdma;
        MyCellInfoNr cellInfoNr;
        MyCellInfoTdscdma cellInfoTdscdma;
        LocationInfo locationInfo;

        // Deserialization runs neither this class's constructor nor its field initialisers, and
        // there is no defaultReadObject, so every field starts null, 0 or false. These assignments
        // restore the starting values a new SessionInfo gets.
        mFullNetworkInfoList = new MyLinkedListArray<>(BUFFER_LIST_SIZE);
        mOverviewFragmentInfo = new OverviewFragmentInfo();
        mChartFragmentInfo = new ChartFragmentInfo();
        // Must exist before the stored mode is read into it in the next step.
        mMapFragmentInfo = new MapFragmentInfo();
        mEventsFragmentInfo = new EventsFragmentInfo();
        mFreezePosition = -1;
        mFileItem = null;
        // Reset so it ends true only if a loaded sample has a second-SIM block.
        mHasMultiSIM = false;

        // Load MapFragmentInfo.
        mMapFragmentInfo.mMode = ois.readInt();

        // Load chart.
        mChartData = (ChartData) ois.readObject();

        // Load event list.
        mEventList = new LinkedList<>();
        // Event count. Each iteration reads the time string, time value, message and curX in the
        // order they were written.
        size = ois.readInt();
        for (int i = 0; i < size; i++) {
            String timeString = ois.readUTF();
            long timeValue = ois.readLong();
            TimeStamp timeStamp = new TimeStamp(timeString, timeValue);
            String message = ois.readUTF();
            int curX = ois.readInt();
            EventItem eventItem = new EventItem(timeStamp, message, curX);
            mEventList.addLast(eventItem);
        }

        // Load network info list.
        mFullNetworkInfoList = new MyLinkedListArray<>(BUFFER_LIST_SIZE);
        size = ois.readInt();
        for (int i = 0; i < size; i++) {
            // Cell count for this sample; 0 gives an empty list.
            listSize = ois.readInt();
            // The capacity is taken from the stream. A negative count from a damaged stream makes
            // the ArrayList constructor throw IllegalArgumentException.
            ArrayList<MyCellInfo> cellInfoList = new ArrayList<>(listSize);
            for (int j = 0; j < listSize; j++) {
                // The tag selects the branch. A tag with no branch, such as -1, reads no further
                // bytes and adds nothing, which matches a writer that emits only the tag.
                cellType = ois.readInt();
                if (cellType == 3) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityLte
                    String mcc = (String) ois.readObject();
                    String mnc = (String) ois.readObject();
                    int ci = ois.readInt();
                    int pci = ois.readInt();
                    int tac = ois.readInt();
                    int earfcn = ois.readInt();
                    int bandwidth = ois.readInt();
                    // Fields were read in stream order ci, pci, tac and are reordered here into
                    // the constructor's tac, ci, pci.
                    MyCellIdentityLte cellIdentityLte = new MyCellIdentityLte(mcc, mnc, tac, ci, pci,
                            earfcn, bandwidth);
                    // cellSignalStrengthLte
                    int dbm = ois.readInt();
                    int rsrq = ois.readInt();
                    int rssnr = ois.readInt();
                    int cqi = ois.readInt();
                    int timingAdvance = ois.readInt();
                    MyCellSignalStrengthLte cellSignalStrengthLte =
                            new MyCellSignalStrengthLte(dbm, rsrq, rssnr, cqi, timingAdvance);
                    cellInfoLte = new MyCellInfoLte(isRegistered, connection, SIM, cellIdentityLte,
                            cellSignalStrengthLte);
                    cellInfoList.add(cellInfoLte);
                } else if (cellType == 2) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityWcdma
                    String mcc = (String) ois.readObject();
                    String mnc = (String) ois.readObject();
                    int lac = ois.readInt();
                    int cid = ois.readInt();
                    int psc = ois.readInt();
                    int uarfcn = ois.readInt();
                    MyCellIdentityWcdma cellIdentityWcdma =
                            new MyCellIdentityWcdma(mcc, mnc, lac, cid, psc, uarfcn);
                    // cellSignalStrengthWcdma
                    int dbm = ois.readInt();
                    int bitErrorRate = ois.readInt();
                    int rssi = ois.readInt();
                    int ecNo = ois.readInt();
                    MyCellSignalStrengthWcdma cellSignalStrengthWcdma =
                            new MyCellSignalStrengthWcdma(dbm, bitErrorRate, rssi, ecNo);
                    cellInfoWcdma = new MyCellInfoWcdma(isRegistered, connection, SIM,
                            cellIdentityWcdma, cellSignalStrengthWcdma);
                    cellInfoList.add(cellInfoWcdma);
                } else if (cellType == 0) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityGsm
                    String mcc = (String) ois.readObject();
                    String mnc = (String) ois.readObject();
                    int lac = ois.readInt();
                    int cid = ois.readInt();
                    int arfcn = ois.readInt();
                    int bsic = ois.readInt();
                    MyCellIdentityGsm cellIdentityGsm =
                            new MyCellIdentityGsm(mcc, mnc, lac, cid, arfcn, bsic);
                    // cellSignalStrengthGsm
                    int dbm = ois.readInt();
                    int bitErrorRate = ois.readInt();
                    int timingAdvance = ois.readInt();
                    MyCellSignalStrengthGsm cellSignalStrengthGsm = new MyCellSignalStrengthGsm(dbm,
                            bitErrorRate, timingAdvance);
                    cellInfoGsm = new MyCellInfoGsm(isRegistered, connection, SIM, cellIdentityGsm,
                            cellSignalStrengthGsm);
                    cellInfoList.add(cellInfoGsm);
                } else if (cellType == 1) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityCdma
                    int networkId = ois.readInt();
                    int systemId = ois.readInt();
                    int basestationId = ois.readInt();
                    int longitude = ois.readInt();
                    int latitude = ois.readInt();
                    MyCellIdentityCdma cellIdentityCdma = new MyCellIdentityCdma(networkId, systemId,
                            basestationId, longitude, latitude);
                    // cellSignalStrengthCdma
                    int cdmaDbm = ois.readInt();
                    int cdmaEcio = ois.readInt();
                    int evdoDbm = ois.readInt();
                    int evdoEcio = ois.readInt();
                    int evdoSnr = ois.readInt();
                    MyCellSignalStrengthCdma cellSignalStrengthCdma = new MyCellSignalStrengthCdma(
                            cdmaDbm, cdmaEcio, evdoDbm, evdoEcio, evdoSnr);
                    cellInfoCdma = new MyCellInfoCdma(isRegistered, connection, SIM,
                            cellIdentityCdma, cellSignalStrengthCdma);
                    cellInfoList.add(cellInfoCdma);
                } else if (cellType == 5) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityNr
                    String mcc = (String) ois.readObject();
                    String mnc = (String) ois.readObject();
                    // NCI is read as a long to match writeLong. The constructor below then takes
                    // tac before nci and pci.
                    long nci = ois.readLong();
                    int pci = ois.readInt();
                    int tac = ois.readInt();
                    int nrarfcn = ois.readInt();
                    MyCellIdentityNr cellIdentityNr =
                            new MyCellIdentityNr(mcc, mnc, tac, nci, pci, nrarfcn);
                    // cellSignalStrengthNr
                    int csiRsrp = ois.readInt();
                    int csiRsrq = ois.readInt();
                    int csiSinr = ois.readInt();
                    int ssRsrp = ois.readInt();
                    int ssRsrq = ois.readInt();
                    int ssSinr = ois.readInt();
                    MyCellSignalStrengthNr cellSignalStrengthNr = new MyCellSignalStrengthNr(csiRsrp,
                            csiRsrq, csiSinr, ssRsrp, ssRsrq, ssSinr);
                    cellInfoNr = new MyCellInfoNr(isRegistered, connection, SIM, cellIdentityNr,
                            cellSignalStrengthNr);
                    cellInfoList.add(cellInfoNr);
                } else if (cellType == 4) {
                    boolean isRegistered = ois.readBoolean();
                    int connection = ois.readInt();
                    int SIM = ois.readInt();
                    // cellIdentityTdscdma
                    String mcc = (String) ois.readObject();
                    String mnc = (String) ois.readObject();
                    int lac = ois.readInt();
                    int cid = ois.readInt();
                    int cpid = ois.readInt();
                    int uarfcn = ois.readInt();
                    MyCellIdentityTdscdma cellIdentityTdscdma =
                            new MyCellIdentityTdscdma(mcc, mnc, lac, cid, cpid, uarfcn);
                    // cellSignalStrengthTdscdma
                    int dbm = ois.readInt();
                    int bitErrorRate = ois.readInt();
                    int rssi = ois.readInt();
                    MyCellSignalStrengthTdscdma cellSignalStrengthTdscdma =
                            new MyCellSignalStrengthTdscdma(dbm, bitErrorRate, rssi);
                    cellInfoTdscdma = new MyCellInfoTdscdma(isRegistered, connection, SIM,
                            cellIdentityTdscdma, cellSignalStrengthTdscdma);
                    cellInfoList.add(cellInfoTdscdma);
                }
            }

            // Read after the whole cell loop, at the same point the writer put it.
            String timeString = ois.readUTF();
            long timeValue = ois.readLong();
            TimeStamp timeStamp = new TimeStamp(timeString, timeValue);

            // When this is true, exactly ten values follow in writer order: GPS accuracy,
            // latitude, longitude, altitude and time, then the network set.
            boolean hasLocationInfo = ois.readBoolean();
            if (hasLocationInfo) {
                float gpsAccuracy = ois.readFloat();
                double gpsLatitude = ois.readDouble();
                double gpsLongitude = ois.readDouble();
                double gpsAltitude = ois.readDouble();
                long gpsTime = ois.readLong();
                float networkAccuracy = ois.readFloat();
                double networkLatitude = ois.readDouble();
                double networkLongitude = ois.readDouble();
                double networkAltitude = ois.readDouble();
                long networkTime = ois.readLong();
                locationInfo = new LocationInfo(gpsAccuracy, gpsLatitude, gpsLongitude, gpsAltitude,
                        gpsTime, networkAccuracy, networkLatitude, networkLongitude, networkAltitude,
                        networkTime);
            } else {
                locationInfo = new LocationInfo();
            }

            String networkOperatorName = ois.readUTF();
            String mcc = ois.readUTF();
            String mnc = ois.readUTF();
            boolean isNetworkRoaming = ois.readBoolean();

            String networkOperatorNameSIM2;
            String mccSIM2;
            String mncSIM2;
            boolean isNetworkRoamingSIM2;
            // The SIM2 flag is read inline. When true, the four second-SIM fields follow and the
            // session is marked multi-SIM.
            if (ois.readBoolean()) {
                mHasMultiSIM = true;
                networkOperatorNameSIM2 = ois.readUTF();
                mccSIM2 = ois.readUTF();
                mncSIM2 = ois.readUTF();
                isNetworkRoamingSIM2 = ois.readBoolean();
            } else {
                // With no second-SIM block, the SIM2 operator strings reach NetworkInfo as null
                // and roaming as false.
                networkOperatorNameSIM2 = null;
                mccSIM2 = null;
                mncSIM2 = null;
                isNetworkRoamingSIM2 = false;
            }
            // Read for every sample regardless of the SIM2 flag, mirroring the writer.
            int voiceNetworkType = ois.readInt();
            int dataNetworkType = ois.readInt();
            int networkType = ois.readInt();
            int callState = ois.readInt();
            int dataState = ois.readInt();
            int voiceNetworkTypeSIM2 = ois.readInt();
            int dataNetworkTypeSIM2 = ois.readInt();
            int callStateSIM2 = ois.readInt();
            int defaultDataSIM = ois.readInt();
            int carrierAggregation = ois.readInt();
            int carrierAggregationSIM2 = ois.readInt();
            String cellBandwidthString = ois.readUTF();
            String cellBandwidthStringSIM2 = ois.readUTF();
            int nrStateCS = ois.readInt();
            int nrStateCSSIM2 = ois.readInt();
            int nrStatePS = ois.readInt();
            int nrStatePSSIM2 = ois.readInt();
            int nrFrequencyRange = ois.readInt();
            int nrFrequencyRangeSIM2 = ois.readInt();

            // Constructor arguments follow the stream order: cells, timestamp and location, then
            // SIM1 and SIM2 operator fields, then the nineteen trailing values.
            networkInfo = new NetworkInfo(cellInfoList, timeStamp, locationInfo, networkOperatorName,
                    mcc, mnc, isNetworkRoaming, networkOperatorNameSIM2, mccSIM2, mncSIM2,
                    isNetworkRoamingSIM2, voiceNetworkType, dataNetworkType, networkType, callState,
                    dataState, voiceNetworkTypeSIM2, dataNetworkTypeSIM2, callStateSIM2,
                    defaultDataSIM, carrierAggregation, carrierAggregationSIM2, cellBandwidthString,
                    cellBandwidthStringSIM2, nrStateCS, nrStateCSSIM2, nrStatePS, nrStatePSSIM2,
                    nrFrequencyRange, nrFrequencyRangeSIM2);
            // Appended at the end so the loaded samples keep their saved order.
            mFullNetworkInfoList.addLast(networkInfo);
        }
    }
}
