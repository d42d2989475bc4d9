/*
 * Holds a GSM cell's MCC, MNC, LAC, CID, ARFCN and BSIC, copied from a platform CellIdentityGsm
 * with per-release fallbacks or rebuilt from a Parcel through CREATOR. Comparisons come in three
 * strengths: equals on every field, shortEquals on the radio pair, and the MCC/MNC helpers that
 * equals relies on. getBandNumber turns the stored ARFCN into a band, and getBandName formats that
 * band as text.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityGsm;

import java.io.Serializable;
import java.util.Objects;

/**
 * Snapshot of a GSM cell identity that can be passed in a Parcel and through Java serialization.
 * Both forms write the six fields in constructor order, so a field added to one must be added to
 * the other and to hashCode.
 */
public class MyCellIdentityGsm implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private String mMccString;
    private String mMncString;
    private int mLac;
    private int mCid;
    private int mArfcn;         // Integer.MAX_VALUE for unknown
    private int mBsic;          // Integer.MAX_VALUE for unknown

    public String getMccString() { return mMccString; }
    public String getMncString() { return mMncString; }
    public int getLac() { return mLac; }
    public int getCid() { return mCid; }
    public int getArfcn() { return mArfcn; }
    public int getBsic() { return mBsic; }

    public MyCellIdentityGsm(String mccString, String mncString, int lac, int cid, int arfcn, int bsic) {
        mMccString = mccString;
        mMncString = mncString;
        mLac = lac;
        mCid = cid;
        mArfcn = arfcn;
        mBsic = bsic;
    }

    /**
     * Copies a platform CellIdentityGsm. MCC/MNC strings are read from P on; before that the
     * integers are converted the way MyCellIdentityLte does it (outside 0..999 gives null). ARFCN
     * and BSIC are read from N on and stay Integer.MAX_VALUE before.
     */
    public MyCellIdentityGsm(CellIdentityGsm theGsm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mMccString = theGsm.getMccString();
            mMncString = theGsm.getMncString();
        }
        else {
            int mcc = theGsm.getMcc();
            // Integer.toString writes no leading zeros, so an MNC of 1 is stored as "1", and
            // equals tells that apart from a two-digit "01" string.
            mMccString = ((mcc >= 0) && (mcc <= 999)) ? Integer.toString(mcc) : null;
            int mnc = theGsm.getMnc();
            mMncString = ((mnc >= 0) && (mnc <= 999)) ? Integer.toString(mnc) : null;
        }
        mLac = theGsm.getLac();
        mCid = theGsm.getCid();
        // Before N the platform has no ARFCN or BSIC getters, so both keep the unknown marker, and
        // getBandNumber then returns Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mArfcn = theGsm.getArfcn();
            mBsic = theGsm.getBsic();
        }
        else {
            mArfcn = Integer.MAX_VALUE;
            mBsic = Integer.MAX_VALUE;
        }
    }

    /**
     * Hashes the same six fields that equals(MyCellIdentityGsm) compares.
     */
    @Override
    public int hashCode() {
        // Objects.hash accepts the null MCC/MNC strings, so an identity with unknown codes can
        // still be hashed.
        return Objects.hash(mMccString, mMncString, mLac, mCid, mArfcn, mBsic);
    }

    /**
     * Two null MCC strings count as equal, and null never equals a non-null string. toCompare must
     * not be null.
     */
    public boolean mccStringEquals(MyCellIdentityGsm toCompare) {
        return Objects.equals(mMccString, toCompare.getMccString());
    }

    public boolean mncStringEquals(MyCellIdentityGsm toCompare) {
        return Objects.equals(mMncString, toCompare.getMncString());
    }

    /**
     * Overload taking this type, not Object. Compares every field, MCC and MNC null-aware.
     */
    public boolean equals(MyCellIdentityGsm toCompare) {
        if (this == toCompare) {
            return true;
        }
        // The integer fields are compared before the string helpers, so a mismatch there skips the
        // string work; a null toCompare throws NullPointerException.
        return (mLac == toCompare.mLac) && (mCid == toCompare.mCid) && (mArfcn == toCompare.mArfcn) &&
                (mBsic == toCompare.mBsic) && mccStringEquals(toCompare) && mncStringEquals(toCompare);
    }

    /**
     * Looser match on BSIC and ARFCN only, the pair a GSM cell is told apart by on air; MCC, MNC,
     * LAC and CID are ignored.
     */
    public boolean shortEquals(MyCellIdentityGsm toCompare) {
        if (this == toCompare) {
            return true;
        }
        // Two cells read before N both hold Integer.MAX_VALUE in ARFCN and BSIC, so they match
        // here whatever their CID.
        return (mBsic == toCompare.mBsic) && (mArfcn == toCompare.mArfcn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes and reads a null string as null, so an unknown MCC/MNC survives the round
        // trip; the order must match createFromParcel.
        dest.writeString(mMccString);
        dest.writeString(mMncString);
        dest.writeInt(mLac);
        dest.writeInt(mCid);
        dest.writeInt(mArfcn);
        dest.writeInt(mBsic);
    }

    public static final Creator<MyCellIdentityGsm> CREATOR = new Creator<MyCellIdentityGsm>() {
        @Override
        public MyCellIdentityGsm createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the reads follow the write order: MCC,
            // MNC, LAC, CID, ARFCN, BSIC.
            return new MyCellIdentityGsm(source.readString(), source.readString(), source.readInt(),
                    source.readInt(), source.readInt(), source.readInt());
        }

        @Override
        public MyCellIdentityGsm[] newArray(int size) {
            return new MyCellIdentityGsm[size];
        }
    };

    /**
     * Maps the ARFCN to its GSM band, numbered by the band's MHz: 900 (0..124, 940..1023), 1800
     * (811..885), 450 (259..293), 480 (306..340), 850 (128..251). 512..810 is shared by DCS 1800
     * and PCS 1900 and cannot be told apart, so it gets its own number 1900. Integer.MAX_VALUE for
     * any other channel.
     */
    public int getBandNumber() {
        // Checks run in order and return at the first hit. Examples: ARFCN 50 gives 900, 600 gives
        // 1900, 850 gives 1800 and 130 gives 850. ARFCN 126, which lies between the 900 and 850
        // ranges, gives Integer.MAX_VALUE, and so does the unknown marker.
        if (((mArfcn >= 0) && (mArfcn <= 124)) || ((mArfcn >= 940) && (mArfcn <= 1023))) {
            return 900;
        }
        else if ((mArfcn >= 512) && (mArfcn <= 810)) {
            return 1900;
        }
        else if ((mArfcn >= 811) && (mArfcn <= 885)) {
            return 1800;
        }
        else if ((mArfcn >= 259) && (mArfcn <= 293)) {
            return 450;
        }
        else if ((mArfcn >= 306) && (mArfcn <= 340)) {
            return 480;
        }
        else if ((mArfcn >= 128) && (mArfcn <= 251)) {
            return 850;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The name of getBandNumber's band, "1800/1900" for the shared channels; "" if unknown.
     */
    public String getBandName() {
        int band = getBandNumber();
        if (band == 1900) {
            return "1800/1900";
        }
        // Example: ARFCN 270 maps to 450 and prints as "450".
        return (band == Integer.MAX_VALUE) ? "" : Integer.toString(band);
    }
}
