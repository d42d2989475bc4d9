/*
 * Holds the fields that every cell type shares and sends each Parcel read to the right subclass by
 * its leading type tag. A subclass's writeToParcel writes its tag, calls the base writer, then
 * appends its identity and signal strength. CREATOR reads the tag and hands the rest of the Parcel
 * to the matching subclass's Parcel constructor, which reads the common fields through the base
 * constructor first, so reads always mirror writes. getHiddenInt is the shared reflection fallback
 * that the signal-strength classes use where a release hides a getter.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellInfo;

import java.io.Serializable;

/**
 * Snapshot of one platform CellInfo: the registered flag, the connection status and the SIM slot it
 * was read for, plus the identity and signal strength that each subclass adds. A list of these
 * crosses a Parcel without class names, so every subclass writes its type tag first (0 GSM, 1 CDMA,
 * 2 WCDMA, 3 LTE, 4 TD-SCDMA, 5 NR, the numbering used throughout the app) and CREATOR reads it back
 * to pick the subclass.
 */
public abstract class MyCellInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private boolean mIsRegistered;
    private int mConnection;    // CellInfo connection status; Integer.MAX_VALUE for unknown
    private int mSIM;           // 0 when not tagged with a SIM slot, else 1 or 2

    public boolean isRegistered() { return mIsRegistered; }
    public int getConnection() { return mConnection; }
    public int getSIM() { return mSIM; }

    /**
     * Used by the subclasses' value constructors, which take known values instead of a platform
     * CellInfo.
     */
    protected MyCellInfo(boolean isRegistered, int connection, int SIM) {
        mIsRegistered = isRegistered;
        mConnection = connection;
        mSIM = SIM;
    }

    /**
     * The connection status (1 primary serving, 2 secondary serving) is only read from P onward;
     * older releases store Integer.MAX_VALUE.
     */
    protected MyCellInfo(CellInfo cellInfo, int SIM) {
        mIsRegistered = cellInfo.isRegistered();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mConnection = cellInfo.getCellConnectionStatus();
        }
        else {
            mConnection = Integer.MAX_VALUE;
        }
        mSIM = SIM;
    }

    /**
     * Reads the common fields; the type tag in front of them has already been read by CREATOR.
     */
    protected MyCellInfo(Parcel source) {
        // Any nonzero int reads back as true, although writeToParcel only writes 1 or 0. These
        // three reads must stay in the same order as the three writes in writeToParcel.
        mIsRegistered = source.readInt() != 0;
        mConnection = source.readInt();
        mSIM = source.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Writes the common fields. A subclass writes its type tag before calling this and its
     * identity and signal strength after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsRegistered ? 1 : 0);
        dest.writeInt(mConnection);
        dest.writeInt(mSIM);
    }

    public static final Parcelable.Creator<MyCellInfo> CREATOR = new Parcelable.Creator<MyCellInfo>() {
        @Override
        public MyCellInfo createFromParcel(Parcel source) {
            // The tag comes first so the subclass is known before any field is read. For example,
            // a Parcel that starts with 3 goes to MyCellInfoLte, which reads the common fields and
            // then its LTE parts.
            int type = source.readInt();
            switch (type) {
                case 0: return new MyCellInfoGsm(source);
                case 1: return new MyCellInfoCdma(source);
                case 2: return new MyCellInfoWcdma(source);
                case 3: return new MyCellInfoLte(source);
                case 4: return new MyCellInfoTdscdma(source);
                case 5: return new MyCellInfoNr(source);
                // With an unknown tag the rest of the Parcel cannot be read, so it throws instead
                // of skipping ahead.
                default: throw new IllegalArgumentException("Unknown cell type " + type);
            }
        }

        @Override
        public MyCellInfo[] newArray(int size) {
            return new MyCellInfo[size];
        }
    };

    /**
     * Calls an int getter of a platform object that the SDK hides (or hid on older releases) by
     * reflection. Returns Integer.MAX_VALUE when the device has no such method or refuses the call.
     */
    static int getHiddenInt(Object object, String method) {
        try {
            // getMethod finds only public methods, inherited ones included. A missing method, a
            // refused or throwing call, and a non-Integer result all land in the catch. A null
            // result fails when it is unboxed for the return, so it also yields Integer.MAX_VALUE.
            return (Integer) object.getClass().getMethod(method).invoke(object);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
