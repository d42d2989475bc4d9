/*
 * Wraps a platform TD-SCDMA CellInfo, or values already in hand, into a snapshot that
 * MyCellInfo.CREATOR rebuilds from tag 4.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellInfoTdscdma;

/**
 * TD-SCDMA cell: the common MyCellInfo fields plus a MyCellIdentityTdscdma and a MyCellSignalStrengthTdscdma.
 * Its Parcel form starts with the type tag 4.
 */
public class MyCellInfoTdscdma extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityTdscdma mCellIdentity;
    private MyCellSignalStrengthTdscdma mCellSignalStrength;

    public MyCellIdentityTdscdma getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthTdscdma getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoTdscdma(boolean isRegistered, int connection, int SIM, MyCellIdentityTdscdma cellIdentity,
            MyCellSignalStrengthTdscdma cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * Converts the platform parts at once; the signal-strength wrapper does its own reflection for
     * the hidden values.
     */
    public MyCellInfoTdscdma(CellInfoTdscdma cellInfo, int SIM) {
        super(cellInfo, SIM);
        mCellIdentity = new MyCellIdentityTdscdma(cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthTdscdma(cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoTdscdma(Parcel source) {
        super(source);
        // Identity is read before signal strength, the same order writeToParcel writes them in.
        mCellIdentity = MyCellIdentityTdscdma.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthTdscdma.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 4 must come before the common fields because CREATOR reads it first to choose this
        // class.
        dest.writeInt(4);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
