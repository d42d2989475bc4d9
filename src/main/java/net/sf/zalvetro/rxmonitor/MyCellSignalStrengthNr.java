/*
 * Holds the CSI and SS readings of one platform NR signal strength as six ints. They are copied
 * once through direct getters, with no version checks or reflection, and written to a Parcel in
 * constructor order for CREATOR to read back.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellSignalStrengthNr;

import java.io.Serializable;

/**
 * Snapshot of an NR signal strength (CSI and SS values). Integer.MAX_VALUE marks a value that is
 * unavailable. The Parcel holds the six values in constructor order.
 */
public class MyCellSignalStrengthNr implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * CSI values come first and SS values second; both constructors and the Parcel keep this
     * grouping.
     */
    private int mCsiRsrp;
    private int mCsiRsrq;
    private int mCsiSinr;
    private int mSsRsrp;
    private int mSsRsrq;
    private int mSsSinr;

    public int getCsiRsrp() { return mCsiRsrp; }
    public int getCsiRsrq() { return mCsiRsrq; }
    public int getCsiSinr() { return mCsiSinr; }
    public int getSsRsrp() { return mSsRsrp; }
    public int getSsRsrq() { return mSsRsrq; }
    public int getSsSinr() { return mSsSinr; }

    public MyCellSignalStrengthNr(int csiRsrp, int csiRsrq, int csiSinr, int ssRsrp, int ssRsrq, int ssSinr) {
        mCsiRsrp = csiRsrp;
        mCsiRsrq = csiRsrq;
        mCsiSinr = csiSinr;
        mSsRsrp = ssRsrp;
        mSsRsrq = ssRsrq;
        mSsSinr = ssSinr;
    }

    /**
     * The platform class and all six getters exist from Q on.
     */
    public MyCellSignalStrengthNr(CellSignalStrengthNr theNr) {
        // The getters are called in the value constructor's parameter order, CSI then SS, so each
        // reading lands in its own field.
        this(theNr.getCsiRsrp(), theNr.getCsiRsrq(), theNr.getCsiSinr(), theNr.getSsRsrp(),
                theNr.getSsRsrq(), theNr.getSsSinr());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six ints in CSI-then-SS order; a swap between same-typed fields would not fail, it would
        // only misplace values.
        dest.writeInt(mCsiRsrp);
        dest.writeInt(mCsiRsrq);
        dest.writeInt(mCsiSinr);
        dest.writeInt(mSsRsrp);
        dest.writeInt(mSsRsrq);
        dest.writeInt(mSsSinr);
    }

    public static final Creator<MyCellSignalStrengthNr> CREATOR = new Creator<MyCellSignalStrengthNr>() {
        @Override
        public MyCellSignalStrengthNr createFromParcel(Parcel source) {
            // Left-to-right argument evaluation maps each read to the parameter it was written
            // from.
            return new MyCellSignalStrengthNr(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public MyCellSignalStrengthNr[] newArray(int size) {
            return new MyCellSignalStrengthNr[size];
        }
    };
}
