/*
 * Copies a platform TD-SCDMA signal strength into three ints, with two of them always read by
 * reflection. The values go to and from a Parcel in constructor order: dbm, bitErrorRate, rssi.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthTdscdma;

import java.io.Serializable;

/**
 * Snapshot of a TD-SCDMA signal strength. Integer.MAX_VALUE marks a value that is unavailable. The
 * Parcel holds the three values in constructor order.
 */
public class MyCellSignalStrengthTdscdma implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mDbm;           // RSCP
    private int mBitErrorRate;
    private int mRssi;

    public int getDbm() { return mDbm; }
    public int getBitErrorRate() { return mBitErrorRate; }
    public int getRssi() { return mRssi; }

    public MyCellSignalStrengthTdscdma(int dbm, int bitErrorRate, int rssi) {
        mDbm = dbm;
        mBitErrorRate = bitErrorRate;
        mRssi = rssi;
    }

    /**
     * The platform class exists from Q on. It hides the bit error rate and the RSSI, so those are
     * read by reflection; Integer.MAX_VALUE when the call is refused.
     */
    public MyCellSignalStrengthTdscdma(CellSignalStrengthTdscdma theTdscdma) {
        // Only RSCP comes from a public getter; the other two go through reflection on every
        // release, since there is no version branch.
        mDbm = theTdscdma.getDbm();
        mBitErrorRate = MyCellInfo.getHiddenInt(theTdscdma, "getBitErrorRate");
        // Each reflective call fails on its own, so the bit error rate may hold a value while the
        // RSSI is Integer.MAX_VALUE.
        mRssi = MyCellInfo.getHiddenInt(theTdscdma, "getRssi");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parameters that CREATOR fills.
        dest.writeInt(mDbm);
        dest.writeInt(mBitErrorRate);
        dest.writeInt(mRssi);
    }

    public static final Creator<MyCellSignalStrengthTdscdma> CREATOR = new Creator<MyCellSignalStrengthTdscdma>() {
        @Override
        public MyCellSignalStrengthTdscdma createFromParcel(Parcel source) {
            // The reads are evaluated left to right into dbm, bitErrorRate and rssi.
            return new MyCellSignalStrengthTdscdma(source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public MyCellSignalStrengthTdscdma[] newArray(int size) {
            return new MyCellSignalStrengthTdscdma[size];
        }
    };
}
