/*
 * Copies a platform LTE signal strength into five ints, picking the public getter or reflection by
 * release for the three values that were once hidden. The values go to and from a Parcel in
 * constructor order: dbm, rsrq, rssnr, cqi, timingAdvance.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthLte;

import java.io.Serializable;

/**
 * Snapshot of an LTE signal strength. Integer.MAX_VALUE marks a value that is unavailable. The
 * Parcel holds the five values in constructor order.
 */
public class MyCellSignalStrengthLte implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private int mDbm;           // RSRP
    private int mRsrq;
    private int mRssnr;         // tenths of a dB
    private int mCqi;
    private int mTimingAdvance;

    public int getDbm() { return mDbm; }
    public int getRsrq() { return mRsrq; }
    public int getRssnr() { return mRssnr; }
    public int getCqi() { return mCqi; }
    public int getTimingAdvance() { return mTimingAdvance; }

    public MyCellSignalStrengthLte(int dbm, int rsrq, int rssnr, int cqi, int timingAdvance) {
        mDbm = dbm;
        mRsrq = rsrq;
        mRssnr = rssnr;
        mCqi = cqi;
        mTimingAdvance = timingAdvance;
    }

    public MyCellSignalStrengthLte(CellSignalStrengthLte theLte) {
        // RSRP and timing advance are read without a version check; only RSRQ, RSSNR and CQI
        // depend on the release.
        mDbm = theLte.getDbm();
        // RSRQ, RSSNR and CQI became public in O. Before that the platform hides them, so they are
        // read by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mRsrq = theLte.getRsrq();
            mRssnr = theLte.getRssnr();
            mCqi = theLte.getCqi();
        }
        else {
            // Each reflective call fails on its own, so a device may return RSRQ yet give
            // Integer.MAX_VALUE for CQI.
            mRsrq = MyCellInfo.getHiddenInt(theLte, "getRsrq");
            mRssnr = MyCellInfo.getHiddenInt(theLte, "getRssnr");
            mCqi = MyCellInfo.getHiddenInt(theLte, "getCqi");
        }
        mTimingAdvance = theLte.getTimingAdvance();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parameters that CREATOR fills; a swap between these same-typed
        // fields would not fail, it would only misplace values.
        dest.writeInt(mDbm);
        dest.writeInt(mRsrq);
        dest.writeInt(mRssnr);
        dest.writeInt(mCqi);
        dest.writeInt(mTimingAdvance);
    }

    public static final Creator<MyCellSignalStrengthLte> CREATOR = new Creator<MyCellSignalStrengthLte>() {
        @Override
        public MyCellSignalStrengthLte createFromParcel(Parcel source) {
            // Left-to-right argument evaluation maps each read to the parameter it was written
            // from.
            return new MyCellSignalStrengthLte(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt());
        }

        @Override
        public MyCellSignalStrengthLte[] newArray(int size) {
            return new MyCellSignalStrengthLte[size];
        }
    };
}
