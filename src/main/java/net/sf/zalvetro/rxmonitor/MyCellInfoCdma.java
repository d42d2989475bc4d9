/*
 * Wraps a platform CDMA CellInfo, or values already in hand, into a snapshot that
 * MyCellInfo.CREATOR rebuilds from tag 1.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellInfoCdma;

/**
 * CDMA cell: the common MyCellInfo fields plus a MyCellIdentityCdma and a MyCellSignalStrengthCdma.
 * Its Parcel form starts with the type tag 1.
 */
public class MyCellInfoCdma extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityCdma mCellIdentity;
    private MyCellSignalStrengthCdma mCellSignalStrength;

    public MyCellIdentityCdma getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthCdma getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoCdma(boolean isRegistered, int connection, int SIM, MyCellIdentityCdma cellIdentity,
            MyCellSignalStrengthCdma cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * Converts the platform identity and signal strength at once, so the snapshot keeps only its
     * own copies and not the platform object.
     */
    public MyCellInfoCdma(CellInfoCdma cellInfo, int SIM) {
        super(cellInfo, SIM);
        mCellIdentity = new MyCellIdentityCdma(cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthCdma(cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoCdma(Parcel source) {
        super(source);
        // Identity before signal strength is the order writeToParcel uses; changing only one side
        // would misread the Parcel.
        mCellIdentity = MyCellIdentityCdma.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthCdma.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag must precede the common fields because CREATOR consumes it before calling the
        // Parcel constructor.
        dest.writeInt(1);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
