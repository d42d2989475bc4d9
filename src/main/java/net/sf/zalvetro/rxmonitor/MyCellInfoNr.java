/*
 * Wraps a platform NR CellInfo, or values already in hand, into a snapshot that MyCellInfo.CREATOR
 * rebuilds from tag 5. The platform getters return base types, so the converting constructor
 * narrows them before wrapping.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

/**
 * NR cell: the common MyCellInfo fields plus a MyCellIdentityNr and a MyCellSignalStrengthNr.
 * Its Parcel form starts with the type tag 5.
 */
public class MyCellInfoNr extends MyCellInfo {
    private static final long serialVersionUID = 1L;
    private MyCellIdentityNr mCellIdentity;
    private MyCellSignalStrengthNr mCellSignalStrength;

    public MyCellIdentityNr getCellIdentity() { return mCellIdentity; }
    public MyCellSignalStrengthNr getCellSignalStrength() { return mCellSignalStrength; }

    /**
     * Stores the parts as given without checking them; writeToParcel needs both to be non-null.
     */
    public MyCellInfoNr(boolean isRegistered, int connection, int SIM, MyCellIdentityNr cellIdentity,
            MyCellSignalStrengthNr cellSignalStrength) {
        super(isRegistered, connection, SIM);
        mCellIdentity = cellIdentity;
        mCellSignalStrength = cellSignalStrength;
    }

    /**
     * The casts hold only if the platform object returns NR identity and strength types; any other
     * type would throw ClassCastException here.
     */
    public MyCellInfoNr(CellInfoNr cellInfo, int SIM) {
        super(cellInfo, SIM);
        // CellInfoNr's getters return the base types, so they are cast here.
        mCellIdentity = new MyCellIdentityNr((CellIdentityNr) cellInfo.getCellIdentity());
        mCellSignalStrength = new MyCellSignalStrengthNr((CellSignalStrengthNr) cellInfo.getCellSignalStrength());
    }

    /**
     * Used by MyCellInfo.CREATOR once it has read the type tag.
     */
    MyCellInfoNr(Parcel source) {
        super(source);
        // Identity is read before signal strength, the same order writeToParcel writes them in.
        mCellIdentity = MyCellIdentityNr.CREATOR.createFromParcel(source);
        mCellSignalStrength = MyCellSignalStrengthNr.CREATOR.createFromParcel(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 5 must come before the common fields because CREATOR reads it first to choose this
        // class.
        dest.writeInt(5);
        super.writeToParcel(dest, flags);
        mCellIdentity.writeToParcel(dest, flags);
        mCellSignalStrength.writeToParcel(dest, flags);
    }
}
