/*
 * Gathers signal-strength readings from each visible cell into chart series that are kept over
 * time. Each updateChart call is one tick: the tick counter mCurX is the X value, and readings are
 * filed by a SeriesIdentity built from the cell's type and ids. Registered-cell readings also go
 * into a full list and a thinned list. ColorBank gives each new series the least-used color. The
 * methods that touch series state, including custom serialization, lock on the ChartData instance;
 * readObject rebuilds the thinned list from the full one.
 */
package net.sf.zalvetro.rxmonitor;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ChartData implements Serializable {
    private static final boolean isDebug = false;
    /**
     * Type codes stored in SeriesIdentity.type and switched on by identityString; typeNumber
     * equals the count of codes 0 to 5, and typeInvalid is the value updateChart gives a cell
     * before its class is known.
     */
    public static final int typeGSM = 0;
    public static final int typeCDMA = 1;
    public static final int typeWCDMA = 2;
    public static final int typeLTE = 3;
    public static final int typeTDSCDMA = 4;
    public static final int typeNR = 5;
    public static final int typeNumber = 6;
    public static final int typeInvalid = -1;

    private static final long serialVersionUID = 1;
    private ColorBank mColorBank;
    public static final long mDelayNoShadeSec = 60;
    /**
     * Thinned registered-cell points whose X is a multiple of getNumSkip(); it is never serialized
     * and is rebuilt from mSeriesRegOrigData by regenerateRegData.
     */
    private SeriesData mSeriesRegData;
    /**
     * Every accepted reading of a registered cell, one point per such cell per tick; this full
     * list is what gets saved.
     */
    private SeriesData mSeriesRegOrigData;
    /**
     * One SeriesInfo per distinct cell identity, in order of first appearance; updateChart appends
     * to it under the ChartData lock.
     */
    private LinkedList<SeriesInfo> mSeriesAll;
    private LinkedList<Integer> mPauseList;
    /**
     * Y range, defaulting to -120..-80 and saved and restored by the stream methods; this class
     * only stores it.
     */
    private double mMinY;
    private double mMaxY;

    /**
     * Tick counter used as the X of every new point; it rises by one on each updateChart call,
     * even when no cell list is available.
     */
    private int mCurX;
    private boolean mAutoScroll;
    private double mMinX;

    /**
     * Not written by writeObject; readObject sets it to the restored mCurX.
     */
    private int mPausedCurX;
    private long mPausedTime;
    public static final int defaultNumDataPoint = 100;
    public static final int defaultNumDataPointMin = 20;
    public static final int defaultNumDataPointMax = 10000;
    /**
     * Kept in 20..10000 by setNumDataPoint; getNumSkip divides it by ten to pick the thinning
     * step.
     */
    private int mNumDataPoint;
    public static final int defaultMaxSeparateX = 20;

    /**
     * Starts with no series and no points, at tick 0, with auto-scroll on and the default Y range.
     */
    public ChartData() {
        mColorBank = new ColorBank();
        mSeriesRegData = new SeriesData();
        mSeriesRegOrigData = new SeriesData();
        mSeriesAll = new LinkedList<SeriesInfo>();
        mPauseList = new LinkedList<Integer>();

        mNumDataPoint = defaultNumDataPoint;
        mMinY = -120;
        mMaxY = -80;
        mCurX = 0;
        mAutoScroll = true;
        mMinX = 0;
        mPausedCurX = 0;
        mPausedTime = 0;

    }

    /**
     * Fixed palette of 19 colors with a use count per slot, the two arrays aligned by index; only
     * the counts are saved, so the palette order must match between the constructor and
     * readObject.
     */
    public class ColorBank implements Serializable {
        private static final long serialVersionUID = 1;
        private int[] mColorValue;
        private int[] mColorUsage;
        public ColorBank() {
            mColorValue = new int[]{Color.RED, Color.GREEN, Color.BLUE,
                    Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.GRAY,
                    0xFF880000, 0xFF008800, 0xFF000088, 0xFF888800,
                    0xFF880088, 0xFF008888, 0xFF88FFFF, 0xFFFF88FF,
                    0xFFFFFF88, 0xFF8888FF, 0xFF88FF88, 0xFFFF8888};
            // Java zero-fills a new int array, so the loop below only restates the starting
            // counts.
            mColorUsage = new int[mColorValue.length];
            for(int i=0; i<mColorUsage.length; i++) {
                mColorUsage[i] = 0;
            }
        }

        /**
         * Returns the least-used color, taking the earliest palette slot on a tie, and raises its
         * count; e.g. after all 19 colors are booked once, the next call returns RED and its count
         * becomes 2.
         */
        public int bookColor() {
            // find one with least usage
            for(int minUsage=0;;minUsage++) {
                for (int i = 0; i < mColorUsage.length; i++) {
                    if(mColorUsage[i] == minUsage) {
                        mColorUsage[i]++;
                        return mColorValue[i];
                    }
                }
            }
        }

        /**
         * Lowers the count of the first slot holding this color that is still above zero; an
         * unknown color or a zero count changes nothing, so counts never go negative.
         */
        public void returnColor(int color) {
            for(int i=0; i<mColorValue.length; i++) {
                if((mColorValue[i] == color)&&(mColorUsage[i] > 0)) {
                    mColorUsage[i]--;
                    return;
                }
            }
        }

        /**
         * Stores one int per slot under keys that restoreFromBundle reads back in the same order;
         * Bundle.getInt returns 0 for a missing key.
         */
        public void saveToBundle(Bundle outState) {
            for(int i=0; i< mColorValue.length; i++) {
                outState.putInt("ColorBank_mColorUsage" + i, mColorUsage[i]);
            }
        }

        public void restoreFromBundle(Bundle savedInstanceState) {
            for(int i=0; i< mColorValue.length; i++) {
                mColorUsage[i] = savedInstanceState.getInt("ColorBank_mColorUsage" + i);
            }

        }

        /**
         * Writes the counts only, in palette order and without default field data; readObject must
         * read the same number of ints in the same order.
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            logOutput("RxM", "ColorBank writeObject");

            for(int i=0; i< mColorValue.length; i++) {
                s.writeInt(mColorUsage[i]);
            }

            logOutput("RxM", "ColorBank writeObject done");
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            logOutput("RxM", "ColorBank readObject");

            // The palette is not in the stream, so it is rebuilt here and must list the same
            // colors in the same order as the constructor for the counts to line up.
            mColorValue = new int[]{Color.RED, Color.GREEN, Color.BLUE,
                    Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.GRAY,
                    0xFF880000, 0xFF008800, 0xFF000088, 0xFF888800,
                    0xFF880088, 0xFF008888, 0xFF88FFFF, 0xFFFF88FF,
                    0xFFFFFF88, 0xFF8888FF, 0xFF88FF88, 0xFFFF8888};
            mColorUsage = new int[mColorValue.length];
            for(int i=0; i< mColorValue.length; i++) {
                mColorUsage[i] = s.readInt();
            }
            logOutput("RxM", "ColorBank readObject done");
        }
    }

    /**
     * Point list whose methods synchronize on the SeriesData object itself, not on ChartData; it
     * is not Serializable, so ChartData writes its points one by one.
     */
    public class SeriesData {
        public LinkedList<DataPoint> mDataPoints;   // X is relative time, Y is reading
        public SeriesData() {
            mDataPoints = new LinkedList<DataPoint>();
        }
        public synchronized void clear() {
            mDataPoints.clear();
        }
        /**
         * Only widens the range already in minMax, so the caller must seed it; an empty list
         * leaves it unchanged. For example, a seed of -100/-100 with points -90 and -110 gives min
         * -110 and max -90.
         */
        public synchronized void findMinMaxY(MinMax minMax) {
            ListIterator<DataPoint> listIterator = mDataPoints.listIterator();
            while (listIterator.hasNext()) {
                DataPoint point = listIterator.next();
                double Y = point.getY();

                if (Y > minMax.mMax)
                    minMax.mMax = Y;
                if (Y < minMax.mMin)
                    minMax.mMin = Y;
            }
            logOutput("RxM", "SeriesData.findMinMaxY min=" + minMax.mMin + " max=" + minMax.mMax);
        }
        public synchronized void appendData(double x, double y) {
            mDataPoints.addLast(new DataPoint(x, y));
        }

        // appends a point and drops leading points whose X is below minX
        public synchronized void appendData(double x, double y, double minX) {
            mDataPoints.addLast(new DataPoint(x, y));
            // The loop stops at the first point at or above minX, so x must be at least minX;
            // otherwise the list empties and getFirst throws.
            while(mDataPoints.getFirst().getX() < minX) {
                mDataPoints.removeFirst();
            }
        }

        /**
         * Builds the array under the lock and copies each point, so the result does not change
         * when the list is later appended to or cleared.
         */
        public synchronized DataPoint[] getDataPointsArray() {
            DataPoint[] dataPoints = new DataPoint[mDataPoints.size()];
            ListIterator<DataPoint> listIterator = mDataPoints.listIterator();
            int i = 0;
            while (listIterator.hasNext()) {
                DataPoint point = listIterator.next();

                DataPoint newPoint = new DataPoint(point.getX(), point.getY());
                dataPoints[i] = newPoint;
                i++;
            }
            return dataPoints;
        }
    }

    /**
     * Holds one cell's series: its identity, color, points and the last tick that added a point.
     */
    public class SeriesInfo {
        public SeriesIdentity mIdentity;
        public int mLatestTime;     // already added this time value to mSeriesData
        public LineGraphSeries<DataPoint> mSeries;
        public SeriesData mSeriesData;
        public int mColor;
        private float[] dashGSM = {5, 5};
        private float[] dashCDMA = {10, 5};
        private float[] dashWCDMA = {10, 10};

        /**
         * Always starts with an empty SeriesData; the graph series argument is stored as given,
         * and the callers in this class pass null.
         */
        public SeriesInfo(SeriesIdentity identity, int latestTime, LineGraphSeries<DataPoint> series,
                          int color) {
            mIdentity = identity;
            mLatestTime = latestTime;
            mSeries = series;
            mSeriesData = new SeriesData();
            mColor = color;
        }

        /**
         * Builds the chart label from string resources, choosing a shorter format when an id holds
         * Integer.MAX_VALUE, which marks it as unknown.
         */
        public String identityString() {
            String title = "";
            switch (mIdentity.type) {
                case typeGSM:
                    if(mIdentity.id1 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_gsm1), mIdentity.id2);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_gsm2), mIdentity.id1,
                                mIdentity.id2);
                    }
                    break;
                case typeCDMA:
                    // CDMA has three layouts that match updateChart: (MAX, MAX, bsid) uses the
                    // id3-only format, (sid, MAX, bsid) uses id1 and id3, and (sid, nid, bsid)
                    // uses all three.
                    if((mIdentity.id1 == Integer.MAX_VALUE)&&(mIdentity.id2 == Integer.MAX_VALUE)) {
                        title = String.format(myGetString(R.string.chart_id_cdma1), mIdentity.id3);
                    }
                    else if(mIdentity.id2 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_cdma2), mIdentity.id1,
                                mIdentity.id3);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_cdma3), mIdentity.id1,
                                mIdentity.id2, mIdentity.id3);
                    }
                    break;
                case typeWCDMA:
                    if(mIdentity.id2 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_wcdma1), mIdentity.id1);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_wcdma2), mIdentity.id1,
                                mIdentity.id2);
                    }
                    break;
                case typeLTE:
                    if(mIdentity.id2 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_lte1), mIdentity.id1);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_lte2), mIdentity.id1,
                                mIdentity.id2);
                    }
                    break;
                case typeTDSCDMA:
                    if(mIdentity.id2 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_tdscdma1), mIdentity.id1);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_tdscdma2), mIdentity.id1,
                                mIdentity.id2);
                    }
                    break;
                case typeNR:
                    if(mIdentity.id2 == Integer.MAX_VALUE) {
                        title = String.format(myGetString(R.string.chart_id_nr1), mIdentity.id1);
                    }
                    else {
                        title = String.format(myGetString(R.string.chart_id_nr2), mIdentity.id1,
                                mIdentity.id2);
                    }
                    break;
                // Any other type, such as the MAX_VALUE of a default identity, leaves the title
                // empty.
                default:
            }
            return title;

        }

        /**
         * Each call returns a new stroke Paint 5 pixels wide in the series color.
         */
        public Paint createPaint() {
            Paint paint = new Paint();
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);  // pixels
            return paint;
        }
    }

    /**
     * Key that tells series apart; Integer.MAX_VALUE means "not known", and the shorter
     * constructors and setters fill the unused ids with it so that equal compares all four fields.
     */
    public class SeriesIdentity {
        private int type;
        private int id1;    // LAC, PSC, PCI, etc
        private int id2;    // CID, UARFCN, EARFCN, etc
        private int id3;

        /**
         * Every field, including type, starts at MAX_VALUE, which matches none of the type codes.
         */
        public SeriesIdentity() {
            type = Integer.MAX_VALUE;
            id1 = Integer.MAX_VALUE;
            id2 = Integer.MAX_VALUE;
            id3 = Integer.MAX_VALUE;
        }

        /**
         * Field-by-field copy, used so a stored series does not share the scratch identity that
         * updateChart overwrites for each cell.
         */
        public SeriesIdentity(SeriesIdentity identity) {
            this.type = identity.type;
            this.id1 = identity.id1;
            this.id2 = identity.id2;
            this.id3 = identity.id3;
        }

        public SeriesIdentity(int type, int id1) {
            this.type = type;
            this.id1 = id1;
            this.id2 = Integer.MAX_VALUE;
            this.id3 = Integer.MAX_VALUE;
        }

        public SeriesIdentity(int type, int id1, int id2) {
            this.type = type;
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = Integer.MAX_VALUE;
        }

        public SeriesIdentity(int type, int id1, int id2, int id3) {
            this.type = type;
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = id3;
        }

        public void setSeriesIdentity(int type, int id1) {
            this.type = type;
            this.id1 = id1;
            this.id2 = Integer.MAX_VALUE;
            this.id3 = Integer.MAX_VALUE;
        }

        public void setSeriesIdentity(int type, int id1, int id2) {
            this.type = type;
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = Integer.MAX_VALUE;
        }

        public void setSeriesIdentity(int type, int id1, int id2, int id3) {
            this.type = type;
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = id3;
        }

        public int getType() {
            return type;
        }

        public int getId1() {
            return id1;
        }

        public int getId2() {
            return id2;
        }

        public int getId3() {
            return id3;
        }

        /**
         * Field-by-field comparison; it is not an equals override, so collections do not use it.
         */
        public boolean equal(SeriesIdentity identity) {
            return ((type == identity.type) && (id1 == identity.id1) && (id2 == identity.id2) && (id3 == identity.id3));
        }
    }

    public ColorBank getColorBank() {
        return mColorBank;
    }

    /**
     * Runs one tick: reads the current cell list, checks each cell's ids and strength, adds
     * registered readings to the two registered lists, appends to or creates the matching series,
     * then advances mCurX.
     */
    public void updateChart(NetworkInfo networkInfo, boolean isMonitorRegistered) {
        logOutput("RxM", "ChartData updateChart");

        synchronized(this) {
            logOutput("RxM", "ChartData updateChart sync");

            // With no cell list, only the tick counter moves on, which leaves a gap in X.
            List<MyCellInfo> myCellInfos = networkInfo.getCellInfo();
            if (myCellInfos != null) {
                // The size is taken before the loop, so series created during this call are not
                // searched by later cells in the same call.
                int curSize = mSeriesAll.size();

                SeriesIdentity identity = new SeriesIdentity();

                for (int i = 0; i < myCellInfos.size(); i++) {
                    int strength = Integer.MAX_VALUE;
                    int id1 = Integer.MAX_VALUE;
                    int id2 = Integer.MAX_VALUE;
                    int id3 = Integer.MAX_VALUE;
                    int type = typeInvalid;

                    MyCellInfo myCellInfo = myCellInfos.get(i);
                    if (myCellInfo instanceof MyCellInfoGsm) {
                        MyCellInfoGsm myCellInfoGsm = (MyCellInfoGsm) myCellInfo;
                        strength = myCellInfoGsm.getCellSignalStrength().getDbm();
                        id1 = myCellInfoGsm.getCellIdentity().getLac();
                        id2 = myCellInfoGsm.getCellIdentity().getCid();

                        // A GSM cell needs both LAC and CID; a negative or MAX_VALUE value for
                        // either skips the cell.
                        if ((id1 == Integer.MAX_VALUE)||(id1 < 0)||
                                (id2 == Integer.MAX_VALUE)||(id2 < 0)) {
                            continue;
                        }

                        type = typeGSM;
                        identity.setSeriesIdentity(type, id1, id2);

                    } else if (myCellInfo instanceof MyCellInfoWcdma) {
                        MyCellInfoWcdma myCellInfoWcdma = (MyCellInfoWcdma) myCellInfo;
                        strength = myCellInfoWcdma.getCellSignalStrength().getDbm();
                        id1 = myCellInfoWcdma.getCellIdentity().getPsc();

                        if ((id1 == Integer.MAX_VALUE) || (id1 < 0)) {
                            continue;
                        }

                        // For WCDMA the channel number is optional; a negative value becomes
                        // MAX_VALUE so identityString uses the short format.
                        id2 = myCellInfoWcdma.getCellIdentity().getUarfcn();
                        if(id2 < 0) {
                            id2 = Integer.MAX_VALUE;
                        }

                        type = typeWCDMA;
                        identity.setSeriesIdentity(type, id1, id2);

                    } else if (myCellInfo instanceof MyCellInfoLte) {
                        MyCellInfoLte myCellInfoLte = (MyCellInfoLte) myCellInfo;
                        strength = myCellInfoLte.getCellSignalStrength().getDbm();
                        id1 = myCellInfoLte.getCellIdentity().getPci();

                        if ((id1 == Integer.MAX_VALUE) || (id1 < 0)) {
                            continue;
                        }

                        id2 = myCellInfoLte.getCellIdentity().getEarfcn();
                        if(id2 < 0) {
                            id2 = Integer.MAX_VALUE;
                        }
                        type = typeLTE;
                        identity.setSeriesIdentity(type, id1, id2);

                    } else if (myCellInfo instanceof MyCellInfoCdma) {
                        MyCellInfoCdma myCellInfoCdma = (MyCellInfoCdma) myCellInfo;
                        strength = myCellInfoCdma.getCellSignalStrength().getDbm();
                        // The base station ID is required for CDMA. It is stored in id3; the
                        // network ID goes, below, in id2.
                        id3 = myCellInfoCdma.getCellIdentity().getBasestationId(); // BSID

                        id1 = Integer.MAX_VALUE;
                        id2 = Integer.MAX_VALUE;


                        if ((id3 < 0) || (id3 == Integer.MAX_VALUE)) {
                            continue;
                        }

                        id1 = myCellInfoCdma.getCellIdentity().getSystemId();
                        if(id1 < 0)
                            id1 = Integer.MAX_VALUE;

                        id2 = myCellInfoCdma.getCellIdentity().getNetworkId();
                        if(id2 < 0)
                            id2 = Integer.MAX_VALUE;

                        // Without a system ID the network ID is dropped as well, which leaves only
                        // the three layouts identityString handles.
                        if(id1 == Integer.MAX_VALUE)
                            id2 = Integer.MAX_VALUE;

                        type = typeCDMA;
                        identity.setSeriesIdentity(type, id1, id2, id3);
                    } else if (myCellInfo instanceof MyCellInfoTdscdma) {
                        MyCellInfoTdscdma myCellInfoTdscdma = (MyCellInfoTdscdma) myCellInfo;
                        strength = myCellInfoTdscdma.getCellSignalStrength().getDbm();
                        id1 = myCellInfoTdscdma.getCellIdentity().getCpid();
                        if ((id1 == Integer.MAX_VALUE) || (id1 < 0))
                            continue;

                        id2 = myCellInfoTdscdma.getCellIdentity().getUarfcn();
                        if(id2 < 0)
                            id2 = Integer.MAX_VALUE;

                        type = typeTDSCDMA;
                        identity.setSeriesIdentity(type, id1, id2);
                    } else if (myCellInfo instanceof MyCellInfoNr) {
                        MyCellInfoNr myCellInfoNr = (MyCellInfoNr) myCellInfo;
                        // For NR, CSI RSRP is used when known; otherwise SS RSRP is used, and if
                        // that is also MAX_VALUE the check below discards the cell.
                        strength = myCellInfoNr.getCellSignalStrength().getCsiRsrp();
                        if (strength == Integer.MAX_VALUE)
                            strength = myCellInfoNr.getCellSignalStrength().getSsRsrp();

                        id1 = myCellInfoNr.getCellIdentity().getPci();
                        if ((id1 == Integer.MAX_VALUE) || (id1 < 0))
                            continue;

                        id2 = myCellInfoNr.getCellIdentity().getNrarfcn();
                        if (id2 < 0)
                            id2 = Integer.MAX_VALUE;

                        type = typeNR;
                        identity.setSeriesIdentity(type, id1, id2);
                    } else
                        continue;

                    // Only readings from -200 to -1 are kept; e.g. -95 is used, while 0, -250 or
                    // MAX_VALUE skip the cell entirely, including its series.
                    if((strength == Integer.MAX_VALUE)||(strength >= 0)||(strength < -200)) {
                        // unknown
                        continue;
                    }

                    // The ChartData lock is already held, and Java monitors are reentrant, so this
                    // inner block does not block.
                    if(myCellInfo.isRegistered()) {
                        synchronized(this) {
                            mSeriesRegOrigData.appendData(mCurX, strength);

                            // The thinned list takes a point only when the tick is a multiple of
                            // the skip; with skip 10, ticks 30 and 40 are added and tick 23 is
                            // not.
                            if ((mCurX % getNumSkip()) == 0) {
                                mSeriesRegData.appendData(mCurX, strength);
                            }
                        }
                    }

                    // existing series?
                    int j = 0;
                    for (j = 0; j < curSize; j++) {
                        SeriesInfo seriesInfo = mSeriesAll.get(j);
                        SeriesIdentity expectIdentity = seriesInfo.mIdentity;
                        if (!expectIdentity.equal(identity)) {
                            continue;
                        }

                        // A second reading of the same cell in one tick is ignored, so each series
                        // keeps at most one point per X.
                        if (seriesInfo.mLatestTime == mCurX)
                            break;  // have handled

                        // found series
                        seriesInfo.mSeriesData.appendData(mCurX, strength);
                        seriesInfo.mLatestTime = mCurX;
                        break;
                    }
                    // j reaches curSize only when the search ran to the end without a break,
                    // meaning no existing series has this identity.
                    if (j == curSize) {   // need to create series
                        int color = mColorBank.bookColor();

                        // The copy is required because identity is overwritten by the next cell in
                        // this loop.
                        SeriesIdentity newIdentity = new SeriesIdentity(identity);
                        SeriesInfo newSeries = new SeriesInfo(newIdentity, mCurX, null, color);
                        newSeries.mSeriesData.appendData(mCurX, strength);
                        mSeriesAll.addLast(newSeries);
                    }
                }

                // One increment per call, so the next call writes to the next X.
                mCurX++;
                logOutput("RxM", "ChartData updateChart mCurX=" + mCurX);
            } else {
                mCurX++;
            }
        }
    }


    /**
     * Running range that findMinMaxY widens in place.
     */
    private class MinMax {
        double mMin;
        double mMax;
    }

    /**
     * Rebuilds the thinned list from the full list using the current skip. X is rounded because
     * points are stored as doubles, but ticks are whole numbers. For example, with mNumDataPoint
     * 200 the skip is 20, so X values 0, 20 and 40 are kept.
     */
    public void regenerateRegData() {
        // The clear happens under the lock too, so a reading that updateChart appends meanwhile
        // comes after the rebuilt points.
        synchronized(this) {
            mSeriesRegData.clear();
            ListIterator<DataPoint> listIterator = mSeriesRegOrigData.mDataPoints.listIterator();
            while (listIterator.hasNext()) {
                DataPoint point = listIterator.next();
                double x = point.getX();
                long rounded = Math.round(x);
                if ((rounded % getNumSkip()) == 0) {
                    double y = point.getY();
                    mSeriesRegData.appendData(x, y);
                }
            }
        }
    }

    /**
     * Reads the string through the activity returned by MainActivity.getMain(), so identityString
     * depends on that activity.
     */
    private String myGetString(int resId) {
        return MainActivity.getMain().getString(resId);
    }

    public int getNumDataPoint() {
        return mNumDataPoint;
    }

    /**
     * Clamps to 20..10000; e.g. 5 becomes 20 and 50000 becomes 10000. regenerateRegData must run
     * for the thinned list to follow the new skip.
     */
    public void setNumDataPoint(int numDataPoint) {
        if(numDataPoint < defaultNumDataPointMin) {
            this.mNumDataPoint = defaultNumDataPointMin;
        }
        else if(numDataPoint > defaultNumDataPointMax) {
            this.mNumDataPoint = defaultNumDataPointMax;
        }
        else {
            this.mNumDataPoint = numDataPoint;
        }
    }

    /**
     * Integer division: 100 gives 10, 105 gives 10, 20 gives 2 and 10000 gives 1000.
     */
    public int getNumSkip() {
        return mNumDataPoint/10;
    }

    public boolean getAutoScroll() {
        return mAutoScroll;
    }


    public void setAutoScroll(boolean autoScroll) {
        this.mAutoScroll = autoScroll;
    }

    public double getMinX() {
        return mMinX;
    }

    public void setMinX(double minX) {
        this.mMinX = minX;
    }

    public double getMinY() {
        return mMinY;
    }

    public void setMinY(double minY) {
        this.mMinY = minY;
    }

    public double getMaxY() {
        return mMaxY;
    }

    public void setMaxY(double maxY) {
        this.mMaxY = maxY;
    }

    public int getCurX() {
        return mCurX;
    }

    public int getPausedCurX() {
        return mPausedCurX;
    }

    public long getPausedTime() {
        return mPausedTime;
    }

    public void setPausedCurX(int pausedCurX) {
        this.mPausedCurX = pausedCurX;
    }

    public void setPausedTime(long pausedTime) {
        this.mPausedTime = pausedTime;
    }

    /**
     * The body is empty, so every logOutput call in this class does nothing.
     */
    public static void logOutput(String filter, String s) {
    }

    /**
     * Returns the live list, not a copy, which updateChart changes under the ChartData lock.
     */
    public LinkedList<SeriesInfo> getSeriesAll() {
        return mSeriesAll;
    }

    public SeriesData getSeriesRegData() {
        return mSeriesRegData;
    }

    public LinkedList<Integer> getPauseList() {
        return mPauseList;
    }


    /**
     * Writes the fields in a fixed order that readObject reads back exactly: the color bank,
     * scalars, full registered points, pause list, then each series. The thinned list and
     * mPausedCurX are not written.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        logOutput("RxM", "ChartData writeObject");

        synchronized(this) {
            logOutput("RxM", "ChartData writeObject sync");

            // The color bank goes through its own writeObject, which saves only the use counts.
            s.writeObject(mColorBank);

            s.writeInt(mCurX);
            s.writeLong(mPausedTime);
            s.writeDouble(mMinY);
            s.writeDouble(mMaxY);
            s.writeDouble(mMinX);
            s.writeInt(mNumDataPoint);
            s.writeBoolean(mAutoScroll);

            logOutput("RxM", "ChartData writeObject OrigRegData");
            // Each list is written as a count followed by X,Y double pairs, so the reader knows
            // how many pairs to read.
            s.writeInt(mSeriesRegOrigData.mDataPoints.size());
            ListIterator<DataPoint> it = mSeriesRegOrigData.mDataPoints.listIterator();
            while (it.hasNext()) {
                DataPoint dataPoint = it.next();
                s.writeDouble(dataPoint.getX());
                s.writeDouble(dataPoint.getY());
            }

            s.writeInt(mPauseList.size());
            ListIterator<Integer> itPauseList = mPauseList.listIterator();
            while (itPauseList.hasNext()) {
                Integer pauseX = itPauseList.next();
                s.writeInt(pauseX);
            }

            s.writeInt(mSeriesAll.size());
            int i = 0;
            ListIterator<SeriesInfo> itAll = mSeriesAll.listIterator();
            while (itAll.hasNext()) {
                logOutput("RxM", "ChartData writeObject Series " + i);

                SeriesInfo seriesInfo = itAll.next();

                // mIdentity
                s.writeInt(seriesInfo.mIdentity.type);
                s.writeInt(seriesInfo.mIdentity.id1);
                s.writeInt(seriesInfo.mIdentity.id2);
                s.writeInt(seriesInfo.mIdentity.id3);

                // After the four identity ints come the latest tick, the color, and then the point
                // count and pairs, matching readObject.
                s.writeInt(seriesInfo.mLatestTime);
                s.writeInt(seriesInfo.mColor);

                SeriesData seriesData = seriesInfo.mSeriesData;
                s.writeInt(seriesData.mDataPoints.size());
                ListIterator<DataPoint> itSeries = seriesData.mDataPoints.listIterator();
                while (itSeries.hasNext()) {
                    DataPoint dataPoint = itSeries.next();
                    s.writeDouble(dataPoint.getX());
                    s.writeDouble(dataPoint.getY());
                }

                i++;
            }
        }
        logOutput("RxM", "ChartData writeObject done");
    }

    /**
     * Reads in the same order writeObject wrote. No lock is taken because Java calls this on a new
     * instance before returning it. The thinned list is rebuilt and not read.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        logOutput("RxM", "ChartData readObject");

        mColorBank = (ColorBank) (s.readObject());
        logOutput("RxM", "ChartData readObject 1");

        mCurX = s.readInt();
        // The paused tick is not in the stream, so it is set to the restored tick counter.
        mPausedCurX = mCurX;
        mPausedTime = s.readLong();
        mMinY = s.readDouble();
        mMaxY = s.readDouble();
        mMinX = s.readDouble();
        // mNumDataPoint must be read before regenerateRegData, which divides by it to get the
        // skip.
        mNumDataPoint = s.readInt();
        mAutoScroll = s.readBoolean();

        logOutput("RxM", "ChartData readObject 2");

        int regPointCount = s.readInt();
        mSeriesRegOrigData = new SeriesData();
        for (int i = 0; i < regPointCount; i++) {
            double x = s.readDouble();
            double y = s.readDouble();
            mSeriesRegOrigData.appendData(x,y);
        }
        // The thinned list must exist before regenerateRegData clears and refills it.
        mSeriesRegData = new SeriesData();
        regenerateRegData();

        int pauseCount = s.readInt();
        mPauseList = new LinkedList<Integer>();
        for (int i=0; i<pauseCount; i++) {
            int pauseX = s.readInt();
            mPauseList.add(pauseX);
        }

        int seriesCount = s.readInt();
        mSeriesAll = new LinkedList<SeriesInfo>();
        for (int i = 0; i < seriesCount; i++) {
            // SeriesIdentity
            int type = s.readInt();
            int id1 = s.readInt();
            int id2 = s.readInt();
            int id3 = s.readInt();

            SeriesIdentity identity = new SeriesIdentity(type, id1, id2, id3);

            int latestTime = s.readInt();
            int color = s.readInt();

            // The graph series is left null; only the identity, latest tick, color and points are
            // restored.
            SeriesInfo seriesInfo = new SeriesInfo(identity, latestTime,
                    null, color);

            mSeriesAll.addLast(seriesInfo);

            int seriesPointCount = s.readInt();
            for (int j = 0; j < seriesPointCount; j++) {
                double x = s.readDouble();
                double y = s.readDouble();
                seriesInfo.mSeriesData.appendData(x, y);
            }
        }

        logOutput("RxM", "ChartData readObject done");
    }
}
