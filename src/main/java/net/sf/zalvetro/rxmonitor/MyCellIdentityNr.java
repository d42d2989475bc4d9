/*
 * Holds a snapshot of one 5G NR cell identity: country and network codes, NCI, PCI, TAC and
 * NRARFCN, built from explicit values or from an android.telephony.CellIdentityNr. It follows the
 * same pattern as the LTE identity class. hashCode and equals use all six fields, shortEquals uses
 * only PCI and NRARFCN, and Parcel and Java serialization each write and read the fields in one
 * fixed order. getBandName derives a frequency label directly from the NRARFCN, while
 * getBandNumber returns no real band.
 */
package net.sf.zalvetro.rxmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.CellIdentityNr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class MyCellIdentityNr implements Parcelable, Serializable {
    private final static long serialVersionUID = 1L;
    private String mMccString;
    private String mMncString;
    /**
     * Held as a long to match CellIdentityNr.getNci. Both formats carry it with writeLong and
     * readLong, so narrowing it would desynchronize the streams.
     */
    private long mNci;
    private int mPci;
    private int mTac;
    private int mNrarfcn;

    public String getMccString() { return mMccString; }
    public String getMncString() { return mMncString; }
    public long getNci() { return mNci; }
    public int getPci() { return mPci; }
    public int getTac() { return mTac; }
    public int getNrarfcn() { return mNrarfcn; }

    /**
     * The argument order is tac before nci, which differs from the field and parcel order (nci,
     * pci, tac).
     */
    public MyCellIdentityNr(String mccString, String mncString, int tac, long nci, int pci, int nrarfcn) {
        mMccString = mccString;
        mMncString = mncString;
        mNci = nci;
        mPci = pci;
        mTac = tac;
        mNrarfcn = nrarfcn;
    }

    /**
     * Copies the platform getters directly, with no SDK checks and no range normalization, so the
     * code strings are stored exactly as returned, including null.
     */
    public MyCellIdentityNr(CellIdentityNr theNr) {
        mMccString = theNr.getMccString();
        mMncString = theNr.getMncString();
        mNci = theNr.getNci();
        mPci = theNr.getPci();
        mTac = theNr.getTac();
        mNrarfcn = theNr.getNrarfcn();
    }

    /**
     * Uses the same six fields that equals(MyCellIdentityNr) compares, so equal objects share a
     * hash.
     */
    public int hashCode() {
        return Objects.hash(mMccString, mMncString, mNci, mPci, mTac, mNrarfcn);
    }

    /**
     * Null-aware: two null codes are equal, and null against a value is not. toCompare must be
     * non-null.
     */
    public boolean mccStringEquals(MyCellIdentityNr toCompare) {
        if (mMccString == null) {
            return (toCompare.getMccString() == null);
        }
        else {
            return mMccString.equals(toCompare.getMccString());
        }
    }

    public boolean mncStringEquals(MyCellIdentityNr toCompare) {
        if (mMncString == null) {
            return (toCompare.getMncString() == null);
        }
        else {
            return mMncString.equals(toCompare.getMncString());
        }
    }

    /**
     * Compares the numeric fields first, including the long NCI, and then the code strings through
     * the null-aware helpers.
     */
    public boolean equals(MyCellIdentityNr toCompare) {
        if (this == toCompare) {
            return true;
        }
        if ((mNci != toCompare.mNci) || (mPci != toCompare.mPci) ||
                (mTac != toCompare.mTac) || (mNrarfcn != toCompare.mNrarfcn) ||
                (!mccStringEquals(toCompare)) || (!mncStringEquals(toCompare))) {

            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Only PCI and NRARFCN are compared, so cells differing in NCI, TAC or codes still match here.
     */
    public boolean shortEquals(MyCellIdentityNr toCompare) {
        if (this == toCompare) {
            return true;
        }
        if ((mPci != toCompare.mPci) || (mNrarfcn != toCompare.mNrarfcn)) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel layout is two strings, the long NCI, then three ints. readFromParcel reads them
     * in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMccString);
        dest.writeString(mMncString);
        dest.writeLong(mNci);
        dest.writeInt(mPci);
        dest.writeInt(mTac);
        dest.writeInt(mNrarfcn);
    }

    public static final Creator<MyCellIdentityNr> CREATOR =
            new Creator<MyCellIdentityNr>() {
                @Override
                public MyCellIdentityNr createFromParcel(Parcel source) {
                    return new MyCellIdentityNr(source);
                }

                @Override
                public MyCellIdentityNr[] newArray(int size) {

                    return new MyCellIdentityNr[size];
                }
            };

    private MyCellIdentityNr(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        mMccString = source.readString();
        mMncString = source.readString();
        mNci = source.readLong();
        mPci = source.readInt();
        mTac = source.readInt();
        mNrarfcn = source.readInt();
    }

    /**
     * Writes the strings as objects so null survives. readObject must mirror this order, including
     * the long written before the ints.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeObject(mMccString);
        stream.writeObject(mMncString);
        stream.writeLong(mNci);
        stream.writeInt(mPci);
        stream.writeInt(mTac);
        stream.writeInt(mNrarfcn);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        mMccString = (String) stream.readObject();
        mMncString = (String) stream.readObject();
        mNci = stream.readLong();
        mPci = stream.readInt();
        mTac = stream.readInt();
        mNrarfcn = stream.readInt();
    }

    /**
     * Always returns Integer.MAX_VALUE, the same unknown marker the LTE class uses, whatever the
     * NRARFCN is. getBandName does not call it.
     */
    public int getBandNumber() {
        return Integer.MAX_VALUE;
    }
    /**
     * Tests the NRARFCN ranges top to bottom and returns the first match, so the order decides
     * where ranges touch. 524000 yields "2600" ahead of the TDD2600 range, 399000 yields "1900"
     * ahead of "1700/2100", and 376000 yields "1800". A value in no range returns "". Example:
     * 632000 lies in 620000..680000 and gives "TDD3500".
     */
    public String getBandName() {
        String bandName = "";

        int thisNrarfcn = getNrarfcn();
        if ((thisNrarfcn >= 422000) && (thisNrarfcn <= 440000)) {
            bandName = "2100";
        } else if ((thisNrarfcn >= 386000) && (thisNrarfcn <= 399000)) {
            bandName = "1900";
        } else if ((thisNrarfcn >= 361000) && (thisNrarfcn <= 376000)) {
            bandName = "1800";
        } else if ((thisNrarfcn >= 173800) && (thisNrarfcn <= 178800)) {
            bandName = "850";
        } else if ((thisNrarfcn >= 524000) && (thisNrarfcn <= 538000)) {
            bandName = "2600";
        } else if ((thisNrarfcn >= 185000) && (thisNrarfcn <= 192000)) {
            bandName = "900";
        } else if ((thisNrarfcn >= 145800) && (thisNrarfcn <= 149200)) {
            bandName = "700";
        } else if ((thisNrarfcn > 160600) && (thisNrarfcn <= 164200)) {
            bandName = "800";
        } else if ((thisNrarfcn >= 158200) && (thisNrarfcn <= 160600)) {
            bandName = "700/800";
        } else if ((thisNrarfcn >= 151600) && (thisNrarfcn < 158199)) {
            bandName = "700";
        } else if ((thisNrarfcn >= 402000) && (thisNrarfcn <= 405000)) {
            bandName = "TDD2000";
        } else if ((thisNrarfcn >= 514000) && (thisNrarfcn <= 524000)) {
            bandName = "TDD2600";
        } else if ((thisNrarfcn >= 376000) && (thisNrarfcn <= 384000)) {
            bandName = "TDD1900";
        } else if ((thisNrarfcn >= 460000) && (thisNrarfcn <= 480000)) {
            bandName = "TDD2300";
        } else if ((thisNrarfcn >= 499200) && (thisNrarfcn <= 537999)) {
            bandName = "TDD2600";
        } else if ((thisNrarfcn >= 285400) && (thisNrarfcn <= 303600)) {
            bandName = "TDD1500";
        } else if ((thisNrarfcn >= 399000) && (thisNrarfcn <= 404000)) {
            bandName = "1700/2100";
        } else if ((thisNrarfcn >= 123400) && (thisNrarfcn <= 130400)) {
            bandName = "600";
        } else if ((thisNrarfcn >= 620000) && (thisNrarfcn <= 680000)) {
            bandName = "TDD3500";
        } else if ((thisNrarfcn >= 693334) && (thisNrarfcn <= 733333)) {
            bandName = "TDD4500";
        } else if ((thisNrarfcn >= 2016667) && (thisNrarfcn <= 2104165)) {
            bandName = "26/28GHz";
        } else if ((thisNrarfcn >= 2229166) && (thisNrarfcn <= 2279165)) {
            bandName = "39GHz";
        }
        return bandName;
    }
}
