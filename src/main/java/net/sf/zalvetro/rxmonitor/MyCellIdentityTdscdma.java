/*
 * Holds a TD-SCDMA cell's identity, MCC/MNC strings plus LAC, CID, CPID and UARFCN, as a plain
 * value object that can pass between Android components through a Parcel or be stored through Java
 * serialization. It is built either from raw values or from the platform's CellIdentityTdscdma,
 * and afterwards is only read through getters, except when readFromParcel overwrites it. The
 * Parcel and Java-serialization paths each write and read the six fields in one fixed order.
 * getBandNumber and getBandName map the stored UARFCN to a band number and a band label from the
 * same table of ranges.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityTdscdma;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * Implements both Parcelable and Serializable, so the same object can cross a Binder boundary or
 * be written to a stream.
 */
public class MyCellIdentityTdscdma implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * MCC and MNC are kept as strings and may be null; the comparison helpers below handle a null
     * on this side.
     */
    private String mMccString;
    private String mMncString;
    private int mLac;
    private int mCid;
    private int mCpid;
    /**
     * Integer.MAX_VALUE here means the channel number is unknown, which the band lookups turn into
     * "no band".
     */
    private int mUarfcn;

    /**
     * Takes every value as given, with no range checks, which lets tests or restored data build an
     * identity directly.
     */
    public MyCellIdentityTdscdma(String mccStr, String mncStr, int lac, int cid, int cpid, int uarfcn) {
        mMccString = mccStr;
        mMncString = mncStr;
        mLac = lac;
        mCid = cid;
        mCpid = cpid;
        mUarfcn = uarfcn;
    }

    /**
     * Copies each field once from the platform object, so later changes to the source do not
     * affect this snapshot.
     */
    public MyCellIdentityTdscdma(CellIdentityTdscdma cellIdentity) {
        mMccString = cellIdentity.getMccString();
        mMncString = cellIdentity.getMncString();
        mLac = cellIdentity.getLac();
        mCid = cellIdentity.getCid();
        mCpid = cellIdentity.getCpid();
        // The platform only offers getUarfcn from Android Q on, so on older releases the channel
        // is marked unknown with Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mUarfcn = cellIdentity.getUarfcn();
        } else {
            mUarfcn = Integer.MAX_VALUE;
        }
    }

    public String getMccString() {
        return mMccString;
    }

    public String getMncString() {
        return mMncString;
    }

    public int getLac() {
        return mLac;
    }

    public int getCid() {
        return mCid;
    }

    public int getCpid() {
        return mCpid;
    }

    public int getUarfcn() {
        return mUarfcn;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so identities that are equal get the
        // same hash.
        return Objects.hash(mMccString, mMncString, mLac, mCid, mCpid, mUarfcn);
    }

    /**
     * Treats two null MCC strings as equal, but a null on one side only as unequal; other itself
     * must not be null.
     */
    public boolean mccStringEquals(MyCellIdentityTdscdma other) {
        if (mMccString == null) {
            if (other.getMccString() == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return mMccString.equals(other.getMccString());
        }
    }

    public boolean mncStringEquals(MyCellIdentityTdscdma other) {
        if (mMncString == null) {
            if (other.getMncString() == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return mMncString.equals(other.getMncString());
        }
    }

    /**
     * Takes a MyCellIdentityTdscdma rather than Object and compares all six fields; a null
     * argument throws NullPointerException when its fields are read.
     */
    public boolean equals(MyCellIdentityTdscdma other) {
        if (this == other)
            return true;

        // The integer fields are compared before the strings, so cheap mismatches stop the check
        // early.
        return (mLac == other.mLac) && (mCid == other.mCid) && (mCpid == other.mCpid) && (mUarfcn == other.mUarfcn) && mccStringEquals(other)
                && mncStringEquals(other);
    }

    /**
     * Looser match on CPID and UARFCN only, for when the network codes, LAC or CID differ or are
     * missing between two reports of what may be the same cell.
     */
    public boolean shortEquals(MyCellIdentityTdscdma other) {
        if (this == other)
            return true;

        return (this.mCpid == other.mCpid) && (this.mUarfcn == other.mUarfcn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly: two strings, then LAC, CID, CPID,
     * UARFCN. Reordering either side swaps values silently.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mMccString);
        parcel.writeString(mMncString);
        parcel.writeInt(mLac);
        parcel.writeInt(mCid);
        parcel.writeInt(mCpid);
        parcel.writeInt(mUarfcn);
    }

    /**
     * Required by the Parcelable contract; createFromParcel goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MyCellIdentityTdscdma> CREATOR = new Parcelable.Creator<MyCellIdentityTdscdma>() {
        @Override
        public MyCellIdentityTdscdma createFromParcel(Parcel p) {
            return new MyCellIdentityTdscdma(p);
        }

        @Override
        public MyCellIdentityTdscdma[] newArray(int size) {
            return new MyCellIdentityTdscdma[size];
        }
    };

    /**
     * Delegates to readFromParcel so that the field order is defined in one place for reading.
     */
    private MyCellIdentityTdscdma(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Public, so an existing object can be refilled in place; it overwrites all six fields.
     */
    public void readFromParcel(Parcel parcel) {
        mMccString = parcel.readString();
        mMncString = parcel.readString();
        mLac = parcel.readInt();
        mCid = parcel.readInt();

        mCpid = parcel.readInt();
        mUarfcn = parcel.readInt();
    }

    /**
     * Custom serialization that writes the same order as the Parcel path; readObject must read
     * back in this order.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(mMccString);
        oos.writeObject(mMncString);
        oos.writeInt(mLac);
        oos.writeInt(mCid);
        oos.writeInt(mCpid);
        oos.writeInt(mUarfcn);
    }

    /**
     * The casts assume the stream holds a String or null at each string slot; anything else throws
     * ClassCastException.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mMccString = (String) ois.readObject();
        mMncString = (String) ois.readObject();
        mLac = ois.readInt();
        mCid = ois.readInt();
        mCpid = ois.readInt();
        mUarfcn = ois.readInt();
    }

    // convert UARFCN to band number; Integer.MAX_VALUE if unknown
    public int getBandNumber() {
        // Checks run top to bottom and the first matching range wins. For example, 10700 falls in
        // 10562–10838 and gives 1, and 0 or the unknown marker gives Integer.MAX_VALUE at once.
        if (mUarfcn == 0 || mUarfcn == Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        else if (mUarfcn >= 10562 && mUarfcn <= 10838)
            return 1;
        else if (mUarfcn >= 9662 && mUarfcn <= 9938)
            return 2;
        else if (mUarfcn >= 1162 && mUarfcn <= 1513)
            return 3;
        else if (mUarfcn >= 1537 && mUarfcn <= 1738)
            return 4;
        else if (mUarfcn >= 4357 && mUarfcn <= 4386)
            return 5;
        else if (mUarfcn >= 4387 && mUarfcn <= 4413)
            return 6;
        else if (mUarfcn >= 4414 && mUarfcn <= 4458)
            return 5;
        else if (mUarfcn >= 2237 && mUarfcn <= 2563)
            return 7;
        else if (mUarfcn >= 2937 && mUarfcn <= 3088)
            return 8;
        else if (mUarfcn >= 9237 && mUarfcn <= 9387)
            return 9;
        else if (mUarfcn >= 3112 && mUarfcn <= 3388)
            return 10;
        else if (mUarfcn >= 3712 && mUarfcn <= 3787)
            return 11;
        else if (mUarfcn >= 3842 && mUarfcn <= 3903)
            return 12;
        else if (mUarfcn >= 4017 && mUarfcn <= 4043)
            return 13;
        else if (mUarfcn >= 4117 && mUarfcn <= 4143)
            return 14;
        else if (mUarfcn >= 712 && mUarfcn <= 763)
            return 19;
        else if (mUarfcn >= 4512 && mUarfcn <= 4638)
            return 20;
        else if (mUarfcn >= 862 && mUarfcn <= 912)
            return 21;
        else if (mUarfcn >= 4662 && mUarfcn <= 5038)
            return 22;
        else if (mUarfcn >= 5112 && mUarfcn <= 5413)
            return 25;
        else if (mUarfcn >= 5762 && mUarfcn <= 5913)
            return 26;
        else if (mUarfcn >= 6617 && mUarfcn <= 6813)
            return 32;
        // single channels outside the main ranges
        else if (mUarfcn >= 412 && mUarfcn <= 687 && (mUarfcn - 412) % 25 == 0)
            return 2;
        else if (mUarfcn >= 1887 && mUarfcn <= 2087 && (mUarfcn - 1887) % 25 == 0)
            return 4;
        else if (mUarfcn == 1007 || mUarfcn == 1012 || mUarfcn == 1032 || mUarfcn == 1087)
            return 5;
        else if (mUarfcn == 1037 || mUarfcn == 1062)
            return 6;
        else if (mUarfcn >= 2587 && mUarfcn <= 2912 && (mUarfcn - 2587) % 25 == 0)
            return 7;
        else if (mUarfcn >= 3412 && mUarfcn <= 3687 && (mUarfcn - 3412) % 25 == 0)
            return 10;
        else if (mUarfcn == 3932 || mUarfcn == 3957 || mUarfcn == 3962 || mUarfcn == 3987 || mUarfcn == 3992)
            return 12;
        else if (mUarfcn == 4067 || mUarfcn == 4092)
            return 13;
        else if (mUarfcn == 4167 || mUarfcn == 4192)
            return 14;
        else if (mUarfcn == 787 || mUarfcn == 812 || mUarfcn == 837)
            return 19;
        else if (mUarfcn >= 6292 && mUarfcn <= 6592 && (mUarfcn - 6292) % 25 == 0)
            return 25;
        else if (mUarfcn == 5937 || mUarfcn == 5962 || mUarfcn == 5987 || mUarfcn == 5992 || mUarfcn == 6012 || mUarfcn == 6017 || mUarfcn == 6037 ||
                mUarfcn == 6042 || mUarfcn == 6062 || mUarfcn == 6067 || mUarfcn == 6087)
            return 26;
        else if (mUarfcn >= 6837 && mUarfcn <= 7012 && (mUarfcn - 6837) % 25 == 0)
            return 32;
        // Reached when no range or single channel matches, e.g. 438, where 438 - 412 = 26 is not a
        // multiple of 25, so it falls through.
        return Integer.MAX_VALUE;
    }

    // convert UARFCN to band name; empty if unknown
    public String getBandName() {
        // Uses the same ranges in the same order as getBandNumber, so a given UARFCN gives a
        // number and a label from the same row. For example, 10700 gives "2100" and 437 gives
        // "1900", because 437 - 412 = 25 passes the step-25 test.
        if (mUarfcn == 0 || mUarfcn == Integer.MAX_VALUE)
            return "";
        else if (mUarfcn >= 10562 && mUarfcn <= 10838)
            return "2100";
        else if (mUarfcn >= 9662 && mUarfcn <= 9938)
            return "1900";
        else if (mUarfcn >= 1162 && mUarfcn <= 1513)
            return "1800";
        else if (mUarfcn >= 1537 && mUarfcn <= 1738)
            return "1700/2100";
        else if (mUarfcn >= 4357 && mUarfcn <= 4386)
            return "850";
        else if (mUarfcn >= 4387 && mUarfcn <= 4413)
            return "850";
        else if (mUarfcn >= 4414 && mUarfcn <= 4458)
            return "850";
        else if (mUarfcn >= 2237 && mUarfcn <= 2563)
            return "2600";
        else if (mUarfcn >= 2937 && mUarfcn <= 3088)
            return "900";
        else if (mUarfcn >= 9237 && mUarfcn <= 9387)
            return "1700";
        else if (mUarfcn >= 3112 && mUarfcn <= 3388)
            return "1700/2100";
        else if (mUarfcn >= 3712 && mUarfcn <= 3787)
            return "1500";
        else if (mUarfcn >= 3842 && mUarfcn <= 3903)
            return "700";
        else if (mUarfcn >= 4017 && mUarfcn <= 4043)
            return "700";
        else if (mUarfcn >= 4117 && mUarfcn <= 4143)
            return "700";
        else if (mUarfcn >= 712 && mUarfcn <= 763)
            return "800";
        else if (mUarfcn >= 4512 && mUarfcn <= 4638)
            return "800";
        else if (mUarfcn >= 862 && mUarfcn <= 912)
            return "1500";
        else if (mUarfcn >= 4662 && mUarfcn <= 5038)
            return "3500";
        else if (mUarfcn >= 5112 && mUarfcn <= 5413)
            return "1900";
        else if (mUarfcn >= 5762 && mUarfcn <= 5913)
            return "850";
        else if (mUarfcn >= 6617 && mUarfcn <= 6813)
            return "1500";
        // single channels outside the main ranges
        else if (mUarfcn >= 412 && mUarfcn <= 687 && (mUarfcn - 412) % 25 == 0)
            return "1900";
        else if (mUarfcn >= 1887 && mUarfcn <= 2087 && (mUarfcn - 1887) % 25 == 0)
            return "1700/2100";
        else if (mUarfcn == 1007 || mUarfcn == 1012 || mUarfcn == 1032)
            return "850";
        else if (mUarfcn == 1087)
            return "850";
        else if (mUarfcn == 1037 || mUarfcn == 1062)
            return "850";
        else if (mUarfcn >= 2587 && mUarfcn <= 2912 && (mUarfcn - 2587) % 25 == 0)
            return "2600";
        else if (mUarfcn >= 3412 && mUarfcn <= 3687 && (mUarfcn - 3412) % 25 == 0)
            return "1700/2100";
        else if (mUarfcn == 3932 || mUarfcn == 3957 || mUarfcn == 3962 || mUarfcn == 3987 || mUarfcn == 3992 ||
                mUarfcn == 4067 || mUarfcn == 4092 || mUarfcn == 4167 || mUarfcn == 4192)
            return "700";
        else if (mUarfcn == 787 || mUarfcn == 812 || mUarfcn == 837)
            return "800";
        else if (mUarfcn >= 6292 && mUarfcn <= 6592 && (mUarfcn - 6292) % 25 == 0)
            return "1900";
        else if (mUarfcn == 5937 || mUarfcn == 5962 || mUarfcn == 5987 || mUarfcn == 5992 || mUarfcn == 6012 || mUarfcn == 6017 || mUarfcn == 6037 ||
                mUarfcn == 6042 || mUarfcn == 6062 || mUarfcn == 6067 || mUarfcn == 6087)
            return "850";
        else if (mUarfcn >= 6837 && mUarfcn <= 7012 && (mUarfcn - 6837) % 25 == 0)
            return "1500";
        else
            return "";
    }
}
