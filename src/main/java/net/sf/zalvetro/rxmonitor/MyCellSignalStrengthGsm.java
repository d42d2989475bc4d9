/*
 * Copies a platform GSM signal strength into three ints. It uses the public getter where the
 * running release has one and MyCellInfo.getHiddenInt where it does not. The three values go to
 * and from a Parcel in constructor order.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthGsm;

import java.io.Serializable;

/**
 * Snapshot of a GSM signal strength. Integer.MAX_VALUE marks a value that is unavailable. The
 * Parcel holds the three values in constructor order.
 */
public class MyCellSignalStrengthGsm implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mDbm;           // RxLev in dBm
    private int mBitErrorRate;  // RxQual 0..7, 99 for unknown
    private int mTimingAdvance;

    public int getDbm() { return mDbm; }
    public int getBitErrorRate() { return mBitErrorRate; }
    public int getTimingAdvance() { return mTimingAdvance; }

    public MyCellSignalStrengthGsm(int dbm, int bitErrorRate, int timingAdvance) {
        mDbm = dbm;
        mBitErrorRate = bitErrorRate;
        mTimingAdvance = timingAdvance;
    }

    /**
     * The bit error rate became public in Q and the timing advance in O. Before that they are
     * read by reflection; a release without the getter leaves Integer.MAX_VALUE.
     */
    public MyCellSignalStrengthGsm(CellSignalStrengthGsm theGsm) {
        // The dBm reading needs no fallback; only the other two values depend on the release.
        mDbm = theGsm.getDbm();
        // The two checks are separate because the getters became public on different releases. For
        // example, on P the bit error rate goes through reflection, but the timing advance is read
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mBitErrorRate = theGsm.getBitErrorRate();
        }
        else {
            mBitErrorRate = MyCellInfo.getHiddenInt(theGsm, "getBitErrorRate");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mTimingAdvance = theGsm.getTimingAdvance();
        }
        else {
            mTimingAdvance = MyCellInfo.getHiddenInt(theGsm, "getTimingAdvance");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This writeInt order must match the parameter order that CREATOR fills: dbm,
        // bitErrorRate, timingAdvance.
        dest.writeInt(mDbm);
        dest.writeInt(mBitErrorRate);
        dest.writeInt(mTimingAdvance);
    }

    public static final Creator<MyCellSignalStrengthGsm> CREATOR = new Creator<MyCellSignalStrengthGsm>() {
        @Override
        public MyCellSignalStrengthGsm createFromParcel(Parcel source) {
            // The reads are evaluated left to right, so each lands in the parameter it was written
            // from.
            return new MyCellSignalStrengthGsm(source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public MyCellSignalStrengthGsm[] newArray(int size) {
            return new MyCellSignalStrengthGsm[size];
        }
    };
}
