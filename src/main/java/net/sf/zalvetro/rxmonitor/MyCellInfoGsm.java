/*
 * Wraps a platform GSM CellInfo, or values already in hand, into a snapshot that
 * MyCellInfo.CREATOR rebuilds from tag 0.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellInfoGsm;

/**
 * GSM cell: the common MyCellInfo fields plus a MyCellIdentityGsm and a MyCellSignalStrengthGsm.
 * Its Parcel form starts with the type tag 0.
 */
public class MyCellInfoGsm extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityGsm mCellIdentity;
    private MyCellSignalStrengthGsm mCellSignalStrength;

    public MyCellIdentityGsm getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthGsm getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoGsm(boolean isRegistered, int connection, int SIM, MyCellIdentityGsm cellIdentity,
            MyCellSignalStrengthGsm cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * Converts the platform parts at once, so the snapshot holds only the wrapper objects and not
     * the platform ones.
     */
    public MyCellInfoGsm(CellInfoGsm cellInfo, int SIM) {
        super(cellInfo, SIM);
        mCellIdentity = new MyCellIdentityGsm(cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthGsm(cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoGsm(Parcel source) {
        super(source);
        // The read order (identity, then signal strength) must match the write order in
        // writeToParcel.
        mCellIdentity = MyCellIdentityGsm.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthGsm.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 0 goes first so that CREATOR can pick MyCellInfoGsm before any field is read.
        dest.writeInt(0);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
