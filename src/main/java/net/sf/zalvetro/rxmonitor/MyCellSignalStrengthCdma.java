/*
 * Keeps the five CDMA and EVDO readings of one platform signal strength as plain ints, copied once
 * when it is built. It writes them to a Parcel in a fixed order, and CREATOR reads them back into
 * the value constructor. getDbm works out one combined level from the two dBm values each time it
 * is called.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthCdma;

import java.io.Serializable;

/**
 * Snapshot of a CDMA/EVDO signal strength. Integer.MAX_VALUE marks a value that is unavailable.
 * The Parcel holds the five values in constructor order; the combined dBm is not stored but
 * derived by getDbm.
 */
public class MyCellSignalStrengthCdma implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mCdmaDbm;
    private int mCdmaEcio;      // tenths of a dB
    private int mEvdoDbm;
    private int mEvdoEcio;      // tenths of a dB
    private int mEvdoSnr;

    public int getCdmaDbm() { return mCdmaDbm; }
    public int getCdmaEcio() { return mCdmaEcio; }
    public int getEvdoDbm() { return mEvdoDbm; }
    public int getEvdoEcio() { return mEvdoEcio; }
    public int getEvdoSnr() { return mEvdoSnr; }

    public MyCellSignalStrengthCdma(int cdmaDbm, int cdmaEcio, int evdoDbm, int evdoEcio, int evdoSnr) {
        mCdmaDbm = cdmaDbm;
        mCdmaEcio = cdmaEcio;
        mEvdoDbm = evdoDbm;
        mEvdoEcio = evdoEcio;
        mEvdoSnr = evdoSnr;
    }

    /**
     * All five getters are public on the platform class, so no version check or reflection is
     * needed.
     */
    public MyCellSignalStrengthCdma(CellSignalStrengthCdma theCdma) {
        this(theCdma.getCdmaDbm(), theCdma.getCdmaEcio(), theCdma.getEvdoDbm(), theCdma.getEvdoEcio(),
                theCdma.getEvdoSnr());
    }

    /**
     * The lower of the CDMA and EVDO dBm. Only negative readings count,
     * so Integer.MAX_VALUE and 0 (both shown as unavailable) are skipped; Integer.MAX_VALUE when
     * neither is valid.
     */
    public int getDbm() {
        // Examples: CDMA -95 and EVDO -80 give -95. CDMA 0 and EVDO -80 give -80. Both at
        // Integer.MAX_VALUE gives Integer.MAX_VALUE. Any positive reading is treated like an
        // unavailable one.
        int cdmaDbm = (mCdmaDbm < 0) ? mCdmaDbm : Integer.MAX_VALUE;
        int evdoDbm = (mEvdoDbm < 0) ? mEvdoDbm : Integer.MAX_VALUE;
        return Math.min(cdmaDbm, evdoDbm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the arguments that CREATOR passes. All five are ints, so a swap
        // would not fail; it would just exchange values silently.
        dest.writeInt(mCdmaDbm);
        dest.writeInt(mCdmaEcio);
        dest.writeInt(mEvdoDbm);
        dest.writeInt(mEvdoEcio);
        dest.writeInt(mEvdoSnr);
    }

    public static final Creator<MyCellSignalStrengthCdma> CREATOR = new Creator<MyCellSignalStrengthCdma>() {
        @Override
        public MyCellSignalStrengthCdma createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the five reads fill the parameters in the
            // order they were written.
            return new MyCellSignalStrengthCdma(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt());
        }

        @Override
        public MyCellSignalStrengthCdma[] newArray(int size) {
            return new MyCellSignalStrengthCdma[size];
        }
    };
}
