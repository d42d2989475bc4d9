/*
 * Holds a WCDMA cell's MCC, MNC, LAC, CID, PSC and UARFCN, taken from a platform CellIdentityWcdma
 * with per-release fallbacks or rebuilt from a Parcel through CREATOR. equals compares all six
 * fields, and shortEquals compares only the PSC/UARFCN pair. getBandNumber scans the BANDS table
 * from top to bottom for the first row whose range and step admit the UARFCN, and getBandName maps
 * that band number to a frequency label.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityWcdma;

import java.io.Serializable;
import java.util.Objects;

/**
 * Snapshot of a WCDMA cell identity that can be passed in a Parcel and through Java serialization.
 * Both forms write the six fields in constructor order, so a field added to one must be added to
 * the other and to hashCode.
 */
public class MyCellIdentityWcdma implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private String mMccString;
    private String mMncString;
    private int mLac;
    private int mCid;
    /**
     * Copied on every release without a fallback, unlike mUarfcn; shortEquals pairs it with
     * mUarfcn.
     */
    private int mPsc;
    private int mUarfcn;        // Integer.MAX_VALUE for unknown

    /**
     * UMTS FDD channels: {first, last, step, band}. Ranges with step 25 list only every 25th
     * channel from first (the additional channels). The main ranges come first, so the order of
     * checks matters only where ranges overlap: band 6 (4387..4413) sits inside band 5's span.
     */
    private static final int[][] BANDS = {
            {10562, 10838, 1, 1}, {9662, 9938, 1, 2}, {1162, 1513, 1, 3}, {1537, 1738, 1, 4},
            {4357, 4386, 1, 5}, {4387, 4413, 1, 6}, {4414, 4458, 1, 5}, {2237, 2563, 1, 7},
            {2937, 3088, 1, 8}, {9237, 9387, 1, 9}, {3112, 3388, 1, 10}, {3712, 3787, 1, 11},
            {3842, 3903, 1, 12}, {4017, 4043, 1, 13}, {4117, 4143, 1, 14}, {712, 763, 1, 19},
            {4512, 4638, 1, 20}, {862, 912, 1, 21}, {4662, 5038, 1, 22}, {5112, 5413, 1, 25},
            {5762, 5913, 1, 26}, {6617, 6813, 1, 32},
            {412, 687, 25, 2}, {1887, 2087, 25, 4}, {1007, 1032, 25, 5}, {1012, 1012, 1, 5},
            {1087, 1087, 1, 5}, {1037, 1062, 25, 6}, {2587, 2912, 25, 7}, {3412, 3687, 25, 10},
            {3932, 3957, 25, 12}, {3962, 3987, 25, 12}, {3992, 3992, 1, 12}, {4067, 4092, 25, 13},
            {4167, 4192, 25, 14}, {787, 837, 25, 19}, {6292, 6592, 25, 25}, {5937, 6087, 25, 26},
            {5992, 6067, 25, 26}, {6837, 7012, 25, 32}};

    public String getMccString() { return mMccString; }
    public String getMncString() { return mMncString; }
    public int getLac() { return mLac; }
    public int getCid() { return mCid; }
    public int getPsc() { return mPsc; }
    public int getUarfcn() { return mUarfcn; }

    public MyCellIdentityWcdma(String mccString, String mncString, int lac, int cid, int psc, int uarfcn) {
        mMccString = mccString;
        mMncString = mncString;
        mLac = lac;
        mCid = cid;
        mPsc = psc;
        mUarfcn = uarfcn;
    }

    /**
     * Copies a platform CellIdentityWcdma. MCC/MNC strings are read from P on; before that the
     * integers are converted the way MyCellIdentityLte does it (outside 0..999 gives null). The
     * UARFCN is read from N on and stays Integer.MAX_VALUE before.
     */
    public MyCellIdentityWcdma(CellIdentityWcdma theWcdma) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mMccString = theWcdma.getMccString();
            mMncString = theWcdma.getMncString();
        }
        else {
            int mcc = theWcdma.getMcc();
            // Example: getMcc 310 becomes "310". Leading zeros are lost, so an MNC of 5 is stored
            // as "5", which equals tells apart from a "05" string.
            mMccString = ((mcc >= 0) && (mcc <= 999)) ? Integer.toString(mcc) : null;
            int mnc = theWcdma.getMnc();
            mMncString = ((mnc >= 0) && (mnc <= 999)) ? Integer.toString(mnc) : null;
        }
        mLac = theWcdma.getLac();
        mCid = theWcdma.getCid();
        mPsc = theWcdma.getPsc();
        // The UARFCN getter exists only from N on; before that the unknown marker is stored, and
        // getBandNumber returns Integer.MAX_VALUE for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUarfcn = theWcdma.getUarfcn();
        }
        else {
            mUarfcn = Integer.MAX_VALUE;
        }
    }

    /**
     * Hashes the same six fields that equals(MyCellIdentityWcdma) compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mMccString, mMncString, mLac, mCid, mPsc, mUarfcn);
    }

    /**
     * Two null MCC strings count as equal, and null never equals a non-null string. toCompare must
     * not be null.
     */
    public boolean mccStringEquals(MyCellIdentityWcdma toCompare) {
        return Objects.equals(mMccString, toCompare.getMccString());
    }

    public boolean mncStringEquals(MyCellIdentityWcdma toCompare) {
        return Objects.equals(mMncString, toCompare.getMncString());
    }

    /**
     * Overload taking this type, not Object. Compares every field, MCC and MNC null-aware.
     */
    public boolean equals(MyCellIdentityWcdma toCompare) {
        if (this == toCompare) {
            return true;
        }
        // The integer fields come first, so a mismatch skips the string comparisons; toCompare
        // must not be null.
        return (mLac == toCompare.mLac) && (mCid == toCompare.mCid) && (mPsc == toCompare.mPsc) &&
                (mUarfcn == toCompare.mUarfcn) && mccStringEquals(toCompare) && mncStringEquals(toCompare);
    }

    /**
     * Looser match on PSC and UARFCN only; MCC, MNC, LAC and CID are ignored.
     */
    public boolean shortEquals(MyCellIdentityWcdma toCompare) {
        if (this == toCompare) {
            return true;
        }
        // Before N both sides hold Integer.MAX_VALUE as UARFCN, so any two cells with equal PSC
        // match here.
        return (mPsc == toCompare.mPsc) && (mUarfcn == toCompare.mUarfcn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings round-trip as null through Parcel; keep this order identical to the reads
        // in createFromParcel.
        dest.writeString(mMccString);
        dest.writeString(mMncString);
        dest.writeInt(mLac);
        dest.writeInt(mCid);
        dest.writeInt(mPsc);
        dest.writeInt(mUarfcn);
    }

    public static final Creator<MyCellIdentityWcdma> CREATOR = new Creator<MyCellIdentityWcdma>() {
        @Override
        public MyCellIdentityWcdma createFromParcel(Parcel source) {
            // Left-to-right argument evaluation makes the reads land in MCC, MNC, LAC, CID, PSC,
            // UARFCN order.
            return new MyCellIdentityWcdma(source.readString(), source.readString(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public MyCellIdentityWcdma[] newArray(int size) {
            return new MyCellIdentityWcdma[size];
        }
    };

    /**
     * Maps the UARFCN to a UMTS FDD band number. 0, Integer.MAX_VALUE and channels outside the
     * table give Integer.MAX_VALUE. Example: 10700 gives band 1.
     */
    public int getBandNumber() {
        // The zero value and the unknown marker both return at once without scanning the table.
        if ((mUarfcn == 0) || (mUarfcn == Integer.MAX_VALUE)) {
            return Integer.MAX_VALUE;
        }
        for (int[] band : BANDS) {
            // A row matches when the UARFCN lies in [first, last] and its distance from first is a
            // multiple of step. Example: 437 hits {412, 687, 25, 2} because 25 % 25 == 0, giving
            // band 2; 438 leaves remainder 1 there and matches no row.
            if ((mUarfcn >= band[0]) && (mUarfcn <= band[1]) && ((mUarfcn - band[0]) % band[2] == 0)) {
                // The first matching row wins. 4400 lands in {4387, 4413, 1, 6} and returns band
                // 6. 1012 fails {1007, 1032, 25, 5} with remainder 5 and then hits the
                // single-channel row {1012, 1012, 1, 5}.
                return band[3];
            }
        }
        // A negative UARFCN passes no row and ends here with Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    /**
     * The band's frequency name for getBandNumber's band, e.g. "2100" for band 1; "" if unknown.
     */
    public String getBandName() {
        // Several bands share a label; for example, 2 and 25 both give "1900". Band numbers absent
        // from BANDS, such as 15, never come back from getBandNumber, and Integer.MAX_VALUE falls
        // to the empty default.
        switch (getBandNumber()) {
            case 1: return "2100";
            case 2: case 25: return "1900";
            case 3: return "1800";
            case 4: case 10: return "1700/2100";
            case 5: case 6: case 26: return "850";
            case 7: return "2600";
            case 8: return "900";
            case 9: return "1700";
            case 11: case 21: case 32: return "1500";
            case 12: case 13: case 14: return "700";
            case 19: case 20: return "800";
            case 22: return "3500";
            default: return "";
        }
    }
}
