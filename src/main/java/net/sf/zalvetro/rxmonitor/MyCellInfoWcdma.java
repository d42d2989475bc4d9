/*
 * Wraps a platform WCDMA CellInfo, or values already in hand, into a snapshot that
 * MyCellInfo.CREATOR rebuilds from tag 2.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellInfoWcdma;

/**
 * WCDMA cell: the common MyCellInfo fields plus a MyCellIdentityWcdma and a MyCellSignalStrengthWcdma.
 * Its Parcel form starts with the type tag 2.
 */
public class MyCellInfoWcdma extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityWcdma mCellIdentity;
    private MyCellSignalStrengthWcdma mCellSignalStrength;

    public MyCellIdentityWcdma getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthWcdma getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoWcdma(boolean isRegistered, int connection, int SIM, MyCellIdentityWcdma cellIdentity,
            MyCellSignalStrengthWcdma cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * Converts the platform parts at once, so the snapshot keeps no platform object.
     */
    public MyCellInfoWcdma(CellInfoWcdma cellInfo, int SIM) {
        super(cellInfo, SIM);
        mCellIdentity = new MyCellIdentityWcdma(cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthWcdma(cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoWcdma(Parcel source) {
        super(source);
        // Identity is read before signal strength, the same order writeToParcel writes them in.
        mCellIdentity = MyCellIdentityWcdma.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthWcdma.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 2 must come before the common fields because CREATOR reads it first to choose this
        // class.
        dest.writeInt(2);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
