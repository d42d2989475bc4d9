/*
 * Copies a platform WCDMA signal strength into four ints: RSCP from the public getter, bit error
 * rate and RSSI by reflection, and Ec/No by getter or reflection depending on the release. The
 * values go to and from a Parcel in constructor order.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthWcdma;

import java.io.Serializable;

/**
 * Snapshot of a WCDMA signal strength. Integer.MAX_VALUE marks a value that is unavailable. The
 * Parcel holds the four values in constructor order.
 */
public class MyCellSignalStrengthWcdma implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mDbm;           // RSCP
    private int mBitErrorRate;
    private int mRssi;
    private int mEcNo;

    public int getDbm() { return mDbm; }
    public int getBitErrorRate() { return mBitErrorRate; }
    public int getRssi() { return mRssi; }
    public int getEcNo() { return mEcNo; }

    /**
     * Used by CREATOR and by callers with known values; the values are taken as given, without
     * range checks.
     */
    public MyCellSignalStrengthWcdma(int dbm, int bitErrorRate, int rssi, int ecNo) {
        mDbm = dbm;
        mBitErrorRate = bitErrorRate;
        mRssi = rssi;
        mEcNo = ecNo;
    }

    /**
     * The platform hides the bit error rate and the RSSI, and hid Ec/No before R, so those are
     * read by reflection; a release without the getter leaves Integer.MAX_VALUE.
     */
    public MyCellSignalStrengthWcdma(CellSignalStrengthWcdma theWcdma) {
        // For example, on Q the three non-dBm values all come from getHiddenInt; on R and later
        // only the bit error rate and the RSSI do.
        mDbm = theWcdma.getDbm();
        mBitErrorRate = MyCellInfo.getHiddenInt(theWcdma, "getBitErrorRate");
        mRssi = MyCellInfo.getHiddenInt(theWcdma, "getRssi");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mEcNo = theWcdma.getEcNo();
        }
        else {
            mEcNo = MyCellInfo.getHiddenInt(theWcdma, "getEcNo");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parameters that CREATOR fills: dbm, bitErrorRate, rssi, ecNo.
        dest.writeInt(mDbm);
        dest.writeInt(mBitErrorRate);
        dest.writeInt(mRssi);
        dest.writeInt(mEcNo);
    }

    public static final Creator<MyCellSignalStrengthWcdma> CREATOR = new Creator<MyCellSignalStrengthWcdma>() {
        @Override
        public MyCellSignalStrengthWcdma createFromParcel(Parcel source) {
            // Left-to-right argument evaluation maps each read to the parameter it was written
            // from.
            return new MyCellSignalStrengthWcdma(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt());
        }

        @Override
        public MyCellSignalStrengthWcdma[] newArray(int size) {
            return new MyCellSignalStrengthWcdma[size];
        }
    };
}
