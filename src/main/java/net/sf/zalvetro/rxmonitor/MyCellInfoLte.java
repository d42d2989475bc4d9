/*
 * Wraps a platform LTE CellInfo, or values already in hand, into a snapshot that
 * MyCellInfo.CREATOR rebuilds from tag 3.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellInfoLte;

/**
 * LTE cell: the common MyCellInfo fields plus a MyCellIdentityLte and a MyCellSignalStrengthLte.
 * Its Parcel form starts with the type tag 3.
 */
public class MyCellInfoLte extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityLte mCellIdentity;
    private MyCellSignalStrengthLte mCellSignalStrength;

    public MyCellIdentityLte getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthLte getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoLte(boolean isRegistered, int connection, int SIM, MyCellIdentityLte cellIdentity,
            MyCellSignalStrengthLte cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * Converts the platform parts at once, so later reads never go back to the platform object.
     */
    public MyCellInfoLte(CellInfoLte cellInfo, int SIM) {
        super(cellInfo, SIM);
        mCellIdentity = new MyCellIdentityLte(cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthLte(cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoLte(Parcel source) {
        super(source);
        // Identity is read before signal strength, the same order writeToParcel writes them in.
        mCellIdentity = MyCellIdentityLte.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthLte.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 3 must come before the common fields because CREATOR reads it first to choose this
        // class.
        dest.writeInt(3);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
