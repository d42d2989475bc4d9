/*
 * Holds five integers, copied once from a platform CellIdentityCdma or read back from a Parcel
 * through CREATOR; with no setters, an instance never changes after construction.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityCdma;

import java.io.Serializable;
import java.util.Objects;

/**
 * Snapshot of a CDMA cell identity that can be passed in a Parcel and through Java serialization.
 * CDMA has no MCC/MNC; SID and NID take their place. Latitude and longitude are in quarter
 * arc-seconds. The Parcel holds the five values in constructor order.
 */
public class MyCellIdentityCdma implements Parcelable, Serializable {
    /**
     * Fixed stream identifier: Java serialization refuses to read back a stream whose number
     * differs, but fields may change under it as long as the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private int mNetworkId;
    private int mSystemId;
    private int mBasestationId;
    private int mLongitude;
    private int mLatitude;

    public int getNetworkId() { return mNetworkId; }
    public int getSystemId() { return mSystemId; }
    public int getBasestationId() { return mBasestationId; }
    public int getLongitude() { return mLongitude; }
    public int getLatitude() { return mLatitude; }

    public MyCellIdentityCdma(int networkId, int systemId, int basestationId, int longitude, int latitude) {
        mNetworkId = networkId;
        mSystemId = systemId;
        mBasestationId = basestationId;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public MyCellIdentityCdma(CellIdentityCdma theCdma) {
        // Takes each value exactly as the platform getter returns it; theCdma must not be null.
        this(theCdma.getNetworkId(), theCdma.getSystemId(), theCdma.getBasestationId(),
                theCdma.getLongitude(), theCdma.getLatitude());
    }

    /**
     * Hashes the same five fields that equals(MyCellIdentityCdma) compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mNetworkId, mSystemId, mBasestationId, mLongitude, mLatitude);
    }

    /**
     * Overload taking this type, not Object. Compares every field.
     */
    public boolean equals(MyCellIdentityCdma toCompare) {
        if (this == toCompare) {
            return true;
        }
        // toCompare must not be null, because reading its fields would throw NullPointerException.
        return (mNetworkId == toCompare.mNetworkId) && (mSystemId == toCompare.mSystemId) &&
                (mBasestationId == toCompare.mBasestationId) && (mLongitude == toCompare.mLongitude) &&
                (mLatitude == toCompare.mLatitude);
    }

    /**
     * Looser match on SID, NID and BSID only; the reported base station position is ignored.
     */
    public boolean shortEquals(MyCellIdentityCdma toCompare) {
        if (this == toCompare) {
            return true;
        }
        // Two readings of the same base station whose reported latitude or longitude differ still
        // match here, but not in equals.
        return (mSystemId == toCompare.mSystemId) && (mNetworkId == toCompare.mNetworkId) &&
                (mBasestationId == toCompare.mBasestationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel; swapping two lines would
        // silently swap two fields on the receiving side.
        dest.writeInt(mNetworkId);
        dest.writeInt(mSystemId);
        dest.writeInt(mBasestationId);
        dest.writeInt(mLongitude);
        dest.writeInt(mLatitude);
    }

    public static final Creator<MyCellIdentityCdma> CREATOR = new Creator<MyCellIdentityCdma>() {
        @Override
        public MyCellIdentityCdma createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the five reads land in networkId,
            // systemId, basestationId, longitude and latitude, matching writeToParcel.
            return new MyCellIdentityCdma(source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt());
        }

        @Override
        public MyCellIdentityCdma[] newArray(int size) {
            return new MyCellIdentityCdma[size];
        }
    };
}
